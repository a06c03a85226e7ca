package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

/**
 * Geometry list whose elements are polygons.
 */
public final class MultiPolygon extends GeometryList<Polygon> {
    public MultiPolygon(@h0 final ImmutableList<Polygon> polygons) {
        super(polygons);
    }
}
