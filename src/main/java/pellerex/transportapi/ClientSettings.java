/*
 * Holds the client credentials, request timeout and optional service base addresses for the
 * transport API. The constructor rejects empty credentials and out-of-range timeouts, and the
 * class is Serializable.
 */
package pellerex.transportapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.io.Serializable;

import org.joda.time.Duration;

public class ClientSettings implements Serializable {
    @NonNull public final String clientId;
    @NonNull public final String clientSecret;
    @NonNull public Duration timeout;

    /**
     * Base addresses (each ending in a slash) of the identity server, the transport platform API
     * and the route-think service. Null takes the packaged string resource of the same name
     * (identity_url, platform_url, route_think_url).
     */
    @Nullable public String identityUrl;
    @Nullable public String platformUrl;
    @Nullable public String routeThinkUrl;

    public ClientSettings(@NonNull String clientId, @NonNull String clientSecret) {
        // The timeout defaults to 30 seconds.
        this(clientId, clientSecret, Duration.standardSeconds(30));
    }

    public ClientSettings(@NonNull final String clientId, @NonNull final String clientSecret,
                          @NonNull final Duration timeout) {
        // Empty strings raise IllegalArgumentException from Preconditions.
        Preconditions.checkArgument(!clientId.isEmpty(), "ClientId cannot be null.");
        Preconditions.checkArgument(!clientSecret.isEmpty(), "ClientSecret cannot be null or empty.");
        // The timeout is checked in whole seconds, truncated, against an inclusive range: 61.5
        // seconds counts as 61 and passes, 62 fails, and -1 second fails.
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
