/*
 * Device identifier type that rejects empty strings, checked after the Identifier constructor has
 * taken the value.
 */
package pellerex.transportapi;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import pellerex.transportapi.domain.Identifier;

public final class DeviceId extends Identifier<String, DeviceId> {
    public DeviceId(@NonNull String deviceId) {
        super(deviceId);
        Preconditions.checkArgument(!deviceId.isEmpty(), "Device identifier cannot be null or empty.");
    }
}
