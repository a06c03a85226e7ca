/*
 * Immutable pair of a transport query and the segment of locations it was built for; both fields
 * are final and are reachable directly or through getters.
 */
package app.journey;

import androidx.annotation.NonNull;

import app.location.Segment;

import pellerex.transportapi.queries.JourneyQuery;

public final class JourneyRequest {
    @NonNull
    public final JourneyQuery query;

    @NonNull
    public final Segment locations;

    public JourneyRequest(@NonNull JourneyQuery query,
                          @NonNull Segment locations) {
        this.query = query;
        this.locations = locations;
    }

    @NonNull
    public JourneyQuery getQuery() {
        return query;
    }

    @NonNull
    public Segment getLocations() {
        return locations;
    }
}
