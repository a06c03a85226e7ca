/*
 * Message model tagged "device_cleared_itinerary" that names a device, itinerary and journey by
 * id. Each of the three ids carries a non-empty validation annotation.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonEmptyValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_cleared_itinerary")
public final class DeviceClearedItineraryIncomingMessage implements DeviceItineraryIncomingMessage {
    @NonEmptyValidation
    public String deviceId;
    @NonEmptyValidation
    public String itineraryId;
    @NonEmptyValidation
    public String journeyId;
}
