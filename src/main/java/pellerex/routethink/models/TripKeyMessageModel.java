package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Objects;

import pellerex.routethink.validator.NonEmptyValidation;
import pellerex.routethink.validator.RangeValidation;
import pellerex.transportapi.domain.TripId;
import pellerex.transportapi.domain.TripKey;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TripKeyMessageModel {
    @NonEmptyValidation
    @NonNull
    public final String tripId;
    @RangeValidation(min = 0)
    public final int tripNumber;

    public TripKeyMessageModel(@NonNull String tripId, int tripNumber) {
        this.tripId = tripId;
        this.tripNumber = tripNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripKeyMessageModel)) return false;
        final TripKeyMessageModel other = (TripKeyMessageModel) o;
        // Two keys are equal only when both the trip number and the trip id match; the double
        // negation reduces to that logical AND.
        return !(!Objects.equals(this.tripNumber, other.tripNumber) || !Objects.equals(this.tripId, other.tripId));
    }

    @Override
    public int hashCode() { return Objects.hash(this.tripId, this.tripNumber); }

    @NonNull
    public TripKey toDomain() {
        // Wraps the id in a TripId and passes the trip number through unchanged.
        return new TripKey(new TripId(this.tripId), this.tripNumber);
    }
}
