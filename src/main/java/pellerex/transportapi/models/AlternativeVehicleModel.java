package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pellerex.transportapi.domain.AlternativeVehicle;
import pellerex.transportapi.domain.TripId;
import pellerex.transportapi.domain.TripKey;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AlternativeVehicleModel implements ResponseModel<AlternativeVehicle> {
    public String tripId;
    public int tripNumber;
    public int headway;

    @NonNull
    @Override
    public AlternativeVehicle toDomain() {
        // tripId and tripNumber together form the TripKey. headway stays a raw int, and no
        // Duration conversion is applied here.
        return new AlternativeVehicle(
                new TripKey(new TripId(this.tripId), this.tripNumber), this.headway);
    }

}
