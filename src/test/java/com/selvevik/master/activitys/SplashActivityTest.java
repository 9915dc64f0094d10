/*
 * Tests the splash screen: the first-run consent panel, the two-second hand-off to home once
 * consent is stored, and the quick-launch notification whose tap goes through NotificationReceiver
 * back to splash. Consent and the notification setting are read from default shared preferences,
 * so each test sets them before launching. Launch goes through the package's launcher intent and
 * runs the main looper once, so work posted in onCreate has run.
 */
package com.selvevik.master.activitys;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.ralveren.adsdk.AdManager;
import com.selvevik.master.receiver.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.concurrent.TimeUnit;

import messenger.master.social.chat.apps.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartAsksForConsent() {
        SplashActivity splash = launch();
        CheckBox box = splash.findViewById(R.id.bs_protocol_checkbox);
        View start = splash.findViewById(R.id.bs_protocol_start);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.protocol_layout).getVisibility());

        // Tapping the agree label doesn't tick the box, and start stays disabled until the box
        // itself is ticked.
        splash.findViewById(R.id.bs_agree_to).performClick();
        assertFalse(box.isChecked());
        assertFalse(start.isEnabled());
        box.performClick();
        assertTrue(start.isEnabled());

        // Tapping the protocol text opens the privacy page in a VIEW intent.
        splash.findViewById(R.id.bs_protocol_text).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/policy", privacy.getDataString());

        // Start opens home, finishes splash and stores consent.
        start.performClick();
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_agree_protocol", false));
    }

    @Test
    public void laterStartPreloadsAdAndOpensHomeAfterTwoSeconds() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_agree_protocol", true).commit();
        long started = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        // Once consent is stored, launching preloads the "open_interstitial" ad and hides the
        // consent panel.
        assertTrue(AdManager.getInstance(splash).isInterstitialLoaded("open_interstitial"));
        assertEquals(View.GONE, splash.findViewById(R.id.protocol_layout).getVisibility());

        splash.onBackPressed();
        // Runs the looper up to 1999 ms after launch, subtracting time already spent launching.
        // Back presses are ignored and home hasn't started yet.
        ShadowLooper.idleMainLooper(started + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // At 2099 ms the two-second delay has passed, so home starts and splash finishes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(HomeMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void quickLaunchNotificationFollowsPrefAndOpensApp() throws Exception {
        launch();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the app posts it under.
        Notification notification = shadowOf(manager).getNotification(538444293);
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals(NotificationReceiver.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        // Exactly one receiver in the manifest matches the tap intent, so the broadcast reaches
        // NotificationReceiver.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(tap.getSavedIntent(), 0).size());
        assertEquals(notification.getChannelId(), manager.getNotificationChannel("message_channel_default").getId());

        new NotificationReceiver().onReceive(app, tap.getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts splash from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_show_notification", false).commit();
        launch();
        // With the preference off, a new launch leaves no notification posted.
        assertEquals(0, shadowOf(manager).size());
    }
}
