package app.client;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import j.b_2;
import j.l0.a_2;
import j.w;
import j.z;

import java.util.concurrent.TimeUnit;

import n.w.a.g_2;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;

public final class TransportApiRetrofitFactory {

    public static TransportApiRetrofitClient createTransportApiRetrofitClient(@NonNull() CachedIdentityTokenAuthenticator cachedIdentityTokenAuthenticator, long timeoutInSeconds) {
        // A null authenticator throws NullPointerException, and timeoutInSeconds must be at least
        // 1.
        Preconditions.checkNotNull(cachedIdentityTokenAuthenticator);
        Preconditions.checkArgument(timeoutInSeconds > 0);

        final a_2 httpLoggingInterceptor = new a_2();
        // Only request and response lines, so identity tokens in headers stay out of the log
        httpLoggingInterceptor.a(a_2.a_3.BASIC);

        // The one authenticator is registered under both w and b_2, so it must implement both. The
        // two timeout settings share one value.
        final z okHttpClient = new z.b_2()
                .a((w) cachedIdentityTokenAuthenticator)
                .a((b_2) cachedIdentityTokenAuthenticator)
                .a(httpLoggingInterceptor)
                .d(timeoutInSeconds, TimeUnit.SECONDS)
                .b(timeoutInSeconds, TimeUnit.SECONDS)
                .a();

        final n.r.b_2 retrofitBuilder = new n.r.b_2();
        final n.r.b_2 baseUrl = retrofitBuilder.a("https://platform.transit.example/api/");
        final n.r.b_2 addConverterFactory = baseUrl
                .a(n.x.a.a_2.a());
        final n.r.b_2 addConverterFactory1 = addConverterFactory
                .a(g_2.b());
        final n.r.b_2 createClient = addConverterFactory1.a(okHttpClient);

        return createClient.a().a(TransportApiRetrofitClient.class);
    }
}
