/*
 * Static helpers used across the app: checking whether this app is an enabled notification
 * listener and showing a guide dialog, dp-to-pixel conversion, preference reads and writes in the
 * default shared preferences, time formatting, package lookups and a text share chooser. The
 * boolean preference readers differ only in their default: getBooleanPref falls back to false, and
 * readBooleanPref falls back to the caller's value.
 */
package com.selvevik.master.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralveren.basic.BaseSdk;
import com.selvevik.master.analytics.AnalyticsManager;
import com.selvevik.master.view.DialogBuilder;
import com.selvevik.master.view.DialogButtonCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CommonUtils {

	// 是否使能通知管理
	public static boolean isEnableNotificationListener(Context context) {
		// 小于android4.3的版本，通知管理服务还未实现
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return true;
		}

		boolean result = false;
		String pkgName = context.getPackageName();
		// Reads the secure setting as a colon-separated list of flattened component names. For
		// example, "com.a/.SvcA:com.b/.SvcB" splits into two, and the method returns true on the
		// first whose package equals this app's. An empty setting or no match gives false.
		final String flat = Settings.Secure.getString(
				context.getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			if (null != names && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					final ComponentName cn = ComponentName
							.unflattenFromString(names[i]);
					if (cn != null) {
						if (TextUtils.equals(pkgName, cn.getPackageName())) {
							return true;
						}
					}
				}
			}
		}
		return result;
	}

	public static void showNotificationGuide(final Context ctx) {
		DialogBuilder builder = new DialogBuilder(ctx);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});
		builder.setButtonCallback(new DialogButtonCallback() {
			@Override
			public void onConfirm(android.support.v7.app.AlertDialog dialog) {
				BaseSdk.launch(ctx, 1);
				dialog.dismiss();
			}

			@Override
			public void onCancel(android.support.v7.app.AlertDialog dialog) {
				dialog.dismiss();
			}
		});
		// The show event is logged before the dialog appears, and getInstance also replaces the
		// analytics manager's stored context with ctx.
		AnalyticsManager.getInstance(ctx).logEvent("notification_listener_show");
		builder.show();
	}

	/**
	 * dip to px
	 *
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example,
		// 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which truncates to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Save boolean preference.
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setBooleanPref(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread, so a read right after this call sees
		// the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String key) {
		return readBooleanPref(context, key, false);
	}

	public static boolean readBooleanPref(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Save long preference.
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setLongPref(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}

	public static long getLongPref(Context context, String key,
	                               long defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				key, defaultValue);
	}

	public static String formatTime(long timestap) {
		return DATE_FORMAT.format(new Date(timestap));
	}

	/**
	 * Returns <code>true</code> if an application package is installed on the
	 * device; <code>false</code> otherwise.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean result = false;
		// A null or empty name returns false without a lookup, and a package that is not installed
		// is caught as NameNotFoundException and also yields false.
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(packageName,
								PackageManager.GET_PERMISSIONS);
				result = packageInfo != null;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}
		return result;
	}

	// 分享文本
	public static void shareText(Context context, String content) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	public CommonUtils() {

	}

	/**
	 * One formatter shared by every formatTime call; it produces a 24-hour date-time string in the
	 * default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static long todayStartMillis() {
		// Starts from the current time in the default time zone and zeroes hour, minute, second
		// and millisecond, giving local midnight at the start of today.
		GregorianCalendar now = new GregorianCalendar();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.getTimeInMillis();
	}

	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String sName = null;
		PackageInfo packageInfo = null;
		try {
			// Returns null when the lookup throws, so callers must handle a missing version name.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			sName = packageInfo.versionName;
			return sName;
		} catch (Exception e) {

		}
		return sName;
	}
}
