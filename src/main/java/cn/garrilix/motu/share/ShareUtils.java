/*
 * Starts ShareRestartActivity with the given reason, which saves it and ends the process.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {
	
	public static void HandleOutOfMemoryError(Context context, int reason) {
		Intent i = new Intent(context, ShareRestartActivity.class);
		i.putExtra("reason", reason);
		context.startActivity(i);
	}
}
