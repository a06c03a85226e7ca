package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

/**
 * Geometry list whose elements are line strings.
 */
public final class MultiLineString extends GeometryList<LineString> {
    public MultiLineString(@h0 final ImmutableList<LineString> lineStrings) {
        super(lineStrings);
    }
}
