// Stand-in for the Instabug SDK (not served here): its SQLite database, in the app's files as
// "instabug.db", holding the network log and user attribute tables. Each openDatabase() must be paired with a close()
// of the wrapper it returns; the database is closed when the last one is.
package com.instabug.library.internal.storage.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.instabug.library.Instabug;

public final class DatabaseManager {
    private static final String NAME = "instabug.db";
    private static final int VERSION = 1;
    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private int openCount;

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS network_logs (_id INTEGER PRIMARY KEY,url TEXT,request TEXT,"
                    + "method TEXT,response TEXT,status INTEGER,headers TEXT,response_headers TEXT,date TEXT,"
                    + "response_time INTEGER )");
                db.execSQL("CREATE TABLE IF NOT EXISTS user_attributes (_id INTEGER PRIMARY KEY,key TEXT,value TEXT,"
                    + "uuid TEXT,is_anonymous INTEGER,type INTEGER )");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Needs the SDK built (Instabug.Builder), whose application context holds the file; an SDK built
     * for another application (a test's) gets that application's database.
     */
    public static synchronized DatabaseManager getInstance() {
        Context context = Instabug.getApplicationContext();
        if (instance == null || instance.context != context) {
            if (context == null) {
                throw new IllegalStateException("Instabug is not built");
            }
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabaseWrapper openDatabase() {
        openCount++;
        return new SQLiteDatabaseWrapper(helper.getWritableDatabase(), this);
    }

    synchronized void release() {
        openCount--;
        if (openCount == 0) {
            helper.close();
        }
    }
}
