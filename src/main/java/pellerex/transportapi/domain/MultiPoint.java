package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/**
 * A geometry made of several points, stored by GeometryList. The varargs constructor copies the
 * array into an ImmutableList.
 */
public final class MultiPoint extends GeometryList<Point> {
    public MultiPoint(@NonNull final ImmutableList<Point> points) {
        super(points);
    }

    public MultiPoint(@NonNull final Point... points) {
        super(ImmutableList.copyOf(points));
    }
}
