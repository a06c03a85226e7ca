/*
 * Serves two read-only queries to other processes: a per-install device ID kept in private shared
 * preferences, and access tokens cached in a Room database. onCreate builds the URI matcher from
 * the authority under which the package manager registers this provider, and query dispatches on
 * the match code. A token query first looks in the cache and returns the token if it is still
 * valid. Otherwise it deletes the stale row, requests a new token over HTTP, stores it and returns
 * its JSON. All reads and writes run under dataLock, and the database opens lazily on first use.
 */
package pellerex.transportapi.providers

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.core.util.Preconditions
import androidx.room.Room

import com.google.common.base.Optional

import kotlin.jvm.JvmStatic

import java.util.Arrays
import java.util.UUID

import org.joda.time.Instant

import pellerex.transportapi.DeviceId
import pellerex.transportapi.authenticators.HTTPIdentityTokenAuthenticator
import pellerex.transportapi.domain.Token
import pellerex.transportapi.providers.persistence.TokenDatabase
import pellerex.transportapi.providers.persistence.TokenEntity

class CrossProcessCache : ContentProvider() {
    companion object {
        const val TABLE_NAME_DEVICE_ID = "deviceId"
        const val TABLE_NAME_TOKEN = "tokens"
        const val COLUMN_NAME_TOKEN_JSON = "tokenJSON"
        const val COLUMN_NAME_DEVICE_ID = "deviceId"
        const val COLUMN_NAME_CLIENT_ID = "clientId"
        const val COLUMN_NAME_CLIENT_SECRET = "clientSecret"
        const val COLUMN_NAME_SCOPES = "scopes"

        /**
         * Match codes from the UriMatcher: 1 is a device-ID row addressed by a numeric id, and 2
         * is the whole tokens table.
         */
        const val QUERY_TYPE_SINGLE_ROW_BY_ID = 1
        const val QUERY_TYPE_MULTIPLE_ROWS = 2

        /**
         * The deviceId table has only row 0, so deviceId/0 returns the ID and deviceId/7 returns
         * an empty cursor.
         */
        const val ROW_UID_DEVICE_ID = 0

        @Throws(PackageManager.NameNotFoundException::class)
        private fun createUriMatcher(context: Context): UriMatcher {
            val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            // "#" matches only a numeric segment, so deviceId/abc gets no match and ends at the
            // final empty cursor.
            uriMatcher.addURI(getAuthority(context), "$TABLE_NAME_DEVICE_ID/#", QUERY_TYPE_SINGLE_ROW_BY_ID)
            uriMatcher.addURI(getAuthority(context), TABLE_NAME_TOKEN, QUERY_TYPE_MULTIPLE_ROWS)
            return uriMatcher
        }

        @Throws(PackageManager.NameNotFoundException::class)
        private fun getAuthority(context: Context): String {
            // The authority comes from this provider's own registration, so the URIs follow
            // whatever the package declares. If the provider is not registered,
            // NameNotFoundException is thrown.
            val componentName = ComponentName(context, CrossProcessCache::class.java.name)
            val packageManager = context.packageManager
            val providerInfo = packageManager.getProviderInfo(componentName, 0)
            return providerInfo.authority
        }

        @JvmStatic
        fun constructDeviceIdQuery(context: Context): Uri {
            val authority = getAuthority(context)
            return Uri.parse("content://$authority/$TABLE_NAME_DEVICE_ID/$ROW_UID_DEVICE_ID")
        }

        @JvmStatic
        fun constructTokenQuery(context: Context): Uri {
            val authority = getAuthority(context)
            return Uri.parse("content://$authority/$TABLE_NAME_TOKEN")
        }
    }

    val LOG_TAG = CrossProcessCache::class.java.simpleName
    private lateinit var uriMatcher: UriMatcher
    /**
     * Stays null until the first call to ensureDatabaseOpen.
     */
    private var tokenDatabase: TokenDatabase? = null
    /**
     * Serializes creating the device ID and looking up or refreshing tokens, so concurrent queries
     * cannot both generate an ID or both fetch a token.
     */
    private val dataLock = Any()

