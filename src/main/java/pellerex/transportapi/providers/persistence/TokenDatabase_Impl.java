/*
 * Defines the Room database behind TokenDatabase, which holds a single `tokens` table.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and checks that table, then
 * asks the configured factory for the SQLite open helper. When the database opens, onOpen stores
 * it, starts invalidation tracking for `tokens` and runs the registered callbacks. clearAllTables
 * empties the table. tokenDao lazily builds one TokenEntityDao_Impl bound to this database, so all
 * DAO work shares its transactions.
 */
package pellerex.transportapi.providers.persistence;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.RoomDatabase;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Token database
 */
public final class TokenDatabase_Impl extends TokenDatabase {
  /**
   * Volatile so that the unlocked null check in tokenDao sees a fully built DAO once another
   * thread has published it.
   */
  public volatile TokenEntityDao _tokenEntityDao;

  @Override
  public void clearAllTables() {
    // The delete, checkpoint and VACUUM below all touch the disk, so this check stops them from
    // being called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // setTransactionSuccessful must come before endTransaction, or the delete is rolled back,
      // for example when execSQL throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tokens`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run after endTransaction because VACUUM cannot run inside a transaction. The FULL
      // checkpoint first moves WAL pages into the main file, and the inTransaction check skips
      // VACUUM when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // `tokens` is the only table observed, so writes to it are the only ones that notify
    // observers.
    return new InvalidationTracker(this, "tokens");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // The 1 passed to the delegate is the schema version. The two strings after the delegate are
    // compared with the identity hash stored in room_master_table to spot a schema mismatch when
    // the database is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tokens` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `clientSecret` TEXT NOT NULL, `scopes` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `tokenType` TEXT NOT NULL, `expires` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row even if this runs
        // again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"358ca4ab089782ba1d5caa8853322d09\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tokens`");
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
        // mDatabase is set before tracking starts and before the callbacks run, so both see the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the primary key position: 1 for uid and 0 for every other
        // column. The expected table has no foreign keys and no indices, so an index added by a
        // migration also fails the check.
        final HashMap<String, TableInfo.Column> _columnsTokens = new HashMap<String, TableInfo.Column>(7);
        _columnsTokens.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsTokens.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 0));
        _columnsTokens.put("clientSecret", new TableInfo.Column("clientSecret", "TEXT", true, 0));
        _columnsTokens.put("scopes", new TableInfo.Column("scopes", "TEXT", true, 0));
        _columnsTokens.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0));
        _columnsTokens.put("tokenType", new TableInfo.Column("tokenType", "TEXT", true, 0));
        _columnsTokens.put("expires", new TableInfo.Column("expires", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTokens = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTokens = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTokens = new TableInfo("tokens", _columnsTokens, _foreignKeysTokens, _indicesTokens);
        final TableInfo _existingTokens = TableInfo.read(_db, "tokens");
        // A mismatch throws, and the message prints both the expected and the found schema.
        if (! _infoTokens.equals(_existingTokens)) {
          throw new IllegalStateException("Migration didn't properly handle tokens(pellerex.transportapi.providers.persistence.TokenEntity).\n"
                  + " Expected:\n" + _infoTokens + "\n"
                  + " Found:\n" + _existingTokens);
        }
      }
    }, "358ca4ab089782ba1d5caa8853322d09", "b7b84c3d32235a7ec6162e6e641019f7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context)
        .name(_configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public TokenEntityDao tokenDao() {
    // Double-checked locking: the common path skips the lock, and the second check inside the lock
    // stops two threads from each building a DAO.
    if (_tokenEntityDao != null) {
      return _tokenEntityDao;
    } else {
      synchronized(this) {
        if(_tokenEntityDao == null) {
          _tokenEntityDao = new TokenEntityDao_Impl(this);
        }
        return _tokenEntityDao;
      }
    }
  }
}
