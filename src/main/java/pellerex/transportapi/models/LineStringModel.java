/*
 * Converts a line string, given as a list of numeric positions, into a domain LineString made of
 * Points, in the same order.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.collect.ImmutableList;

import java.util.List;

import pellerex.transportapi.domain.LineString;
import pellerex.transportapi.domain.Point;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LineStringModel extends GeometryModel implements ResponseModel<LineString> {
    public List<List<Double>> coordinates;

    public LineStringModel(List<List<Double>> coordinates) {
        // Passes the fixed "LineString" tag to GeometryModel.
        super("LineString");
        this.coordinates = coordinates;
    }

    public List<List<Double>> getCoordinates() {
        return coordinates;
    }

    @NonNull
    @Override
    public LineString toDomain() {
        final ImmutableList.Builder<Point> domainPoints = ImmutableList.builder();
        for (final List<Double> point : coordinates) {
            // Elements after index 1 are ignored. A position with fewer than two values throws
            // IndexOutOfBoundsException and stops the conversion.
            domainPoints.add(new Point(point.get(0), point.get(1)));
        }

        return new LineString(domainPoints.build());
    }
}
