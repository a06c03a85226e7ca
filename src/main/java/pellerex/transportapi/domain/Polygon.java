package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/**
 * A geometry made of a list of line strings, stored by GeometryList.
 */
public final class Polygon extends GeometryList<LineString> {
    public Polygon(@NonNull final ImmutableList<LineString> lineStrings) {
        super(lineStrings);
    }
}
