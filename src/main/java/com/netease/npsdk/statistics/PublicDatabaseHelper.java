/*
 * Lazily opens one SQLite connection at the file a subclass names and brings it to the version
 * given at construction. It then hands that same connection to every reader and writer until
 * close. All entry points hold the object's lock, so two first callers cannot open the file twice.
 */
package com.netease.npsdk.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the SQLite file that getDatabasePath() names and keeps it open until close(). A new file
 * gets onCreate, an older version onUpgrade, both before the version is stored.
 */
public abstract class PublicDatabaseHelper {
    private final int version;
    private SQLiteDatabase database;

    /**
     * The file comes from getDatabasePath(), so the context is not kept.
     */
    public PublicDatabaseHelper(Context context, int version) {
        this.version = version;
    }

    public abstract File getDatabasePath();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        return open();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return open();
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private SQLiteDatabase open() {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = getDatabasePath();
        // openOrCreateDatabase does not create missing directories, so they are made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        int current = db.getVersion();
        // The callback and the new version commit together in one transaction; if the callback
        // throws, all is rolled back and the next open tries again. Stored 2 with version 3 runs
        // onUpgrade(db, 2, 3); a stored version above this one runs neither callback but is still
        // rewritten.
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else if (current < version) {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }
}
