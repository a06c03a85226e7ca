/*
 * Holds a polygon as a list of LineStringModel and converts them into a domain Polygon, one
 * element per line string.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.Polygon;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PolygonModel extends GeometryModel implements ResponseModel<Polygon> {
    /**
     * Each element is a full line string of the polygon, in the order given.
     */
    public List<LineStringModel> coordinates;

    public PolygonModel(List<LineStringModel> coordinates) {
        // Passes the fixed "Polygon" tag to GeometryModel.
        super("Polygon");
        this.coordinates = coordinates;
    }

    @NonNull
    @Override
    public Polygon toDomain() {
        return new Polygon(ResponseModelConverter.toDomainList(coordinates));
    }
}
