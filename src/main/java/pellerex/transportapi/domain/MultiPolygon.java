package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/**
 * A geometry made of a list of polygons, stored by GeometryList.
 */
public final class MultiPolygon extends GeometryList<Polygon> {
    public MultiPolygon(@NonNull final ImmutableList<Polygon> polygons) {
        super(polygons);
    }
}
