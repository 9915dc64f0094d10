/*
 * Shows a grid of apps and opens a web activity for the tapped one. The grid holds either the
 * built-in list or the apps of one category. onCreate first stores default records through
 * AppOpenRecordManager and tints the status bar. It then reads the optional category and title
 * extras, falling back to a default title string when the title is empty. loadApps chooses the
 * list by whether a category was given and hands it to an ArrayAdapter subclass whose rows reuse a
 * ViewHolder kept in each view's tag.
 */
package com.selvevik.master.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.apps.AppCatalog;
import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.model.AppInfo;

import java.util.List;

import messenger.master.social.chat.apps.R;

public class AllFreeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Toolbar toolbar;
	private GridView appGrid;
	private FreeAppAdapter adapter;

	private String category = null;
	private String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AppOpenRecordManager apm = AppOpenRecordManager.getInstance(this);
		// saveAppRecords does its database inserts, package checks and pruning synchronously here,
		// before the layout is set.
		apm.saveAppRecords();

		setContentView(R.layout.ms_allfree_layout);

		final AppUsageHelper appUsageHelper = new AppUsageHelper(this);
		appUsageHelper.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));

		Intent i = getIntent();
		if (i != null) {
			category = i.getStringExtra("extra_category");
			title = i.getStringExtra(Intent.EXTRA_TITLE);
			if (TextUtils.isEmpty(title)) {
				title = getResources().getString(R.string.ms_all_social_media);}
		}

		setupToolbar();
		loadApps();
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.title_bar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.ic_nav_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// title was filled in onCreate before this call; it stays null only when the activity has
		// no intent.
		setTitle(title);

		appGrid = findViewById(R.id.free_apps_list);
		appGrid.setOnItemClickListener(this);
	}

	private void loadApps() {

		AppCatalog catalog = new AppCatalog(this);

		List<AppInfo> apps;
		// An empty or absent category selects the built-in list; any other value filters by that
		// category.
		if (TextUtils.isEmpty(category)) {
			apps = catalog.getBuiltInApps();
		} else {
			apps = catalog.getAppsByCategory(category, 0);
		}

		adapter = new FreeAppAdapter(this, apps);
		appGrid.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// The whole AppInfo is passed as an extra under this key, so the receiving activity
			// has to read the same key.
			AppInfo appInfo = adapter.getItem(position);
			if (appInfo != null) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("com.messengerMaster.intent.extra.APPINFO", appInfo);
				startActivity(intent);
			}
        }
	}

	static class FreeAppAdapter extends ArrayAdapter<AppInfo> {

		public FreeAppAdapter(Context context, List<AppInfo> data) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// an adapter-level one.
			super(context, 0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ms_free_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {
				// Recycled rows already carry their holder in the tag, so the child lookups run
				// once per row view, not once per bind.
				holder = (ViewHolder) convertView.getTag();
			}

			AppInfo appInfo = getItem(position);
			// A null item leaves whatever icon and name the recycled view last showed.
			if (appInfo != null) {
				holder.iconView.setImageResource(appInfo.getIcon());
				holder.nameView.setText(appInfo.getAppName());
			}

			return convertView;
		}
		
		private class ViewHolder {

			private ImageView iconView;
			private TextView nameView;

			public ViewHolder(View view) {
				iconView = view.findViewById(R.id.free_icon);
				nameView = view.findViewById(R.id.free_name);
			}
		}
	}
}
