package com.selvevik.master.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.model.AppInfo;
import com.selvevik.master.utils.LogUtil;
import com.selvevik.master.view.CustomWebView;

import messenger.master.social.chat.apps.R;

public class WebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private AppInfo appInfo;

    private CustomWebView webView;
    private ProgressBar progressBar;

    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    private RelativeLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAppInfo();

        setContentView(R.layout.ms_web_activity_layout);

        AppUsageHelper statusBarHelper = new AppUsageHelper(this);
        statusBarHelper.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));

        handler = new Handler();
        // initViews must run before loadPage, which needs webView.
        initViews();
        loadPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch with a new intent replaces appInfo and loads its page into the same WebView.
        setIntent(intent);
        loadAppInfo();
        loadPage();
    }

    private void loadAppInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves appInfo null, and loadPage then loads nothing.
            appInfo = (AppInfo) intent.getSerializableExtra("com.messengerMaster.intent.extra.APPINFO");
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        bottomBar = findViewById(R.id.webview_bottom);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        webView = findViewById(R.id.webview);

        // 设置网页支持js功能
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled so pages relying on scripts and web storage run
        // in this view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // intent://下载应用
                boolean override = true;
                // Returning true means the link was handled here and the WebView will not load it,
                // while false lets the WebView load it. The request's URL is read only on API 21
                // and above; below that the superclass decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.getUrl() != null) {
                        String url = request.getUrl().toString();
                        if (url.startsWith("intent://")) {
                            openIntentUrl(url);
                        } else if (url.startsWith("market://")) {
                            openMarketUrl(url);
                        } else {
                            override = false;
                        }
                    } else {
                        override = false;
                    }
                } else {
                    override = super.shouldOverrideUrlLoading(view, request);
                }
                return override;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = true;
                if (url != null && url.startsWith("intent://")) {
                    openIntentUrl(url);
                } else if (url != null && url.startsWith("market://")) {
                    openMarketUrl(url);
                } else {
                    override = false;
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //添加loading显示
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //去掉loading显示
                progressBar.setVisibility(View.GONE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        progressBar = findViewById(R.id.progressbar);
    }

    private void openIntentUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            startActivityIfNeeded(intent, -1);
        } catch (Exception e) {
            LogUtil.error("app_log", "error : " + e);
        }
    }

    private void openMarketUrl(String url) {
        // 打开应用市场
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void loadPage() {
        // Without an AppInfo neither the title nor the page changes.
        if (appInfo != null) {
            setTitle(appInfo.getAppName());
            //加载指定url
            webView.loadUrl(appInfo.getEntryUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Starts a reload and hides the refresh spinner after a fixed 500 ms, independent of when
        // the page finishes loading.
        webView.reload();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 500L);
    }
}
