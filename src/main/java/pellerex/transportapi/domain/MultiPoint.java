package pellerex.transportapi.domain;

import b.b.h0;

import com.google.common.collect.ImmutableList;

public final class MultiPoint extends GeometryList<Point> {
    public MultiPoint(@h0 final ImmutableList<Point> points) {
        super(points);
    }

    /**
     * Copies the array into an immutable list. A null element throws NullPointerException.
     */
    public MultiPoint(@h0 final Point... points) {
        super(ImmutableList.copyOf(points));
    }
}
