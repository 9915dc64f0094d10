/*
 * Shows the about screen: a toolbar whose back arrow finishes the activity, the app version with a
 * "V" prefix, and three rows whose clicks all go to onClick. The rate row opens a rating dialog,
 * and the policy row opens a web page through ACTION_VIEW. The feedback row builds an email intent
 * whose body is a one-line system info string. That string is assembled from the app version,
 * device model, OS release and screen size.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.selvevik.master.dialogs.RateDialog;
import com.selvevik.master.utils.CommonUtils;

import messenger.master.social.chat.apps.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_about_layout);

		setupViews();
		setupNothing();
	}
	
	private void setupViews() {
		toolbar = findViewById(R.id.ms_toolbar);
		setSupportActionBar(toolbar);

		setTitle(R.string.ms_about);

		toolbar.setNavigationIcon(R.drawable.ic_nav_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView txtVersion = findViewById(R.id.ms_version);
		txtVersion.setText("V"+ CommonUtils.getVersionName(this));

		findViewById(R.id.ms_rate_us_layout).setOnClickListener(this);
		findViewById(R.id.ms_feedback_layout).setOnClickListener(this);
		findViewById(R.id.ms_policy_layout).setOnClickListener(this);
	}
	
	private void setupNothing() {
		
	}

	private String buildSystemInfo() {
		final String versionName = CommonUtils.getVersionName(this);
		final String platformDesc = Build.MODEL;
        final String platformVer = Build.VERSION.RELEASE;
		final DisplayMetrics dm = getResources().getDisplayMetrics();
	    // Example result: "System info(App 1.2, Model X1, OS 9, Screen 1080x1920)", with the
	    // screen size taken from the current display metrics.
	    return "System info(App " + versionName + ", Model " + platformDesc + ", OS " + platformVer + ", "
			+ "Screen " + dm.widthPixels + "x" + dm.heightPixels + ")";
	}

	private void sendFeedbackEmail() {
		try {
			final Intent i = new Intent(Intent.ACTION_SEND);
			final String feedbackEmail = getResources().getString(R.string.feedback_email);
			// EXTRA_EMAIL expects an array of addresses, so the single feedback address is wrapped
			// in one.
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmail });

			// The message/rfc822 type limits the chooser to apps that handle email messages.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, buildSystemInfo());

			// When this package is installed, the intent is pinned to it, so the chooser below
			// offers only that app.
			if (CommonUtils.isPackageInstalled(this, "com.google.android.gm")) {
				i.setPackage("com.google.android.gm");
			}
			startActivity(Intent.createChooser(i, "Select email application."));
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; the toolbar's back arrow has its own listener, so
		// only the three rows reach this method.
		if(view.getId() == R.id.ms_rate_us_layout) {
			RateDialog rateDlg = new RateDialog(this);
			rateDlg.show();
		} else if(view.getId() == R.id.ms_feedback_layout) {
			sendFeedbackEmail();
		} else if(view.getId() == R.id.ms_policy_layout) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
			startActivity(intent);
		}
	}
}
