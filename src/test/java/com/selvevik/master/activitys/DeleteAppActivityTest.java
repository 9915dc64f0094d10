/*
 * Tests the delete screen reached from the home menu. setUp clears the record singleton, registers
 * two launchable packages and stores one open record for the second. It then builds the home
 * screen, waits for its list and opens the delete screen from the menu. The start request is kept
 * so each test can build the delete screen from it and feed the result back to home.
 */
package com.selvevik.master.activitys;

import static com.selvevik.master.activitys.HomeMenuTest.await;
import static com.selvevik.master.activitys.HomeMenuTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import messenger.master.social.chat.apps.R;

@RunWith(RobolectricTestRunner.class)
public class DeleteAppActivityTest {

    private HomeMainActivity home;
    /**
     * The request sent from home; it is reused to build the delete screen and to return that
     * screen's result.
     */
    private IntentForResult request;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        install("com.whatsapp", "WhatsApp");
        install("com.test.alpha", "Alpha");
        AppInfo alpha = new AppInfo();
        alpha.setAppName("Alpha");
        alpha.setPkgName("com.test.alpha");
        alpha.setEntryName("com.test.alpha.Main");
        // Gives Alpha an open record before the home screen loads.
        AppOpenRecordManager.getInstance(RuntimeEnvironment.getApplication()).insertRecord(alpha);
        home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.app_list);
        // Waits until the background load has filled the list with seven items.
        await(() -> list.getAdapter().getItemCount() == 7);
        home.findViewById(R.id.menu_more).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_more_list);
        // Item 2 of the more menu starts the delete screen with request code 1001.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
    }

    /**
     * Opens the delete screen and checks it lists one row, named Alpha. It then taps that row's
     * delete button and runs posted tasks so the confirmation dialog is showing.
     */
    private DeleteAppActivity openAndTapDelete() {
        DeleteAppActivity screen =
                Robolectric.buildActivity(DeleteAppActivity.class, request.intent).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.delete_app_name)).getText().toString());
        row.findViewById(R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void deleteRemovesAppAndHomeReloads() {
        DeleteAppActivity screen = openAndTapDelete();
        // Confirming removes the only row, so the empty view shows and the list is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());
        screen.onBackPressed();
        // 2000 is the result code after a deletion.
        assertEquals(2000, shadowOf(screen).getResultCode());

        RecyclerView list = home.findViewById(R.id.app_list);
        // Home keeps its old list until the result arrives. Result 2000 makes it reload, which
        // drops one item.
        assertEquals(7, list.getAdapter().getItemCount());
        shadowOf(home).receiveResult(request.intent, 2000, null);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelKeepsAppAndResultIs2001() {
        DeleteAppActivity screen = openAndTapDelete();
        // Cancel leaves both records and the row in place, and leaving the screen then reports
        // 2001.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(2, AppOpenRecordManager.getInstance(screen).getAllRecords().size());
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_view).getVisibility());
        screen.onBackPressed();
        assertEquals(2001, shadowOf(screen).getResultCode());
    }
}
