/*
 * Converts deserialized vehicle data into a domain Vehicle. It builds a TripKey from the trip id
 * and number and converts each alternative vehicle in order.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.domain.AlternativeVehicle;
import pellerex.transportapi.domain.TripId;
import pellerex.transportapi.domain.TripKey;
import pellerex.transportapi.domain.Vehicle;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class VehicleModel implements ResponseModel<Vehicle> {

    public String designation;
    public String direction;
    public String headsign;
    public List<AlternativeVehicleModel> alternativeVehicles = new ArrayList<>();

    /**
     * Together with tripNumber, forms the TripKey that identifies the trip.
     */
    public String tripId;

    /**
     * A primitive int, so it is 0 unless a value is assigned.
     */
    public int tripNumber;

    @NonNull
    @Override
    public Vehicle toDomain() {
        final ImmutableList.Builder<AlternativeVehicle> alternativeVehicles = ImmutableList.builder();
        for (final AlternativeVehicleModel alternative : this.alternativeVehicles) {
            alternativeVehicles.add(alternative.toDomain());
        }

        // Designation, direction and headsign may each be null and become Optionals.
        return new Vehicle(Optional.fromNullable(this.designation), Optional.fromNullable(this.direction), Optional.fromNullable(this.headsign),
                new TripKey(new TripId(this.tripId), this.tripNumber), alternativeVehicles.build());
    }
}
