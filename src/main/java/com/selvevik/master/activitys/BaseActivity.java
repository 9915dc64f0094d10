/*
 * Base for the app's screens: it reports every resume and pause to the AnalyticsManager singleton
 * after the framework's own lifecycle call.
 */
package com.selvevik.master.activitys;

import android.support.v7.app.AppCompatActivity;

import com.selvevik.master.analytics.AnalyticsManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance(this).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance(this).onPause();
    }
}
