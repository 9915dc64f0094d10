/*
 * Runs the application's startup under Robolectric and checks what it leaves behind: the analytics
 * key and channel, SDK log lines, lifecycle logging, and how install attribution is handled. Log
 * lines are read back from ShadowLog by tag. The expected lists therefore fix both which messages
 * appear and their order.
 */
package com.selvevik.master;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.ralveren.basic.activity.PActivity;
import com.selvevik.master.analytics.AnalyticsManager;
import com.umeng.analytics.AnalyticsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.AppLogOn.class)
public class AppTest {

    /** As "setprop log.tag.taugin VERBOSE" on a phone: the app's own debug logs are printed. */
    @Implements(Log.class)
    public static class AppLogOn extends ShadowLog {
        @Implementation
        protected static boolean isLoggable(String tag, int level) {
            // This only affects code that calls isLoggable first. The app's own tag passes at
            // every level; other tags pass at INFO or above.
            return "taugin".equals(tag) || level >= Log.INFO;
        }
    }

    /**
     * The cast holds only while the manifest names App as the application class.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Collects just the message text for one tag, in the order it was logged.
     */
    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void startUpSetsUpSdksAndCallbacks() {
        // Runs everything the startup posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YOUR_UMENG_APPKEY", AnalyticsConfig.getAppkey(app));
        assertEquals("googleplay_8.0", AnalyticsConfig.getChannel(app));
        // The ad manager logs exactly one init line and nothing else.
        assertEquals(asList("init: stand-in ad SDK, no ads are served"), messages("AdManager"));
        assertEquals(asList("facebook sdk : " + FacebookSdk.getSdkVersion()), messages("taugin"));

        // setup resumes the activity and pause pauses it, which adds one line each after the SDK
        // line.
        Robolectric.buildActivity(PActivity.class).setup().pause();
        assertEquals(asList("facebook sdk : " + FacebookSdk.getSdkVersion(), "onResume", "onPause"),
                messages("taugin"));
        // An event logged with no extra data still records entry_point, set to the event name.
        AnalyticsManager.getInstance(app).logEvent("open_app");
        assertEquals(asList("logEvent open_app {entry_point=open_app}"), messages("FirebaseAnalytics"));
    }

    @Test
    public void installAttributionIsLoggedOnceAndStored() throws Exception {
        // The test has no other handle to the listener App registered, so it reads it from a
        // static field of that type in AppsFlyerLib by reflection.
        AppsFlyerConversionListener listener = null;
        for (Field field : AppsFlyerLib.class.getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                listener = (AppsFlyerConversionListener) field.get(null);
            }
        }
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("media_source", "Facebook Ads");

        // The same data is delivered twice, but only two events are expected in total, so each
        // value is logged just once.
        listener.onInstallConversionDataLoaded(data);
        listener.onInstallConversionDataLoaded(data);

        // Both values are lower-cased before they are logged and stored.
        assertEquals(asList("logEvent af_status {entry_point=organic}",
                "logEvent af_media_source {entry_point=facebook ads}"), messages("FirebaseAnalytics"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("organic", prefs.getString("bs_af_status", null));
        assertEquals("facebook ads", prefs.getString("bs_media_source", null));

        // Null data changes nothing that is already stored.
        listener.onInstallConversionDataLoaded(null);
        assertEquals("organic", prefs.getString("bs_af_status", null));
        // With af_status missing, the stored media source stays the same and no new event is
        // logged, as the count of two shows.
        data.remove("af_status");
        listener.onInstallConversionDataLoaded(data);
        assertEquals("facebook ads", prefs.getString("bs_media_source", null));
        assertEquals(2, messages("FirebaseAnalytics").size());
    }
}
