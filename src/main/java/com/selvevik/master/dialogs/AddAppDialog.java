/*
 * Shows a dialog where the user types a name to find installed launcher apps and picks one to add.
 * Each text change stores the query and reschedules this dialog itself as a Runnable on a Handler
 * 500 ms later. run() then starts a SearchTask that filters the catalog in the background and
 * refills the AppAdapter on the UI thread. Tapping a grid item moves selectedApp, and Add
 * dismisses and hands that app to the listener, while the search layout instead opens
 * AddAppActivity with the query. Dismissal drops any pending or running search.
 */
package com.selvevik.master.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.master.activitys.AddAppActivity;
import com.selvevik.master.apps.AppCatalog;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;
import com.selvevik.master.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import messenger.master.social.chat.apps.R;

/**
 * The dialog implements every callback itself, so all of them share the fields below, and the same
 * instance is posted to and removed from the handler by identity.
 */
public class AddAppDialog extends Dialog implements DialogInterface.OnDismissListener,
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, Runnable {

	public interface AppSelectListener {

		public void onAppSelected(AppInfo app);
	}

	// views
	private GridView appGrid;

	private EditText searchInput;

	private View googleSearchLayout;

	private View cancelButton;

	private View addButton;

	// others
	private Handler handler;

	/**
	 * Optional: when null, Add only dismisses the dialog.
	 */
	private AppSelectListener listener;

	/**
	 * Latest text from afterTextChanged; only the search layout click reads it, while run() reads
	 * the EditText directly.
	 */
	private String query;

	/**
	 * Keeps its previous value when a later search finds nothing; showResults otherwise resets it
	 * to the first result.
	 */
	private AppInfo selectedApp;

	private AppAdapter adapter;

	/**
	 * Latest started search; run() cancels it before starting the next one, so a stale task cannot
	 * overwrite newer results.
	 */
	private SearchTask searchTask;

	public AddAppDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_add_app_dialog);
		setupWindow();
		// Created during onCreate on the UI thread, so the posted run() also executes there and
		// may read views.
		this.handler = new Handler();
		bindViews();
		setupAdapter();
	}

	private void setupWindow() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dialog takes 95% of the screen width, e.g. 1080 px gives 1026 px.
		lp.width = (int) (metrics.widthPixels * 0.95);

		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
	}

	private void bindViews() {
		setOnDismissListener(this);
		this.appGrid = findViewById(R.id.add_app_gv);
		this.searchInput = findViewById(R.id.edit);
		this.googleSearchLayout = findViewById(R.id.search_google_layout);
		this.cancelButton = findViewById(R.id.cancel);
		this.addButton = findViewById(R.id.add);

		this.appGrid.setOnItemClickListener(this);
		this.searchInput.addTextChangedListener(this);
		this.googleSearchLayout.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.addButton.setOnClickListener(this);

		// Both stay disabled until there is text, or until a search has produced results.
		this.googleSearchLayout.setEnabled(false);
		this.addButton.setEnabled(false);
	}

	private void setupAdapter() {
		// Starts empty; only showResults fills it.
		this.adapter = new AppAdapter(getContext(), new ArrayList<AppInfo>());
		this.appGrid.setAdapter(this.adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			dismiss();
		} else if (v.getId() == R.id.add) {
			// The listener runs after dismiss; onDismiss cancels searches but leaves selectedApp
			// intact.
			dismiss();
			if (this.listener != null) {
				this.listener.onAppSelected(this.selectedApp);
			}
		} else if (v.getId() == R.id.search_google_layout) {
			dismiss();
			if (!TextUtils.isEmpty(query)) {
				Intent intent = new Intent(getContext(), AddAppActivity.class);
				intent.putExtra(Intent.EXTRA_TEXT, query);
				getContext().startActivity(intent);
			}
		}
	}

	@Override
	public void run() {
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
		}
		// Reads the field at run time, which after the 500 ms pause equals the last debounced
		// text.
		String keywords = this.searchInput.getEditableText().toString();
		this.searchTask = new SearchTask();
		// Each search gets a newly created thread pool rather than AsyncTask's default serial
		// executor.
		this.searchTask.executeOnExecutor(Executors.newCachedThreadPool(),
				keywords);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.adapter != null) {
			this.selectedApp = this.adapter.getItem(position);
			// Redraws all cells so getView moves the selection indicator to the tapped app.
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Removing the posted search and cancelling a running one keeps them from touching views
		// after the dialog closes.
		this.handler.removeCallbacks(this);
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
			this.searchTask = null;
		}
	}

	/**
	 * Returns null if the lookup throws; TextUtils.equals against null then matches no real
	 * package, so nothing gets filtered out.
	 */
	private String getOwnPackageName() {
		String packageName = null;
		try	{
			packageName = getContext().getPackageName();
		} catch (Exception ex) {
			packageName = null;
		}
		
		return packageName;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.query = s.toString();
		this.googleSearchLayout.setEnabled(!TextUtils.isEmpty(this.query));
		// Debounce the search until typing pauses
		this.handler.removeCallbacks(this);
		this.handler.postDelayed(this, 500);
	}

	private class SearchTask extends AsyncTask<String, Void, List<AppInfo>> {

		@Override
		protected List<AppInfo> doInBackground(String... params) {
			return search(params);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			showResults(result);
		}

		/**
		 * Runs on the background thread; a missing or empty keyword returns null, which makes
		 * showResults clear and hide the grid. Apps already held by AppOpenRecordManager are left
		 * out.
		 */
		protected List<AppInfo> search(String... params) {
			List<AppInfo> installedApps = null;
			List<AppInfo> matchedList = null;
			// Extract keywords
			if (params == null || params.length != 1
					|| TextUtils.isEmpty(params[0])
			) {
				return matchedList;
			}
			// Get keywords
			String keywords = params[0];
			LogUtil.debug("taugin", "keywords : " + keywords);
			// Get installed apps
			installedApps = (new AppCatalog(getContext())).getLauncherApps();
			// Choose matched
			List<AppInfo> addedApps = AppOpenRecordManager.getInstance(
					getContext()).getAllRecords();
			if (installedApps != null && !installedApps.isEmpty()) {
				matchedList = new ArrayList<AppInfo>();
				for (AppInfo app : installedApps) {
					if (matchesKeyword(app, keywords)
							&& !containsPackage(addedApps, app)) {
						matchedList.add(app);
					}
				}
			}

			return matchedList;
		}

		/**
		 * Case-insensitive substring test: an app named "Chat Pro" matches the keyword "AT"
		 * because "chat pro" contains "at".
		 */
		private boolean matchesKeyword(AppInfo app, String keyword) {
			// No app, no keyword or no app name does not match
			if (app == null || TextUtils.isEmpty(keyword)
					|| TextUtils.isEmpty(app.getAppName())) {
				return false;
			}
			// Get formatted app name & keyword which are lower case
			String formattedAppName = app.getAppName().toLowerCase();
			String formattedKeyword = keyword.toLowerCase();
			return formattedAppName
					.indexOf(formattedKeyword) > -1;
		}

		/**
		 * An empty or null list contains nothing; a null app counts as contained, so search skips
		 * it.
		 */
		private boolean containsPackage(List<AppInfo> apps, AppInfo app) {
			if (apps == null || apps.isEmpty()) {
				return false;
			} else if (app != null) {
				for (AppInfo aApp : apps) {
					if (aApp != null
							&& TextUtils.equals(aApp.getPkgName(),
									app.getPkgName())) {
						return true;
					}
				}
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread; clearing first means a null or empty result leaves an empty grid.
		 */
		protected void showResults(List<AppInfo> result) {

			if (adapter != null) {
				adapter.clear();
			}

			if (result != null && !result.isEmpty()) {
				if (adapter != null) {
					for (AppInfo app : result) {
						if (app == null) {
							continue;
						}
						String pkgName = app.getPkgName();
						// The dialog's own app is never offered.
						if (!TextUtils.equals(pkgName, getOwnPackageName())) {
							adapter.add(app);
						}
					}
				}
			}

			boolean hasResult = adapter.getCount() > 0;
			// The first listed app is preselected so Add works without tapping an item.
			selectedApp = hasResult ? adapter.getItem(0) : selectedApp;
			int visibility = hasResult ? View.VISIBLE : View.GONE;
			appGrid.setVisibility(visibility);
			addButton.setEnabled(hasResult);
			addButton.setBackgroundResource(hasResult ? R.drawable.btn_blue_button_bg : R.drawable.btn_white_pressed);
		}
	}

	private class AppAdapter extends ArrayAdapter<AppInfo> {

		private PackageManager packageManager;

		public AppAdapter(Context context, List<AppInfo> objects) {
			super(context, 0, objects);
			this.packageManager = context.getPackageManager();
		}

		/**
		 * Tries the application icon, then the entry activity's icon; any exception is logged and
		 * yields no icon.
		 */
		private Drawable loadIcon(AppInfo app) {
			Drawable drawable = null;
			try {
				drawable = this.packageManager.getApplicationIcon(app
						.getPkgName());
				if (drawable == null) {
					drawable = this.packageManager.getActivityIcon(new ComponentName(
							app.getPkgName(), app.getEntryName()));
				}
			} catch (Exception ex) {
				LogUtil.error("taugin", "error : " + ex);
				drawable = null;
			}
			return drawable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.ms_add_app_grid_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.logo = convertView.findViewById(R.id.app_logo);
				viewHolder.indicator = convertView.findViewById(R.id.select_indicator);
				viewHolder.label = convertView.findViewById(R.id.app_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AppInfo app = getItem(position);
			if (app != null) {
				viewHolder.logo.setImageDrawable(loadIcon(app));
				viewHolder.label.setText(app.getAppName());

				// Compared by package name rather than reference, so a selection stays marked
				// across result lists.
				if (selectedApp != null
						&& TextUtils.equals(selectedApp.getPkgName(),
								app.getPkgName())) {
					viewHolder.indicator.setVisibility(View.VISIBLE);
				} else {
					viewHolder.indicator.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView logo;
			ImageView indicator;
			TextView label;
		}

	}

	public void setListener(AppSelectListener listener) {
		this.listener = listener;
	}

}
