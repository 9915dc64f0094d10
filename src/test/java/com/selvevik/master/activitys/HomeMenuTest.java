/*
 * Tests the home toolbar: sharing, the overflow popup menu with its red-dot hints, the
 * notification switch, and clearing counters through a confirm dialog. Setup installs one launcher
 * app and waits until the list holds its one row plus five fixed items. The static install and
 * await helpers are also used by the other home tests. Work started by home finishes off the test
 * thread, so await polls while running the main looper.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.selvevik.master.apps.AppUsageHelper;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.dialogs.AddAppDialog;
import com.selvevik.master.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import messenger.master.social.chat.apps.R;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private HomeMainActivity home;

    @Before
    public void setUp() {
        // Resets the record-manager singleton so each test starts with an empty database.
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        install("com.whatsapp", "WhatsApp");
        home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        await(() -> list().getAdapter().getItemCount() == 6);
    }

    private RecyclerView list() {
        return home.findViewById(R.id.app_list);
    }

    /**
     * Registers a package with a launcher activity named package + ".Main" under a MAIN/LAUNCHER
     * intent filter, so queries for launchable apps find it; the checked exception from adding the
     * filter is rethrown unchecked.
     */
    public static void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        var spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        spm.installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            spm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls up to 250 times, sleeping 20 ms of real time each round (about five seconds in all)
     * and running the main looper so posted results are delivered. A last idle and assert fail the
     * test if the condition is still false.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the overflow popup from the toolbar and returns its list, asserting that the popup is
     * showing.
     */
    private ListView openMenu() {
        home.findViewById(R.id.menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.menu_more_list);
    }

    @Test
    public void shareOpensChooserWithPackageLink() {
        home.findViewById(R.id.menu_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
    }

    @Test
    public void menuShowsItemsAndClearsRedDots() {
        var prefs = PreferenceManager.getDefaultSharedPreferences(home);
        android.view.Menu bar = ((android.support.v7.widget.Toolbar) home.findViewById(R.id.title_bar)).getMenu();
        // A LayerDrawable icon is the red-dot badge; opening the menu swaps it for a plain icon
        // and stores the red flag as false.
        assertTrue(bar.findItem(R.id.menu_more).getIcon() instanceof LayerDrawable);
        ListView menu = openMenu();
        assertFalse(bar.findItem(R.id.menu_more).getIcon() instanceof LayerDrawable);
        assertFalse(prefs.getBoolean("pref_menu_more_red", true));
        String[] titles = new String[5];
        View[] rows = new View[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = menu.getAdapter().getView(i, null, menu);
            titles[i] = ((TextView) rows[i].findViewById(R.id.menu_actions_title)).getText().toString();
        }
        assertArrayEquals(new String[]{home.getString(R.string.ms_clear_data),
                home.getString(R.string.ms_add_app), home.getString(R.string.ms_delete_app),
                home.getString(R.string.ms_notification), home.getString(R.string.ms_about)}, titles);
        // Only the add-app row shows its red dot at first.
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.menu_red_point).getVisibility());
        Switch sw = rows[3].findViewById(R.id.menu_switch);
        assertTrue(sw.getVisibility() == View.VISIBLE && sw.isChecked());

        var shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // A notification is posted first, so turning the switch off can be seen to cancel it, and
        // turning it back on to post one again.
        new AppUsageHelper(home).showNotification();
        menu.performItemClick(rows[3], 3, 3);
        assertFalse(sw.isChecked());
        assertFalse(prefs.getBoolean("pref_show_notification", true));
        assertEquals(0, shown.size());
        menu.performItemClick(rows[3], 3, 3);
        assertEquals(1, shown.size());

        // Choosing add-app opens AddAppDialog and clears that row's red-dot flag, so a newly
        // opened menu hides the dot.
        menu.performItemClick(rows[1], 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddAppDialog);
        assertFalse(prefs.getBoolean("pref_menu_addapp_red", true));
        View again = openMenu().getAdapter().getView(1, null, menu);
        assertEquals(View.GONE, again.findViewById(R.id.menu_red_point).getVisibility());

        menu.performItemClick(rows[4], 4, 4);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearDataResetsCountersOnOkOnly() {
        AppOpenRecordManager rm = AppOpenRecordManager.getInstance(home);
        AppInfo app = rm.getAllRecords().get(0);
        // Seeds seven opens in the record and in the stored total, so the dialog's effect on both
        // can be checked.
        app.setOpenTimes(7);
        app.setLastOpenedTime(1000L);
        rm.updateRecord(app);
        var prefs = PreferenceManager.getDefaultSharedPreferences(home);
        prefs.edit().putLong("pref_total_open_times", 7).commit();

        ListView menu = openMenu();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel leaves the record count and the stored total at 7.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(7, rm.getAllRecords().get(0).getOpenTimes());
        assertEquals(7, prefs.getLong("pref_total_open_times", 0));

        menu = openMenu();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        // OK resets the record's count and time and the stored total to zero, hides the total
        // label and rebinds the row to show 0.
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AppInfo reset = rm.getAllRecords().get(0);
        assertEquals(0, reset.getOpenTimes());
        assertEquals(0, reset.getLastOpenedTime());
        assertEquals(0, prefs.getLong("pref_total_open_times", -1));
        assertEquals(View.GONE, home.findViewById(R.id.total_count_tv).getVisibility());
        View row = list().findViewHolderForAdapterPosition(3).itemView;
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_open_times)).getText().toString());
    }
}
