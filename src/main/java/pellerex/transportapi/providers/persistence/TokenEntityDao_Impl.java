/*
 * Reads and writes TokenEntity rows in the `tokens` table through the RoomDatabase it is given.
 * The constructor builds two statement adapters that later calls reuse. insert and delete run
 * those adapters inside a database transaction. findExistingToken binds three strings into a
 * pooled query and maps the first matching row back to a TokenEntity, or returns null when nothing
 * matches. The cursor is closed and the pooled query released on every path.
 */
package pellerex.transportapi.providers.persistence;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

public final class TokenEntityDao_Impl implements TokenEntityDao {
  /**
   * All transactions and queries from this DAO go through this database.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<TokenEntity> __insertionAdapterOfTokenEntity;

  public final EntityDeletionOrUpdateAdapter<TokenEntity> __deletionAdapterOfTokenEntity;

  public TokenEntityDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfTokenEntity = new EntityInsertionAdapter<TokenEntity>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns a new autoincrement id. Any
        // other uid replaces the row that has that uid: uid 0 adds a row, while uid 5 overwrites
        // row 5.
        return "INSERT OR REPLACE INTO `tokens`(`uid`,`clientId`,`clientSecret`,`scopes`,`accessToken`,`tokenType`,`expires`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenEntity value) {
        stmt.bindLong(1, value.getUid());
        // The schema declares every column NOT NULL, so a null bound here makes the insert fail
        // instead of storing a null.
        if (value.getClientId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClientId());
        }
        if (value.getClientSecret() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClientSecret());
        }
        if (value.getScopes() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScopes());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessToken());
        }
        if (value.getTokenType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTokenType());
        }
        if (value.getExpires() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpires());
        }
      }
    };
    this.__deletionAdapterOfTokenEntity = new EntityDeletionOrUpdateAdapter<TokenEntity>(db) {
      @Override
      public String createQuery() {
        // Only uid is matched and the other fields are ignored. A uid of 0 deletes nothing,
        // because inserts never store 0.
        return "DELETE FROM `tokens` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenEntity value) {
        stmt.bindLong(1, value.getUid());
      }
    };
  }

  @Override
  public void insert(TokenEntity tokenEntity) {
    // Without setTransactionSuccessful, endTransaction rolls the write back, for example when the
    // adapter throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTokenEntity.insert(tokenEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TokenEntity tokenEntity) {
    __db.beginTransaction();
    try {
      // handle binds the entity's uid into the delete statement and runs it.
      __deletionAdapterOfTokenEntity.handle(tokenEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TokenEntity findExistingToken(String clientId, String clientSecret, String scopes) {
    // In SQLite `==` is the same as `=`. A bound NULL makes the comparison NULL, so a null
    // argument matches no row. When rows are duplicated, ORDER BY uid LIMIT 1 returns the one with
    // the lowest uid.
    final String _sql = "SELECT * FROM tokens WHERE clientId == ? AND clientSecret == ? AND scopes == ? ORDER BY uid LIMIT 1";
    // The query comes from a pool sized for 3 arguments and must be released, which the finally
    // block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (clientId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, clientId);
    }
    if (clientSecret == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, clientSecret);
    }
    if (scopes == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, scopes);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so their order in the table does not matter. A missing
      // column throws.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("clientId");
      final int _cursorIndexOfClientSecret = _cursor.getColumnIndexOrThrow("clientSecret");
      final int _cursorIndexOfScopes = _cursor.getColumnIndexOrThrow("scopes");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfTokenType = _cursor.getColumnIndexOrThrow("tokenType");
      final int _cursorIndexOfExpires = _cursor.getColumnIndexOrThrow("expires");
      final TokenEntity _result;
      // An empty result makes moveToFirst return false, and the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmpClientId;
        _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        final String _tmpClientSecret;
        _tmpClientSecret = _cursor.getString(_cursorIndexOfClientSecret);
        final String _tmpScopes;
        _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        final String _tmpTokenType;
        _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
        final String _tmpExpires;
        _tmpExpires = _cursor.getString(_cursorIndexOfExpires);
        _result = new TokenEntity(_tmpUid,_tmpClientId,_tmpClientSecret,_tmpScopes,_tmpAccessToken,_tmpTokenType,_tmpExpires);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
