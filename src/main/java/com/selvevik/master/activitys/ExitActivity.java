/*
 * Shows how many times the app was opened today, read from AppUsageHelper, together with a native
 * ad. onCreate and onNewIntent both re-read the count, show the loading layout and request the
 * "exit_bottom" ad placement from AdManager with a medium native-card layout. When the ad loads it
 * is shown inside adContainer and the loading layout is hidden. The placement is destroyed in
 * onDestroy, and the close icon simply finishes the activity.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.adsdk.AdConfig;
import com.ralveren.adsdk.AdManager;
import com.ralveren.adsdk.listener.AdListener;
import com.selvevik.master.apps.AppUsageHelper;

import messenger.master.social.chat.apps.R;

public class ExitActivity extends BaseActivity implements View.OnClickListener {

    private TextView timesView;
    private LinearLayout adContainer;
    private View adLoadingLayout;

    private AppUsageHelper usageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_exit_layout);

        usageHelper = new AppUsageHelper(this);
        usageHelper.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));

        initViews();
        refreshTimes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch into the existing instance stores the new intent and refreshes both the count
        // and the ad.
        setIntent(intent);
        refreshTimes();
    }

    private void initViews() {
        findViewById(R.id.popup_action_bar_close_icon).setOnClickListener(this);

        timesView = findViewById(R.id.times_view);
        adContainer = findViewById(R.id.ad_container);
        adLoadingLayout = findViewById(R.id.exit_ad_loading_layout);
    }

    private void refreshTimes() {
        timesView.setText(String.valueOf(usageHelper.getOpenTimesToday()));

        // 显示广告
        adLoadingLayout.setVisibility(View.VISIBLE);
        loadAd();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_action_bar_close_icon) {
            finish();
        }
    }

    private void loadAd() {
        // Every id below is registered under the same "common" key as the layout, tying the card's
        // title, subtitle, icon, button, cover, ad-choices and media views to
        // ad_common_native_card_medium.
        AdConfig.AdConfigBuilder builder = new AdConfig.AdConfigBuilder();

        builder.setSource("admob", 1004);
        builder.setLayout("common", R.layout.ad_common_native_card_medium);

        builder.setTitleId("common", R.id.common_title);
        builder.setSubTitleId("common", R.id.common_sub_title);
        builder.setIconId("common", R.id.common_icon);

        builder.setActionButtonId("common", R.id.common_action_btn);
        builder.setImageCoverId("common", R.id.common_image_cover);
        builder.setAdChoicesId("common", R.id.common_ad_choices_container);
        builder.setMediaCoverId("common", R.id.common_media_cover);

        AdConfig adConfig = builder.build();

        AdManager adManager = AdManager.getInstance(this);
        adManager.loadAd("exit_bottom", adConfig, new AdListener() {
            @Override
            public void onAdLoaded(String placeName, String adType, String adName) {
                // 显示出广告
                AdManager adManager = AdManager.getInstance(ExitActivity.this);
                // showAd fills adContainer for the placement name the listener reports, which is
                // "exit_bottom" here.
                adManager.showAd(placeName, adContainer);
                // The loading layout is hidden only while the activity is not finishing, and
                // runOnUiThread applies that visibility change on the UI thread whichever thread
                // calls the listener.
                if (!ExitActivity.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adLoadingLayout != null) {
                                adLoadingLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy ad
        AdManager adManager = AdManager.getInstance(this);
        // Uses the same placement name as loadAd, so the ad loaded for this screen is released
        // with it.
        adManager.destroyAd("exit_bottom");
    }
}
