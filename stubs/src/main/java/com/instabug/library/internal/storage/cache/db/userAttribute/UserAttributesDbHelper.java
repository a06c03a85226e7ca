// Stand-in for the Instabug SDK (not served here): stores user attributes in its database, one row
// each: the key and value, the user's uuid, whether anonymous (the attribute's enabled flag) and
// its type (the attribute's priority: 1 for those synced from the server).
package com.instabug.library.internal.storage.cache.db.userAttribute;

import android.content.ContentValues;

import app.storage.model.Notification2;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper;

import java.util.List;

public final class UserAttributesDbHelper {
    private UserAttributesDbHelper() {
    }

    public static void insertBulk(List<Notification2> attributes) {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        try {
            for (Notification2 attribute : attributes) {
                ContentValues values = new ContentValues();
                values.put("key", attribute.getType());
                values.put("value", attribute.getDescription());
                values.put("uuid", attribute.getMessage());
                values.put("is_anonymous", attribute.isEnabled() ? 1 : 0);
                values.put("type", attribute.getPriority());
                database.insert("user_attributes", null, values);
            }
        } finally {
            database.close();
        }
    }
}
