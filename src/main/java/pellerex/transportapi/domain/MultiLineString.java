package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

/**
 * A geometry made of a list of line strings, stored by GeometryList.
 */
public final class MultiLineString extends GeometryList<LineString> {
    public MultiLineString(@NonNull final ImmutableList<LineString> lineStrings) {
        super(lineStrings);
    }
}
