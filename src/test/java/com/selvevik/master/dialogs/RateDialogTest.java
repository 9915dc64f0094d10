/*
 * Checks when the rating dialog appears and what its buttons do. startHome launches the home
 * screen, waits while a progress dialog shows, and returns the visible RateDialog or null. The
 * dialog's state lives in default SharedPreferences, so each launch in the first test depends on
 * the ones before it. The second test opens the dialog from the About screen and checks where OK
 * leads with or without the Play Store installed.
 */
package com.selvevik.master.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import com.selvevik.master.activitys.AboutActivity;
import com.selvevik.master.activitys.HomeMainActivity;
import com.selvevik.master.database.AppOpenRecordManager;

import messenger.master.social.chat.apps.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void rateFromSecondHomeStartSnoozesThenStopsAfterFeedbackOrRating() throws Exception {
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // No dialog on the first start; the second start shows it.
        assertNull(startHome());
        RateDialog dialog = startHome();
        dialog.findViewById(R.id.dlg_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel snoozes: show-again is set one day (86,400,000 ms) ahead, within 5 s, so the next
        // start shows nothing.
        assertEquals(86400000L, prefs.getLong("pref_ringtar_show_again", 0) - System.currentTimeMillis(), 5000);
        assertNull(startHome());
        // Moving show-again into the past makes the dialog due again.
        prefs.edit().putLong("pref_ringtar_show_again", System.currentTimeMillis() - 1).commit();
        dialog = startHome();
        ((RatingBar) dialog.findViewById(R.id.ratebar)).setRating(3f);
        dialog.findViewById(R.id.dlg_ok).performClick();
        // With three stars, OK starts an intent that carries a send intent in EXTRA_INTENT, whose
        // text begins with system info, and it sets has_shown.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("System info(App 1.0, "));
        assertTrue(prefs.getBoolean("pref_ringtar_has_shown", false));
        // With has_shown set, removing the snooze still gives no dialog; once the flag is cleared
        // the dialog returns, and OK with the bar left as it starts opens the app's store page,
        // after which it no longer appears.
        prefs.edit().remove("pref_ringtar_show_again").commit();
        assertNull(startHome());
        prefs.edit().putBoolean("pref_ringtar_has_shown", false).commit();
        startHome().findViewById(R.id.dlg_ok).performClick();
        assertTrue(started().getDataString().endsWith("details?id=messenger.master.social.chat.apps"));
        assertNull(startHome());
    }

    @Test
    public void fiveStarsOpenPlayStoreAppOrWebPage() {
        String id = "details?id=messenger.master.social.chat.apps";
        // Without com.android.vending installed the web URL is used; once it is installed, the
        // market URI is sent to that package.
        assertEquals("https://play.google.com/store/apps/" + id, rateFiveStars().getDataString());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Intent intent = rateFiveStars();
        assertEquals("market://" + id, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    private static Intent rateFiveStars() {
        // Presses OK without changing the rating bar, then returns the intent recorded as started.
        Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.ms_rate_us_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        return started();
    }

    private static Intent started() {
        // The application's shadow records activities started from any context, including the
        // About activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RateDialog startHome() throws Exception {
        // Reset so that dialogs from a previous launch are not found.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeMainActivity.class).setup();
        // Polls at most 250 times, 20 ms apart (about 5 s), while any ProgressDialog is showing,
        // and runs main-looper work on each pass.
        for (int i = 0; i < 250 && ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof ProgressDialog && d.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RateDialog && d.isShowing()) {
                return (RateDialog) d;
            }
        }
        return null;
    }
}
