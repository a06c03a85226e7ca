package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

/**
 * Polygon built from a list of line strings.
 */
public final class Polygon extends GeometryList<LineString> {
    public Polygon(@h0 final ImmutableList<LineString> lineStrings) {
        super(lineStrings);
    }
}
