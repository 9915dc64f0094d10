/*
 * Drives the add-app dialog opened from the home screen. Typed text is searched among installed
 * apps after a delay, the results fill a grid whose first item starts selected, and the add button
 * records the chosen app so the home list grows. setUp installs five labelled packages, waits for
 * the home list, records one package directly, then opens the dialog. search() types, advances the
 * main-looper clock past the delay and collects the names of the results. The last test follows
 * the search row to a Play Store search page.
 */
package com.selvevik.master.dialogs;

import static com.selvevik.master.activitys.HomeMenuTest.await;
import static com.selvevik.master.activitys.HomeMenuTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvevik.master.activitys.AddAppActivity;
import com.selvevik.master.activitys.HomeMainActivity;
import com.selvevik.master.database.AppOpenRecordManager;
import com.selvevik.master.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import messenger.master.social.chat.apps.R;

@RunWith(RobolectricTestRunner.class)
public class AddAppDialogTest {

    private HomeMainActivity home;
    private AddAppDialog dialog;
    private GridView grid;

    @Before
    public void setUp() {
        // Clears the singleton so the manager is created for this test's application.
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        install("com.whatsapp", "WhatsApp");
        install("org.test.chatter", "Chatter");
        install("net.test.box", "My CHAT box");
        install("com.test.notes", "Notes");
        install("com.test.rec", "Chat Recorded");
        home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.app_list);
        // The list fills outside the click flow, so await polls until the adapter holds six items.
        await(() -> list.getAdapter().getItemCount() == 6);
        AppInfo rec = new AppInfo();
        rec.setAppName("Chat Recorded");
        rec.setPkgName("com.test.rec");
        rec.setEntryName("com.test.rec.Main");
        // Recording Chat Recorded before the dialog opens lets the tests check that an app already
        // recorded is left out of the search results.
        assertTrue(AppOpenRecordManager.getInstance(home).insertRecord(rec));
        home.findViewById(R.id.add_app_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AddAppDialog) ShadowDialog.getLatestDialog();
        grid = dialog.findViewById(R.id.add_app_gv);
    }

    private Set<String> search(String text) {
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        // Advancing the fake clock 500 ms lets the delayed search start, and await then waits for
        // results; search() therefore cannot be used for text that finds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> grid.getCount() > 0);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((AppInfo) grid.getItemAtPosition(i)).getAppName());
        }
        return names;
    }

    @Test
    public void addRecordsFoundAppAndHomeShowsIt() {
        assertEquals(Set.of("Chatter"), search("chatt"));
        View add = dialog.findViewById(R.id.add);
        assertTrue(add.isEnabled());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        RecyclerView list = home.findViewById(R.id.app_list);
        assertEquals(8, list.getAdapter().getItemCount());
        Set<String> rows = new TreeSet<>();
        // The RecyclerView binds only holders in view, so each row from 3 to 5 is scrolled to
        // before it is read.
        for (int i = 3; i < 6; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.key_app_name)).getText().toString());
        }
        assertEquals(Set.of("Chatter", "Chat Recorded", "WhatsApp"), rows);
    }

    @Test
    public void matchesIgnoringCaseWithoutRecordedOrOwnApp() {
        // Mixed case still matches Chatter and My CHAT box; Chat Recorded is absent because setUp
        // recorded it.
        assertEquals(Set.of("Chatter", "My CHAT box"), search("cHaT"));
        View first = grid.getAdapter().getView(0, null, grid);
        // The first result starts selected and the second does not.
        assertEquals(View.VISIBLE, first.findViewById(R.id.select_indicator).getVisibility());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.GONE, second.findViewById(R.id.select_indicator).getVisibility());
        grid.performItemClick(second, 1, 1);
        // The view is fetched again because the one built before the click does not show the new
        // selection.
        second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, second.findViewById(R.id.select_indicator).getVisibility());
        String picked = ((AppInfo) grid.getItemAtPosition(1)).getPkgName();
        dialog.findViewById(R.id.add).performClick();
        Set<String> stored = new TreeSet<>();
        for (AppInfo a : AppOpenRecordManager.getInstance(home).getAllRecords()) {
            stored.add(a.getPkgName());
        }
        // The picked package joins the two records that existed before.
        assertEquals(Set.of("com.whatsapp", "com.test.rec", picked), stored);
    }

    @Test
    public void searchWaitsForTypingToStopAndEmptyTextFindsNothing() throws Exception {
        EditText edit = dialog.findViewById(R.id.edit);
        // Each change within 500 ms restarts the wait, so 400 ms after either change the search
        // has not yet run.
        edit.setText("no");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        edit.setText("notes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The real-time sleep gives any search running off the main thread time to post results,
        // so an empty grid here means no search ran.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getCount());
        assertEquals(Set.of("Notes"), search("notes"));
        edit.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Clearing the text empties the grid and disables both the add button and the search row.
        await(() -> grid.getCount() == 0);
        assertFalse(dialog.findViewById(R.id.add).isEnabled());
        assertFalse(dialog.findViewById(R.id.search_google_layout).isEnabled());
    }

    @Test
    public void searchRowOpensPlaySearchForTypedName() {
        ((EditText) dialog.findViewById(R.id.edit)).setText("Signal");
        dialog.findViewById(R.id.search_google_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), intent.getComponent().getClassName());
        AddAppActivity web = Robolectric.buildActivity(AddAppActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview));
        // The typed name is put in the query as q, with c=apps.
        assertEquals("https://play.google.com/store/search?q=Signal&c=apps", webView.getLastLoadedUrl());
    }
}
