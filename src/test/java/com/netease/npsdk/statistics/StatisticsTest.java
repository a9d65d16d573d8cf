/*
 * Tests the event store behind StatisticsDataBaseUtils and the open counting of
 * StatisticsDataBaseHelper, each on a temp directory. Rows are written with insertSessionTable,
 * read back in id order at most fifty at a time, and removed by an id threshold. The helper tests
 * check that nested getWritableDatabase calls share one connection that only the matching last
 * close shuts, and that an existing database file without the table gets it on open.
 */
package com.netease.npsdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.netease.npsdk.statistics.stub.SUserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Before
    public void empty() throws Exception {
        StatisticsDataBaseUtils.initDatabaseHelper(Files.createTempDirectory("stats").toString());
        // Long.MAX_VALUE as the bound removes every row, so each test starts with an empty table.
        StatisticsDataBaseUtils.deleteUserEvent(Long.MAX_VALUE);
    }

    private static long insert(int type, String error) {
        SUserInfo user = new SUserInfo();
        user.userid = 90001;
        user.userRoleId = "role-3";
        user.userLevel = 7;
        // Timestamps differ by type, so the oldest row is recognised by the base time; apptime 30,
        // lasttime 5 and duration 250 are the same in every row.
        return StatisticsDataBaseUtils.insertSessionTable(1700000000000L + type, type, 30, 5, error, 250, user);
    }

    @Test
    public void eventsAreStoredReadOldestFiftyAndDeletedUpToAnId() {
        assertFalse(StatisticsDataBaseUtils.hasEventData());
        // The stored device id is this ANDROID_ID read as a hexadecimal long, as the deviceId
        // assertion below shows.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "f39a1c7e5b2d8e04");
        long first = insert(0, null);
        for (int i = 1; i < 55; i++) {
            insert(i, "e" + i);
        }
        ArrayList<StatisticsDataBaseUtils.APPEventDBData> events = StatisticsDataBaseUtils.getUserEventDatas();
        // 55 rows exist, but one read returns only the oldest 50, in ascending id order.
        assertEquals(50, events.size());
        StatisticsDataBaseUtils.APPEventDBData oldest = events.get(0);
        assertEquals(first, oldest.id);
        assertEquals(0, oldest.eventtype);
        assertEquals(0xf39a1c7e5b2d8e04L, oldest.deviceId);
        // App id, channel id and version are not insert arguments; the store fills them in itself.
        assertEquals(1001, oldest.appId);
        assertEquals(2002, oldest.channelId);
        assertEquals("102030405", oldest.appVersion);
        assertEquals(90001, oldest.userId);
        assertEquals("role-3", oldest.userRoleId);
        // The integer level 7 is stored and read back as text.
        assertEquals("7", oldest.userLevel);
        assertEquals(1700000000000L, oldest.timestamp);
        assertEquals(30, oldest.apptime);
        assertEquals(5, oldest.lasttime);
        // A null error is stored as an empty string.
        assertEquals("", oldest.error);
        assertEquals(250, oldest.appStartActivityDur);
        // Row 49 was inserted with type 49, so the 50 returned are types 0 to 49.
        assertEquals("e49", events.get(49).error);

        // Deleting removes every row with an id up to and including the given one, leaving the
        // five newest, types 50 to 54.
        StatisticsDataBaseUtils.deleteUserEvent(events.get(49).id);
        ArrayList<StatisticsDataBaseUtils.APPEventDBData> rest = StatisticsDataBaseUtils.getUserEventDatas();
        assertEquals(5, rest.size());
        assertEquals(50, rest.get(0).eventtype);
        // -1 is below every id, so nothing is removed.
        StatisticsDataBaseUtils.deleteUserEvent(-1);
        assertTrue(StatisticsDataBaseUtils.hasEventData());
        StatisticsDataBaseUtils.deleteUserEvent(rest.get(4).id);
        assertFalse(StatisticsDataBaseUtils.hasEventData());

        // Closed at once, the store opens again on the next use.
        StatisticsDataBaseUtils.databaseCloseImmediate();
        // A positive return is the id of the new row.
        assertTrue(insert(1, "") > 0);
    }

    @Test
    public void nestedOpensShareOneConnectionUntilTheLastClose() throws Exception {
        // A helper on its own directory, apart from the one StatisticsDataBaseUtils uses.
        StatisticsDataBaseHelper helper = new StatisticsDataBaseHelper(Files.createTempDirectory("nested").toString());
        SQLiteDatabase outer = helper.getWritableDatabase();
        SQLiteDatabase inner = helper.getWritableDatabase();
        // The second open returns the same object and only raises an open count.
        assertTrue(outer == inner);
        // The first close only lowers the count; the second one shuts the connection, and a third,
        // unmatched close is tolerated.
        helper.close();
        assertTrue(outer.isOpen());
        helper.close();
        assertFalse(outer.isOpen());
        helper.close();
        // After a full close the next open makes a new connection, which a single close shuts.
        SQLiteDatabase again = helper.getWritableDatabase();
        helper.close();
        assertFalse(again.isOpen());

        helper.getWritableDatabase();
        SQLiteDatabase held = helper.getWritableDatabase();
        // closeImmediate shuts the connection even though two opens are still outstanding.
        helper.closeImmediate();
        assertFalse(held.isOpen());
    }

    @Test
    public void tableIsMadeOnAnExistingFileThatLacksIt() throws Exception {
        File dir = Files.createTempDirectory("old").toFile();
        // The file at the helper's path is already at version 1 but has no tables, yet the helper
        // must still add appevent when it opens the database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "ae_database.db"), null);
        old.setVersion(1);
        old.close();
        StatisticsDataBaseHelper helper = new StatisticsDataBaseHelper(dir.getPath());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The name is trimmed before the lookup, and a null name gives false.
        assertTrue(helper.tabIsExist(db, " appevent "));
        assertFalse(helper.tabIsExist(db, null));
        helper.close();
    }
}
