package com.baidu.cloud.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Hands an intent to another app. Constructing it does the work: with one matching app that app
 * is started at once, with several a list of them is shown, and with none
 * ActivityNotFoundException is thrown, as startActivity would.
 */
public class IntentResolverDialog extends android.app.AlertDialog.Builder {

    public IntentResolverDialog(final Context context, final Intent intent) {
        super(context);
        PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.isEmpty()) {
            throw new ActivityNotFoundException("No activity found to handle " + intent);
        }
        if (list.size() == 1) {
            start(context, intent, list.get(0));
            return;
        }
        CharSequence[] labels = new CharSequence[list.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = list.get(i).loadLabel(pm);
        }
        setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                start(context, intent, list.get(which));
            }
        });
        show();
    }

    private static void start(Context context, Intent intent, ResolveInfo info) {
        Intent target = new Intent(intent);
        target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
