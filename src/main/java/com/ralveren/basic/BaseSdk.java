/*
 * Keeps the application context set by init, writes install attribution into the default shared
 * preferences, and opens the notification-listener settings screen for one launch type. appContext
 * is set only by init. reportAttribution and launch each use the context they are given, so they
 * need no call order.
 */
package com.ralveren.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Entry point of the basic SDK.
 */
public class BaseSdk {

    /**
     * The only launch type that does anything; any other value returns at once.
     */
    private static final int LAUNCH_NOTIFICATION_LISTENER = 1;
    /**
     * The calling activity gets this request code in onActivityResult when the settings screen
     * closes.
     */
    private static final int REQUEST_NOTIFICATION_LISTENER = 10000;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Stores the install's attribution; a null value removes the stored one.
     */
    public static void reportAttribution(Context context, String status, String mediaSource) {
        // commit writes synchronously, so the new values can be read as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("bs_af_status", status)
                .putString("bs_media_source", mediaSource)
                .commit();
    }

    /**
     * Type 1 opens the notification-listener settings, for result 10000 from an activity.
     */
    public static void launch(Context context, int type) {
        if (type != LAUNCH_NOTIFICATION_LISTENER) {
            return;
        }
        // The constant Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS is API 22; the string also works on 18-21.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Only an activity can receive a result. Other contexts, such as the application, have no
        // task to start into.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_NOTIFICATION_LISTENER);
        } else {
            // Starting an activity from a context that is not an activity throws without NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
