/*
 * Full-screen pass-through screen that shows how many times an app has been opened, as an ordinal
 * such as "21st". After one second it launches that app and finishes. The AppInfo arrives as a
 * serializable intent extra and is shared through the appInfo field by loadAppInfo, showOpenTimes
 * and run. The activity is itself the Runnable the Handler posts, and onNewIntent repeats the load
 * and display, restarting the one-second delay.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevik.master.model.AppInfo;

import messenger.master.social.chat.apps.R;

/**
 * 中间跳转页 统计信息 跳转到应用
 */
public class TransferActivity extends BaseActivity implements Runnable {

    /**
     * Set by loadAppInfo; never null after it runs with an intent, because a missing extra is
     * replaced by an empty AppInfo.
     */
    private AppInfo appInfo;

    private Handler handler;
    private TextView openTimesView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_transfer_layout);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler = new Handler();

        loadAppInfo();
        initViews();

        showOpenTimes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        loadAppInfo();
        showOpenTimes();
    }

    private void loadAppInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            appInfo = (AppInfo) intent.getSerializableExtra("com.messengerMaster.intent.extra.APPINFO");

            // Falling back to an empty AppInfo lets showOpenTimes still read a count and format a
            // string instead of failing on null.
            if (appInfo == null) {
                appInfo = new AppInfo();
            }
        }
    }

    private void initViews() {
        openTimesView = findViewById(R.id.open_times);
    }

    private void showOpenTimes() {
        String timesStr = String.valueOf(appInfo.getOpenTimes());
        String orderStr;
        // Suffix examples: 1 or 21 give "1st" and "21st", 2 "2nd", 3 "3rd", and 4 or 11 to 13 give
        // "4th" and "11th" to "13th".
        int order = appInfo.getOpenTimes();
        // The % 100 tests keep 11, 12 and 13 from taking st, nd or rd; for 112, 112 % 10 is 2 but
        // 112 % 100 is 12, so the result is "112th".
        if (order % 10 == 1 && order % 100 != 11) {
            orderStr = timesStr + "st";
        } else if (order % 10 == 2 && order % 100 != 12) {
            orderStr = timesStr + "nd";
        } else if (order % 10 == 3 && order % 100 != 13) {
            orderStr = timesStr + "rd";
        } else {
            orderStr = timesStr + "th";
        }

        String finalstr = getResources().getString(R.string.ms_open_times_2, orderStr);
        // indexOf finds the ordinal inside the formatted string so both spans cover exactly it; if
        // the text were "Open 3rd", start would be 5 and end 8.
        int startIndex = finalstr.indexOf(orderStr);
        int endIndex = startIndex + orderStr.length();

        SpannableString ss = new SpannableString(finalstr);

        // 次数变色
        ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.primary_color));
        ss.setSpan(spanColor, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int size = getResources().getDimensionPixelSize(R.dimen.sp_30);
        AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(size);
        ss.setSpan(textSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        openTimesView.setText(ss);

        // 然后跳转
        handler.removeCallbacks(this);
        // Removing pending callbacks first means a repeat call from onNewIntent leaves one launch,
        // one second after the latest display.
        handler.postDelayed(this, 1000L);
    }

    /**
     * Back is ignored while waiting, so the user is not returned to the previous page during the
     * hand-off.
     */
    @Override
    public void onBackPressed() {
        // 避免跳转时，跳到上一页
    }

    @Override
    public void run() {
        // Builds an explicit intent for the recorded entry class in its package and adds NEW_TASK
        // so it starts in its own task. A failed start shows a not-installed toast, and the
        // activity finishes either way.
        if (appInfo != null) {
            Intent openIntent = new Intent();
            openIntent.setPackage(appInfo.getPkgName());
            openIntent.setClassName(appInfo.getPkgName(), appInfo.getEntryName());
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(openIntent);
            } catch (Exception e) {
                // 理论上不会出现这种情况，除非被用户卸载了
                Toast.makeText(this, R.string.ms_app_not_installed, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }
}
