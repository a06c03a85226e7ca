package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.domain.MultiPoint;
import pellerex.transportapi.domain.Point;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MultiPointModel extends GeometryModel implements ResponseModel<MultiPoint> {
    /**
     * Each inner list holds longitude at index 0 and latitude at index 1.
     */
    public List<List<Double>> coordinates;

    public MultiPointModel(List<List<Double>> coordinates) {
        super("MultiPoint");
        this.coordinates = coordinates;
    }

    public List<List<Double>> getCoordinates() {
        return this.coordinates;
    }

    /**
     * Returns the same literal that the constructor passes to GeometryModel.
     */
    public String getType() {
        return "MultiPoint";
    }

    @NonNull
    public static MultiPointModel fromDomain(@NonNull MultiPoint multiPoint) {
        // Sized to the number of points, so a MultiPoint with no points gives an empty coordinate
        // list.
        final List<List<Double>> coordinates = new ArrayList<>(multiPoint.getCoordinates().size());
        for (final Point point : multiPoint.getCoordinates()) {
            final List<Double> coordinate = new ArrayList<>();
            coordinate.add(point.getLongitude());
            coordinate.add(point.getLatitude());
            coordinates.add(coordinate);
        }

        return new MultiPointModel(coordinates);
    }

    @NonNull
    @Override
    public MultiPoint toDomain() {
        final ImmutableList.Builder<Point> domainCoordinates = ImmutableList.builder();
        for (final List<Double> coordinate : coordinates) {
            // A position with fewer than two values throws IndexOutOfBoundsException.
            domainCoordinates.add(new Point(coordinate.get(0), coordinate.get(1)));
        }
        return new MultiPoint(domainCoordinates.build());
    }
}
