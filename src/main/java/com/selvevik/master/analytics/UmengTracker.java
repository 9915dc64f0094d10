/*
 * Starts Umeng analytics and forwards page and event calls to MobclickAgent. init reads the app
 * key and channel, builds the agent configuration, then sets the scenario type and turns on crash
 * capture. The remaining methods are one-line passthroughs that take the caller's context.
 */
package com.selvevik.master.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.ralveren.adsdk.util.ManifestUtils;
import com.selvevik.master.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class UmengTracker {

  private static final String TAG = "app_dev";

  public static void init(Context context) {
    LogUtil.debug(TAG, "");

    String appKey = getAppKey(context);
    String channel = getChannel(context);
    LogUtil.debug(TAG, "appkey : " + appKey + " , channel : " + channel);

    MobclickAgent.UMAnalyticsConfig config =
        new MobclickAgent.UMAnalyticsConfig(context, appKey, channel);
    MobclickAgent.startWithConfigure(config);

    // 启动场景：普通（默认）|游戏
    MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

    //开启错误统计
    MobclickAgent.setCatchUncaughtExceptions(true);
  }

  /**
   * Pairs with onPause for the same context so the agent can time the page.
   */
  public static void onResume(Context context) {
    MobclickAgent.onResume(context);
  }

  public static void onPause(Context context) {
    MobclickAgent.onPause(context);
  }

  public static void onEvent(Context context, String id) {
    MobclickAgent.onEvent(context, id);
  }

  public static void onEventWithLabel(Context context, String id, String label) {
    MobclickAgent.onEvent(context, id, label);
  }

  ////////////////////////////////////////////////////////////////////////////////////
  /////////
  ///////// private methods
  /////////
  ////////////////////////////////////////////////////////////////////////////////////

  private static String getAppKey(Context context) {
    // A missing or empty UMENG_APPKEY entry stops init with an AndroidRuntimeException instead of
    // starting the agent without a key.
    String appKey = ManifestUtils.getMetaData(context, "UMENG_APPKEY");
    if (!TextUtils.isEmpty(appKey)) {
      return appKey;
    }
    throw new AndroidRuntimeException("UMENG_APPKEY is empty");
  }

  private static String getChannel(Context context) {
    String channel;

    try {
      // On API 26 and later the channel is the fixed string below instead of the manifest entry;
      // if anything in the try block throws, the manifest value is used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        channel = "googleplay_8.0";
      } else {
        channel = ManifestUtils.getMetaData(context, "UMENG_CHANNEL");
      }
    } catch (Exception ignore) {
      channel = ManifestUtils.getMetaData(context, "UMENG_CHANNEL");
    }
    return channel;
  }
}
