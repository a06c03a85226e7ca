package pellerex.transportapi.authenticators;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import f.d.k0;
import f.d.q0;

import j.l0.a_2;
import j.z;

import java.util.concurrent.Callable;

import n.r;
import n.w.a.g_2;
import n.y.c_2;
import n.y.e_2;
import n.y.o_2;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.models.TokenModel;

/**
 * Provides access to obtain token through identity server
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HTTPIdentityTokenAuthenticator {
    public static final String DEFAULT_SCOPE = "transportapi:all";
    public static final String ROUTE_THINK_SCOPE = "routethink:devices:read";

    /**
     * ClientId for REST API / identity server for transport API access
     */
    @NonNull
    public final String clientId;

    /**
     * ClientSecret for REST API / identity server for transport API access
     */
    @NonNull
    public final String clientSecret;

    /**
     * Device identifier
     */
    @NonNull
    public final DeviceId deviceId;

    /**
     * Space-separated scope list fixed at construction. It always starts with DEFAULT_SCOPE.
     */
    @NonNull
    public final String scopes;

    /**
     * A retrofit client for accessing the identity server
     */
    public final IAuthEndpoint authEndpoint;

    /**
     * Requests only DEFAULT_SCOPE.
     */
    public HTTPIdentityTokenAuthenticator(@NonNull final String clientId, @NonNull final String clientSecret, @NonNull final DeviceId deviceId) {
        this(clientId, clientSecret, deviceId, Optional.<String>absent());
    }

    public HTTPIdentityTokenAuthenticator(@NonNull final String clientId, @NonNull final String clientSecret, @NonNull final DeviceId deviceId, @NonNull final Optional<String> withExtraScope) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // An absent extra scope gives "transportapi:all". With ROUTE_THINK_SCOPE it gives
        // "transportapi:all routethink:devices:read". The separating space is added only when an
        // extra scope is present.
        this.scopes = DEFAULT_SCOPE + withExtraScope.transform(new Function<String, String>() {
            @Override
            public String apply(String extraScope) {
                return " " + extraScope;
            }
        }).or("");


        // Each instance builds its own endpoint and HTTP client.
        authEndpoint = createAuthEndpoint();
        this.deviceId = deviceId;
    }

    public static IAuthEndpoint createAuthEndpoint() {
        final a_2 logger = new a_2();
        // Request and response bodies carry the client secret and tokens, so only the basic request line is logged
        logger.a(a_2.a_3.BASIC);

        final z.b_2 client = new z.b_2();
        client.a(logger);

        // The base address ends in a slash so the relative connect/token path is appended to it
        // rather than replacing its last segment.
        return new r
                .b_2()
                .a("https://identity.transit.example/")
                .a(n.x.a.a_2.a())
                .a(g_2.b())
                .a(client.a())
                .a()
                .a(IAuthEndpoint.class);
    }

    /**
     * Obtains the defined token from the endpoint
     *
     * @return the TokenModel
     */
    @NonNull
    public k0<TokenModel> asSingle() {
        // The request is created inside call(), so calling asSingle sends nothing by itself. Each
        // run of call() issues a new token request.
        return k0
                .a(new Callable<q0<? extends TokenModel>>() {
                    @Override
                    public q0<? extends TokenModel> call() throws Exception {
                        // The client_credentials grant issues the token to the client id and
                        // secret alone, with no user involved.
                        return authEndpoint
                                .getToken(
                                        clientId,
                                        clientSecret,
                                        "client_credentials",
                                        getScopes());
                    }
                });
    }

    @NonNull
    private String getScopes() {
        return scopes;

    }

    /**
     * Interface used to define which endpoints retrofit needs to expose
     */
    public interface IAuthEndpoint {
        /**
         * Each parameter is sent as a form field named by its annotation.
         */
        @e_2
        @o_2("connect/token")
        k0<TokenModel> getToken(@c_2("client_id") String client_id,
                                @c_2("client_secret") String client_secret,
                                @c_2("grant_type") String grant_type,
                                @c_2("scope") String scopes);
    }
}
