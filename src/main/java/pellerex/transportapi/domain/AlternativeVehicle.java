/*
 * Pairs a trip key with an integer headway for an alternative vehicle. Both values are fixed at
 * construction and read through public final fields or getters.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class AlternativeVehicle implements Serializable {
    @NonNull
    public final TripKey tripKey;
    public final int headway;

    public AlternativeVehicle(@NonNull TripKey tripKey, int headway) {
        this.tripKey = tripKey;
        this.headway = headway;
    }

    public int getHeadway() {
        return headway;
    }

    @NonNull
    public TripKey getTripKey() {
        return tripKey;
    }
}
