package app.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import okhttp3.Authenticator;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import pellerex.transportapi.RouteThinkRetrofitClient;
import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;

public final class RouteThinkRetrofitFactory {

    public static RouteThinkRetrofitClient createRouteThinkRetrofitClient(@NonNull() String host, @NonNull() CachedIdentityTokenAuthenticator cachedIdentityTokenAuthenticator, long timeoutInSeconds) {
        // A null or empty host fails here, and so does a timeout of zero or below.
        Preconditions.checkArgument(!TextUtils.isEmpty(host));
        androidx.core.util.Preconditions.checkNotNull(cachedIdentityTokenAuthenticator);
        Preconditions.checkArgument(timeoutInSeconds > 0);

        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Only request and response lines, so identity tokens in headers stay out of the log
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The one authenticator object is registered under two types, so it must implement both Interceptor
        // and Authenticator or the casts throw. The same timeoutInSeconds value feeds both timeout settings.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor((Interceptor) cachedIdentityTokenAuthenticator)
                .authenticator((Authenticator) cachedIdentityTokenAuthenticator)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();

        final retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder();
        final retrofit2.Retrofit.Builder baseUrl = retrofitBuilder.baseUrl(host);
        final retrofit2.Retrofit.Builder addConverterFactory = baseUrl
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        final retrofit2.Retrofit.Builder addConverterFactory1 = addConverterFactory
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        final retrofit2.Retrofit.Builder createClient = addConverterFactory1.client(okHttpClient);

        return createClient.build().create(RouteThinkRetrofitClient.class);
    }
}
