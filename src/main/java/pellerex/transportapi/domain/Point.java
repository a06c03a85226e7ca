/*
 * Holds an immutable geographic position with value equality and a text form.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;

/**
 * A position given as longitude and latitude in degrees (GeoJSON order).
 */
public final class Point extends Geometry {
    public final double longitude;
    public final double latitude;

    public Point(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        final Point point = (Point) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the boxed Double hash codes that hashCode combines.
        return Double.compare(point.longitude, longitude) == 0 && Double.compare(point.latitude, latitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(longitude, latitude);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints latitude first, the reverse of the constructor order. Point(151.2, -33.8) gives
        // "-33.8,151.2".
        return latitude + "," + longitude;
    }
}
