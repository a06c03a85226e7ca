/*
 * Converts a line timetable (an optional vehicle and its ordered waypoints) into a domain
 * LineTimetable.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.LineTimetable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LineTimetableModel implements ResponseModel<LineTimetable> {
    public VehicleModel vehicle;
    public List<WaypointModel> waypoints = new ArrayList<>();

    @NonNull
    @Override
    public LineTimetable toDomain() {
        return new LineTimetable(ResponseModelConverter.toDomainOptional(vehicle), WaypointModel.toDomain(waypoints));
    }
}
