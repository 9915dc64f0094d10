/*
 * Checks the exit flow. Back on home starts the exit screen for a result, and that screen shows
 * today's open count from preferences plus an ad. Closing the screen sends home to the background
 * without finishing it.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;

import com.selvevik.master.database.AppOpenRecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import messenger.master.social.chat.apps.R;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void backOnHomeShowsExitScreenAndCloseSendsHomeToBackground() {
        // Clears the record singleton so the home screen starts fresh.
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        // Three opens stamped now count as today's, so 3 is shown.
        opens(3, System.currentTimeMillis());
        ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) screen.findViewById(R.id.times_view)).getText().toString());
        ViewGroup ad = screen.findViewById(R.id.ad_container);
        assertEquals("Ad", ((TextView) ad.getChildAt(0).findViewById(R.id.common_title)).getText().toString());
        // The loading view is hidden once the ad is in place.
        assertEquals(View.GONE, screen.findViewById(R.id.exit_ad_loading_layout).getVisibility());

        screen.findViewById(R.id.popup_action_bar_close_icon).performClick();
        assertTrue(screen.isFinishing());
        // When home gets RESULT_CANCELED, it moves its task to the back instead of finishing.
        shadowOf(home).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());

        // A last open one day (86400000 ms) ago makes the stored count stale, so 0 is shown.
        opens(5, System.currentTimeMillis() - 86400000L);
        screen = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals("0", ((TextView) screen.findViewById(R.id.times_view)).getText().toString());
    }

    /**
     * Writes the day's open count and the time of the last open straight into the default
     * preferences.
     */
    private static void opens(long today, long lastOpened) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("pref_opentimes_onday", today).putLong("pref_last_opened_time", lastOpened).commit();
    }
}
