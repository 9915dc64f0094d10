/*
 * Drives the classic home screen under Robolectric. One launchable package is registered with the
 * package manager and the activity loads its list in the background. The tests then check the
 * rows, the free-install footer, the timed ad refill, opening an app, and deleting through the
 * menu. Each test first clears the AppOpenRecordManager singleton, so open records from another
 * test do not leak in.
 */
package com.selvevik.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import android.support.v7.widget.RecyclerView;

import com.selvevik.master.activitys.AllFreeActivity;
import com.selvevik.master.activitys.DeleteAppActivity;
import com.selvevik.master.activitys.HomeMainActivityTest;
import com.selvevik.master.activitys.HomeMenuTest;
import com.selvevik.master.activitys.TransferActivity;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;

import java.time.Duration;

import messenger.master.social.chat.apps.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void classicScreenListsRecordsCategoriesRefreshesAdsAndOpensApps() throws Exception {
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // The package needs a MAIN/LAUNCHER activity; otherwise the screen has no entry point to
        // open it with.
        ComponentName entry = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        pm.addActivityIfNotPresent(entry);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(entry, filter);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to about 5 seconds (250 rounds of 20 ms) while the loading progress dialog
        // shows. Each round runs posted main-looper tasks so the background load can deliver its
        // result.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListView list = main.findViewById(R.id.app_list);
        ListAdapter adapter = list.getAdapter();
        // Index 1 holds the top ad, index 2 the app row and index 3 the free-install footer; index
        // 0 is not inspected.
        assertEquals(4, adapter.getCount());
        // No opens have been recorded yet, so the app's share is 0%.
        assertEquals("0%", text(adapter.getView(2, null, list), R.id.app_open_percent));

        View footer = adapter.getView(3, null, list);
        // These are the free app item counts for each category row.
        assertEquals(7, ((ViewGroup) footer.findViewById(R.id.free_install_social)).getChildCount());
        assertEquals(7, ((ViewGroup) footer.findViewById(R.id.free_install_entertainment)).getChildCount());
        assertEquals(6, ((ViewGroup) footer.findViewById(R.id.free_install_shopping)).getChildCount());
        // See all passes the category key as an extra. The screen it opens shows the matching
        // title and 15 apps.
        footer.findViewById(R.id.see_all_entertainment).performClick();
        Intent seeAll = shadowOf(main).getNextStartedActivity();
        assertEquals("entertainment", seeAll.getStringExtra("extra_category"));
        AllFreeActivity all = Robolectric.buildActivity(AllFreeActivity.class, seeAll).setup().get();
        assertEquals("Entertainment", all.getTitle().toString());
        assertEquals(15, ((GridView) all.findViewById(R.id.free_apps_list)).getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clicking the footer row must not start any activity.
        list.performItemClick(footer, 3, 3);
        assertNull(shadowOf(main).getNextStartedActivity());

        ViewGroup top = (ViewGroup) adapter.getView(1, null, list);
        ViewGroup bottom = main.findViewById(R.id.main_bottom);
        assertEquals(1, top.getChildCount());
        assertEquals(1, bottom.getChildCount());
        // Emptying both ad containers tests the refill timing: nothing at 110 s, then one ad in
        // each by 120 s.
        top.removeAllViews();
        bottom.removeAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertEquals(0, top.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, top.getChildCount());
        assertEquals(1, bottom.getChildCount());

        // Tapping the app row goes through TransferActivity with the package in an AppInfo extra
        // and records one open. One open out of one makes the share 100%.
        list.performItemClick(adapter.getView(2, null, list), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.whatsapp", ((AppInfo) open.getSerializableExtra("com.messengerMaster.intent.extra.APPINFO")).getPkgName());
        assertEquals("100%", text(adapter.getView(2, null, list), R.id.app_open_percent));
        assertEquals("1", text(adapter.getView(2, null, list), R.id.app_open_times));
    }

    @Test
    public void deleteFromMenuDropsTheRow() throws Exception {
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        // The helpers register the launchable packages. The list has five entries once it has
        // loaded.
        HomeMenuTest.install("com.whatsapp", "WhatsApp");
        HomeMainActivityTest.install("com.test.alpha", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.app_list);
        HomeMenuTest.await(() -> list.getAdapter().getCount() == 5);

        // Item 2 of the more menu starts the delete screen for a result. Deleting its first row
        // and handing the result back drops the list from 5 entries to 4.
        shadowOf(main).clickMenuItem(R.id.menu_more);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_more_list);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        DeleteAppActivity screen = Robolectric.buildActivity(DeleteAppActivity.class, request.intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        screen.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Returns the shown text of one child view of a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
