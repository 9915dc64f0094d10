/*
 * Entry screen. It initialises the base SDK and shows or cancels the app's notification according
 * to the "pref_show_notification" preference, which defaults to true. It then either runs a
 * two-second countdown or shows the protocol agreement layout. If the protocol is already agreed,
 * an "open_interstitial" ad is requested and the countdown started, and onCountDownOver opens
 * HomeMainActivity. Otherwise the user must press start in the protocol layout, which opens the
 * same home screen; tapping the protocol text opens the policy page in a browser.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralveren.adsdk.AdManager;
import com.ralveren.basic.BaseSdk;
import com.ralveren.basic.view.ProtocolLayout;
import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.utils.CommonUtils;
import com.selvevik.master.view.CountDownView;

import messenger.master.social.chat.apps.R;

public class SplashActivity extends BaseActivity implements ProtocolLayout.ProtocolListener, CountDownView.CountDownListener {

    private CountDownView countDownView;
    private ProtocolLayout protocolLayout;

    private View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseSdk.init(this);

        /**
         * 默认显示前台消息
         */
        boolean needShowNotify = CommonUtils.readBooleanPref(this, "pref_show_notification", true);
        AppUsageHelper helper = new AppUsageHelper(this);
        if (needShowNotify) {
            helper.showNotification();
        } else {
            helper.cancelNotification();
        }

        // The full-screen flag is set before setContentView, so the splash layout is laid out
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ms_splash_layout);

        initViews();
        emptyInit();
    }

    private void initViews() {
        countDownView = findViewById(R.id.countdown_view);
        protocolLayout = findViewById(R.id.protocol_layout);

        bottomLayout = findViewById(R.id.bottom_layout);

        // 2000 ms countdown; the view stays invisible, and its finish callback is what moves on to
        // the home screen.
        countDownView.setTotalTime(2000L);
        countDownView.setVisibility(View.INVISIBLE);
        countDownView.setOnCountDownOverListener(this);

        protocolLayout.setOnProtocolListener(this);

        protocolLayout.setStartBackground(R.color.colorPrimary);
        protocolLayout.setStartButtonTextColor(Color.WHITE);
        protocolLayout.setHeightSpace(CommonUtils.dpToPx(this, 15.0F));

        // The agreed state decides the path: show the countdown and bottom layout, or hide them
        // and show only the protocol layout until start is pressed.
        if (protocolLayout.isProtocolAgreed()) {
            // 加载开屏插屏广告
            AdManager adManager = AdManager.getInstance(this);
            adManager.loadInterstitial("open_interstitial");

            countDownView.start();
            bottomLayout.setVisibility(View.VISIBLE);
            protocolLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.VISIBLE);
        }
    }

    private void emptyInit() {

    }

    /**
     * Back is ignored so the splash cannot be left before the home screen opens.
     */
    @Override
    public void onBackPressed() {
        // 启动页不响应返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCountDownOver() {
        openHome();
    }

    /**
     * 打开主界面
     */
    private void openHome() {
        // finish removes the splash from the back stack, and the fade transition replaces the
        // default animation for this switch.
        startActivity(new Intent(this, HomeMainActivity.class));
        finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onProtocolTextClick() {
        // Any failure to open the link, such as no activity handling ACTION_VIEW, is silently
        // ignored and the splash stays.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStartClick() {
        openHome();
    }
}
