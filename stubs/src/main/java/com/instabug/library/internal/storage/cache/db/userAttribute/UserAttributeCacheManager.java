// Stand-in for the Instabug SDK (not served here): removes stored user attributes of one type.
package com.instabug.library.internal.storage.cache.db.userAttribute;

import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper;

public final class UserAttributeCacheManager {
    private UserAttributeCacheManager() {
    }

    public static void deleteAll(int type) {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        try {
            database.delete("user_attributes", "type = ?", new String[] {String.valueOf(type)});
        } finally {
            database.close();
        }
    }
}
