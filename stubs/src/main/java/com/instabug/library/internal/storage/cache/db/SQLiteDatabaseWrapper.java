// Stand-in for the Instabug SDK (not served here): an open handle on its database.
package com.instabug.library.internal.storage.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Passes each call straight to the open database; close() releases this handle's hold on
 * DatabaseManager once, so closing it again does not lower the open count twice.
 */
public class SQLiteDatabaseWrapper {
    private final SQLiteDatabase database;
    private final DatabaseManager manager;
    private boolean closed;

    SQLiteDatabaseWrapper(SQLiteDatabase database, DatabaseManager manager) {
        this.database = database;
        this.manager = manager;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long queryNumEntries(String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            manager.release();
        }
    }
}
