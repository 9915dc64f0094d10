/*
 * Listens for one broadcast action and starts this package's own launcher activity in a new task.
 * A null intent or any other action is ignored.
 */
package com.selvevik.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app when its quick-launch notification is tapped.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String ACTION_STARTUP_APP = "com.messengerMaster.intent.action.ACTION_STARTUP_APP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_STARTUP_APP.equals(intent.getAction())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        if (launch != null) {
            // A receiver has no task of its own.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
