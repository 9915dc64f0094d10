/*
 * Fans analytics calls out to the Umeng and Firebase wrappers through one shared instance.
 * getInstance overwrites the stored context on every call, so each later call uses the most
 * recently passed context. init must run before logEvent or logEventWithEntry, because the
 * Firebase wrapper has no analytics object until then.
 */
package com.selvevik.master.analytics;

import android.content.Context;

/**
 * Log analytics
 */
public class AnalyticsManager {

  private static AnalyticsManager instance = null;

  private Context context;

  private AnalyticsManager(){}

  public static AnalyticsManager getInstance(Context context){
    if(null == instance){
      createInstance();
    }
    instance.setContext(context);
    return instance;
  }

  /**
   * Re-checks under the class lock, so two callers that both saw null still create just one
   * instance.
   */
  private static synchronized void createInstance(){
    if (instance == null) {
      instance = new AnalyticsManager();
    }
  }

  private void setContext(Context context){
    this.context = context;
  }

  public void init(){
    UmengTracker.init(context);

    FirebaseLogger.init(context);
  }

  /**
   * Umeng page statistics
   */
  public void onResume() {
    UmengTracker.onResume(context);
  }

  public void onPause() {
    UmengTracker.onPause(context);
  }

  /**
   * some event logger
   */
  public void logEvent(String event){
    UmengTracker.onEvent(context, event);

    FirebaseLogger.logEvent(event);
  }

  public void logEventWithEntry(String event, String entryPoint){
    UmengTracker.onEventWithLabel(context, event, entryPoint);

    FirebaseLogger.logEventWithEntry(event, entryPoint);
  }


}
