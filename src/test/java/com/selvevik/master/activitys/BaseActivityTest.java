/*
 * Checks that resuming and pausing an activity reach Umeng page analytics, by watching the
 * preference file the Umeng SDK writes.
 */
package com.selvevik.master.activitys;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Polls up to 250 times at 20 ms intervals, about 5 seconds, because the SDK writes from its
     * own thread. It returns the final check, so a timeout fails the assertion.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void resumeAndPauseReachUmengPageAnalytics() throws Exception {
        SharedPreferences umeng = RuntimeEnvironment.getApplication()
                .getSharedPreferences("umeng_general_config", 0);
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // A session start time above zero shows that resume reached the SDK.
        assertTrue(waitFor(() -> umeng.getLong("session_start_time", 0) > 0));

        about.pause();
        // After pause, the activity's class name appears in the stored list of pages.
        assertTrue(waitFor(() -> umeng.getString("activities", "").contains(AboutActivity.class.getName())));
    }
}
