/*
 * Room row for one cached token. The static factory turns a freshly issued Token, with its
 * credentials and scopes, into a new row. toToken turns a stored row back into a Token with an
 * absolute expiry. Every field is final and read through a getter, so rows are built only through
 * the seven-argument constructor.
 */
package pellerex.transportapi.providers.persistence;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.joda.time.Instant;

import pellerex.transportapi.domain.Token;

/**
 * One cached token row of `tokens`. The expiry is stored as the ISO-8601 text of its instant.
 */
@Entity(tableName = "tokens")
public final class TokenEntity {
    /**
     * Zero on a new row lets the table assign the next key. The DAO's lookup orders matching rows
     * by this key, so the earliest row stored for a set of credentials and scopes is the one
     * returned.
     */
    @PrimaryKey(autoGenerate = true)
    private final int uid;
    @NonNull private final String clientId;
    @NonNull private final String clientSecret;
    @NonNull private final String scopes;
    @NonNull private final String accessToken;
    @NonNull private final String tokenType;
    @NonNull private final String expires;

    public TokenEntity(int uid, @NonNull String clientId, @NonNull String clientSecret, @NonNull String scopes,
                       @NonNull String accessToken, @NonNull String tokenType, @NonNull String expires) {
        this.uid = uid;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scopes = scopes;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expires = expires;
    }

    /**
     * A new row (uid 0, so the table assigns one) holding the token issued for these credentials.
     */
    @NonNull
    public static TokenEntity toTokenEntity(@NonNull String clientId, @NonNull String clientSecret,
                                            @NonNull String scopes, @NonNull Token token) {
        // The expiry text written here must stay in the ISO-8601 form that Instant.parse reads
        // back in toToken; if either side changes, reading a cached row fails.
        return new TokenEntity(0, clientId, clientSecret, scopes,
                token.getAccessToken(), token.getTokenType(), token.getExpiryTime().toString());
    }

    @NonNull
    public Token toToken() {
        // Uses the Token constructor that takes an expiry instant rather than a lifetime, so the
        // row's stored expiry is kept as it is. Instant.parse throws if the stored text is not a
        // valid instant.
        return new Token(accessToken, Instant.parse(expires), tokenType);
    }

    public int getUid() {
        return uid;
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }

    @NonNull
    public String getScopes() {
        return scopes;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getTokenType() {
        return tokenType;
    }

    @NonNull
    public String getExpires() {
        return expires;
    }
}
