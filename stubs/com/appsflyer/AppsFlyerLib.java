// Stand-in for the AppsFlyer SDK (com.appsflyer), which no registry here serves: there is no
// attribution server, so startTracking reports onInstallConversionFailure (on the main thread)
// to the listener given to init.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    static final String NO_SERVER = "no attribution server: AppsFlyer stand-in";
    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener listener;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /** Keeps the dev key and the conversion listener. */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking with key " + devKey + ": " + NO_SERVER);
        final AppsFlyerConversionListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onInstallConversionFailure(NO_SERVER);
                }
            });
        }
    }
}
