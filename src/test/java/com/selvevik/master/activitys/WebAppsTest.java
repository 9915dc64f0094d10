/*
 * Walks the web-app flow under Robolectric: a tap in the home screen's free-app row or in the
 * see-all grid starts WebActivity by intent, and web() checks each intent and builds the activity
 * it names. The test then drives that activity's WebView client, back handling and
 * swipe-to-refresh through ShadowWebView, which records loaded URLs, history, goBack calls and
 * reload calls instead of rendering pages.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.*;

import com.selvevik.master.database.AppOpenRecordManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import messenger.master.social.chat.apps.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebAppsTest {

    @Test
    public void webAppsFromHomeAndGridOpenInWebView() {
        // Clears the manager's static singleton so an instance from an earlier test in the same
        // JVM is not reused.
        ReflectionHelpers.setStaticField(AppOpenRecordManager.class, "instance", null);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = home.findViewById(R.id.free_apps_container);
        assertEquals(4, row.getChildCount());
        assertEquals("Snapchat", ((TextView) row.getChildAt(3).findViewById(R.id.free_name)).getText().toString());
        // Child 1 is expected to be Twitter; the click only records an intent, which web() then
        // turns into a live activity.
        row.getChildAt(1).performClick();
        assertEquals("Twitter", web(shadowOf(home).getNextStartedActivity()).getTitle().toString());

        home.findViewById(R.id.see_all_view).performClick();
        AllFreeActivity all = Robolectric.buildActivity(AllFreeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = all.findViewById(R.id.free_apps_list);
        assertEquals(54, grid.getAdapter().getCount());
        assertEquals("All social media", all.getTitle().toString());
        grid.performItemClick(null, 0, 0);
        WebActivity web = web(shadowOf(all).getNextStartedActivity());
        assertEquals("Facebook", web.getTitle().toString());
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://m.facebook.com", shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // True means the client handles the URL itself: a market link is passed on as a new intent
        // with the same data, and an intent: URI is claimed too, while an https page stays in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, request("market://details?id=a.b")));
        assertEquals("market://details?id=a.b", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://scan/#Intent;scheme=zxing;end")));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://m.facebook.com/home")));

        // Two history entries make the first back press go back inside the WebView; the second
        // press is expected to finish the activity instead.
        shadow.pushEntryToHistory("https://m.facebook.com");
        shadow.pushEntryToHistory("https://m.facebook.com/home");
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        ((SwipeRefreshLayout.OnRefreshListener) web).onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        SwipeRefreshLayout refresh = web.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        // Advancing the clock 500 ms checks that the activity turns the spinner off within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(refresh.isRefreshing());
    }

    private static WebActivity web(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * The dynamic proxy's handler answers every method with the parsed URL, so only getUrl() gives
     * a usable result; a method that returns boolean would fail when the Uri is unboxed.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebAppsTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }
}
