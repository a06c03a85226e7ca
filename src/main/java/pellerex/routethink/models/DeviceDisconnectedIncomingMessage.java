/*
 * Message model tagged "device_disconnected" that holds only a device id, annotated as non-empty.
 * It implements IncomingMessage directly rather than the itinerary subtype.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonEmptyValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_disconnected")
public final class DeviceDisconnectedIncomingMessage implements IncomingMessage {
    @NonEmptyValidation
    public String deviceId;
}
