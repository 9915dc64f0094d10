/*
 * Checks that the home screen shows the interstitial preloaded under "open_interstitial" and binds
 * native ads into its list, and that rebinding an ad row within a second doesn't refill it.
 * Preferences and the notification-listener setting are set first so home starts straight into the
 * list. The tall screen qualifier lets every row be laid out, so view holders exist for the first
 * and last positions.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveren.adsdk.AdManager;
import com.selvevik.master.database.AppOpenRecordManager;

import java.time.Duration;

import messenger.master.social.chat.apps.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeAdsTest {

    @Test
    public void homeShowsOpenInterstitialAndThrottledNativeAds() {
        // Clears the shared record-manager singleton so this test opens a fresh database.
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_first_startup", false)
                .putBoolean("pref_ringtar_has_shown", true).commit();
        // Marking this package as an enabled notification listener keeps home from opening its
        // permission guide.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/a.Listener");
        // The interstitial is loaded before home starts; after the looper runs it no longer
        // reports as loaded, which the test takes as home having shown it.
        AdManager.get(app).loadInterstitial("open_interstitial");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.get(app).isInterstitialLoaded("open_interstitial"));

        RecyclerView list = home.findViewById(R.id.app_list);
        // Position 1 is the top ad row and the last position is the bottom ad row.
        ViewGroup top = ad(list, 1);
        assertEquals("Ad", ((TextView) top.findViewById(R.id.common_title)).getText().toString());
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("Ad", ((TextView) ad(list, last).findViewById(R.id.common_title)).getText().toString());

        // Emptying the ad container and rebinding shows whether a fresh ad is loaded; it stays
        // empty after one simulated second, so refills are held back inside that window.
        top.removeAllViews();
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ad(list, 1).getChildCount());
    }

    /**
     * Returns the native ad container of the row bound at a position; it fails if that row isn't
     * laid out.
     */
    private static ViewGroup ad(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.native_ad_layout);
    }
}
