/*
 * Keeps app-open counters in long preferences through CommonUtils, posts and cancels one ongoing
 * notification, and tints an activity's status bar. Three keys hold the state: a running total, a
 * per-day count and the time of the last open. The day count is trusted only while that time is at
 * or after CommonUtils.todayStartMillis(), so recordOpen must run on each open for
 * getOpenTimesToday to report it.
 */
package com.selvevik.master.apps;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selvevik.master.receiver.NotificationReceiver;
import com.selvevik.master.utils.CommonUtils;

import messenger.master.social.chat.apps.R;

public class AppUsageHelper {
    private Context context;

    public AppUsageHelper(Context c) {
        context = c;
    }

    /**
     * Gives appTimes as a rounded percent of the stored total; the float cast avoids integer
     * division. Example: 3 of 8 is 37.5, which rounds to 38. A total of 0 gives 0.
     */
    public int getUsagePercent(int appTimes) {
        long totalTimes = CommonUtils.getLongPref(context,
                "pref_total_open_times", 0);
        float percent = totalTimes > 0 ? (float) appTimes / totalTimes * 100 : 0;
        return Math.round(percent);
    }

    /**
     * Record app opened times today
     */
    public void recordOpen() {
        // update open times
        long todayTimes = CommonUtils.getLongPref(context, "pref_opentimes_onday", 0);
        final long currenttime = System.currentTimeMillis();
        long lastOpenedtime = CommonUtils.getLongPref(context, "pref_last_opened_time", 0);
        // A count whose last open falls before the day boundary belongs to an earlier day, so it
        // restarts. Example: a stored 5 with yesterday's timestamp becomes 0, then 1 after the
        // increment.
        todayTimes = (lastOpenedtime >= CommonUtils.todayStartMillis()) ? todayTimes : 0;
        // save updated open times and curr time
        todayTimes = todayTimes + 1;
        CommonUtils.setLongPref(context, "pref_opentimes_onday", todayTimes);
        // Writing the timestamp marks the new count as today's; without it the next call would
        // reset the count again.
        CommonUtils.setLongPref(context, "pref_last_opened_time", currenttime);
    }

    /**
     * Applies the same stale check as recordOpen, but only reads. A stale count is reported as 0
     * and stays stored until recordOpen overwrites it.
     */
    public long getOpenTimesToday() {
        // get open times today and last opened time
        long todayTimes = CommonUtils.getLongPref(context, "pref_opentimes_onday", 0);
        long lastOpenedtime = CommonUtils.getLongPref(context, "pref_last_opened_time", 0);
        // when return older data, reset to zero
        todayTimes = (lastOpenedtime >= CommonUtils.todayStartMillis()) ? todayTimes : 0;
        return todayTimes;
    }

    /**
     * recordOpen never touches this key, so getUsagePercent only sees the opens counted here.
     */
    public void incrementTotalOpenTimes() {
        long totalTimes = CommonUtils.getLongPref(context, "pref_total_open_times", 0);
        totalTimes = totalTimes + 1;
        CommonUtils.setLongPref(context, "pref_total_open_times", totalTimes);
    }

    public void setTotalOpenTimes(long total) {
        CommonUtils.setLongPref(context, "pref_total_open_times", total);
    }

    public long getTotalOpenTimes() {
        return CommonUtils.getLongPref(context, "pref_total_open_times", 0);
    }

    public void resetOpenStats() {
        CommonUtils.setLongPref(context, "pref_total_open_times", 0);
        CommonUtils.setLongPref(context, "pref_opentimes_onday", 0);
        CommonUtils.setLongPref(context, "pref_last_opened_time", 0);
    }

    public void showNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "message_channel_default");
        builder.setSmallIcon(R.drawable.ic_noti_messenger);
        // Ongoing, so the user cannot swipe it away; only cancelNotification removes it.
        builder.setOngoing(true);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_quality);

        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(context.getResources().getString(R.string.ms_notification_title));
        builder.setContentText(context.getResources().getString(R.string.ms_notification_content));

        Intent intentStart = new Intent(context, NotificationReceiver.class);
        intentStart.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // A tap sends this broadcast to NotificationReceiver. FLAG_INCLUDE_STOPPED_PACKAGES lets
        // it reach the package even while that package is stopped.
        intentStart.setAction("com.messengerMaster.intent.action.ACTION_STARTUP_APP");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        PendingIntent pendingStart = PendingIntent.getBroadcast(context, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingStart);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+ drops notifications whose channel does not exist; LOW keeps it silent.
            mNotificationManager.createNotificationChannel(new android.app.NotificationChannel("message_channel_default",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Uses the same id as cancelNotification, so a repeat post replaces the notification
        // rather than adding a second.
        mNotificationManager.notify(538444293, notification);
    }

    public void cancelNotification() {
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(538444293);
    }

    public void applyStatusBarTint(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        try {
            Window window = activity.getWindow();
            // Lets the window draw under the status bar, where the colored view shows. This flag
            // stays set even when a later step returns early or throws.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View statusBarView = createStatusBarView(activity, color);
            if (statusBarView == null) {
                return;
            }

            ((ViewGroup) window.getDecorView()).addView(statusBarView);
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // The content frame's first child is the activity layout; with none, there is nothing
            // to pad, so the added view is removed again.
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            if (rootView == null) {
                ((ViewGroup) window.getDecorView()).removeView(statusBarView);
                return;
            }
            // Pads the layout by the status bar inset so it starts below the colored strip.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        } catch (Exception pe) {
        }
    }

    private View createStatusBarView(Activity activity, int color) {
        // Looks up the platform dimension by name; 0 means it is absent, so no strip is made.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            return null;
        }

        int statusBarHeight = activity.getResources().getDimensionPixelOffset(resourceId);

        View statusBarView = new View(activity);
        statusBarView.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        return statusBarView;
    }
}
