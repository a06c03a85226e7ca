package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.MultiLineString;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MultiLineStringModel extends GeometryModel implements ResponseModel<MultiLineString> {
    /**
     * Each element is a whole line string with its own positions, not a single coordinate pair.
     */
    public List<LineStringModel> coordinates;

    public MultiLineStringModel(List<LineStringModel> coordinates) {
        // Passes the fixed "MultiPoint"-style type tag for this shape, "MultiLineString", to
        // GeometryModel.
        super("MultiLineString");
        this.coordinates = coordinates;
    }

    @Override
    @NonNull
    public MultiLineString toDomain() {
        return new MultiLineString(ResponseModelConverter.toDomainList(coordinates));
    }
}
