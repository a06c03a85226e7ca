package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Point;

/**
 * A rectangle between two corners. Queries send it as the bbox value
 * "south-west latitude,south-west longitude,north-east latitude,north-east longitude".
 */
public class BoundingBox implements BoundingShape {

    @NonNull
    public final Point southWest;

    @NonNull
    public final Point northEast;

    public BoundingBox(@NonNull Point southWest, @NonNull Point northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    @NonNull
    @Override
    public String toString() {
        return southWest.getLatitude() + "," + southWest.getLongitude() + ","
                + northEast.getLatitude() + "," + northEast.getLongitude();
    }
}
