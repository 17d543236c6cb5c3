/*
 * EditText subclass with no behavior of its own; its three constructors mirror EditText's so it
 * can be built in code or inflated from layout XML with attributes and a style.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoSpanEditText extends EditText {

	public AutoSpanEditText(Context context) {
		super(context);
	}

	public AutoSpanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSpanEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
