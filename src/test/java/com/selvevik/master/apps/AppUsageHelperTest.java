/*
 * Checks that the daily open counter starts again once the stored last-open time falls before the
 * start of today.
 */
package com.selvevik.master.apps;

import android.content.Context;

import com.selvevik.master.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUsageHelperTest {

    @Test
    public void todaysCountStartsAgainOnANewDay() {
        Context c = RuntimeEnvironment.getApplication();
        CommonUtils.setLongPref(c, "pref_opentimes_onday", 5);
        // The last open was one minute before today began, so the stored 5 belongs to yesterday:
        // it reads as 0, and the next open gives 1.
        CommonUtils.setLongPref(c, "pref_last_opened_time", CommonUtils.todayStartMillis() - 60_000);
        AppUsageHelper usage = new AppUsageHelper(c);
        assertEquals(0, usage.getOpenTimesToday());
        usage.recordOpen();
        assertEquals(1, usage.getOpenTimesToday());
        usage.recordOpen();
        assertEquals(2, usage.getOpenTimesToday());
    }
}
