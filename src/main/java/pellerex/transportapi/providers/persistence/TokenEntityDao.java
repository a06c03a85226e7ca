package pellerex.transportapi.providers.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Access to the `tokens` table; TokenEntityDao_Impl is the generated implementation.
 */
@Dao
public interface TokenEntityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TokenEntity tokenEntity);

    @Delete
    void delete(TokenEntity tokenEntity);

    /**
     * The cached token for these credentials and scopes, or null when there is none.
     */
    @Query("SELECT * FROM tokens WHERE clientId == :clientId AND clientSecret == :clientSecret AND scopes == :scopes ORDER BY uid LIMIT 1")
    TokenEntity findExistingToken(String clientId, String clientSecret, String scopes);
}
