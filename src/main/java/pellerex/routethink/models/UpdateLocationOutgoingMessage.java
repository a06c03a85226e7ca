/*
 * Serializable outgoing location update built from an Android Location and stamped with the
 * current time at construction rather than the fix's own time.
 */
package pellerex.routethink.models;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.Serializable;

import org.joda.time.Instant;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UpdateLocationOutgoingMessage implements Serializable {
    public final double latitude;
    public final double longitude;
    public final String timestamp;
    public Float heading;
    public final Float speed;

    public UpdateLocationOutgoingMessage(@NonNull Location location) {
        // Instant.toString gives an ISO-8601 string in UTC.
        this.timestamp = Instant.now().toString();

        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Heading and speed stay null when the fix has no bearing or speed, rather than being sent
        // as 0.
        this.heading = location.hasBearing() ? location.getBearing() : null;
        this.speed = location.hasSpeed() ? location.getSpeed() : null;
    }
}
