package pellerex.transportapi.providers.persistence;

import b.c0.a.b_2;
import b.c0.a.c_2;
import b.z.d0;
import b.z.d_2;
import b.z.f0;
import b.z.u;
import b.z.v0.h_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Token database
 */
public final class TokenDatabase_Impl extends TokenDatabase {
  /**
   * volatile is what makes the double-checked locking in tokenDao() hold: without it another
   * thread could read a reference to a TokenEntityDao_Impl that is not yet fully built.
   */
  public volatile TokenEntityDao _tokenEntityDao;

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final b_2 _db = super.getOpenHelper().b();
    try {
      super.beginTransaction();
      // Every row is removed with one DELETE inside a transaction, so a failure part-way leaves
      // the table as it was.
      _db.b("DELETE FROM `tokens`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, after endTransaction(), because VACUUM cannot run inside an open
      // transaction. The checkpoint's result is closed at once, since only its effect is wanted.
      _db.d("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when the j0() check is false.
      if (!_db.j0()) {
        _db.b("VACUUM");
      }
    }
  }

  @Override
  public u createInvalidationTracker() {
    return new u(this, "tokens");
  }

  @Override
  public c_2 createOpenHelper(d_2 _configuration) {
    final f0 _openCallback = new f0(_configuration, new f0.a_2(1) {
      @Override
      public void createAllTables(b_2 _db) {
        // Every column is NOT NULL, so a row with any null field is refused. AUTOINCREMENT keeps
        // uid values from being reused after rows are deleted.
        _db.b("CREATE TABLE IF NOT EXISTS `tokens` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `clientSecret` TEXT NOT NULL, `scopes` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `tokenType` TEXT NOT NULL, `expires` TEXT NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal is the same as the first one passed to f0 below. Editing one without the
        // other leaves them out of step.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"358ca4ab089782ba1d5caa8853322d09\")");
      }

      @Override
      public void dropAllTables(b_2 _db) {
        _db.b("DROP TABLE IF EXISTS `tokens`");
      }

      @Override
      public void onCreate(b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(b_2 _db) {
        // mDatabase is stored before the invalidation tracker and the callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void validateMigration(b_2 _db) {
        // This expected shape must mirror the CREATE TABLE above. Any difference in name, type,
        // nullability or key makes validateMigration throw. The fourth argument is 1 only for uid,
        // the primary-key column.
        final HashMap<String, h_2.a_2> _columnsTokens = new HashMap<String, h_2.a_2>(7);
        _columnsTokens.put("uid", new h_2.a_2("uid", "INTEGER", true, 1));
        _columnsTokens.put("clientId", new h_2.a_2("clientId", "TEXT", true, 0));
        _columnsTokens.put("clientSecret", new h_2.a_2("clientSecret", "TEXT", true, 0));
        _columnsTokens.put("scopes", new h_2.a_2("scopes", "TEXT", true, 0));
        _columnsTokens.put("accessToken", new h_2.a_2("accessToken", "TEXT", true, 0));
        _columnsTokens.put("tokenType", new h_2.a_2("tokenType", "TEXT", true, 0));
        _columnsTokens.put("expires", new h_2.a_2("expires", "TEXT", true, 0));
        final HashSet<h_2.b_2> _foreignKeysTokens = new HashSet<h_2.b_2>(0);
        final HashSet<h_2.d_2> _indicesTokens = new HashSet<h_2.d_2>(0);
        final h_2 _infoTokens = new h_2("tokens", _columnsTokens, _foreignKeysTokens, _indicesTokens);
        final h_2 _existingTokens = h_2.a(_db, "tokens");
        if (! _infoTokens.equals(_existingTokens)) {
          throw new IllegalStateException("Migration didn't properly handle tokens(pellerex.transportapi.providers.persistence.TokenEntity).\n"
                  + " Expected:\n" + _infoTokens + "\n"
                  + " Found:\n" + _existingTokens);
        }
      }
    }, "358ca4ab089782ba1d5caa8853322d09", "b7b84c3d32235a7ec6162e6e641019f7");
    final c_2.b_2 _sqliteConfig = c_2.b_2.a(_configuration.b)
        .a(_configuration.c)
        .a(_openCallback)
        .a();
    final c_2 _helper = _configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public TokenEntityDao tokenDao() {
    // The first check is lock-free for speed. The second one, inside the lock, keeps two racing
    // threads from each building a DAO.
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
