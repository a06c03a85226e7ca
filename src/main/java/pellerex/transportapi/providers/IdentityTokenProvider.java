package pellerex.transportapi.providers;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.pellerex.kobold.R;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.domain.Token;

/**
 * An identity token for the client credentials, taken from the CrossProcessCache provider, which
 * hands out its cached token while valid and otherwise asks the identity server for a new one.
 */
public final class IdentityTokenProvider {
    private static final String SELECTION = "clientId = ? AND clientSecret = ? AND deviceId = ? AND scopes = ? AND identityUrl = ?";

    @NonNull private final Context context;
    @NonNull private final String clientId;
    @NonNull private final String clientSecret;
    @NonNull private final Optional<String> extraScope;
    @NonNull private final Single<DeviceId> deviceId;
    @NonNull private final String identityUrl;

    /**
     * Uses the identity server of the identity_url string resource.
     */
    public IdentityTokenProvider(@NonNull Context context, @NonNull String clientId, @NonNull String clientSecret,
                                 @NonNull Optional<String> extraScope, @NonNull Single<DeviceId> deviceId) {
        this(context, clientId, clientSecret, extraScope, deviceId, context.getString(R.string.identity_url));
    }

    /**
     * @param extraScope  scope asked for besides the default transport API scope
     * @param identityUrl base address of the identity server, ending in a slash
     */
    public IdentityTokenProvider(@NonNull Context context, @NonNull String clientId, @NonNull String clientSecret,
                                 @NonNull Optional<String> extraScope, @NonNull Single<DeviceId> deviceId,
                                 @NonNull String identityUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extraScope = extraScope;
        this.deviceId = deviceId;
        this.identityUrl = identityUrl;
    }

    /**
     * Asks the provider on each subscription, on the io scheduler, as the provider reads its Room
     * cache (which refuses the main thread); fails with IllegalStateException when no token could be had.
     */
    @NonNull
    public Single<Token> asSingle() {
        return deviceId.map(id -> {
            final String[] selectionArgs = {clientId, clientSecret, id.getUnderlyingValue(), extraScope.or(""), identityUrl};
            try (Cursor cursor = context.getContentResolver().query(
                    CrossProcessCache.constructTokenQuery(context), null, SELECTION, selectionArgs, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IllegalStateException("No identity token for client " + clientId);
                }
                return TokenTransport.Companion.unstringify(
                        cursor.getString(cursor.getColumnIndexOrThrow(CrossProcessCache.COLUMN_NAME_TOKEN_JSON)));
            }
        }).subscribeOn(Schedulers.io());
    }
}
