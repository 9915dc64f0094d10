/*
 * Tests the store of app-open records behind a singleton manager, which is cleared by reflection
 * before each test so every test gets a new instance. Packages are installed with
 * HomeMainActivityTest.install. The tests cover seeding of default apps, rejected duplicate
 * inserts, ordering, update, delete and reset, and the loss of rows whose package is uninstalled.
 */
package com.selvevik.master.database;

import com.selvevik.master.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static com.selvevik.master.activitys.HomeMainActivityTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenRecordManagerTest {
    private AppOpenRecordManager m;

    @Before
    public void freshManager() throws Exception {
        // The static field is private, so reflection is needed to null it; without this, the
        // instance built in an earlier test would be returned again.
        Field f = AppOpenRecordManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        m = AppOpenRecordManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Name and package share one string, and the entry activity is that package plus ".Main".
     */
    private static AppInfo app(String pkg, int opens, long last) {
        AppInfo a = new AppInfo();
        a.setAppName(pkg);
        a.setPkgName(pkg);
        a.setEntryName(pkg + ".Main");
        a.setOpenTimes(opens);
        a.setLastOpenedTime(last);
        return a;
    }

    @Test
    public void seedsInstalledDefaultAppsOnceAndInsertsNewOnly() throws Exception {
        install("com.whatsapp", 0);
        install("org.not.listed", 0);
        // Before any save the store returns null, not an empty list.
        assertNull(m.getAllRecords());
        // Saving twice still leaves one whatsapp row; org.not.listed is installed but is not
        // seeded.
        m.saveAppRecords();
        m.saveAppRecords();
        List<AppInfo> all = m.getAllRecords();
        assertEquals(1, all.size());
        assertEquals("L-com.whatsapp", all.get(0).getAppName());
        assertEquals("com.whatsapp.Main", all.get(0).getEntryName());
        // A package that is already stored is refused, while a new one is accepted.
        assertFalse(m.insertRecord(app("com.whatsapp", 0, 0)));
        assertTrue(m.insertRecord(app("org.not.listed", 0, 0)));
        assertEquals(2, m.getAllRecords().size());
    }

    @Test
    public void ordersByOpensThenLastOpenAndUpdatesDeletesResets() throws Exception {
        String[] pkgs = {"p.a", "p.b", "p.c", "p.d"};
        for (String p : pkgs) {
            install(p, 0);
            m.insertRecord(app(p, 0, 0));
        }
        // p.b leads with 5 opens; p.a and p.c tie at 2, so p.c's later last-open time (30 against
        // 10) puts it ahead of p.a.
        m.updateRecord(app("p.a", 2, 10));
        m.updateRecord(app("p.b", 5, 1));
        m.updateRecord(app("p.c", 2, 30));
        m.deleteRecord(app("p.d", 0, 0));
        List<AppInfo> all = m.getAllRecords();
        assertEquals(3, all.size());
        assertEquals("p.b", all.get(0).getPkgName());
        assertEquals("p.c", all.get(1).getPkgName());
        assertEquals(30, all.get(1).getLastOpenedTime());
        assertEquals("p.a", all.get(2).getPkgName());
        m.resetRecords();
        for (AppInfo a : m.getAllRecords()) {
            assertEquals(0, a.getOpenTimes());
            assertEquals(0, a.getLastOpenedTime());
        }
    }

    @Test
    public void uninstalledRowsAreDropped() throws Exception {
        install("com.whatsapp", 0);
        install("com.viber.voip", 0);
        m.saveAppRecords();
        // Uninstalling drops viber's row on the next read; neither a further save nor reinstalling
        // the package brings it back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.viber.voip");
        assertEquals(1, m.getAllRecords().size());
        m.saveAppRecords();
        install("com.viber.voip", 0);
        List<AppInfo> all = m.getAllRecords();
        assertEquals(1, all.size());
        assertEquals("com.whatsapp", all.get(0).getPkgName());
    }
}
