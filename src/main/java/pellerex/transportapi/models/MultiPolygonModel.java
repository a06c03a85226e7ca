/*
 * Holds a multi-polygon as a list of PolygonModel and converts each element into a domain
 * MultiPolygon.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.MultiPolygon;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MultiPolygonModel extends GeometryModel implements ResponseModel<MultiPolygon> {
    /**
     * Each element is a complete polygon made of its own line strings.
     */
    public List<PolygonModel> coordinates;

    public MultiPolygonModel(List<PolygonModel> coordinates) {
        // Passes the fixed "MultiPolygon" tag to GeometryModel.
        super("MultiPolygon");
        this.coordinates = coordinates;
    }

    @NonNull
    @Override
    public MultiPolygon toDomain() {
        return new MultiPolygon(ResponseModelConverter.toDomainList(coordinates));
    }
}
