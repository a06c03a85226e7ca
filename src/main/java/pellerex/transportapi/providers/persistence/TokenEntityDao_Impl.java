package pellerex.transportapi.providers.persistence;

import android.database.Cursor;

import b.c0.a.g_2;
import b.z.d0;
import b.z.g0;
import b.z.i_2;
import b.z.j_2;

/**
 * Reads and writes rows of `tokens`. Each insert and each delete runs in its own transaction.
 */
public final class TokenEntityDao_Impl implements TokenEntityDao {
  public final d0 __db;

  public final j_2<TokenEntity> __insertionAdapterOfTokenEntity;

  public final i_2<TokenEntity> __deletionAdapterOfTokenEntity;

  public TokenEntityDao_Impl(d0 db) {
    this.__db = db;
    this.__insertionAdapterOfTokenEntity = new j_2<TokenEntity>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so the table assigns a fresh id. Example: uid 0
        // adds a new row, while uid 5 replaces row 5 whole, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `tokens`(`uid`,`clientId`,`clientSecret`,`scopes`,`accessToken`,`tokenType`,`expires`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(g_2 stmt, TokenEntity value) {
        stmt.c(1, value.getUid());
        // A null field is bound as NULL. Every column is NOT NULL with no default, so OR REPLACE
        // cannot fill it in, and the insert aborts.
        if (value.getClientId() == null) {
          stmt.k(2);
        } else {
          stmt.a(2, value.getClientId());
        }
        if (value.getClientSecret() == null) {
          stmt.k(3);
        } else {
          stmt.a(3, value.getClientSecret());
        }
        if (value.getScopes() == null) {
          stmt.k(4);
        } else {
          stmt.a(4, value.getScopes());
        }
        if (value.getAccessToken() == null) {
          stmt.k(5);
        } else {
          stmt.a(5, value.getAccessToken());
        }
        if (value.getTokenType() == null) {
          stmt.k(6);
        } else {
          stmt.a(6, value.getTokenType());
        }
        if (value.getExpires() == null) {
          stmt.k(7);
        } else {
          stmt.a(7, value.getExpires());
        }
      }
    };
    this.__deletionAdapterOfTokenEntity = new i_2<TokenEntity>(db) {
      @Override
      public String createQuery() {
        // Only uid is matched; the other fields of the entity are ignored. A uid that is not in
        // the table deletes nothing.
        return "DELETE FROM `tokens` WHERE `uid` = ?";
      }

      @Override
      public void bind(g_2 stmt, TokenEntity value) {
        stmt.c(1, value.getUid());
      }
    };
  }

  @Override
  public void insert(TokenEntity tokenEntity) {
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
      __deletionAdapterOfTokenEntity.handle(tokenEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TokenEntity findExistingToken(String clientId, String clientSecret, String scopes) {
    // A null argument is bound as NULL, and NULL never compares equal, so the lookup finds no row
    // and returns null. If several rows share the same triple, ORDER BY uid returns the one with
    // the lowest uid.
    final String _sql = "SELECT * FROM tokens WHERE clientId == ? AND clientSecret == ? AND scopes == ? ORDER BY uid LIMIT 1";
    final g0 _statement = g0.b(_sql, 3);
    if (clientId == null) {
      _statement.k(1);
    } else {
      _statement.a(1, clientId);
    }
    if (clientSecret == null) {
      _statement.k(2);
    } else {
      _statement.a(2, clientSecret);
    }
    if (scopes == null) {
      _statement.k(3);
    } else {
      _statement.a(3, scopes);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each of these throws IllegalArgumentException if its column is missing from the result.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("clientId");
      final int _cursorIndexOfClientSecret = _cursor.getColumnIndexOrThrow("clientSecret");
      final int _cursorIndexOfScopes = _cursor.getColumnIndexOrThrow("scopes");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfTokenType = _cursor.getColumnIndexOrThrow("tokenType");
      final int _cursorIndexOfExpires = _cursor.getColumnIndexOrThrow("expires");
      final TokenEntity _result;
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
      // Runs even if reading a row throws, so the cursor is never left open.
      _cursor.close();
      _statement.c();
    }
  }
}
