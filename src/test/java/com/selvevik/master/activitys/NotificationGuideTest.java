/*
 * Follows the notification-listener guide across several home launches. Each launch may show the
 * guide, which stores a time before which it won't appear again. Tapping the positive button opens
 * the system listener settings for a result, and an "opened" event is logged only once the setting
 * lists this package. The guide helper collects the shown dialog and clears the shadow's dialog
 * list, so each call sees only dialogs from later launches.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.selvevik.master.database.AppOpenRecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationGuideTest {

    @Test
    public void guideOpensListenerSettingsAndLogsWhenTurnedOn() throws Exception {
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        long now = System.currentTimeMillis();
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        android.support.v7.app.AlertDialog guide = guide();
        long again = PreferenceManager.getDefaultSharedPreferences(home).getLong("pref_permission_dialog_show_again", 0);
        // The next allowed showing is 60 hours ahead (60 × 3600000 ms), with 30 s allowed for the
        // launch itself.
        assertEquals(60 * 3600000L, again - now, 30000);
        assertTrue(logged("notification_listener_show"));

        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertEquals(10000, settings.requestCode);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // With the setting not yet naming this package, returning from settings logs nothing.
        assertFalse(logged("notification_listener_opened"));
        var prefs = PreferenceManager.getDefaultSharedPreferences(home);
        prefs.edit().putBoolean("pref_ringtar_has_shown", true).commit();
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        // While the stored time is still ahead, a new launch shows no guide; once it is 1 ms in
        // the past the guide comes back.
        assertNull(guide());
        prefs.edit().putLong("pref_permission_dialog_show_again", System.currentTimeMillis() - 1).commit();
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        assertNotNull(guide());

        // The setting lists two listeners separated by a colon, one of them this package, and that
        // is enough for the result to count as opened.
        Settings.Secure.putString(home.getContentResolver(), "enabled_notification_listeners",
                "a.b/a.b.L:" + home.getPackageName() + "/com.x.Listener");
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(logged("notification_listener_opened"));
        prefs.edit().remove("pref_permission_dialog_show_again").commit();
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        // With the listener enabled, clearing the stored time still brings no guide.
        assertNull(guide());
    }

    /**
     * Waits up to 250 rounds of 20 ms while a progress dialog shows, then returns the first
     * showing support AlertDialog or null. It resets the shadow's dialog list as it goes.
     */
    private static android.support.v7.app.AlertDialog guide() throws Exception {
        for (int i = 0; i < 250 && ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof ProgressDialog && d.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog found = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d instanceof android.support.v7.app.AlertDialog).findFirst().orElse(null);
        ShadowDialog.reset();
        return (android.support.v7.app.AlertDialog) found;
    }

    /**
     * The trailing space makes the event name match whole, so a name that is only a prefix of
     * another doesn't match.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent " + event + " "));
    }
}
