/*
 * Message model tagged "device_started_itinerary" that names a device, itinerary and journey by
 * id. Each of the three ids carries a non-empty validation annotation.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonEmptyValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_started_itinerary")
public final class DeviceStartedItineraryIncomingMessage implements DeviceItineraryIncomingMessage {
    @NonEmptyValidation
    public String deviceId;
    @NonEmptyValidation
    public String itineraryId;
    @NonEmptyValidation
    public String journeyId;
}
