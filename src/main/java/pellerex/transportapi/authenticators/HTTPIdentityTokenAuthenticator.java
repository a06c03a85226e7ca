/*
 * Obtains access tokens from an identity server using the client-credentials grant. The
 * constructor fixes the client id, secret and scope string and builds a Retrofit endpoint for the
 * server. asSingle then yields a Single that posts those values as a form to connect/token and
 * emits the parsed TokenModel. Nothing is sent until that Single is subscribed, and each
 * subscription sends a new request.
 */
package pellerex.transportapi.authenticators;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.models.TokenModel;

/**
 * Provides access to obtain token through identity server
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HTTPIdentityTokenAuthenticator {
    /**
     * Always requested; when an extra scope is given, it is appended after this one.
     */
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
     * Space-separated scope list sent as the scope form field, for example "transportapi:all" with
     * no extra scope or "transportapi:all routethink:devices:read" with the RouteThink scope.
     */
    @NonNull
    public final String scopes;

    /**
     * A retrofit client for accessing the identity server
     */
    public final IAuthEndpoint authEndpoint;

    public HTTPIdentityTokenAuthenticator(@NonNull final String clientId, @NonNull final String clientSecret, @NonNull final DeviceId deviceId, @NonNull final String identityUrl) {
        this(clientId, clientSecret, deviceId, Optional.<String>absent(), identityUrl);
    }

    public HTTPIdentityTokenAuthenticator(@NonNull final String clientId, @NonNull final String clientSecret, @NonNull final DeviceId deviceId, @NonNull final Optional<String> withExtraScope, @NonNull final String identityUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // transform maps a present extra scope to a leading space plus the scope, and or("") turns
        // an absent one into nothing, so the string never ends in a stray space.
        this.scopes = DEFAULT_SCOPE + withExtraScope.transform(new Function<String, String>() {
            @Override
            public String apply(String extraScope) {
                return " " + extraScope;
            }
        }).or("");


        authEndpoint = createAuthEndpoint(identityUrl);
        this.deviceId = deviceId;
    }

    /**
     * Retrofit requires identityUrl to end with a slash when it has a path, otherwise baseUrl
     * throws IllegalArgumentException; connect/token is resolved relative to it.
     */
    public static IAuthEndpoint createAuthEndpoint(@NonNull final String identityUrl) {
        final HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Request and response bodies carry the client secret and tokens, so only the basic request line is logged
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);

        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(logger);

        // createAsync makes each call run on OkHttp's own threads, so subscribers need no
        // scheduler of their own; Gson parses the token response into TokenModel.
        return new Retrofit
                .Builder()
                .baseUrl(identityUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(client.build())
                .build()
                .create(IAuthEndpoint.class);
    }

    /**
     * Obtains the defined token from the endpoint
     *
     * @return the TokenModel
     */
    @NonNull
    public Single<TokenModel> asSingle() {
        // defer creates the Retrofit call only at subscription time, so each subscription makes
        // its own POST to the token endpoint.
        return Single
                .defer(new Callable<SingleSource<? extends TokenModel>>() {
                    @Override
                    public SingleSource<? extends TokenModel> call() throws Exception {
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
         * Sends the four values as application/x-www-form-urlencoded fields, the form a
         * client-credentials token request takes.
         */
        @FormUrlEncoded
        @POST("connect/token")
        Single<TokenModel> getToken(@Field("client_id") String client_id,
                                @Field("client_secret") String client_secret,
                                @Field("grant_type") String grant_type,
                                @Field("scope") String scopes);
    }
}
