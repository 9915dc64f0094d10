/*
 * Drives the home list of launcher apps end to end: which installed packages get rows and in what
 * order, what a tap starts and records, what happens when an app is removed, and how the usage
 * chart groups apps. Fake packages are installed through the shadow package manager, and open
 * counts are seeded through the record manager before home starts. Each test reads rows only after
 * the adapter reaches its expected size. The list always holds five items besides the app rows:
 * app rows start at position 3 and the report row follows the last app row.
 */
package com.selvevik.master.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import messenger.master.social.chat.apps.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeMainActivityTest {

    /**
     * Resets the record-manager singleton before each test so no records leak between tests.
     */
    @Before
    public void resetRecordManager() throws Exception {
        Field f = AppOpenRecordManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Installs a launcher app; opens > 0 also stores a record opened that often. */
    public static void install(String pkg, int opens) throws Exception {
        HomeMenuTest.install(pkg, "L-" + pkg);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(opens));
        if (opens > 0) {
            AppInfo info = new AppInfo();
            info.setAppName("L-" + pkg);
            info.setPkgName(pkg);
            info.setEntryName(pkg + ".Main");
            info.setOpenTimes(opens);
            // Last-opened time scales with opens, so a package opened more often also counts as
            // opened later.
            info.setLastOpenedTime(1000L * opens);
            AppOpenRecordManager m = AppOpenRecordManager.getInstance(RuntimeEnvironment.getApplication());
            // The record is inserted and then updated with the same info, so later reads see the
            // given count and time.
            m.insertRecord(info);
            m.updateRecord(info);
        }
    }

    /**
     * Starts a fresh home activity and waits until it shows the given number of app rows.
     */
    private static RecyclerView startHome(int rows) throws Exception {
        return shownList(Robolectric.buildActivity(HomeMainActivity.class).setup().get(), rows);
    }

    private static RecyclerView shownList(HomeMainActivity home, int rows) {
        RecyclerView list = home.findViewById(R.id.app_list);
        // Waits for rows + 5 items: the app rows plus the five fixed items of the list.
        HomeMenuTest.await(() -> list.getAdapter().getItemCount() == rows + 5);
        // Runs three simulated seconds of queued main-looper work, so delayed tasks posted during
        // binding have run before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return list;
    }

    @Test
    public void recordsInstalledDefaultAppsWithCountsAndTotal() throws Exception {
        install("com.viber.voip", 0);
        install("com.whatsapp", 5);
        // This package is installed but the list leaves it out, and the record below has no
        // installed package, so only two rows are expected.
        install("org.not.listed", 0);
        AppInfo gone = new AppInfo();
        gone.setPkgName("com.skype.raider");
        AppOpenRecordManager.getInstance(RuntimeEnvironment.getApplication()).insertRecord(gone);

        RecyclerView list = startHome(2);
        View first = list.findViewHolderForAdapterPosition(3).itemView;
        // The app with five opens is listed before the one with none.
        assertEquals("L-com.whatsapp", ((TextView) first.findViewById(R.id.key_app_name)).getText().toString());
        assertEquals("5", ((TextView) first.findViewById(R.id.tv_open_times)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_open_date).getVisibility());
        // Color 5 is the value install gave this package's icon, so the row shows the icon of the
        // right package.
        assertEquals(5, ((ColorDrawable) ((ImageView) first.findViewById(R.id.key_app_icon)).getDrawable()).getColor());
        View second = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("L-com.viber.voip", ((TextView) second.findViewById(R.id.key_app_name)).getText().toString());
        assertEquals("0", ((TextView) second.findViewById(R.id.tv_open_times)).getText().toString());
        // An app never opened hides its last-opened date.
        assertEquals(View.GONE, second.findViewById(R.id.tv_open_date).getVisibility());
        TextView total = ((HomeMainActivity) list.getContext()).findViewById(R.id.total_count_tv);
        assertEquals(View.VISIBLE, total.getVisibility());
        // The total counts only the five opens stored in records.
        assertEquals("Total opens: 5", total.getText().toString());
    }

    @Test
    public void tapOpensTransferAndSavesTheOpen() throws Exception {
        install("com.whatsapp", 0);
        RecyclerView list = startHome(1);
        HomeMainActivity a = (HomeMainActivity) list.getContext();
        View r = list.findViewHolderForAdapterPosition(3).itemView;
        // Two quick taps start TransferActivity only once, with a count of 1, and log a single
        // open event.
        r.performClick();
        r.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent transfer = shadowOf(a).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(1, ((AppInfo) transfer.getSerializableExtra("com.messengerMaster.intent.extra.APPINFO")).getOpenTimes());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The logged entry point joins the label and the package name with a bar.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.equals("logEvent open_app {entry_point=L-com.whatsapp|com.whatsapp}")).count());

        AppInfo saved = AppOpenRecordManager.getInstance(a).getAllRecords().get(0);
        assertEquals(1, saved.getOpenTimes());
        assertTrue(saved.getLastOpenedTime() > 0);
        AppUsageHelper usage = new AppUsageHelper(a);
        assertEquals(1, usage.getOpenTimesToday());
        assertEquals(1, usage.getTotalOpenTimes());
        assertEquals("Total opens: 1", ((TextView) a.findViewById(R.id.total_count_tv)).getText().toString());

        // After two simulated seconds a tap is accepted again and the count rises to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        transfer = shadowOf(a).getNextStartedActivity();
        assertEquals(2, ((AppInfo) transfer.getSerializableExtra("com.messengerMaster.intent.extra.APPINFO")).getOpenTimes());
    }

    @Test
    public void tapOnHomeMadeAgainStillOpensTheApp() throws Exception {
        install("com.whatsapp", 0);
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        shownList(home.get(), 1).findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(home.get()).getNextStartedActivity());
        Configuration turned = new Configuration(home.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating rebuilds the activity; a tap on the new instance still opens the app, and the
        // stored count carries on to 2.
        HomeMainActivity again = home.configurationChange(turned).visible().get();
        shownList(again, 1).findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent transfer = shadowOf(again).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(2, AppOpenRecordManager.getInstance(again).getAllRecords().get(0).getOpenTimes());
    }

    @Test
    public void rowOfRemovedAppIsDroppedAndChartShowsNoData() throws Exception {
        install("com.viber.voip", 0);
        RecyclerView list = startHome(1);
        HomeMainActivity a = (HomeMainActivity) list.getContext();
        View r = list.findViewHolderForAdapterPosition(3).itemView;
        // The package is deleted after its row is shown, so the tap finds nothing to launch.
        shadowOf(a.getPackageManager()).deletePackage("com.viber.voip");
        r.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The row is dropped, leaving the five fixed items, and the report at position 3 shows its
        // no-data view with the chart hidden.
        assertEquals(5, list.getAdapter().getItemCount());
        View report = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, report.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.chart_view).getVisibility());
    }

    @Test
    public void chartKeepsThreeAppsAndPlacesOthersByCount() throws Exception {
        String[] pkgs = {"com.whatsapp", "com.viber.voip", "com.discord", "com.kakao.talk", "com.tencent.mm", "com.imo.android.imoim"};
        // Opens total 25. The top three (10, 5, 4) keep their own slices and the rest join as
        // Others with 3 + 2 + 1 = 6. Legends are sorted by count: 10 is 40%, 6 is 24%, 5 is 20%
        // and 4 is 16%.
        int[] opens = {10, 5, 4, 3, 2, 1};
        for (int i = 0; i < pkgs.length; i++) {
            install(pkgs[i], opens[i]);
        }
        RecyclerView list = startHome(6);
        // With six app rows the report row sits at position 3 + 6 = 9.
        View report = list.findViewHolderForAdapterPosition(9).itemView;
        assertEquals(View.VISIBLE, report.findViewById(R.id.chart_view).getVisibility());
        String[] names = {"L-com.whatsapp", "Others", "L-com.viber.voip", "L-com.discord"};
        String[] percents = {"40%", "24%", "20%", "16%"};
        int[] nameIds = {R.id.legend_name_1, R.id.legend_name_2, R.id.legend_name_3, R.id.legend_name_4};
        int[] percentIds = {R.id.legend_percent_1, R.id.legend_percent_2, R.id.legend_percent_3, R.id.legend_percent_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) report.findViewById(nameIds[i])).getText().toString());
            assertEquals(percents[i], ((TextView) report.findViewById(percentIds[i])).getText().toString());
        }
        PieChart chart = report.findViewById(R.id.pie_chart);
        // The chart's data and center text are read by reflection because the test reads them
        // straight from the chart's fields.
        Field data = PieChart.class.getDeclaredField("data");
        Field center = PieChart.class.getDeclaredField("centerText");
        data.setAccessible(true);
        center.setAccessible(true);
        List<PieEntry> slices = ((PieData) data.get(chart)).getDataSet().getEntries();
        assertEquals(4, slices.size());
        assertEquals(6f, slices.get(1).getValue(), 0f);
        // The center text puts the total of 25 above its label, on a new line.
        assertEquals("25\nTotal used", center.get(chart).toString());
    }
}
