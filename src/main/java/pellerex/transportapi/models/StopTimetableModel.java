/*
 * Converts one timetable entry at a stop into a domain StopTimetable, with parsed arrival and
 * departure instants, a line and an optional vehicle.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.joda.time.Instant;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.domain.StopTimetable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class StopTimetableModel implements ResponseModel<StopTimetable> {

    public String arrivalTime;
    public String departureTime;
    public LineModel line;
    public VehicleModel vehicle;

    @NonNull
    @Override
    public StopTimetable toDomain() {
        // Both times must be ISO-8601 strings; Instant.parse throws on null or malformed input.
        final Instant arrivalTime = Instant.parse(this.arrivalTime);
        final Instant departureTime = Instant.parse(this.departureTime);
        // The line is converted directly and is required; the vehicle becomes an Optional.
        return new StopTimetable(arrivalTime, departureTime, this.line.toDomain(), ResponseModelConverter.toDomainOptional(vehicle));
    }
}
