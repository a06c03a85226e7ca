package app.client;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import okhttp3.Authenticator;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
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
                .addInterceptor((Interceptor) cachedIdentityTokenAuthenticator)
                .authenticator((Authenticator) cachedIdentityTokenAuthenticator)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();

        final retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder();
        final retrofit2.Retrofit.Builder baseUrl = retrofitBuilder.baseUrl(url);
        final retrofit2.Retrofit.Builder addConverterFactory = baseUrl
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        final retrofit2.Retrofit.Builder addConverterFactory1 = addConverterFactory
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        final retrofit2.Retrofit.Builder createClient = addConverterFactory1.client(okHttpClient);

        return createClient.build().create(TransportApiRetrofitClient.class);
    }
}
