/*
 * Checks the built-in app catalogue: category lookups with a size limit, and the full list with
 * its icons and entry URLs.
 */
package com.selvevik.master.apps;

import static org.junit.Assert.*;

import android.content.Context;

import com.selvevik.master.model.AppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {

    @Test
    public void categoriesHonourTheirLimit() {
        AppCatalog catalog = new AppCatalog(RuntimeEnvironment.getApplication());
        List<AppInfo> social = catalog.getAppsByCategory("social", 4);
        assertEquals(4, social.size());
        assertEquals("Facebook", social.get(0).getAppName());
        assertEquals("https://m.facebook.com", social.get(0).getEntryUrl());
        assertEquals("Snapchat", social.get(3).getAppName());
        // An unknown category gives null, not an empty list.
        assertNull(catalog.getAppsByCategory("games", 4));
        assertEquals(7, catalog.getAppsByCategory("entertainment", 7).size());
        // A limit of 0 means no limit, so all 15 entertainment apps come back; asking for 100
        // shopping apps returns only the 6 that exist.
        assertEquals(15, catalog.getAppsByCategory("entertainment", 0).size());
        assertEquals(6, catalog.getAppsByCategory("shopping", 100).size());
        // The three categories together hold all 54 built-in apps, so social must hold 54 - 15 - 6
        // = 33.
        assertEquals(54, catalog.getAppsByCategory("social", 0).size() + 15 + 6);
    }

    @Test
    public void builtInAppsAreAll54WithIcons() {
        Context context = RuntimeEnvironment.getApplication();
        List<AppInfo> apps = new AppCatalog(context).getBuiltInApps();
        assertEquals(54, apps.size());
        for (AppInfo app : apps) {
            // Every icon id must resolve, because getDrawable throws for an id that is not a
            // resource.
            assertNotNull(context.getResources().getDrawable(app.getIcon()));
        }
        assertEquals("Best Buy", apps.get(53).getAppName());
        assertEquals("http://m.bestbuy.com", apps.get(53).getEntryUrl());
    }
}
