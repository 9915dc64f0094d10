/*
 * Tests TransferActivity, which reads an AppInfo extra, shows the ordinal open count, and after
 * one second launches the app's entry activity and finishes. The open helper builds that intent,
 * and new intents to a running activity update the shown text. When the launch can't resolve, a
 * "not installed" toast is shown instead.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selvevik.master.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import messenger.master.social.chat.apps.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    /**
     * The launched component is the package plus the entry name set here.
     */
    private static Intent open(String pkg, int times) {
        AppInfo app = new AppInfo();
        app.setPkgName(pkg);
        app.setEntryName(pkg + ".Main");
        app.setOpenTimes(times);
        return new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("com.messengerMaster.intent.extra.APPINFO", app);
    }

    @Test
    public void showsCountThenStartsTheAppAfterOneSecondAndFinishes() throws Exception {
        HomeMainActivityTest.install("com.whatsapp", 0);
        TransferActivity a = Robolectric.buildActivity(TransferActivity.class, open("com.whatsapp", 1)).setup().get();
        assertEquals("This is your 1st time", ((TextView) a.findViewById(R.id.open_times)).getText().toString());
        // Nothing has started after 900 ms; at 1000 ms the app's entry activity starts in a new
        // task and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", started.getComponent().getPackageName());
        assertEquals("com.whatsapp.Main", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ordinalSuffixes() {
        ActivityController<TransferActivity> c = Robolectric.buildActivity(TransferActivity.class, open("x", 2)).setup();
        TextView text = c.get().findViewById(R.id.open_times);
        // Shows 2 → 2nd, 3 → 3rd and 4 → 4th; 11 takes "th" even though it ends in 1.
        int[] times = {2, 3, 4, 11};
        String[] shown = {"2nd", "3rd", "4th", "11th"};
        for (int i = 0; i < times.length; i++) {
            c.newIntent(open("x", times[i]));
            assertEquals("This is your " + shown[i] + " time", text.getText().toString());
        }
    }

    @Test
    public void failedLaunchShowsNotInstalled() {
        // Makes unresolved activity starts throw, so launching a package that was never installed
        // fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TransferActivity a = Robolectric.buildActivity(TransferActivity.class, open("com.gone", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
