/*
 * Holds one FirebaseAnalytics object set by init and logs events that carry an entry_point
 * parameter; calling either log method before init throws NullPointerException on the null field.
 */
package com.selvevik.master.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {

  private static FirebaseAnalytics firebaseAnalytics = null;

  public static void init(Context context){
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public static void logEvent(String value){
    // The event name itself doubles as the entry_point value here.
    Bundle bundle = new Bundle();
    bundle.putString("entry_point", value);
    firebaseAnalytics.logEvent(value, bundle);
  }

  public static void logEventWithEntry(String key, String entryPoint){
    Bundle bundle = new Bundle();
    bundle.putString("entry_point",entryPoint);
    firebaseAnalytics.logEvent(key, bundle);
  }

}
