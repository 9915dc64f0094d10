/*
 * Shows the user's tracked messaging apps in a two-column list, with promo, ad and add-app rows at
 * the top and a pie-chart usage report and a second ad at the bottom. Opening an app may first
 * show an interstitial, then starts TransferActivity, adds one to the app's open count and sets
 * needsRefresh. onResume checks needsRefresh and runs AppLoadTask, which calls saveAppRecords off
 * the main thread and then reloadApps, which refills the shared apps list from
 * AppOpenRecordManager. The adapter, the chart and the total-count label all read that one list
 * and the running total held by AppUsageHelper.
 */
package com.selvevik.master.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ralveren.adsdk.AdConfig;
import com.ralveren.adsdk.AdManager;
import com.ralveren.adsdk.listener.AdListener;
import com.selvevik.master.analytics.AnalyticsManager;
import com.selvevik.master.apps.AppCatalog;
import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.dialogs.AddAppDialog;
import com.selvevik.master.dialogs.RateDialog;
import com.selvevik.master.menu.MainMenuPopup;
import com.selvevik.master.model.AppInfo;
import com.selvevik.master.utils.CommonUtils;
import com.selvevik.master.utils.LogUtil;
import com.selvevik.master.view.FreeInstallContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import messenger.master.social.chat.apps.R;

/**
 * Acts as the click target for promo items, as the callback for the add-app dialog and as the menu
 * popup's listener, so those parts report back through the methods below.
 */
