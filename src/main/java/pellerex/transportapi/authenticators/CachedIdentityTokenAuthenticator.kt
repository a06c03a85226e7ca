package pellerex.transportapi.authenticators

import com.google.common.base.Optional
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.joda.time.Instant
import pellerex.transportapi.DeviceId
import pellerex.transportapi.domain.Token
import pellerex.transportapi.providers.DeviceIdProvider
import pellerex.transportapi.providers.IdentityTokenProvider
import java.io.IOException

internal class CachedIdentityTokenAuthenticator(
    private val deviceIdProvider: DeviceIdProvider,
    private val tokenProvider: IdentityTokenProvider
) : Authenticator, Interceptor {

    private var currentToken: Optional<Token> = Optional.absent()
    private var deviceId: Optional<DeviceId> = Optional.absent()

    private fun addHeaders(builder: Request.Builder,
                   token: Token, id: DeviceId
    ): Request.Builder {
        var mutableBuilder = builder

        // Authorization is set only if the token is valid right now; otherwise the request carries
        // just the context id. header() replaces any existing value of each header.
        if (token.isStillValid(Instant.now())) {
            mutableBuilder = mutableBuilder.header(
                "Authorization", "Bearer ${token.accessToken}")
        }

        mutableBuilder = mutableBuilder.header(
            "Unique-Context-Id", id.underlyingValue)

        return mutableBuilder
    }

    /**
     * Synchronized on this instance, so concurrent requests wait for one blocking provider call
     * instead of each fetching.
     */
    @Synchronized
    private fun getDeviceIdBlocking(): DeviceId? {
        if (deviceId.isPresent) {
            return deviceId.get()
        }

        val deviceId = deviceIdProvider
            .asSingle()
            .blockingGet()

        // fromNullable leaves the cache empty when the provider yields null, so the next call asks
        // the provider again.
        this.deviceId = Optional.fromNullable(deviceId)
        return deviceId
    }

    @Synchronized
    private fun getTokenBlocking(): Token? {
        if (currentToken.isPresent) {
            return currentToken.get()
        }

        // A provider failure (no token could be had) counts as no token, so the caller fails with
        // NoCredentialsPresentException below.
        val token = tokenProvider
            .asSingle()
            .map { Optional.of(it) }
            .onErrorReturnItem(Optional.absent())
            .blockingGet().orNull()

        currentToken = Optional.fromNullable(token)
        return token
    }

    @Synchronized
    @Throws(NoCredentialsPresentException::class)
    override fun authenticate(route: Route?, response: Response): Request? {

        // A still valid token means the failure was not caused by authentication
        if (currentToken.isPresent && currentToken.get().isStillValid(Instant.now())) {
            // Returning null tells OkHttp not to retry, so the caller receives the failed response
            // unchanged.
            return null
        }

        // The expired token is dropped, so the provider is asked for a fresh one.
        currentToken = Optional.absent()
        val token = getTokenBlocking()
        val deviceId = getDeviceIdBlocking()

        if (token == null || deviceId == null) {
            throw NoCredentialsPresentException("No Token or DeviceId present!")
        }

        val builder = response.request().newBuilder()
        return addHeaders(builder, token, deviceId).build()
    }

    @Throws(NoCredentialsPresentException::class, IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = getTokenBlocking()
        val deviceId = getDeviceIdBlocking()

        if (token == null || deviceId == null) {
            throw NoCredentialsPresentException("No Token or DeviceId present!")
        }

        val builder = chain.request().newBuilder()
        return chain.proceed(addHeaders(builder, token, deviceId).build())
    }

    class NoCredentialsPresentException(message: String) : IOException(message)
}
