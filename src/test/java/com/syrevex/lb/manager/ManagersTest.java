/*
 * Tests three singleton managers that persist state for the application: the back-navigation
 * strategy, cache directory sizing and deletion, and stored ad info with a guidance version. All
 * three tests share one Robolectric application context, and their first assertions expect the
 * defaults of empty storage.
 */
package com.syrevex.lb.manager;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void backStrategy() {
        BackManager m = BackManager.getInstance();
        // With nothing stored yet, the strategy reads back as 0.
        assertEquals(0, m.getBackStrategy(app));
        m.setBackStrategy(app, BackManager.BackStrategy.UPDATEPAGE);
        // The UPDATEPAGE constant is stored and read back as the int 2.
        assertEquals(2, m.getBackStrategy(app));
        // The int overload also takes values outside the named constants: 7 reads back unchanged
        // and lands in the "back_manager" preferences file.
        m.setBackStrategy(app, 7);
        assertEquals(7, m.getBackStrategy(app));
        assertTrue(app.getSharedPreferences("back_manager", 0).getAll().containsValue(7));
    }

    @Test
    public void caches() throws Exception {
        CacheManager m = CacheManager.getInstance();
        // Each directory gets a (10 bytes), b (20 bytes) and sub/c (5 bytes), so the expected 35
        // shows that the size sums files in subdirectories too.
        File web = app.getDir("webview", 0), cache = app.getCacheDir();
        for (File d : new File[]{web, cache}) {
            write(new File(d, "a"), 10);
            write(new File(d, "b"), 20);
            write(new File(d, "sub/c"), 5);
        }
        assertEquals(35, m.getWebViewCacheSize());
        assertEquals(35, m.getContextCacheDirSize());
        m.deleteWebViewCacheDir();
        m.deleteContextCacheDir();
        assertEquals(0, m.getWebViewCacheSize() + m.getContextCacheDirSize());
        // Deleting empties the two directories but keeps the directories themselves.
        assertTrue(web.isDirectory() && cache.isDirectory());
        assertEquals(0, web.list().length + cache.list().length);
        // deleteWebViewDataBase is expected to remove both database files.
        File db = app.getDatabasePath("webview.db"), db2 = app.getDatabasePath("webviewCache.db");
        write(db, 1);
        write(db2, 1);
        m.deleteWebViewDataBase();
        assertFalse(db.exists() || db2.exists());
    }

    @Test
    public void adInfo() {
        UserManager m = UserManager.getInstance();
        // An empty string is the default when no ad info is stored.
        assertEquals("", m.getAdvInfo(app));
        // With no ad info stored, any version counts as new.
        assertTrue(m.hasHasNewADV(app, "1"));
        String json = "{\"version\":\"1\"}";
        m.setAdvInfo(app, json);
        // Storing an empty string must not replace the JSON stored just before.
        m.setAdvInfo(app, "");
        assertEquals(json, m.getAdvInfo(app));
        assertTrue(app.getSharedPreferences("sp_adv", 0).getAll().containsValue(json));
        // Once version "1" is stored, asking about version "2" is expected to give false.
        assertFalse(m.hasHasNewADV(app, "2"));
        m.setLatestGuidanceVersion(app, 5);
        assertEquals(5, m.getLatestGuidanceVersion(app));
    }

    /**
     * Creates missing parent directories first, which sub/c and the database paths need, then
     * writes n zero bytes.
     */
    static void write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[n]);
        }
    }
}
