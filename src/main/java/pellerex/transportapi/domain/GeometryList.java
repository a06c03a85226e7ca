/*
 * Base for geometries made of an ordered immutable list of coordinates. The element type is left
 * to subclasses, and the list is stored as given.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/** An ordered list of coordinates */
public abstract class GeometryList<T> extends Geometry {

    @NonNull public final ImmutableList<T> coordinates;

    public GeometryList(@NonNull ImmutableList<T> coordinates) {
        this.coordinates = coordinates;
    }

    @NonNull
    public ImmutableList<T> getCoordinates() {
        return coordinates;
    }
}
