/*
 * Checks that DatabaseManager shares one database through counted opens and closes, and that its
 * object-to-bytes conversion round-trips.
 */
package com.taotao.doubanzhaofang.db;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void openCountingSharesOneDatabase() {
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase first = manager.openDatabase();
        // Each open adds to a count and returns the same database; it closes only when closes
        // match opens, and a later open gives an open one again.
        assertSame(first, manager.openDatabase());
        manager.closeDatabase();
        assertTrue(first.isOpen());
        manager.closeDatabase();
        assertFalse(first.isOpen());
        assertTrue(manager.openDatabase().isOpen());
        manager.closeDatabase();
    }

    @Test
    public void objectsToBytesAndBack() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("1号线", "人民广场"));
        assertEquals(list, DatabaseManager.streamToObject(DatabaseManager.objToStream(list)));
        // Bytes that aren't a serialized object give null rather than an exception.
        assertNull(DatabaseManager.streamToObject(new byte[]{1, 2, 3}));
    }
}
