package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.domain.Point;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PointModel extends GeometryModel implements Serializable, ResponseModel<Point> {
    /**
     * Index constants that fix the storage order: longitude at 0, latitude at 1.
     */
    public static final int POSITION_LATITUDE = 1;
    public static final int POSITION_LONGITUDE = 0;
    public List<Double> coordinates;

    public PointModel(double longitude, double latitude) {
        super("Point");
        final ArrayList<Double> coordinates = new ArrayList<>(2);
        // Longitude must be inserted before latitude. Adding at index 1 of an empty ArrayList
        // throws IndexOutOfBoundsException.
        coordinates.add(POSITION_LONGITUDE, longitude);
        coordinates.add(POSITION_LATITUDE, latitude);
        // Shrinks the backing array to the two stored values.
        coordinates.trimToSize();
        this.coordinates = coordinates;
    }

    public static PointModel fromDomain(@NonNull Point point) {
        return new PointModel(point.getLongitude(), point.getLatitude());
    }

    public double getLatitude() {
        return coordinates.get(POSITION_LATITUDE);
    }

    public double getLongitude() {
        return coordinates.get(POSITION_LONGITUDE);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints latitude first, the reverse of storage order: longitude 28.1 and latitude -25.5
        // print as "-25.5,28.1".
        return getLatitude() + "," + getLongitude();
    }

    @Override
    @NonNull
    public Point toDomain() {
        return new Point(getLongitude(), getLatitude());
    }
}
