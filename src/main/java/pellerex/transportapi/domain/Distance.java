/*
 * Stores a whole-number distance with its unit, accepts only metres, and converts the value to
 * metres or kilometres as doubles.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * A distance measured in some unit
 */
public final class Distance implements Serializable {

    public final int value;
    @NonNull public final String unit;

    public Distance(int value, @NonNull String unit) {
        // Any unit other than "m" throws IllegalArgumentException, which is why
        // getDistanceInMeters can return the value unchanged.
        Preconditions.checkArgument(unit.equals("m"), "only distance in meters is currently supported");

        this.value = value;
        this.unit = unit;
    }

    public static Distance fromMeters(int meters) {
        return new Distance(meters, "m");
    }

    public double getDistanceInKilometers() {
        // The cast happens before dividing so integer division is avoided: 1500 gives 1.5, not 1.
        return (double) value / 1000;
    }

    public double getDistanceInMeters() {
        return value;
    }

    /** The unit of measurement */
    @NonNull
    public String getUnit() {
        return unit;
    }

    /** A value for the distance */
    public int getValue() {
        return value;
    }
}
