package pellerex.transportapi;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.io.Serializable;

import org.joda.time.Duration;

public class ClientSettings implements Serializable {
    @NonNull public final String clientId;
    @NonNull public final String clientSecret;
    /**
     * Not final, so the timeout can be reassigned after the range check in the constructor.
     */
    @NonNull public Duration timeout;

    public ClientSettings(@NonNull String clientId, @NonNull String clientSecret) {
        this(clientId, clientSecret, Duration.standardSeconds(30));
    }

    public ClientSettings(@NonNull final String clientId, @NonNull final String clientSecret,
                          @NonNull final Duration timeout) {
        // Empty id or secret is rejected; a null one throws at isEmpty().
        Preconditions.checkArgument(!clientId.isEmpty(), "ClientId cannot be null.");
        Preconditions.checkArgument(!clientSecret.isEmpty(), "ClientSecret cannot be null or empty.");
        // Whole seconds are truncated before the inclusive 0..61 check, so 61.9 s passes as 61 and
        // 62 s fails.
        Preconditions.checkArgument(Range.closed(0, 61).contains((int)timeout.getStandardSeconds()), "Timeout must be between 0 and 61 seconds.");
        this.timeout = timeout;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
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
    public Duration getTimeout() {
        return timeout;
    }
}
