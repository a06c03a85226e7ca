package pellerex.transportapi.providers;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import pellerex.transportapi.DeviceId;

/**
 * The device id, a UUID kept by the CrossProcessCache provider so that every process sees the same one.
 */
public final class DeviceIdProvider {
    @NonNull
    private final Context context;

    public DeviceIdProvider(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Asks the provider on each subscription; fails with IllegalStateException when it gives no id.
     */
    @NonNull
    public Single<DeviceId> asSingle() {
        return Single.fromCallable(() -> {
            try (Cursor cursor = context.getContentResolver().query(
                    CrossProcessCache.constructDeviceIdQuery(context), null, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IllegalStateException("No device id from " + CrossProcessCache.class.getSimpleName());
                }
                return new DeviceId(cursor.getString(cursor.getColumnIndexOrThrow(CrossProcessCache.COLUMN_NAME_DEVICE_ID)));
            }
        });
    }
}
