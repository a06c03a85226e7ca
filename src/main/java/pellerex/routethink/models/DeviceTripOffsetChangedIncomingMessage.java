package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import org.joda.time.Duration;

import pellerex.routethink.domain.TripTimeOffset;
import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NestedValidation;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("device_trip_offset_changed")
public final class DeviceTripOffsetChangedIncomingMessage
        implements DeviceItineraryIncomingMessage,
                   ToAffectsScheduledItineraryDomainMessageModel<TripTimeOffset>,
                   ToAffectsItineraryDomainMessageModel<TripTimeOffset> {
    @NestedValidation
    public TripKeyMessageModel tripKey;
    public int offsetUsedInSeconds;

    @Override
    public TripTimeOffset toDomain() {
        // The offset in seconds becomes a Joda Duration; 90 gives a 90-second duration, and a
        // negative value gives a negative duration.
        return new TripTimeOffset(tripKey.toDomain(), Duration.standardSeconds(offsetUsedInSeconds));
    }
}
