/*
 * Asks the user for a star rating and sends a five-star rating to the app's store listing and any
 * lower rating to a feedback email. Back presses and outside touches cannot close it, so it closes
 * only through its two buttons. Each button dismisses first, then launches its intent and informs
 * the optional RateListener. The rating starts at five, and onRatingChanged relabels the OK button
 * to name the path it will take.
 */
package com.selvevik.master.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvevik.master.utils.CommonUtils;

import messenger.master.social.chat.apps.R;

public class RateDialog extends Dialog implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {

	public interface RateListener {

		public void onRateOnStore();

		public void onFeedbackSent();

		public void onRateCancelled();

	}

	private RatingBar ratingBar;

	private RateListener listener;

	private TextView okButton;

	public RateDialog(Context context) {
		super(context);
		// With both flags off, only the OK and cancel buttons end the dialog, so the listener
		// always hears one outcome.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ms_rate_app);
		this.ratingBar = findViewById(R.id.ratebar);
		// Whole-star steps keep ratings at exact values, so the == 5.0f checks below are reliable.
		this.ratingBar.setNumStars(5);
		this.ratingBar.setStepSize(1.0f);
		this.ratingBar.setOnRatingBarChangeListener(this);
		this.okButton = findViewById(R.id.dlg_ok);
		findViewById(R.id.dlg_cancel).setOnClickListener(this);
		findViewById(R.id.dlg_ok).setOnClickListener(this);

		setDialogWidth();

		// Set after okButton and the listener are bound, so the change callback labels the button
		// for the initial five stars.
		this.ratingBar.setRating(5.0f);
	}

	private void setDialogWidth() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 95% of the screen width, e.g. 720 px gives 684 px.
		lp.width = (int) (0.95f * getContext().getResources()
				.getDisplayMetrics().widthPixels);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before branching, so the dialog closes even if the intent fails.
		dismiss();

		if (v.getId() == R.id.dlg_ok) {
			if (this.ratingBar.getRating() == 5.0f) {
				openStore();
				if (listener != null) {
					listener.onRateOnStore();
				}
			} else {
				sendFeedbackEmail();
				if (listener != null) {
					listener.onFeedbackSent();
				}
			}
		} else if (v.getId() == R.id.dlg_cancel) {
			if (this.listener != null) {
				listener.onRateCancelled();
			}
		}
	}

	private void openStore() {
		try {
			Intent intent = null;
			// When the store app is installed the market URI is pinned to it; otherwise the web
			// URL opens in whatever handles it. Failures are swallowed.
			if (CommonUtils.isPackageInstalled(getContext(), "com.android.vending")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + getContext().getPackageName()));
                intent.setPackage("com.android.vending");
			} else {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getContext().getPackageName())
                );
			}
			getContext().startActivity(intent);
		} catch (Exception ex) {
		}
	}

	private void sendFeedbackEmail() {
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			// The rfc822 type limits handlers to email clients.
			intent.setType("message/rfc822");
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					getContext().getResources().getString(R.string.app_name)
			);
			intent.putExtra(Intent.EXTRA_TEXT, buildSystemInfo());

			// Pins the intent to that mail app when installed; otherwise the chooser lists every
			// email client.
			if (CommonUtils.isPackageInstalled(getContext(), "com.google.android.gm")) {
				intent.setPackage("com.google.android.gm");
            }
			getContext().startActivity(Intent.createChooser(intent, "Select email application."));
		} catch (Exception ex) {
		}
	}

	/**
	 * Produces text like "System info(App <version>, Model <model>, OS <release>, Screen
	 * 1080x2340)" for the email body.
	 */
	private String buildSystemInfo() {
		String info = null;
		Context context = getContext();
		String appVersion = CommonUtils.getVersionName(context);
		String deviceModel = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		info = "System info(App " + appVersion + ", Model " + deviceModel
				+ ", OS " + osVersion + ", Screen " + metrics.widthPixels
				+ "x" + metrics.heightPixels + ")";
		return info;
	}

	public void setListener(RateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Exact comparison works because step size 1.0 yields whole-star ratings only.
		if (rating == 5f) {
			okButton.setText(R.string.ms_rate_us);
		} else {
			okButton.setText(R.string.ms_feedback);
		}
	}

}
