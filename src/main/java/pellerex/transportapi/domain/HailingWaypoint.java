/*
 * A transit waypoint whose position comes from hailing instructions instead of a fixed stop. Its
 * times and index are kept by the TransitWaypoint base.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import org.joda.time.Instant;

/**
 * A transit waypoint without a fixed location;
 * the location depends on where / when the vehicle is waved down.
 */
public class HailingWaypoint extends TransitWaypoint {
    @NonNull public final HailingInstructions hailingInstructions;

    public HailingWaypoint(@NonNull Instant arrivalTime,
                           @NonNull Instant departureTime,
                           @NonNull HailingInstructions hailingInstructions,
                           int index) {
        super(arrivalTime, departureTime, index);
        this.hailingInstructions = hailingInstructions;
        // validate runs last, after both the base fields and hailingInstructions have been
        // assigned.
        validate();
    }

    @Override
    @NonNull
    public Point getGeometry() {
        return hailingInstructions.getApproximateHailingPoint();
    }

    @NonNull
    public HailingInstructions getHailingInstructions() {
        return hailingInstructions;
    }

    @Override
    public Waypoint copy() {
        // Builds a new instance from the same field values, so the copy passes through validate
        // again; the hailing instructions object is shared, not duplicated.
        return new HailingWaypoint(arrivalTime, departureTime, hailingInstructions, index);
    }
}