public class HomeMainActivity extends BaseActivity implements View.OnClickListener,
        AddAppDialog.AppSelectListener, MainMenuPopup.MenuListener {

    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, so each must
     * stay distinct.
     */
    private static final int REQUEST_EXIT = 1000;
    private static final int REQUEST_ADD_APP = 1001;
    private static final int REQUEST_NOTIFICATION_LISTENER = 10000;
    /**
     * Result code the add-app screen must return for the list to be reloaded. Any other result for
     * REQUEST_ADD_APP is ignored.
     */
    private static final int RESULT_BACK_TO_HOME = 2000;

    /**
     * View types for the fixed rows. They are far above 0, which is what getItemViewType returns
     * for ordinary app rows, so the values cannot collide.
     */
    private static final int ITEM_TYPE_TOP_AD = 100000;
    private static final int ITEM_TYPE_FREE_APPS = 100001;
    private static final int ITEM_TYPE_ADD_APP = 100002;
    private static final int ITEM_TYPE_BOTTOM_AD = 200000;
    private static final int ITEM_TYPE_REPORT = 200001;

    private AppUsageHelper usageHelper;
    private MainMenuPopup menuHelper;

    private RecyclerView appList;
    private AppListAdapter adapter;
    /**
     * The single list the adapter, the chart and the click handlers read. It is created once in
     * setupAppList and only changed in place after that.
     */
    private List<AppInfo> apps;

    /**
     * The latest load task, kept so onResume can cancel it before starting a new one and onDestroy
     * can cancel it.
     */
    private AppLoadTask loadTask;

    private RateDialog rateDialog;
    private Handler handler;
    /**
     * Set by setupAppList, recordAppOpen and the package-removed receiver. onResume consumes it to
     * run one reload per resume.
     */
    private boolean needsRefresh = false;
    /**
     * Set when the open_social interstitial is clicked. The dismiss callback then skips the
     * pending launch and clears the flag.
     */
    private boolean openSocialAdClicked = false;
    private TextView totalCountView = null;

    private Toolbar toolbar;

    /**
     * App waiting for the open_social interstitial to close. The dismiss callback launches it and
     * clears it.
     */
    private AppInfo pendingApp;

    /**
     * Time in elapsedRealtime of the last accepted key-app tap. It is shared by every row holder,
     * so the one-second debounce covers the whole list.
     */
    private long lastItemClickTime = 0;
    /**
     * Wall-clock times of the last top and bottom native ad requests. 0 means not yet requested,
     * which forces a load on the next bind.
     */
    private long lastTopAdTime = 0;
    private long lastBottomAdTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);

        // Shows at most one startup prompt per creation, in priority order: the rate dialog first,
        // then the notification-listener guide, and the open interstitial only when neither was
        // shown and one is already loaded.
        if (!showStartupDialogs()) {
            if (!showPermissionDialog()) {
                if (AdManager.get(this).isInterstitialLoaded("open_interstitial")) {
                    AdManager.get(this).showInterstitial("open_interstitial");
                }
            }
        }

        // The Handler is created on the main thread here, so the launches launchTransfer posts run
        // on the UI thread. The package receiver is registered now and removed in onDestroy.
        usageHelper = new AppUsageHelper(this);
        usageHelper.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));
        handler = new Handler();
        registerPackageReceiver();

        // initViews must run before setupAppList because setupAppList attaches the adapter to the
        // appList view it finds.
        initViews();
        setupAppList();
        registerOpenSocialAd();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        setTitle(null);

        menuHelper = new MainMenuPopup(this);
        menuHelper.setMenuListener(this);

        totalCountView = findViewById(R.id.total_count_tv);

        appList = findViewById(R.id.app_list);
    }

    private void setupAppList() {
        // Zeroing the ad times makes the first bind of each ad row request an ad. needsRefresh
        // makes the first onResume load the records.
        lastTopAdTime = 0;
        lastBottomAdTime = 0;
        needsRefresh = true;

        apps = new ArrayList<>();
        adapter = new AppListAdapter(this);
        // Three header rows: promo, top ad and add-app. Two footer rows: report and bottom ad.
        // getItemViewType hard-codes these positions, so these counts must match it.
        adapter.addHeaderCount(3);
        adapter.addFooterCount(2);
        appList.setAdapter(adapter);
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        appList.setLayoutManager(gridManager);

        // Header and footer rows fill both grid columns, while app rows take one column each, so
        // apps sit two per line.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)) {
                    return 2;
                }
                return 1;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the task starts, so repeated resumes do not stack loads. A
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
        // calls reloadApps.
        if (needsRefresh) {
            needsRefresh = false;
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new AppLoadTask(this);
            loadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }

        // Native ads are paused in onPause and resumed here, matching the activity's visible
        // lifetime.
        AdManager.get(this).resumeNative("main_bottom");
        AdManager.get(this).resumeNative("main_top");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdManager.get(this).pauseNative("main_bottom");
        AdManager.get(this).pauseNative("main_top");
    }

    /**
     * Builds the small-card layout config, binding each ad asset to its view id, and requests the
     * main_top native ad. The ad is placed into the given container only once the SDK reports it
     * loaded.
     */
    private void loadTopAd(final ViewGroup container) {
        AdConfig.AdConfigBuilder builder = new AdConfig.AdConfigBuilder();
        builder.setStyle("admob", 1002);
        builder.setLayout("common", R.layout.ad_common_native_card_small);
        builder.setTitleId("common", R.id.common_title);
        builder.setSubTitleId("common", R.id.common_sub_title);
        builder.setIconId("common", R.id.common_icon);
        builder.setActionId("common", R.id.common_action_btn);
        builder.setCoverId("common", R.id.common_image_cover);
        builder.setAdChoicesId("common", R.id.common_ad_choices_container);
        builder.setMediaId("common", R.id.common_media_cover);
        AdConfig adConfig = builder.build();
        AdManager.get(this).loadNative("main_top", adConfig, new AdListener() {
            @Override
            public void onAdLoaded(String type, String pid, String info) {
                AdManager.get(HomeMainActivity.this).showNative(type, container);
            }
        });
    }

    /**
     * Same as loadTopAd but uses the medium card layout and style 1004 under the main_bottom slot.
     */
    private void loadBottomAd(final ViewGroup container) {
        AdConfig.AdConfigBuilder builder = new AdConfig.AdConfigBuilder();
        builder.setStyle("admob", 1004);
        builder.setLayout("common", R.layout.ad_common_native_card_medium);
        builder.setTitleId("common", R.id.common_title);
        builder.setSubTitleId("common", R.id.common_sub_title);
        builder.setIconId("common", R.id.common_icon);
        builder.setActionId("common", R.id.common_action_btn);
        builder.setCoverId("common", R.id.common_image_cover);
        builder.setAdChoicesId("common", R.id.common_ad_choices_container);
        builder.setMediaId("common", R.id.common_media_cover);
        AdConfig adConfig = builder.build();
        AdManager.get(this).loadNative("main_bottom", adConfig, new AdListener() {
            @Override
            public void onAdLoaded(String type, String pid, String info) {
                AdManager.get(HomeMainActivity.this).showNative(type, container);
            }
        });
    }

    /**
     * Back does not leave directly. It opens ExitActivity, and the result comes back as
     * REQUEST_EXIT.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ExitActivity.class);
        startActivityForResult(intent, REQUEST_EXIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(true) also interrupts the background thread, and the cancelled task skips
            // onPostExecute, so reloadApps is not called on a destroyed activity.
            loadTask.cancel(true);
        }
        unregisterPackageReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ExitActivity's result is not checked: any return from it calls finish, which here only
        // moves the task to the back.
        if (requestCode == REQUEST_EXIT) {
            finish();
        } else if (requestCode == REQUEST_ADD_APP) {
            if (resultCode == RESULT_BACK_TO_HOME) {
                reloadApps();
            }
        } else if (requestCode == REQUEST_NOTIFICATION_LISTENER) {
            // The guide from showPermissionDialog returns here. The event is logged only if the
            // user actually turned the listener on.
            LogUtil.debug("HomeMain", "##### REQUEST_NOTIFICATION_LISTENER");
            if (CommonUtils.isEnableNotificationListener(this)) {
                AnalyticsManager.getInstance(this).logEvent("notification_listener_opened");
            }
        }
    }

    /**
     * Overridden so finishing keeps the activity alive and sends the whole task to the background
     * instead of destroying it.
     */
    @Override
    public void finish() {
        moveTaskToBack(true);
    }

    private void registerPackageReceiver() {
        // Package broadcasts carry a package: URI, so the filter needs the package data scheme to
        // match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver() {
        // Any exception, such as the receiver not being registered, is swallowed so onDestroy
        // always completes.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            //ignore
        }
    }

    // ------------------------------------------------------------
    // Menu buttons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        try {
            // The pref defaults to true, so a red dot is shown on the More icon until the user
            // first opens that menu.
            boolean redDotVisible = CommonUtils.readBooleanPref(this, "pref_menu_more_red", true);
            if (redDotVisible) {
                MenuItem more = menu.findItem(R.id.menu_more);
                Drawable moreIcon = more.getIcon();
                // Stacks the red-dot drawable over the normal icon. If this fails, the exception
                // is swallowed and the plain menu is still shown.
                LayerDrawable ld = new LayerDrawable(new Drawable[]{
                        moreIcon,
                        getResources().getDrawable(R.drawable.menu_red_point)
                });
                menu.findItem(R.id.menu_more).setIcon(ld);
            }
        } catch (Exception e) {
            //ignore
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            String text = getResources().getString(R.string.ms_share_content, getPackageName());
            CommonUtils.shareText(this, text);

        } else if (item.getItemId() == R.id.menu_more) {
            // Opening the More menu restores the plain icon and stores false, so the dot stays
            // hidden on later launches.
            menuHelper.show(toolbar);

            item.setIcon(R.drawable.ic_toolbar_more);
            if (CommonUtils.readBooleanPref(this, "pref_menu_more_red", true)) {
                CommonUtils.setBooleanPref(this,
                        "pref_menu_more_red", false);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only views whose id is free_item are handled. addFreeItems tags each promo view with its
        // AppInfo, which is passed to WebActivity.
        if (v.getId() == R.id.free_item) {
            AppInfo app = (AppInfo) v.getTag();
            if (app != null) {
                AnalyticsManager.getInstance(this).logEventWithEntry("open_web_app",
                        app.getAppName() + "|" + app.getPkgName());

                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.messengerMaster.intent.extra.APPINFO", app);
                startActivity(intent);
            }
        }
    }

    // ------------------------------------------------------------
    // Add app and use stats
    @Override
    public void onAddAppSelected() {
        // The dialog is always shown in portrait. The orientation is only set when it differs, so
        // no extra configuration change is triggered.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AddAppDialog dialog = new AddAppDialog(this);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onClearDataSelected() {
        showResetDialog();
    }

    @Override
    public void onAppSelected(AppInfo appInfo) {
        // The list is reloaded and the add logged only when the store reports a successful insert.
        // Otherwise nothing changes on screen.
        boolean success = AppOpenRecordManager.getInstance(this).insertRecord(appInfo);
        if (success) {
            AnalyticsManager.getInstance(this).logEventWithEntry("add_app",
                    appInfo.getAppName() + "|" + appInfo.getPkgName());
            reloadApps();
        }
    }

    private void recordAppOpen(AppInfo item) {
        if (item != null) {
            // bindKeyApp shows openTimes, and reloadApps and the chart sum it. lastOpenedTime is
            // overwritten with the time of this open.
            item.setOpenTimes(item.getOpenTimes() + 1);
            item.setLastOpenedTime(System.currentTimeMillis());
            AppOpenRecordManager.getInstance(this).updateRecord(item);
            usageHelper.recordOpen();
            usageHelper.incrementTotalOpenTimes();
            // The label is refreshed from the helper's incremented total, and the rows are redrawn
            // at once. needsRefresh then makes the next onResume re-save and reload from the
            // store.
            onAppsChanged();
            adapter.notifyDataSetChanged();

            needsRefresh = true;
        }
    }

    private void onAppsChanged() {
        // A total of 0 or less hides the label completely rather than showing a zero count.
        long count = usageHelper.getTotalOpenTimes();
        totalCountView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        totalCountView.setText(getResources().getString(R.string.ms_total_count, count));
    }

    // ------------------------------------------------------------
    // Launching and confirmation dialogs
    private void openApp(AppInfo app) {
        // With an interstitial ready, the launch is deferred to the ad's dismiss callback through
        // pendingApp. Without one, the app opens at once and another ad is requested for the next
        // open.
        if (AdManager.get(HomeMainActivity.this).isInterstitialLoaded("open_social")) {
            pendingApp = app;
            AdManager.get(this).showInterstitial("open_social");
        } else {
            launchTransfer(app);
            registerOpenSocialAd();
        }
    }

    /**
     * One listener serves every open_social ad. On each dismissal it launches the deferred app
     * unless the ad was clicked, resets the click flag and re-requests an ad with itself, so the
     * slot is kept filled.
     */
    private void registerOpenSocialAd() {
        final Activity activity = this;
        AdManager.get(this).loadInterstitial("open_social", new AdListener() {
            @Override
            public void onAdDismissed(String sourceType, String adUnitType, String errMsg) {
                // When the ad was clicked, nothing is launched and pendingApp keeps its value
                // until the next openApp overwrites it.
                if (pendingApp != null && !openSocialAdClicked) {
                    launchTransfer(pendingApp);
                    pendingApp = null;
                }
                openSocialAdClicked = false;
                AdManager.get(activity).loadInterstitial("open_social", this);
            }

            @Override
            public void onAdClicked(String sourceType, String adUnitType, String errMsg) {
                openSocialAdClicked = true;
            }
        });
    }

    private void launchTransfer(AppInfo app) {
        final Intent intent = new Intent();
        intent.setClass(HomeMainActivity.this, TransferActivity.class);
        intent.putExtra("com.messengerMaster.intent.extra.APPINFO", app);

        // Dropping earlier queued posts means only the newest launch runs if two arrive before the
        // looper gets to them.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                HomeMainActivity.this.startActivity(intent);
                HomeMainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        AnalyticsManager.getInstance(this).logEventWithEntry("open_app",
                app.getAppName() + "|" + app.getPkgName());
        // The open is counted when the launch is posted, before TransferActivity actually starts.
        recordAppOpen(app);
    }

    private void showResetDialog() {
        View resetView = getLayoutInflater().inflate(R.layout.ms_reset_dialog, null);
        // The dialog is already showing when it is returned, so the buttons are wired up after it
        // appears.
        final Dialog dialog = createCenteredDialog(this, resetView);

        TextView title = resetView.findViewById(R.id.title);
        TextView content = resetView.findViewById(R.id.content);

        title.setText(getResources().getString(R.string.ms_clear_data));
        content.setText(getResources().getString(R.string.ms_reset_dialog_content));

        resetView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        resetView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clears the helper's counters and every stored record, then reloads. The list and
                // chart then show what the store returns after the reset.
                usageHelper.resetOpenStats();
                AppOpenRecordManager.getInstance(v.getContext()).resetRecords();
                reloadApps();
            }
        });
    }

    /**
     * Builds, shows and returns a dialog with the content centred. In portrait its width is 85% of
     * the screen, for example 918 px on a 1080 px display. In landscape the window keeps its
     * styled width.
     */
    public static Dialog createCenteredDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.rate_us_dialog);
        dialog.setContentView(view);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            param.width = (int) (metrics.widthPixels * 0.85);
        }
        window.setGravity(Gravity.CENTER);
        window.setAttributes(param);
        dialog.show();
        return dialog;
    }

    private void reloadApps() {
        // apps is the same list the adapter reads, so it is refilled in place rather than
        // replaced. The total open count is the sum of every record's openTimes. If getAllRecords
        // returns null, the list stays empty and the total is left as it was.
        apps.clear();

        List<AppInfo> appList = AppOpenRecordManager.getInstance(this).getAllRecords();
        if (appList != null) {
            int totalOpenTimes = 0;
            for (AppInfo app : appList) {
                apps.add(app);
                totalOpenTimes += app.getOpenTimes();
            }
            usageHelper.setTotalOpenTimes(totalOpenTimes);
            onAppsChanged();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds one tagged, clickable view per promo app, each with weight 1 so the items share the
     * container evenly. A null or empty list adds nothing.
     */
    private void addFreeItems(ViewGroup container, List<AppInfo> apps) {
        if (apps != null && !apps.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(HomeMainActivity.this);
            for (AppInfo app : apps) {
                View freeAppView = inflater.inflate(R.layout.ms_free_item_layout, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.weight = 1;

                freeAppView.setTag(app);
                freeAppView.setOnClickListener(this);
                ImageView icon = freeAppView.findViewById(R.id.free_icon);
                TextView name = freeAppView.findViewById(R.id.free_name);
                icon.setImageResource(app.getIcon());
                name.setText(app.getAppName());

                container.addView(freeAppView, lp);
            }
        }
    }

    /**
     * Returns true only when the rate dialog is on screen. The first launch just clears the
     * first-start flag and returns false, so the rate prompt waits until a later launch.
     */
    private boolean showStartupDialogs() {
        if (CommonUtils.readBooleanPref(this, "pref_first_startup", true)) {
            CommonUtils.setBooleanPref(this, "pref_first_startup", false);

        } else if (!CommonUtils.readBooleanPref(this, "pref_ringtar_has_shown", false)) {
            // The snooze time defaults to 0, so the dialog is due as soon as the first launch is
            // over. Rating or sending feedback sets has_shown and stops it for good.
            long again = CommonUtils.getLongPref(this, "pref_ringtar_show_again", 0);
            if (System.currentTimeMillis() >= again) {
                if (rateDialog != null && rateDialog.isShowing()) {
                    //already showing the dialog
                    return true;
                } else {
                    rateDialog = new RateDialog(this);
                    rateDialog.setListener(new RateDialog.RateListener() {
                        @Override
                        public void onRateOnStore() {
                            CommonUtils.setBooleanPref(getBaseContext(),
                                    "pref_ringtar_has_shown", true);
                        }

                        @Override
                        public void onFeedbackSent() {
                            CommonUtils.setBooleanPref(getBaseContext(),
                                    "pref_ringtar_has_shown", true);
                        }

                        @Override
                        public void onRateCancelled() {
                            // Cancelling snoozes the prompt for 24 × 60 × 60 × 1000 = 86,400,000
                            // ms, that is one day.
                            long after = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                            CommonUtils.setLongPref(getBaseContext(),
                                    "pref_ringtar_show_again", after);
                        }
                    });
                    rateDialog.show();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean showPermissionDialog() {
        // The guide appears only while the notification listener is off, and at most once per
        // snooze window.
        if (!CommonUtils.isEnableNotificationListener(this)) {
            long again = CommonUtils.getLongPref(this, "pref_permission_dialog_show_again", 0);
            if (System.currentTimeMillis() >= again) {
                // 60 × 60 × 1000 × 60 = 216,000,000 ms, so the guide is held back for 60 hours
                // after each showing. The snooze is stored before the guide is shown.
                long after = System.currentTimeMillis() + 60 * 60 * 1000 * 60;
                CommonUtils.setLongPref(getBaseContext(), "pref_permission_dialog_show_again", after);

                CommonUtils.showNotificationGuide(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Saves app records on a worker thread behind a short progress dialog, then reloads the list
     * on the main thread. It holds the activity only weakly, so a running task does not keep the
     * activity in memory.
     */
    private static class AppLoadTask extends AsyncTask {
        private WeakReference<Activity> activityRef;
        private ProgressDialog progressDialog;
        private Handler handler;
        /**
         * Run 3000 ms after the dialog appears, so the spinner is dismissed even if saving takes
         * longer.
         */
        private Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        };

        public AppLoadTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            // The Handler binds to the thread that creates the task. That is the main thread in
            // onResume, so the timed dismiss runs on the UI thread.
            this.handler = new Handler();
        }

        @Override
        protected void onPreExecute() {
            // With no live activity, no dialog is shown and the timed dismiss is not scheduled.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            progressDialog = ProgressDialog.show(activityRef.get(),
                    null, "loading");
            progressDialog.setContentView(R.layout.ms_progress_dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);

            //progress dialog show no longer than 3 seconds
            if (handler != null) {
                handler.postDelayed(dismissRunnable, 3000);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (activityRef == null || activityRef.get() == null) {
                return null;
            }

            // Runs off the main thread. The result is unused: success is signalled only by
            // onPostExecute running.
            AppOpenRecordManager.getInstance(activityRef.get()).saveAppRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog is dismissed and the pending timed dismiss removed before reloading. A
            // missing activity skips the reload.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (handler != null) {
                handler.removeCallbacks(dismissRunnable);
            }
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ((HomeMainActivity) activityRef.get()).reloadApps();
        }
    }

    /**
     * Maps adapter positions onto header rows, one row per entry in the activity's apps list, and
     * footer rows. For 5 apps there are 10 positions: 0 promo, 1 top ad, 2 add-app, 3–7 apps, 8
     * report and 9 bottom ad.
     */
    public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private PackageManager packageManager;
        private int headerCount = 0;
        private int footerCount = 0;

        public AppListAdapter(Context context) {
            packageManager = context.getPackageManager();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Each view type maps to its layout and holder. Any other type, such as the 0 used for
            // app rows, gets the key-app row.
            if (viewType == ITEM_TYPE_TOP_AD) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_layout, parent, false);
                holder = new AdHolder(view);

            } else if (viewType == ITEM_TYPE_FREE_APPS) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ms_free_app_layout, parent, false);
                holder = new FreeAppsHolder(view);

            } else if (viewType == ITEM_TYPE_ADD_APP) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ms_key_app_title_layout, parent, false);
                holder = new AddAppHolder(view);

            } else if (viewType == ITEM_TYPE_REPORT) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_layout, parent, false);
                holder = new ChartHolder(view);

            } else if (viewType == ITEM_TYPE_BOTTOM_AD) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_layout, parent, false);
                holder = new AdHolder(view);

            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ms_key_app_layout, parent, false);
                holder = new KeyAppHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == ITEM_TYPE_TOP_AD) {
                // The ad is requested at most once every 1000 × 60 × 15 = 900,000 ms, which is 15
                // minutes. Binds inside that window leave the container with whatever ad it
                // already holds.
                if (lastTopAdTime == 0 || System.currentTimeMillis() - lastTopAdTime > 1000 * 60 * 15) {
                    loadTopAd(((AdHolder) holder).nativeAdLayout);
                    lastTopAdTime = System.currentTimeMillis();
                }
            } else if (getItemViewType(position) == ITEM_TYPE_FREE_APPS) {
                // The promo container is filled only while it has no children, so rebinding a
                // recycled holder does not add the four catalog apps twice.
                if (((FreeAppsHolder) holder).freeAppsContainer.getChildCount() <= 0) {
                    List<AppInfo> freeApps = (new AppCatalog(HomeMainActivity.this)).getAppsByCategory("social", 4);
                    addFreeItems(((FreeAppsHolder) holder).freeAppsContainer, freeApps);
                }
            } else if (getItemViewType(position) == ITEM_TYPE_ADD_APP) {
                //nothing to bind
            } else if (getItemViewType(position) == ITEM_TYPE_REPORT) {
                bindChart((ChartHolder) holder, position);
            } else if (getItemViewType(position) == ITEM_TYPE_BOTTOM_AD) {
                if (lastBottomAdTime == 0 || System.currentTimeMillis() - lastBottomAdTime > 1000 * 60 * 15) {
                    loadBottomAd(((AdHolder) holder).nativeAdLayout);
                    lastBottomAdTime = System.currentTimeMillis();
                }
            } else {
                bindKeyApp((KeyAppHolder) holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions are fixed at 0, 1 and 2, and footers are counted back from the end.
            // Every other position falls through to RecyclerView's default type, 0.
            if (isHeaderPosition(position)) {
                if (position == 0) {
                    return ITEM_TYPE_FREE_APPS;
                } else if (position == 1) {
                    return ITEM_TYPE_TOP_AD;
                } else if (position == 2) {
                    return ITEM_TYPE_ADD_APP;
                }
            } else if (isFooterPosition(position)) {
                if (position == getItemCount() - 1) {
                    return ITEM_TYPE_BOTTOM_AD;
                } else if (position == getItemCount() - 2) {
                    return ITEM_TYPE_REPORT;
                }
            }
            return super.getItemViewType(position - getHeaderCount());
        }

        private void bindKeyApp(KeyAppHolder holder, int position) {
            // App rows start after the three headers, so adapter position 3 reads apps[0].
            int i = position - getHeaderCount();
            AppInfo item = apps.get(i);

            holder.appName.setText(item.getAppName());
            holder.appIcon.setImageDrawable(loadAppIcon(item));

            // A last-opened time of 0 means the app was never opened from here, so no date is shown.
            if (item.getLastOpenedTime() != 0) {
                holder.openDate.setVisibility(View.VISIBLE);
                String formatDate = CommonUtils.formatTime(item.getLastOpenedTime());
                holder.openDate.setText(formatDate);
            } else {
                holder.openDate.setVisibility(View.GONE);
            }
            holder.openTimes.setText(String.valueOf(item.getOpenTimes()));
        }

        private void bindChart(ChartHolder holder, int position) {
            // With no apps, the no-data image replaces the chart and no slices are built.
            if (apps == null || apps.size() <= 0) {
                holder.chartView.setVisibility(View.GONE);
                holder.noDataView.setVisibility(View.VISIBLE);
                return;
            }
            holder.chartView.setVisibility(View.VISIBLE);
            holder.noDataView.setVisibility(View.GONE);

            boolean haveOthers = false;
            int othersOpenTimes = 0;
            int totalTimes = 0;

            List<AppInfo> appList = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                // With at most four apps, each gets its own slice. With five or more, the first
                // three keep theirs and the rest are summed into one Others slice, so the chart
                // never has more than four slices.
                if (i >= 3 && apps.size() > 4) {
                    haveOthers = true;
                    othersOpenTimes += apps.get(i).getOpenTimes();
                } else {
                    // Slices are built from fresh AppInfo copies holding only the name and count,
                    // so reordering below leaves the shared apps list untouched.
                    AppInfo item = new AppInfo();
                    item.setAppName(apps.get(i).getAppName());
                    item.setOpenTimes(apps.get(i).getOpenTimes());
                    totalTimes += item.getOpenTimes();
                    appList.add(item);
                }
            }

            if (haveOthers) {
                AppInfo other = new AppInfo();
                other.setAppName("Others");
                other.setOpenTimes(othersOpenTimes);
                totalTimes += other.getOpenTimes();
                // Others goes before the first of the three kept slices whose count it exceeds, or
                // last otherwise. With counts 10, 8, 5, 4, 3, 2, Others is 9 and the order becomes
                // 10, Others, 8, 5.
                if (othersOpenTimes > appList.get(0).getOpenTimes()) {
                    appList.add(0, other);
                } else if (othersOpenTimes > appList.get(1).getOpenTimes()) {
                    appList.add(1, other);
                } else if (othersOpenTimes > appList.get(2).getOpenTimes()) {
                    appList.add(2, other);
                } else {
                    appList.add(other);
                }
            }

            fillLegend(holder, appList, totalTimes);

            //set pie chart data
            holder.pieChart.setUsePercentValues(true);
            holder.pieChart.getDescription().setEnabled(false);
            holder.pieChart.setRotationEnabled(false);
            holder.pieChart.setHoleRadius(90);
            holder.pieChart.setDrawCenterText(true);
            holder.pieChart.setHighlightPerTapEnabled(true);
            holder.pieChart.setDrawEntryLabels(false);
            holder.pieChart.setExtraOffsets(10, 10, 10, 10);
            // The centre shows the sum of every counted open, including the Others share.
            holder.pieChart.setCenterText(buildCenterText(totalTimes));

            // a small offset keeps empty slices drawable when nothing was opened yet
            float offset = 0;
            // With no opens at all, every slice gets 0.1, so the chart is drawn as equal slices
            // instead of nothing.
            if (totalTimes == 0) {
                offset = 0.1f;
            }
            setupPieChart(holder.pieChart, appList, offset);

            holder.pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            Legend l = holder.pieChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);
            // The library legend is disabled. The four custom rows from fillLegend serve as the
            // legend.
            l.setEnabled(false);
        }

        /**
         * Hides all four legend rows, then shows one per slice in the same order as the pie, each
         * with its rounded share. For example 8 of 27 gives 29.6, shown as 30%.
         */
        private void fillLegend(ChartHolder holder, List<AppInfo> appList, int total) {
            holder.legendView1.setVisibility(View.GONE);
            holder.legendView2.setVisibility(View.GONE);
            holder.legendView3.setVisibility(View.GONE);
            holder.legendView4.setVisibility(View.GONE);

            if (appList.size() >= 1) {
                holder.legendView1.setVisibility(View.VISIBLE);
                holder.legendName1.setText(appList.get(0).getAppName());
                // When total is 0, the float division yields NaN and Math.round returns 0, so the
                // row shows 0%.
                float per = appList.get(0).getOpenTimes() * 100f / total;
                int percent = Math.round(per);
                holder.legendPercent1.setText(percent + "%");
            }
            if (appList.size() >= 2) {
                holder.legendView2.setVisibility(View.VISIBLE);
                holder.legendName2.setText(appList.get(1).getAppName());
                float per = appList.get(1).getOpenTimes() * 100f / total;
                int percent = Math.round(per);
                holder.legendPercent2.setText(percent + "%");
            }
            if (appList.size() >= 3) {
                holder.legendView3.setVisibility(View.VISIBLE);
                holder.legendName3.setText(appList.get(2).getAppName());
                float per = appList.get(2).getOpenTimes() * 100f / total;
                int percent = Math.round(per);
                holder.legendPercent3.setText(percent + "%");
            }
            if (appList.size() >= 4) {
                holder.legendView4.setVisibility(View.VISIBLE);
                holder.legendName4.setText(appList.get(3).getAppName());
                float per = appList.get(3).getOpenTimes() * 100f / total;
                int percent = Math.round(per);
                holder.legendPercent4.setText(percent + "%");
            }
        }

        private void setupPieChart(PieChart chart, List<AppInfo> appList, float offset) {
            ArrayList<PieEntry> entries = new ArrayList<>();
            for (int i = 0; i < appList.size(); i++) {
                // The offset is added to every entry alike, so the slices keep their relative
                // sizes.
                PieEntry entry = new PieEntry(appList.get(i).getOpenTimes() + offset);
                entries.add(entry);
            }

            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            // Four colours, matching the at most four slices bindChart produces.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(getResources().getColor(R.color.chart_1));
            colors.add(getResources().getColor(R.color.chart_2));
            colors.add(getResources().getColor(R.color.chart_3));
            colors.add(getResources().getColor(R.color.chart_4));

            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
            data.setDrawValues(false);
            chart.setData(data);
            chart.invalidate();
        }

        /**
         * The suffix "\nTotal used" is 11 chars and the spans treat the last 10 as the label. For
         * 42 the string is "42\nTotal used": chars 0–3 ("42" and the newline) are enlarged, and
         * chars 3–13 are grey and enlarged.
         */
        private SpannableString buildCenterText(int total) {
            SpannableString s = new SpannableString(String.valueOf(total) + "\nTotal used");
            s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length() - 10, 0);
            s.setSpan(new ForegroundColorSpan(Color.GRAY), s.length() - 10, s.length(), 0);
            s.setSpan(new RelativeSizeSpan(1.2f), s.length() - 10, s.length(), 0);
            return s;
        }

        private Drawable loadAppIcon(AppInfo appInfo) {
            Drawable result = null;

            try {
                // Tries the application icon first, then the launcher activity's icon. An unknown
                // package throws, which is logged, and null is returned, so the row's icon is
                // cleared.
                result = packageManager.getApplicationIcon(appInfo.getPkgName());
                if (result == null) {
                    result = packageManager.getActivityIcon(new ComponentName(appInfo
                            .getPkgName(), appInfo.getEntryName()));
                }
            } catch (Exception e) {
                LogUtil.error("AppLog", "error : " + e);
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // Headers and footers are always counted, so even with no apps the list has five rows.
            return getHeaderCount() + getAppCount() + getFooterCount();
        }

        private int getAppCount() {
            return apps == null ? 0 : apps.size();
        }

        public int getHeaderCount() {
            return headerCount;
        }

        public int getFooterCount() {
            return footerCount;
        }

        public void addHeaderCount(int add) {
            headerCount += add;
        }

        public void addFooterCount(int add) {
            footerCount += add;
        }

        private boolean isHeaderPosition(int position) {
            return position < getHeaderCount();
        }

        private boolean isFooterPosition(int position) {
            // Every position at or past the last app row is a footer, and getItemViewType picks
            // which one by its distance from the end.
            return position >= getHeaderCount() + getAppCount();
        }

        class KeyAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView appIcon;
            private TextView appName;
            private TextView openDate;
            private TextView openTimes;

            public KeyAppHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.key_app_icon);
                appName = itemView.findViewById(R.id.key_app_name);
                openDate = itemView.findViewById(R.id.tv_open_date);
                openTimes = itemView.findViewById(R.id.tv_open_times);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are ignored. The time is stored
                // only when a tap is accepted.
                long currTime = SystemClock.elapsedRealtime();
                if ((currTime - lastItemClickTime) > 1000) {
                    lastItemClickTime = SystemClock.elapsedRealtime();
                } else {
                    return;
                }

                if (apps != null) {
                    // A row not yet laid out reports a position of -1, which gives a negative
                    // index and is skipped.
                    int realPosition = getAdapterPosition() - getHeaderCount();
                    if (realPosition >= 0) {
                        AppInfo appInfo = apps.get(realPosition);
                        if (appInfo != null) {
                            try {
                                // An app that is no longer installed is removed only from the
                                // in-memory list and the rows are redrawn. Installed apps go
                                // through openApp.
                                if (!CommonUtils.isPackageInstalled(HomeMainActivity.this, appInfo.getPkgName())) {
                                    apps.remove(appInfo);
                                    notifyDataSetChanged();
                                } else {
                                    openApp(appInfo);
                                }
                            } catch (Exception e) {
                                LogUtil.error("AppLog", "error : " + e);
                            }
                        }
                    }
                }
            }
        }

        class AdHolder extends RecyclerView.ViewHolder {
            FrameLayout nativeAdLayout;

            public AdHolder(View itemView) {
                super(itemView);
                nativeAdLayout = itemView.findViewById(R.id.native_ad_layout);
            }
        }

        class FreeAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView seeAllView;
            private FreeInstallContainer freeAppsContainer;

            public FreeAppsHolder(View itemView) {
                super(itemView);
                seeAllView = itemView.findViewById(R.id.see_all_view);
                freeAppsContainer = itemView.findViewById(R.id.free_apps_container);
                seeAllView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeMainActivity.this, AllFreeActivity.class);
                startActivity(intent);
            }
        }

        class AddAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView addAppView;

            public AddAppHolder(View itemView) {
                super(itemView);
                addAppView = itemView.findViewById(R.id.add_app_view);
                addAppView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onAddAppSelected();
            }
        }

        class ChartHolder extends RecyclerView.ViewHolder {
            private PieChart pieChart;
            private LinearLayout chartView;
            private ImageView noDataView;
            private LinearLayout legendView1;
            private TextView legendName1;
            private TextView legendPercent1;
            private LinearLayout legendView2;
            private TextView legendName2;
            private TextView legendPercent2;
            private LinearLayout legendView3;
            private TextView legendName3;
            private TextView legendPercent3;
            private LinearLayout legendView4;
            private TextView legendName4;
            private TextView legendPercent4;

            public ChartHolder(View itemView) {
                super(itemView);
                pieChart = itemView.findViewById(R.id.pie_chart);
                chartView = itemView.findViewById(R.id.chart_view);
                noDataView = itemView.findViewById(R.id.no_data_view);
                legendView1 = itemView.findViewById(R.id.legend_view_1);
                legendName1 = itemView.findViewById(R.id.legend_name_1);
                legendPercent1 = itemView.findViewById(R.id.legend_percent_1);

                legendView2 = itemView.findViewById(R.id.legend_view_2);
                legendName2 = itemView.findViewById(R.id.legend_name_2);
                legendPercent2 = itemView.findViewById(R.id.legend_percent_2);
                legendView3 = itemView.findViewById(R.id.legend_view_3);
                legendName3 = itemView.findViewById(R.id.legend_name_3);
                legendPercent3 = itemView.findViewById(R.id.legend_percent_3);
                legendView4 = itemView.findViewById(R.id.legend_view_4);
                legendName4 = itemView.findViewById(R.id.legend_name_4);
                legendPercent4 = itemView.findViewById(R.id.legend_percent_4);
            }
        }
    }

    /**
     * Any package removal marks the list stale. The actual reload happens on the next onResume.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsRefresh = true;
        }
    };
}
