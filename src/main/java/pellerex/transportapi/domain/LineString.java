package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/**
 * A geometry made of an ordered list of points, stored by GeometryList.
 */
public final class LineString extends GeometryList<Point> {
    public LineString(@NonNull final ImmutableList<Point> points) {
        super(points);
    }
}
