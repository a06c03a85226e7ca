/*
 * Builds a Retrofit proxy for the RouteThink service interface on top of an OkHttp client that
 * attaches identity tokens, logs request lines and applies a timeout chosen by the caller. The
 * three arguments are checked first. The OkHttp client is then assembled, and Retrofit wraps it
 * with Gson conversion and asynchronous RxJava 2 call adapters.
 */
package app.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import pellerex.transportapi.RouteThinkRetrofitClient;
import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;

public final class RouteThinkRetrofitFactory {

    public static RouteThinkRetrofitClient createRouteThinkRetrofitClient(@NonNull() String host, @NonNull() CachedIdentityTokenAuthenticator cachedIdentityTokenAuthenticator, long timeoutInSeconds) {
        // TextUtils.isEmpty is true for both null and "", so either one fails here with
        // IllegalArgumentException, before Retrofit parses the base URL.
        Preconditions.checkArgument(!TextUtils.isEmpty(host));
        androidx.core.util.Preconditions.checkNotNull(cachedIdentityTokenAuthenticator);
        // Zero and negative values are rejected; a value of 5 gives a 5-second connect timeout and
        // a 5-second read timeout.
        Preconditions.checkArgument(timeoutInSeconds > 0);

        // Application interceptors run in the order they are added, so the logger sees each
        // request after the authenticator interceptor has handled it.
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Only request and response lines, so identity tokens in headers stay out of the log
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The one authenticator object is registered under two types, Interceptor and Authenticator.
        // The same timeoutInSeconds value feeds both timeout settings.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(cachedIdentityTokenAuthenticator)
                .authenticator(cachedIdentityTokenAuthenticator)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();

        // createAsync runs each call on OkHttp's dispatcher threads rather than on the thread that
        // subscribes.
        return new retrofit2.Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(okHttpClient)
                .build()
                .create(RouteThinkRetrofitClient.class);
    }
}
