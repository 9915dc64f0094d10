/*
 * Shows the user's tracked apps with their open counts and usage share, three catalog rows of
 * suggested apps, banner ads above and below the list, and a toolbar menu. Records come from
 * AppOpenRecordManager. A background LoadTask calls saveAppRecords on the first resume and after a
 * package removal, then refreshAppList copies the records into AppAdapter and sums their opens
 * into AppUsageHelper's total. Tapping a listed app either shows the open_social interstitial and
 * defers the launch until it is dismissed, or calls startTransfer at once, which launches
 * TransferActivity and bumps the record's counts. The needsReload flag is set by the package
 * receiver, loadContent and recordAppOpen, and onResume reads it to decide whether to run a new
 * LoadTask.
 */
package com.selvevik.master;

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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveren.adsdk.AdConfig;
import com.ralveren.adsdk.AdManager;
import com.ralveren.adsdk.listener.AdListener;
import com.selvevik.master.activitys.AllFreeActivity;
import com.selvevik.master.activitys.BaseActivity;
import com.selvevik.master.activitys.ExitActivity;
import com.selvevik.master.activitys.TransferActivity;
import com.selvevik.master.activitys.WebActivity;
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

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AddAppDialog.AppSelectListener, MainMenuPopup.MenuListener {
    private Toolbar toolbar;
    private TextView totalCountView = null;

    private ListView appList;
    private AppAdapter adapter;
    private LoadTask loadTask;

    /**
     * Set by loadContent, by the package-removed receiver and by recordAppOpen. onResume clears it
     * before starting a LoadTask, so each set triggers at most one reload.
     */
    private boolean needsReload = false;
    /**
     * elapsedRealtime of the last accepted list tap, used by onItemClick to ignore taps within
     * 1000 ms of it.
     */
    private long lastClickTime = 0;

    private AppUsageHelper stats;
    private Handler handler;

    private FreeInstallContainer socialContainer, entertainmentContainer, shoppingContainer;
    private MainMenuPopup popup;

    // interstitial ad shown before opening an app
    private boolean openSocialAdClicked = false;
    /**
     * App waiting for the open_social interstitial to close. onAdDismissed launches it and clears
     * it, but only when the ad was not clicked.
     */
    private AppInfo pendingApp;

    private RelativeLayout topContainer, bottomContainer;

    /**
     * Reloads both banners. It does not repost itself, so it runs at most once per resume, 120000
     * ms after onResume.
     */
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug("taugin", "load ad next time");
            loadAds();
        }
    };

    /**
     * Any matched broadcast only marks the list stale. The actual reload waits until the next
     * onResume, so it never runs while the activity is in the background.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsReload = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        stats = new AppUsageHelper(this);
        handler = new Handler();

        // Tints the status bar with the primary colour through the helper created just above, so
        // stats must be assigned first.
        stats.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));

        // Registered here and unregistered in onDestroy, so removals are noticed even while the
        // activity is stopped.
        registerPackageReceiver();

        initViews();
        // Views must exist before loading, because loadContent fills the containers and adapter
        // that initViews creates.
        loadContent();

        showRateDialogIfNeeded();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        setTitle(null);

        totalCountView = findViewById(R.id.total_count_tv);

        appList = findViewById(R.id.app_list);
        appList.setOnItemClickListener(this);
        // The adapter starts empty. Rows appear only after refreshAppList copies records into it.
        adapter = new AppAdapter(this, new ArrayList<AppInfo>());

        // Both headers are added before setAdapter, so the list offsets item positions by two.
        // onItemClick relies on that offset.
        appList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.ms_app_header_layout, null));

        // add ad to header
        appList.addHeaderView(createTopContainer());

        View freeInstallLayout = LayoutInflater.from(this).inflate(R.layout.ms_free_install_layout, null);
        freeInstallLayout.findViewById(R.id.see_all_social).setOnClickListener(this);
        freeInstallLayout.findViewById(R.id.see_all_entertainment).setOnClickListener(this);
        freeInstallLayout.findViewById(R.id.see_all_shopping).setOnClickListener(this);
        appList.addFooterView(freeInstallLayout);

        // These containers live inside the footer layout, so they are looked up on it rather than
        // on the activity.
        socialContainer = freeInstallLayout.findViewById(R.id.free_install_social);
        entertainmentContainer = freeInstallLayout.findViewById(R.id.free_install_entertainment);
        shoppingContainer = freeInstallLayout.findViewById(R.id.free_install_shopping);

        appList.setAdapter(adapter);

        popup = new MainMenuPopup(this);
        popup.setMenuListener(this);

        // Host for the bottom banner. loadAds shows the loaded ad view into it.
        bottomContainer = findViewById(R.id.main_bottom);
    }

    /**
     * Builds the empty centred container used as the second list header. It also keeps it in
     * topContainer so the top ad can be shown into it later.
     */
    private RelativeLayout createTopContainer() {
        topContainer = new RelativeLayout(this);
        topContainer.setGravity(Gravity.CENTER);
        return topContainer;
    }

    private void loadContent() {
        loadFreeInstalls();
        refreshAppList();
        // Forces the first onResume to run LoadTask, even though refreshAppList has just shown
        // whatever records already exist.
        needsReload = true;

        registerOpenSocialListener();
        loadAds();
    }

    /**
     * Requests two banners by placement name, main_bottom and main_top, each with its own config.
     * Each listener shows the ad into its container only once it has loaded. Repeated calls from
     * adRefreshTask request fresh ads for the same placements.
     */
    private void loadAds() {
        // for bottom ad
        final MainActivity activity = this;

        AdConfig config = (new AdConfig.AdConfigBuilder())
                .setBannerSize("adx", 1006)
                .build();

        AdManager.getInstance(this).loadAd("main_bottom", config, new AdListener() {

            @Override
            public void onAdLoaded(String adsId, String adsType, String adsPos) {
                AdManager.getInstance(activity).showAdView(adsId, bottomContainer);
            }

        });

        // for top ad
        AdConfig topConfig = (new AdConfig.AdConfigBuilder())
                .setBannerSize("adx", 1004)
                .setNativeLayout("common", 1)
                .build();

        AdManager.getInstance(this).loadAd("main_top", topConfig, new AdListener() {

            @Override
            public void onAdLoaded(String adsId, String adsType, String adsPos) {
                AdManager.getInstance(activity).showAdView(adsId, topContainer);
            }

        });
    }

    /**
     * Starts loading the open_social interstitial with a listener that drives the deferred launch.
     * openApp calls this again after a direct launch, so a later tap can find an ad ready.
     */
    private void registerOpenSocialListener() {
        // register ads listener
        final MainActivity activity = this;

        AdManager.getInstance(this).loadInterstitial("open_social", new AdListener() {
            @Override
            public void onAdDismissed(String adsId, String errorCode, String errorDesc) {
                // A click on the ad counts as the user leaving for the ad, so the pending app is
                // not opened in that case.
                if (pendingApp != null && openSocialAdClicked == false) {
                    startTransfer(pendingApp);
                    pendingApp = null;
                }

                // Resets the click flag for the next ad and reloads the interstitial with this
                // same listener, so the dismiss and click handling stays in place across ads.
                openSocialAdClicked = false;
                AdManager.getInstance(activity).loadInterstitial("open_social", this);
            }

            @Override
            public void onAdClicked(String adsId, String adsType, String adsPos) {
                openSocialAdClicked = true;
            }
        });
    }

    /**
     * Fills the three footer rows from the local catalog. The category strings here match the ones
     * onClick passes to AllFreeActivity for each see-all button.
     */
    private void loadFreeInstalls() {
        AppCatalog catalog = new AppCatalog(this);

        // add social apps
        List<AppInfo> list = catalog.getAppsByCategory("social", 7);
        populateContainer(socialContainer, list);

        list = catalog.getAppsByCategory("entertainment", 7);
        populateContainer(entertainmentContainer, list);

        list = catalog.getAppsByCategory("shopping", 7);
        populateContainer(shoppingContainer, list);
    }

    /**
     * Adds one tappable tile per catalog app. Each tile carries its AppInfo as its tag, and
     * onClick reads that tag back. A null or empty list leaves the container untouched.
     */
    private void populateContainer(ViewGroup container, List<AppInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        int padding = getResources().getDimensionPixelOffset(R.dimen.ms_free_install_item_padding);

        for (AppInfo ai : list) {
            View view = inflater.inflate(R.layout.ms_free_item_layout, null);

            view.setPadding(padding, padding, padding, padding);

            // onClick casts this tag back to AppInfo. Only tiles whose id is free_item reach that
            // branch.
            view.setTag(ai);
            view.setOnClickListener(this);

            ImageView icon = view.findViewById(R.id.free_icon);
            TextView name = view.findViewById(R.id.free_name);

            icon.setImageResource(ai.getIcon());
            name.setText(ai.getAppName());

            container.addView(view);
        }
    }

    /**
     * Reload happens here rather than in onCreate, so returning from another screen or after an
     * uninstall picks up the changed records.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (needsReload) {
            needsReload = false;

            // cancel(false) lets a running doInBackground finish, but the old task's onPostExecute
            // is then skipped. Its progress dialog is closed by its own 3000 ms dismiss runnable.
            if (loadTask != null) {
                loadTask.cancel(false);
            }

            loadTask = new LoadTask(this);
            loadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }

        if (handler != null) {
            // Removing before posting keeps at most one refresh pending, however often onResume
            // runs.
            handler.removeCallbacks(adRefreshTask);
            handler.postDelayed(adRefreshTask, 120000); // 2m
        }

        // Resume and pause use the same placement names that loadAds requested.
        AdManager.getInstance(this).resume("main_bottom");
        AdManager.getInstance(this).resume("main_top");
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (handler != null) {
            // Stops the delayed ad refresh while the activity is not in the foreground. onResume
            // schedules it again.
            handler.removeCallbacks(adRefreshTask);
        }

        AdManager.getInstance(this).pause("main_bottom");
        AdManager.getInstance(this).pause("main_top");
    }

    /**
     * Replaces the adapter contents with all stored records and rebuilds the total from them. For
     * example, two records opened 3 and 5 times give a total of 8. A null result leaves both the
     * list and the total as they were.
     */
    private void refreshAppList() {
        List<AppInfo> list = AppOpenRecordManager.getInstance(this).getAllRecords();
        if (list != null) {
            int count = 0;

            adapter.clear();

            for (AppInfo ai : list) {
                adapter.add(ai);
                count += ai.getOpenTimes();
            }

            // The stored total is overwritten rather than added to, so it always matches the
            // records just loaded.
            stats.setTotalOpenTimes(count);

            updateTotalCount();
        }
    }

    /**
     * While pref_menu_more_red is still true, the more icon is drawn as a LayerDrawable with the
     * red point over it. Any exception leaves the plain icon from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // add red point to the menu icon
        try {
            if (CommonUtils.readBooleanPref(this, "pref_menu_more_red", true)) {
                Drawable iconImg = menu.findItem(R.id.menu_more).getIcon();
                Drawable redImg = getResources().getDrawable(R.drawable.menu_red_point);

                LayerDrawable imgList = new LayerDrawable(new Drawable[]{iconImg, redImg});

                menu.findItem(R.id.menu_more).setIcon(imgList);
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // The share text is a string resource formatted with this app's package name.
            String shareContent = getResources().getString(R.string.ms_share_content, getPackageName());
            CommonUtils.shareText(this, shareContent);
        } else if (item.getItemId() == R.id.menu_more) {
            popup.show(toolbar); // anchor to tool bar

            // Replacing the layered icon removes the dot at once. Clearing the preference keeps it
            // from coming back when the menu is rebuilt.
            item.setIcon(R.drawable.ic_toolbar_more); // dismiss red point image

            if (CommonUtils.readBooleanPref(this, "pref_menu_more_red", true)) {
                CommonUtils.setBooleanPref(this, "pref_menu_more_red", false);
            }
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Taps within 1000 ms of the last accepted tap are dropped, which prevents double
        // launches. For example, a tap at 5400 ms after one at 5000 ms is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) { // 1 second cool down
            lastClickTime = SystemClock.elapsedRealtime();

            if (adapter != null) {
                // The list has two headers, the header layout and the top ad container, so list
                // position 2 maps to adapter item 0. Header clicks give a negative pos and footer
                // clicks a pos past the last item; both are ignored.
                int pos = position - appList.getHeaderViewsCount();

                if (pos >= 0 && pos < adapter.getCount()) {
                    AppInfo ai = adapter.getItem(pos);

                    if (ai != null) {
                        try {
                            // An app that is no longer installed is removed only from the adapter.
                            // Its stored record stays until the next reload.
                            if (CommonUtils.isPackageInstalled(this, ai.getPkgName()) == false) {
                                adapter.remove(ai);
                            } else {
                                openApp(ai);
                            }
                        } catch (Exception ex) {
                            LogUtil.error("taugin", "error : " + ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bumps the open count and last-opened time on the adapter's own AppInfo object, writes it
     * back to storage, and updates the running totals. This lets the row and the header change
     * without a reload.
     */
    private void recordAppOpen(AppInfo ai) {
        if (ai != null) {
            // The list shows lastOpenedTime as "last opened". Setting needsReload makes the next
            // onResume reload records from storage.
            ai.setOpenTimes(ai.getOpenTimes() + 1);
            ai.setLastOpenedTime(System.currentTimeMillis());

            AppOpenRecordManager.getInstance(this).updateRecord(ai);

            // add the app open stats
            stats.recordOpen();
            stats.incrementTotalOpenTimes();

            updateTotalCount();

            // The edited AppInfo is already in the adapter, so notifyDataSetChanged is enough to
            // redraw its count and percent.
            adapter.notifyDataSetChanged();
            needsReload = true;
        }
    }

    /**
     * Reads the total from stats, not from the adapter. The header line is hidden when the total
     * is zero or less, though its text is still set.
     */
    private void updateTotalCount() {
        long count = stats.getTotalOpenTimes();

        if (count <= 0) {
            totalCountView.setVisibility(View.GONE);
        } else {
            totalCountView.setVisibility(View.VISIBLE);
        }

        String str = getResources().getString(R.string.ms_total_count, count);
        totalCountView.setText(str);
    }

    /**
     * Uses the interstitial only when one is already loaded. Otherwise the app opens immediately
     * and a new ad is requested for the next tap.
     */
    private void openApp(AppInfo ai) {
        if (AdManager.getInstance(this).isInterstitialLoaded("open_social")) {
            pendingApp = ai;
            AdManager.getInstance(this).showInterstitial("open_social");
        } else {
            startTransfer(ai);
            registerOpenSocialListener();
        }
    }

    /**
     * Posts the launch to the handler instead of starting it inline, then records the open
     * straight away. The counts are therefore updated before TransferActivity appears.
     */
    private void startTransfer(AppInfo ai) {
        final Intent intent = new Intent();
        intent.setClass(this, TransferActivity.class);
        intent.putExtra("com.messengerMaster.intent.extra.APPINFO", ai);

        // Clearing all handler callbacks also drops any pending adRefreshTask. The next onResume
        // posts it again.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.startActivity(intent);

                // Fade animations replace the default transition for this launch.
                MainActivity.this.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        recordAppOpen(ai);
    }


    /**
     * Catalog tiles open WebActivity with the tile's AppInfo. Each see-all button opens
     * AllFreeActivity with its category string and a localized title.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_item) {
            AppInfo ai = (AppInfo) v.getTag();
            if (ai != null) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.messengerMaster.intent.extra.APPINFO", ai);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.see_all_social) {
            Intent intent = new Intent(this, AllFreeActivity.class);
            intent.putExtra("extra_category", "social");
            intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.ms_social_category));
            startActivity(intent);
        } else if (v.getId() == R.id.see_all_entertainment) {
            Intent intent = new Intent(this, AllFreeActivity.class);
            intent.putExtra("extra_category", "entertainment");
            intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.ms_entertainment_category));
            startActivity(intent);
        } else if (v.getId() == R.id.see_all_shopping) {
            Intent intent = new Intent(this, AllFreeActivity.class);
            intent.putExtra("extra_category", "shopping");
            intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.ms_shopping_category));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen. It opens ExitActivity with request code 1000, and
        // onActivityResult handles the outcome.
        startActivityForResult(new Intent(this, ExitActivity.class), 1000);
    }

    @Override
    public void onAddAppSelected() {
        // Portrait is forced before the add dialog is shown, and it is requested only when not
        // already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AddAppDialog addDialog = new AddAppDialog(this);
        addDialog.setListener(this);
        addDialog.show();
    }

    @Override
    public void onClearDataSelected() {
        showResetDialog();
    }

    @Override
    public void onAppSelected(AppInfo appInfo) {
        // insert the app to app-list
        AppOpenRecordManager apm = AppOpenRecordManager.getInstance(this);
        // The list is reloaded only when the insert reports success. A false result, for example
        // for an app that cannot be added, leaves the list unchanged.
        boolean ret = apm.insertRecord(appInfo);
        if (ret) {
            refreshAppList();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // show reset dialog
    /////////////////////////////////////////////////////////////////////////////
    private void showResetDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.ms_reset_dialog, null);
        final Dialog dialog = showCenteredDialog(this, contentView);

        TextView title = contentView.findViewById(R.id.title);
        TextView content = contentView.findViewById(R.id.content);

        title.setText(getResources().getString(R.string.ms_clear_data));
        content.setText(getResources().getString(R.string.ms_reset_dialog_content));

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                stats.resetOpenStats();

                AppOpenRecordManager.getInstance(v.getContext()).resetRecords();

                refreshAppList();
            }
        });
    }

    /**
     * Shows a dialog in the rate_us_dialog style, centred, and returns it already visible. In
     * portrait its width is 85% of the screen, for example 1080 px wide gives 918 px. In landscape
     * the style's width is kept.
     */
    public static Dialog showCenteredDialog(Context context, View contentView) {
        Dialog myDialog = new Dialog(context, R.style.rate_us_dialog);
        myDialog.setContentView(contentView);

        DisplayMetrics display = context.getResources().getDisplayMetrics();

        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            lp.width = (int) (display.widthPixels * 0.85);

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        myDialog.show();

        return myDialog;
    }

    ////////////////////////////////////////////////////////////////
    // finalize
    ////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            // cancel(true) interrupts the background work and skips onPostExecute, so
            // refreshAppList is never called on a destroyed activity.
            loadTask.cancel(true);
        }

        unregisterPackageReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from ExitActivity, whatever resultCode it has, leads to finish, which here
        // only sends the task to the back. Request 1001 reloads the list only when the result code
        // is 2000.
        if (requestCode == 1000) {
            finish();
        } else if (requestCode == 1001 && resultCode == 2000) {
            refreshAppList();
        }
    }

    /**
     * finish is overridden to move the whole task to the background. Calls to finish keep this
     * activity alive instead of destroying it.
     */
    @Override
    public void finish() {
        moveTaskToBack(true);
    }

    ////////////////////////////////////////////////////////////////
    // package receiver
    ////////////////////////////////////////////////////////////////
    private void registerPackageReceiver() {
        // Package broadcasts carry a package: URI, so the filter needs this data scheme or no
        // removal would match.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addDataScheme("package");
        this.registerReceiver(packageReceiver, iFilter);
    }

    /**
     * The exception is swallowed, so calling this when the receiver is not registered does
     * nothing.
     */
    private void unregisterPackageReceiver() {
        try {
            this.unregisterReceiver(packageReceiver);
        } catch (Exception ex) {
        }
    }

    ////////////////////////////////////////////////////////////////
    // show rate dialog
    ////////////////////////////////////////////////////////////////
    private RateDialog rateDialog;

    /**
     * The very first launch only clears pref_first_startup and shows nothing. Later launches show
     * the rate dialog until the user rates or sends feedback. A cancel postpones it by 24 hours,
     * and pref_ringtar_show_again defaults to 0, so the first eligible launch shows it.
     */
    private void showRateDialogIfNeeded() {
        if (CommonUtils.readBooleanPref(this, "pref_first_startup", true)) {
            CommonUtils.setBooleanPref(this, "pref_first_startup", false);
            // first run, don't show the rate dialog
            return;
        }

        if (!CommonUtils.readBooleanPref(this, "pref_ringtar_has_shown", false)) {
            long nextShowTime = CommonUtils.getLongPref(this, "pref_ringtar_show_again", 0);

            if (System.currentTimeMillis() >= nextShowTime) {
                // Prevents stacking a second rate dialog when one is still on screen.
                if (rateDialog == null || rateDialog.isShowing() == false) {
                    rateDialog = new RateDialog(this);
                    rateDialog.setListener(new RateDialog.RateListener() {

                        @Override
                        public void onRateOnStore() {
                            // Either rating or feedback sets pref_ringtar_has_shown for good,
                            // which stops all later prompts.
                            CommonUtils.setBooleanPref(getBaseContext(), "pref_ringtar_has_shown", true);
                        }

                        @Override
                        public void onFeedbackSent() {
                            CommonUtils.setBooleanPref(getBaseContext(), "pref_ringtar_has_shown", true);
                        }

                        @Override
                        public void onRateCancelled() {
                            // show again after 24 hours
                            long nextShowTime = System.currentTimeMillis() + (1000 * 3600 * 24);
                            // 1000 * 3600 * 24 is 86,400,000 ms. This fits in an int before it is
                            // added to the long time.
                            CommonUtils.setLongPref(getBaseContext(), "pref_ringtar_show_again", nextShowTime);
                        }

                    });

                    rateDialog.show();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // load task
    ///////////////////////////////////////////////////////////////////////
    private static class LoadTask extends AsyncTask {
        private WeakReference<Activity> activityRef;
        private ProgressDialog progressDialog;

        /**
         * Created in the constructor, which onResume calls on the main thread, so dismissRunnable
         * runs on that thread.
         */
        private Handler handler;

        /**
         * Closes the progress dialog if it is still up. Exceptions are ignored, for example a
         * window that has already gone.
         */
        private Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }
            }
        };

        public LoadTask(Activity activity) {
            activityRef = new WeakReference<>(activity);

            handler = new Handler();
        }

        @Override
        protected void onPreExecute() {
            if (activityRef != null) {
                Activity activity = activityRef.get();

                if (activity != null) {
                    progressDialog = ProgressDialog.show(activity, null, "loading");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);

                    if (handler != null) {
                        // Caps the loading dialog at 3000 ms even if saving takes longer.
                        // onPostExecute still refreshes the list whenever the work ends.
                        handler.postDelayed(dismissRunnable, 3000);
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (activityRef != null) {
                Activity activity = activityRef.get();

                if (activity != null) {
                    // setup the app open records
                    AppOpenRecordManager.getInstance(activity).saveAppRecords();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog may already have closed through the 3000 ms runnable, so showing is
            // checked before dismissing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (handler != null) {
                // Removing the pending runnable keeps it from firing later against a dialog that
                // is already closed.
                handler.removeCallbacks(dismissRunnable);
            }

            if (activityRef != null) {
                Activity activity = activityRef.get();

                if (activity != null) {
                    // refresh content list
                    ((MainActivity) activity).refreshAppList();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // app adapter
    ///////////////////////////////////////////////////////////////////////
    private static class AppAdapter extends ArrayAdapter<AppInfo> {
        private AppUsageHelper stats = null;
        private final PackageManager packageManager;

        public AppAdapter(Context context, List<AppInfo> appList) {
            super(context, 0, appList);

            packageManager = context.getPackageManager();
            // Its own helper instance, used only to turn an open count into a usage percent.
            stats = new AppUsageHelper(context);
        }

        /**
         * New rows are inflated once and tagged with their holder. Recycled rows reuse the tagged
         * holder, so every field is reset on each bind, including the visibility of lastOpened.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ms_app_item_layout, null);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppInfo appInfo = getItem(position);
            if (appInfo != null) {
                holder.icon.setImageDrawable(loadIcon(appInfo));
                holder.name.setText(appInfo.getAppName());
                holder.lastOpened.setText(CommonUtils.formatTime(appInfo.getLastOpenedTime()));

                int percent = stats.getUsagePercent(appInfo.getOpenTimes());
                // The computed usage percent is kept in the AppInfo and read back on the next line.
                appInfo.setUsagePercent(percent);

                holder.openPercent.setText(String.format("%d%%", appInfo.getUsagePercent()));

                holder.openTimes.setText(String.valueOf(appInfo.getOpenTimes()));

                // A record never opened has no last-opened time, so its line is hidden instead of
                // showing a formatted zero time.
                if (appInfo.getLastOpenedTime() <= 0) {
                    holder.lastOpened.setVisibility(View.GONE);
                } else {
                    holder.lastOpened.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Tries the application icon first, then the entry activity's icon. It returns null when
         * the package is missing, and setImageDrawable(null) then leaves the row without an icon.
         */
        private Drawable loadIcon(AppInfo appInfo) {
            Drawable icon = null;

            try {
                icon = packageManager.getApplicationIcon(appInfo.getPkgName());

                if (icon == null) {
                    icon = packageManager.getActivityIcon(
                            new ComponentName(appInfo.getPkgName(), appInfo.getEntryName()));
                }
            } catch (Exception ex) {
                LogUtil.error("taugin", "error : " + ex);
            }

            return icon;
        }

        /**
         * Caches the five row views found once per inflated row, so getView does not search the
         * hierarchy on every bind.
         */
        private class ViewHolder {
            private ImageView icon;
            private TextView name;
            private TextView lastOpened;
            private TextView openPercent;
            private TextView openTimes;

            public ViewHolder(View view) {
                icon = view.findViewById(R.id.app_icon);
                name = view.findViewById(R.id.app_name);
                lastOpened = view.findViewById(R.id.app_last_opened);
                openPercent = view.findViewById(R.id.app_open_percent);
                openTimes = view.findViewById(R.id.app_open_times);
            }
        }
    }
}
