package app.client;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;

public final class TransportApiRetrofitFactory {

    public static TransportApiRetrofitClient createTransportApiRetrofitClient(@NonNull() String url, @NonNull() CachedIdentityTokenAuthenticator cachedIdentityTokenAuthenticator, long timeoutInSeconds) {
        // A null authenticator throws NullPointerException, and timeoutInSeconds must be at least
        // 1.
        Preconditions.checkNotNull(cachedIdentityTokenAuthenticator);
        Preconditions.checkArgument(timeoutInSeconds > 0);

        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Only request and response lines, so identity tokens in headers stay out of the log
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The one authenticator is registered under both Interceptor and Authenticator, so it must
        // implement both. The two timeout settings share one value.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(cachedIdentityTokenAuthenticator)
                .authenticator(cachedIdentityTokenAuthenticator)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();

        return new retrofit2.Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(okHttpClient)
                .build()
                .create(TransportApiRetrofitClient.class);
    }
}
