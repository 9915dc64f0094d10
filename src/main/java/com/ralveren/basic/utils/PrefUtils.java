/*
 * Reads and writes boolean flags in the app's default shared preferences, and converts
 * density-independent pixels to whole pixels.
 */
package com.ralveren.basic.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preferences (the app's default ones) and unit helpers.
 */
public class PrefUtils {

    public static boolean getBooleanPref(Context context, String key) {
        // A key that was never written reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value).commit();
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 is 26.25, plus 0.5 is 26.75, which casts to 26.
        return (int) (dpValue * scale + 0.5f);
    }
}