    /**
     * Delete, insert, update and getType do nothing, so callers can only read through query.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        Log.i(LOG_TAG, "onCreate()")
        val context = context!!
        try {
            // If the authority cannot be resolved, onCreate returns false and uriMatcher is never
            // assigned.
            uriMatcher = createUriMatcher(context)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val matchType = uriMatcher.match(uri)
        when (matchType) {
            QUERY_TYPE_SINGLE_ROW_BY_ID -> {
                val idSegment = uri.lastPathSegment
                        ?: return MatrixCursor(arrayOf(""), 0)

                try {
                    val uidSegment = idSegment.toInt()

                    if(uidSegment != ROW_UID_DEVICE_ID)
                        return MatrixCursor(arrayOf(""), 0)

                    val ret = MatrixCursor(arrayOf(COLUMN_NAME_DEVICE_ID), 1)
                    synchronized(dataLock) {
                        val context = context!!
                        val deviceId = getOrCreateDeviceId(context)

                        // An empty ID throws IllegalArgumentException to the caller instead of
                        // returning an empty row.
                        Preconditions.checkArgument(!TextUtils.isEmpty(deviceId))

                        ret.addRow(arrayOf(deviceId))
                    }
                    return ret

                } catch(e: NumberFormatException) {
                    return MatrixCursor(arrayOf(""), 0)
                }
            }
            QUERY_TYPE_MULTIPLE_ROWS -> {
                if(uri.lastPathSegment == null)
                    return MatrixCursor(arrayOf(""), 0)

                val tableSegment = uri.lastPathSegment

                if(tableSegment != TABLE_NAME_TOKEN)
                    return MatrixCursor(arrayOf(""), 0)

                synchronized(dataLock) {
                    // A token query must supply a selection and exactly five selectionArgs.
                    // Otherwise the caller gets IllegalStateException or IllegalArgumentException.
                    checkNotNull(selection)
                    checkNotNull(selectionArgs)
                    // selectionArgs order is clientId, clientSecret, deviceId, scopes. The
                    // selection string is only logged.
                    // The fifth is the base address of the identity server.
                    Preconditions.checkArgument(selectionArgs.size == 5)
                    Log.i(LOG_TAG, "selection: " + selection)
                    // the client secret is masked before logging
                    Log.i(LOG_TAG, "selectionArgs: " + Arrays.toString(arrayOf(selectionArgs[0], "***", selectionArgs[2], selectionArgs[3])))
                    val clientId = selectionArgs[0]
                    val clientSecret = selectionArgs[1]
                    val deviceId = selectionArgs[2]
                    val scopes = selectionArgs[3]

                    val context = context!!

                    // The cache key is clientId, clientSecret and scopes, so the device ID and
                    // server address do not affect which cached token is returned.
                    val tokenCache = ensureDatabaseOpen(context)
                            .tokenDao()
                            .findExistingToken(clientId, clientSecret, scopes)

                    // check if cache has token
                    val cachedToken: Token? = tokenCache?.toToken()

                    if(cachedToken != null) {
                        Log.i(LOG_TAG, "Cache hit!")
                        // if valid
                        if(cachedToken.isStillValid(Instant.now())) {
                            Log.i(LOG_TAG, "Cache still valid :)")
                            val ret = MatrixCursor(arrayOf(COLUMN_NAME_TOKEN_JSON), 1)
                            ret.addRow(arrayOf(TokenTransport.stringify(cachedToken)))
                            return ret
                        } else {
                            // The expired row is removed before a fresh token is requested and
                            // inserted.
                            ensureDatabaseOpen(context)
                                    .tokenDao()
                                    .delete(tokenCache)
                        }
                    }

                    // invalid or no token in cache, create a new one
                    // add it to cache, then return its JSON value
                    Log.i(LOG_TAG, "Requesting new token...")
                    // An empty scopes string becomes Optional.absent, so no scopes are sent with
                    // the request.
                    val newClient = HTTPIdentityTokenAuthenticator(clientId, clientSecret, DeviceId(deviceId), if(TextUtils.isEmpty(scopes)) Optional.absent() else Optional.of(scopes), selectionArgs[4])

                    try {

                        // blockingGet runs the network call while dataLock is held, so other
                        // queries wait until it finishes. A failed request produces no token and
                        // falls through to the empty cursor.
                        val t = newClient.asSingle().map { dto -> dto.toDomain() }.onErrorReturn { ex -> null }.blockingGet()

                        if (t != null) {
                            Log.i(LOG_TAG, "New token received :)")
                            ensureDatabaseOpen(context)
                                    .tokenDao()
                                    .insert(TokenEntity.toTokenEntity(clientId, clientSecret, scopes, t))
                            val ret = MatrixCursor(arrayOf(COLUMN_NAME_TOKEN_JSON), 1)
                            ret.addRow(arrayOf(TokenTransport.stringify(t)))
                            return ret
                        }
                    } catch(e: java.lang.NullPointerException) {
                        // fall through
                    }

                    // A cursor with one blank column and zero rows means no token could be
                    // provided.
                    return MatrixCursor(arrayOf(""), 0)
                }
            }
        }
        // URIs that match neither pattern also get this empty cursor.
        return MatrixCursor(arrayOf(""), 0)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Called both inside and outside dataLock. Java monitors are reentrant, so the nested
     * synchronized block in query does not deadlock.
     */
    private fun ensureDatabaseOpen(context: Context): TokenDatabase {
        synchronized(dataLock) {
            if(tokenDatabase == null) {
                tokenDatabase = Room.databaseBuilder(context.applicationContext, TokenDatabase::class.java, "TokenCacheDB")
                        .build()
            }
            return tokenDatabase!!
        }
    }

    @SuppressLint("ApplySharedPref")
    private fun getOrCreateDeviceId(context: Context): String {
        // The ID is a random UUID created once and saved with commit, which writes synchronously,
        // so later reads see it. It stays the same until the preferences are cleared.
        synchronized(dataLock) {
            val sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
            var deviceId = sharedPreferences.getString(KEY_DEVICE_ID, "")
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString()
                sharedPreferences.edit().putString(KEY_DEVICE_ID, deviceId).commit()
            }

            return deviceId!!
        }
    }
}
