/*
 * Describes a circle around a point, usable as a bounding shape. The radius is present only when
 * the two-argument constructor is used.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import pellerex.transportapi.domain.Point;

public class BoundingCircle implements BoundingShape {

    @NonNull
    public final Point point;

    @NonNull
    public final Optional<Integer> radius;

    public BoundingCircle(@NonNull Point point, int radius) {
        this.point = point;
        this.radius = Optional.of(radius);
    }

    /**
     * Leaves the radius absent, so getRadius returns Optional.absent().
     */
    public BoundingCircle(@NonNull Point point) {
        this.point = point;
        this.radius = Optional.absent();
    }

    @NonNull
    public Point getPoint() {
        return this.point;
    }

    @NonNull
    public Optional<Integer> getRadius() {
        return this.radius;
    }
}
