package com.selvevik.master.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selvevik.master.utils.LogUtil;
import com.selvevik.master.view.CustomWebView;

import messenger.master.social.chat.apps.R;

public class AddAppActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private String appName;
	private CustomWebView webView;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// readIntent runs before the views exist because it only sets appName; all view work waits
		// for setupViews.
		readIntent();
		setContentView(R.layout.ms_web_activity_layout);
		
		handler = new Handler();

		setupViews();

		// loadSearchUrl needs the webView from setupViews; with a missing or empty name, nothing
		// loads and the title is left unset.
		loadSearchUrl();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that readIntent, which calls getIntent, sees the new extra
		// instead of the one the activity started with.
		this.setIntent(intent);
		
		readIntent();
		loadSearchUrl();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			appName = intent.getStringExtra(Intent.EXTRA_TEXT);
			LogUtil.debug("MsLog", "mAppName : " + appName);
		}
	}

	private void setupViews() {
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

		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);

		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowContentAccess(false);

		if (getCacheDir() != null) {
			webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
			webView.getSettings().setAppCacheEnabled(true);
		}
        
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				boolean override = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (request != null && request.getUrl() != null) {
						String url = request.getUrl().toString();
						if (url.startsWith("intent://")) {
							openIntentUrl(url);
							override = true;
						}
					}
				} else {
					override = super.shouldOverrideUrlLoading(view, request);
				}
				return override;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				
				if (url != null && url.startsWith("intent://")) {
					openIntentUrl(url);
					override = true;
				}
				return override;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// progressBar is assigned at the end of setupViews; these callbacks fire only once
				// a load starts, which happens after setupViews returns.
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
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

	// Opens an intent:// link as a browsable intent without explicit component or selector
	private void openIntentUrl(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}
			// A negative request code means no result is delivered back to this activity.
			startActivityIfNeeded(intent, -1);
		} catch (Exception e) {
			LogUtil.error("MsLog", "error : " + e);
		}
	}

	private void loadSearchUrl() {
		if (!TextUtils.isEmpty(appName)) {
			setTitle(appName);
			// The encoded app name fills the format argument of the search link resource.
			final String appSearchUrl = getResources().getString(R.string.ms_google_play_search_link, Uri.encode(appName));
			webView.loadUrl(appSearchUrl);
		}
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRefresh() {
		webView.reload();
		// The spinner is cleared on a fixed 500 ms timer, not when the reload actually finishes.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
	}
}
