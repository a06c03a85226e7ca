package app.journey;

import b.b.h0;

import app.location.Segment;

import pellerex.transportapi.queries.JourneyQuery;

/**
 * Pairs a transport query with the start and end it was built from. Both are fixed at
 * construction.
 */
public final class JourneyRequest {
    @h0
    public final JourneyQuery query;

    @h0
    public final Segment locations;

    public JourneyRequest(@h0 JourneyQuery query,
                          @h0 Segment locations) {
        this.query = query;
        this.locations = locations;
    }

    @h0
    public JourneyQuery getQuery() {
        return query;
    }

    @h0
    public Segment getLocations() {
        return locations;
    }
}
