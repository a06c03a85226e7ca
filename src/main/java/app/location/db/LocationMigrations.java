/*
 * Room schema upgrades for the SavedLocation table, run in sequence when an older database is
 * opened: version 1 to 2 adds a nullable placeName column, and version 2 to 3 removes
 * locationProvider by rebuilding the table. SQLite table names ignore ASCII case, so savedLocation
 * and SavedLocation name the same table.
 */
package app.location.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class LocationMigrations {
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows get NULL in the new column because it has no default and no NOT NULL
            // constraint.
            database.execSQL("ALTER TABLE savedLocation ADD COLUMN placeName TEXT");
        }
    };

    /**
     * Drops the locationProvider column by rebuilding the table through a backup copy
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE BackupSavedLocationSchemaVersion2 (uuid TEXT NOT NULL PRIMARY KEY, locationName TEXT, locationProvider TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL, placeName TEXT, addressLine TEXT, descriptor INTEGER NOT NULL, epochTimeInserted INTEGER NOT NULL)");
            database.execSQL("INSERT INTO BackupSavedLocationSchemaVersion2 SELECT uuid, locationName, locationProvider, latitude, longitude, placeName, addressLine, descriptor, epochTimeInserted FROM SavedLocation");
            // The original is dropped only after every row has been copied into the backup;
            // dropping it first would lose the data.
            database.execSQL("DROP TABLE SavedLocation");
            database.execSQL("CREATE TABLE SavedLocation (uuid TEXT NOT NULL PRIMARY KEY, locationName TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL, placeName TEXT, addressLine TEXT, descriptor INTEGER NOT NULL, epochTimeInserted INTEGER NOT NULL)");
            // This INSERT has no column list, so the SELECT order must match the column order of
            // the CREATE TABLE just above exactly.
            database.execSQL("INSERT INTO SavedLocation SELECT uuid, locationName, latitude, longitude, placeName, addressLine, descriptor, epochTimeInserted FROM BackupSavedLocationSchemaVersion2");
            database.execSQL("DROP TABLE BackupSavedLocationSchemaVersion2");
        }
    };
}
