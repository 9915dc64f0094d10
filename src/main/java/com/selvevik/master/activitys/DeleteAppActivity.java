/*
 * Shows the saved app-open records in a RecyclerView, leaving out packages listed in the
 * default_support_app_list array, with a delete button on each row. It then tells its caller
 * whether any record was removed. onCreate asks AppOpenRecordManager to save its records, builds
 * the views, then fills the list. loadApps refills the shared appList field, which the inner
 * ListAdapter reads directly, and updateEmptyView switches between the list and the empty image. A
 * row's delete button opens a confirm dialog whose OK button deletes the record, reloads the list
 * and sets deleteOk; setResultCode later turns that flag into result 2000 or 2001 when the screen
 * closes.
 */
package com.selvevik.master.activitys;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;
import com.selvevik.master.utils.LogUtil;

import messenger.master.social.chat.apps.R;

/**
 * 删除App记录
 */
public class DeleteAppActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    ListAdapter adapter;
    private ImageView noDataView;

    /**
     * Backing list shared with ListAdapter, which indexes into it by adapter position; it is
     * created once in setupList and refilled in place by loadApps, so the adapter keeps no list of
     * its own.
     */
    private List<AppInfo> appList;
    /**
     * Set to true after the first confirmed deletion and never reset while this activity lives;
     * read only by setResultCode.
     */
    private boolean deleteOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppOpenRecordManager recordManager = AppOpenRecordManager.getInstance(this);
        // Runs before setContentView and before loadApps reads getAllRecords, so the list below is
        // built after the manager has saved its records.
        recordManager.saveAppRecords();

        setContentView(R.layout.ms_delete_app_layout);
        AppUsageHelper statusBarHelper = new AppUsageHelper(this);
        statusBarHelper.applyStatusBarTint(this, getResources().getColor(R.color.colorPrimary));

        // initViews must run first: setupList uses recyclerView and, through updateEmptyView,
        // noDataView.
        initViews();
        setupList();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish, so the caller gets 2000 or 2001 whether the
                // user leaves by this arrow or by the back key.
                setResultCode();
                finish();
            }
        });
        setTitle(R.string.ms_delete_app);

        recyclerView = findViewById(R.id.recyclerView);
        noDataView = findViewById(R.id.no_data_view);
    }

    private void setupList() {
        adapter = new ListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The adapter is already attached and reports zero items until loadApps fills this list
        // and notifies it.
        appList = new ArrayList<>();
        loadApps();
    }

    private void loadApps() {
        // Cleared first so a reload after a deletion does not append the remaining records a
        // second time.
        appList.clear();

        AppOpenRecordManager recordManager = AppOpenRecordManager.getInstance(this);
        List<AppInfo> all = recordManager.getAllRecords();
        // A null record list is treated as no records: appList stays empty and the empty image is
        // shown.
        if (all == null) {
            updateEmptyView();
            return;
        }

        // 默认支持的应用不在这里显示
        List<String> defaultPkgList = Arrays.asList(getResources().getStringArray(R.array.default_support_app_list));

        // Keeps the manager's order but drops default packages; for example records A, B, C with B
        // in the array leave appList as A, C.
        for (AppInfo info : all) {
            if (!defaultPkgList.contains(info.getPkgName())) {
                appList.add(info);
            }
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // With one or more apps the list is shown and refreshed; with none it is hidden and the
        // empty image takes its place.
        if (appList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        setResultCode();
        super.onBackPressed();
    }

    /**
     * 2000 means at least one record was deleted during this visit, 2001 means none was; it must
     * be called before finish or super.onBackPressed.
     */
    void setResultCode() {
        if (deleteOk) {
            LogUtil.debug("dev_log", "#### RESULT_DELETE_OK");
            setResult(2000);
        } else {
            setResult(2001);
        }
    }

    /**
     * Creates a dialog in the rate_us_dialog style, centres it, shows it and returns it already
     * showing. In portrait the window width is set to 85% of the screen width, so 1080 px gives
     * (int) 918.0 = 918 px; in landscape the style's width is kept.
     */
    public static Dialog showDialog(Context context, View contentView) {
        Dialog dialog = new Dialog(context, R.style.rate_us_dialog);
        dialog.setContentView(contentView);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏下
            wlp.width = (int) (metrics.widthPixels * 0.85);
        }

        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(wlp);
        dialog.show();
        return dialog;
    }

    /**
     * The tapped AppInfo is captured by the OK listener, so the record deleted is the one chosen
     * even if the list is reloaded meanwhile.
     */
    private void showDeleteDialog(final AppInfo appInfo) {
        View dialogView = getLayoutInflater().inflate(R.layout.ms_reset_dialog, null);
        final Dialog dialog = showDialog(this, dialogView);
        TextView titleTxt = dialogView.findViewById(R.id.title);
        TextView contentTxt = dialogView.findViewById(R.id.content);
        titleTxt.setText(getResources().getString(R.string.ms_delete_app));
        contentTxt.setText(getResources().getString(R.string.ms_delete_dialog_content));

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no record or flag changes.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the dialog, deletes the record through the manager, then reloads
                // appList from the manager so the row disappears; deleteOk is set only on this
                // path.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 删除记录
                AppOpenRecordManager recordManager = AppOpenRecordManager.getInstance(DeleteAppActivity.this);
                recordManager.deleteRecord(appInfo);

                loadApps();
                deleteOk = true;
            }
        });
    }

    /**
     * Non-static inner adapter so it can read the activity's appList and call showDeleteDialog;
     * the PackageManager is taken once from the context at construction.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.AppViewHolder> {
        private PackageManager packageManager;

        public ListAdapter(Context context) {
            this.packageManager = context.getPackageManager();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_delete_app_item, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            AppInfo info = appList.get(position);
            holder.icon.setImageDrawable(loadIcon(info));
            holder.name.setText(info.getAppName());
        }

        @Override
        public int getItemCount() {
            // Returns 0 while appList is still null, before setupList has created it.
            return appList == null ? 0 : appList.size();
        }

        /**
         * 加载图标
         */
        private Drawable loadIcon(AppInfo appInfo) {
            // Tries the application icon first and falls back to the icon of the record's entry
            // activity when that is null. An exception such as NameNotFoundException for a removed
            // package is logged and null is returned, leaving the row's icon empty.
            Drawable drawable = null;
            try {
                drawable = packageManager.getApplicationIcon(appInfo.getPkgName());
                if (drawable == null) {
                    // 取Activity Icon
                    drawable = packageManager.getActivityIcon(new ComponentName(appInfo.getPkgName(), appInfo.getEntryName()));
                }
            } catch (Exception e) {
                LogUtil.error("app_log", "error : " + e);
            }
            return drawable;
        }

        /**
         * Each holder listens on its own row's delete button; the position is read at click time,
         * so it matches the list as it is then.
         */
        class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;
            private ImageView deleteButton;

            public AppViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.delete_app_icon);
                name = view.findViewById(R.id.delete_app_name);
                deleteButton = view.findViewById(R.id.delete_btn);

                deleteButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                showDeleteDialog(appList.get(getAdapterPosition()));
            }
        }
    }
}
