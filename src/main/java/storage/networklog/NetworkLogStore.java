/*
 * Stores captured network logs as rows of the SQLite table network_logs, reads them back as a JSON
 * array and trims the table to 100 rows. Each static method opens a database from DatabaseManager,
 * closes it before returning, and is synchronized on the class, so inserts, reads and trims from
 * different threads run one at a time.
 */
package storage.networklog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import com.instabug.library.model.NetworkLog;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONArray;
import org.json.JSONException;

public class NetworkLogStore {

    /**
     * Writes one log as a new row; the database is closed in finally even if the insert throws.
     */
    public synchronized static long insertLog(NetworkLog log) {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("url", log.getUrl());
            cv.put("request", log.getRequest());
            cv.put("method", log.getMethod());
            cv.put("response", log.getResponse());
            // Status is put as text, and the INTEGER affinity declared for this column in the
            // schema below stores numeric text as an integer, so getInt can read it back.
            cv.put("status", "" + log.getResponseCode());
            cv.put("date", log.getDate());
            cv.put("headers", log.getRequestHeaders());
            cv.put("response_headers", log.getResponseHeaders());
            cv.put("response_time", log.getTotalDuration());
            return database.insert("network_logs", null, cv);
        } finally {
            database.close();
        }
    }

    public synchronized static String getLogsAsJson() {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        JSONArray array = new JSONArray();
        // Ordering by _id descending with limit 100 returns the 100 most recently inserted rows,
        // newest first.
        Cursor cursor = database.query("network_logs",
                null, null, null, null, null, "_id DESC", "100");
        // On an empty table moveToFirst is false, so the method returns "[]".
        if (cursor != null && cursor.moveToFirst()) {
            do{
                NetworkLog networkLog = new NetworkLog();
                networkLog.setRequest(cursor.getString(cursor.getColumnIndex("request")));
                networkLog.setResponse(cursor.getString(cursor.getColumnIndex("response")));
                networkLog.setMethod(cursor.getString(cursor.getColumnIndex("method")));
                networkLog.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                networkLog.setResponseCode(cursor.getInt(cursor.getColumnIndex("status")));
                networkLog.setDate(cursor.getString(cursor.getColumnIndex("date")));
                networkLog.setRequestHeaders(cursor.getString(cursor.getColumnIndex("headers")));
                networkLog.setResponseHeaders(cursor.getString(cursor.getColumnIndex("response_headers")));
                networkLog.setTotalDuration(cursor.getInt(cursor.getColumnIndex("response_time")));
                // A row that fails to convert is skipped, and the remaining rows are still added.
                try {
                    array.put(networkLog.toJsonObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }
        if(cursor!=null){
            cursor.close();
        }
        database.close();
        return array.toString();
    }

    /**
     * Keeps the 100 rows with the latest dates, deleting older ones only when the count exceeds
     * 100.
     */
    public synchronized static void trimLogs() {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        try {
            long numberOfRows = database.queryNumEntries("network_logs");
            if (numberOfRows > 100) {
                // In SQLite, LIMIT -1 means no limit, so with 130 rows the subquery returns the
                // dates of the 30 oldest rows, and those rows are deleted.
                String deleteStatement = "DELETE FROM "
                        + "network_logs"
                        + " WHERE " + "date"
                        + " IN (SELECT " + "date"
                        + " FROM " + "network_logs"
                        + " ORDER BY " + "date" + " DESC" + " LIMIT -1 OFFSET 100)";
                database.execSQL(deleteStatement);
            }
        } catch (SQLiteFullException e) {
            // if database is full, delete and recreate the table
            database.execSQL("DROP TABLE IF EXISTS " + "network_logs");
            // Recreates the table empty with the same schema, so every stored log is lost and
            // later inserts still find the table.
            database.execSQL("CREATE TABLE IF NOT EXISTS network_logs (_id INTEGER PRIMARY KEY,url TEXT,request TEXT,method TEXT,response TEXT,status INTEGER,headers TEXT,response_headers TEXT,date TEXT,response_time INTEGER )");
            InstabugSDKLogger.e(NetworkLogStore.class, e.getMessage(), e);

        } finally {
            database.close();
        }
    }
}
