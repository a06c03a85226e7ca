/*
 * Message model tagged "device_location" that reports a device's position as an id, a timestamp
 * string, coordinates, a heading and a speed.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonEmptyValidation;
import pellerex.routethink.validator.NonNullValidation;
import pellerex.routethink.validator.RangeValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_location")
public final class DeviceLocationUpdatedIncomingMessage implements DeviceItineraryIncomingMessage {
    @NonEmptyValidation
    public String deviceId;
    @NonNullValidation
    public String timestamp;
    /**
     * Latitude is bounded to -90..90 and longitude, below, to -180..180, which are the valid
     * degree ranges for each.
     */
    @RangeValidation(min = -90, max = 90)
    public double latitude;
    @RangeValidation(min = -180, max = 180)
    public double longitude;

    /**
     * Heading carries no validation annotation, unlike the other numeric fields.
     */
    public double heading;
    /**
     * Speed has only a lower bound of 0 and no upper limit.
     */
    @RangeValidation(min = 0)
    public double speed;
}
