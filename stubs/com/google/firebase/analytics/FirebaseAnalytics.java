// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here
// serves: nothing is sent anywhere; each event and its values are written to the log
// (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs e.g. "logEvent open_app {entry_point=WhatsApp|com.whatsapp}". */
    public void logEvent(String name, Bundle params) {
        // Every name and value is logged as given here, whereas Firebase rejects events whose
        // names are invalid or reserved.
        StringBuilder values = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (values.length() > 1) {
                    values.append(", ");
                }
                values.append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + values.append('}'));
    }
}
