/*
 * Manages the SQLite store for statistics events: one appevent table in ae_database.db under a
 * directory given by the caller. Each getWritableDatabase call raises a shared open counter and
 * makes sure the table exists. Each close lowers the counter, so the connection shuts only once
 * every opener has closed, while closeImmediate ignores the counter.
 */
package com.netease.npsdk.statistics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.netease.npsdk.utils.AndroidUtils;

import java.io.File;

public class StatisticsDataBaseHelper extends PublicDatabaseHelper {
    private String rootPath;
    private static final String DATABASE_NAME = "ae_database.db";
    private static final String AppEventTabel = "CREATE TABLE  appevent (_id INTEGER PRIMARY KEY autoincrement, eventtype INTEGER, deviceId TEXT, appId TEXT, appVersion INTEGER, channelId TEXT, userId LONG, userRoleId TEXT, userLevel INTEGER, networktype INTEGER, timestamp LONG, duration LONG, lasttime INTEGER, error TEXT, appstartddur INTEGER)";
    private static final int versionDB = 1;
    /**
     * Counts getWritableDatabase calls not yet matched by close; the synchronized methods guard
     * it.
     */
    private int openCount = 0;
    /**
     * Caches a positive table check so sqlite_master is queried only until the table is first
     * seen.
     */
    private boolean isAppEventTableCreat = false;

    /**
     * 构造方法
     */
    public StatisticsDataBaseHelper(String rootPath) {
        super(null, versionDB);

        this.rootPath = rootPath;
    }

    @Override
    public File getDatabasePath(){
        File storagePath = new File(rootPath, DATABASE_NAME);
        return storagePath;
    }

    /**
     * Override methods
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failure here is only logged; checkTableCreate tries to create the table again on
            // the next writable open.
            db.execSQL(AppEventTabel);
        } catch (SQLException e) {
            AndroidUtils.log(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        SQLiteDatabase db = super.getWritableDatabase();
        if(null == db){
            AndroidUtils.log("statistics:get database null");
        }
        checkTableCreate(db);
        return db;
    }

    private void checkTableCreate(SQLiteDatabase db){
        if(!isAppEventTableCreat){
            // The flag becomes true only from this query, so after the table is created below, the
            // next call checks again and then caches the result.
            isAppEventTableCreat = tabIsExist(db, "appevent");
            if(!isAppEventTableCreat){
                db.execSQL(AppEventTabel);
            }
        }
    }

    @Override
    public synchronized void close() {
        // Example: two callers open, giving a count of 2. The first close leaves 1 and keeps the
        // connection open; the second reaches 0 and closes it. The clamp stops extra close calls
        // from driving the count negative.
        openCount--;
        if (openCount < 0) {
            openCount = 0;
        }
        if (openCount == 0) {
            super.close();
        }
    }

    public void closeImmediate() {
        // Closes without touching openCount, so later close calls still decrement from the old
        // count.
        super.close();
    }

    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Uses getReadableDatabase rather than the db argument. The name is trimmed and
            // matched exactly against sqlite_master, and any exception leaves the result false.
            SQLiteDatabase dbb = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
            cursor = dbb.rawQuery(sql, new String[] { tabName.trim() });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {

        } finally {
            if (null != cursor)
                cursor.close();
        }
        return result;
    }
}
