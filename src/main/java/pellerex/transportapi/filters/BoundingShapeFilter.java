/*
 * Defines a fluent filter that limits results to a box or a circle, or clears that limit. Each
 * call returns T for chaining.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface BoundingShapeFilter<T extends BoundingShapeFilter<T>> extends Serializable  {

    @NonNull
    T withinBoundingBox(@NonNull BoundingBox boundingBox);

    @NonNull
    T withinBoundingCircle(@NonNull BoundingCircle boundingCircle);

    @NonNull
    T withoutBoundingShape();

}
