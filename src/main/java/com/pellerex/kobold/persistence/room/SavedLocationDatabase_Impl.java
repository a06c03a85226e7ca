/*
 * Concrete Room database for SavedLocation. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and validates the SavedLocation table, and records the identity hash in
 * room_master_table. createInvalidationTracker registers that one table so observers learn of
 * writes, clearAllTables empties it, and getSavedLocationDao builds the DAO once and caches it.
 */
package com.pellerex.kobold.persistence.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.location.db.SavedLocationDao;
import app.location.db.SavedLocationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SavedLocationDatabase_Impl extends SavedLocationDatabase {
  /**
   * Volatile so the unlocked read in getSavedLocationDao sees a DAO that another thread has fully
   * built.
   */
  public volatile SavedLocationDao _savedLocationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here must equal the @Database version 3, or Room treats the on-disk
    // schema as needing migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SavedLocation` (`uuid` TEXT NOT NULL, `locationName` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `placeName` TEXT, `addressLine` TEXT, `descriptor` INTEGER NOT NULL, `epochTimeInserted` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // Room reads the stored identity hash on open and compares it with the one passed below to
        // detect a schema changed without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single fixed row id, so INSERT OR REPLACE overwrites the hash instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a936c430edab8698a638cb96418a231f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to a destructive migration, before createAllTables rebuilds
        // the table.
        _db.execSQL("DROP TABLE IF EXISTS `SavedLocation`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set before user onOpen callbacks run, so
        // queries in those callbacks are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null and primary-key position: uuid is key
        // column 1, and 0 marks a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsSavedLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsSavedLocation.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsSavedLocation.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0));
        _columnsSavedLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsSavedLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsSavedLocation.put("placeName", new TableInfo.Column("placeName", "TEXT", false, 0));
        _columnsSavedLocation.put("addressLine", new TableInfo.Column("addressLine", "TEXT", false, 0));
        _columnsSavedLocation.put("descriptor", new TableInfo.Column("descriptor", "INTEGER", true, 0));
        _columnsSavedLocation.put("epochTimeInserted", new TableInfo.Column("epochTimeInserted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSavedLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSavedLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedLocation = new TableInfo("SavedLocation", _columnsSavedLocation, _foreignKeysSavedLocation, _indicesSavedLocation);
        final TableInfo _existingSavedLocation = TableInfo.read(_db, "SavedLocation");
        // Any difference between the expected and actual table, such as a missing column or a
        // changed nullability, throws with both descriptions so the faulty migration can be found.
        if (! _infoSavedLocation.equals(_existingSavedLocation)) {
          throw new IllegalStateException("Migration didn't properly handle SavedLocation(com.pellerex.kobold.persistence.room.SavedLocation).\n"
                  + " Expected:\n" + _infoSavedLocation + "\n"
                  + " Found:\n" + _existingSavedLocation);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a936c430edab8698a638cb96418a231f", "7b3d9151a2e0ccfcfb801e258c702237");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation is chosen by whoever
    // builds the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only writes to SavedLocation invalidate observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SavedLocation");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SavedLocation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint folds the write-ahead log into the main file after the delete. VACUUM
      // cannot run inside a transaction, so it is skipped when the caller holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SavedLocationDao getSavedLocationDao() {
    // Double-checked locking: the fast path avoids the lock once the DAO exists, and the second
    // check stops two threads from each building one.
    if (_savedLocationDao != null) {
      return _savedLocationDao;
    } else {
      synchronized(this) {
        if(_savedLocationDao == null) {
          _savedLocationDao = new SavedLocationDaoImpl(this);
        }
        return _savedLocationDao;
      }
    }
  }
}
