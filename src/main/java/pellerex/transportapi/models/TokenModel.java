package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import org.joda.time.Duration;
import org.joda.time.Instant;

import pellerex.transportapi.domain.Token;

/**
 * Answer of the identity server's connect/token endpoint (OAuth 2 client credentials).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TokenModel {
    @SerializedName("access_token")
    public String accessToken;

    /** Lifetime in seconds from the moment of issue. */
    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("token_type")
    public String tokenType;

    /**
     * The lifetime is counted from now, when the answer is read.
     */
    @NonNull
    public Token toDomain() {
        return new Token(accessToken, Duration.standardSeconds(expiresIn), tokenType, Instant.now());
    }
}
