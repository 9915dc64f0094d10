/*
 * Sets up the app's SDKs when the process is created and feeds install attribution into analytics.
 * MultiDex is installed at base context attachment; onCreate then starts the base SDK, the ad and
 * analytics managers, the activity lifecycle hooks and AppsFlyer, in that order. AppsFlyer's
 * install conversion values are lowercased and logged to analytics, each guarded by a boolean
 * preference so it is reported once. They are also passed to BaseSdk on every callback. Only
 * resume and pause of PActivity itself are forwarded to the analytics manager.
 */
package com.selvevik.master;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.ralveren.adsdk.AdManager;
import com.ralveren.basic.BaseSdk;
import com.ralveren.basic.activity.PActivity;
import com.selvevik.master.analytics.AnalyticsManager;
import com.selvevik.master.utils.CommonUtils;
import com.selvevik.master.utils.LogUtil;

import java.util.Locale;
import java.util.Map;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initSdks();
    }

    private void initSdks() {
        BaseSdk.init(this);
        AdManager.getInstance(this).init();
        AnalyticsManager.getInstance(this).init();
        registerActivityCallbacks();
        initAppsFlyer();
        // Only logs the Facebook SDK version string; this method does no Facebook initialisation.
        LogUtil.debug("taugin", "facebook sdk : " + FacebookSdk.getSdkVersion());
    }

    private void initAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Each key is read only when present, so a missing af_status or media_source
                // leaves its variable null and skips its report below.
                if (conversionData != null) {
                    String afStatus = null;
                    if (conversionData.containsKey("af_status")) {
                        afStatus = conversionData.get("af_status");
                    }
                    String mediaSource = null;
                    if (conversionData.containsKey("media_source")) {
                        mediaSource = conversionData.get("media_source");
                    }
                    if (!TextUtils.isEmpty(afStatus)) {
                        afStatus = afStatus.toLowerCase(Locale.getDefault());
                        // The flag is written before the event is logged, so the event goes out
                        // only while the stored flag is unset, even if this callback repeats; a
                        // later, different status is not reported.
                        if (!CommonUtils.readBooleanPref(App.this.getBaseContext(), "af_status_reported", false)) {
                            CommonUtils.setBooleanPref(App.this.getBaseContext(), "af_status_reported", true);
                            AnalyticsManager.getInstance(App.this.getBaseContext()).logEventWithEntry("af_status", afStatus);
                        }
                    }
                    if (!TextUtils.isEmpty(mediaSource)) {
                        mediaSource = mediaSource.toLowerCase(Locale.getDefault());
                        if (!CommonUtils.readBooleanPref(App.this.getBaseContext(), "media_source_reported", false)) {
                            CommonUtils.setBooleanPref(App.this.getBaseContext(), "media_source_reported", true);
                            AnalyticsManager.getInstance(App.this.getBaseContext()).logEventWithEntry("af_media_source", mediaSource);
                        }
                    }
                    // Runs on every conversion callback, even when one or both values are null or
                    // empty, and receives the lowercased forms when they are present.
                    BaseSdk.reportAttribution(App.this.getBaseContext(), afStatus, mediaSource);
                }


            }

            // Conversion failures, app-open attribution and attribution failures are ignored.
            @Override
            public void onInstallConversionFailure(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().init(
                "YOUR_APPSFLYER_DEV_KEY",
                conversionDataListener,
                getApplicationContext());
        // Tracking starts after init has registered the key and the conversion listener.
        AppsFlyerLib.getInstance().startTracking(this);
    }

    private void registerActivityCallbacks() {
        // Application lifecycle callbacks exist from API 14, so older devices get no analytics
        // resume or pause hooks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The getClass() comparison matches PActivity exactly, so subclasses of it are
                    // skipped, as are null activities.
                    if (activity == null || activity.getClass() != PActivity.class) {
                        return;
                    }
                    LogUtil.verbose("taugin", "onResume");
                    AnalyticsManager.getInstance(activity).onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Uses the same filter as resume, so pause and resume calls stay paired for
                    // the same activity class.
                    if (activity == null || activity.getClass() != PActivity.class) {
                        return;
                    }
                    LogUtil.verbose("taugin", "onPause");
                    AnalyticsManager.getInstance(activity).onPause();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during SDK initialisation.
        android.support.multidex.MultiDex.install(this);
    }
}
