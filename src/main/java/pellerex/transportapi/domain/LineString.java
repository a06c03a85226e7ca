package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

/**
 * Geometry list whose elements are points, kept in order.
 */
public final class LineString extends GeometryList<Point> {
    public LineString(@h0 final ImmutableList<Point> points) {
        super(points);
    }
}
