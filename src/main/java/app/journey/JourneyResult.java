/*
 * Snapshot of one journey query: the route it was for, its progress state and the journey it
 * returned, if any. Itineraries are exposed only when the query completed successfully and carries
 * a journey. The three state checks each compare the single state field.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.location.Segment;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Journey;

public final class JourneyResult {
    @NonNull
    public Segment route;

    @NonNull
    public QueryState state;

    @NonNull
    public Optional<Journey> journey;

    /**
     * For in-progress or failed queries that have no journey; the journey is stored as absent.
     */
    public JourneyResult(@NonNull Segment route, @NonNull QueryState state) {
        this(route, state, null);
    }

    /**
     * An in-progress or failed result gives absent here, and so does a success that has no
     * journey.
     */
    public Optional<ImmutableList<Itinerary>> getItineraries() {
        if (state == QueryState.QUERY_COMPLETE_SUCCESS && journey.isPresent()) {
            return Optional.of(journey.get().getItineraries());
        } else {
            return Optional.absent();
        }
    }

    @NonNull
    public Optional<Journey> getJourney() {
        return journey;
    }

    @NonNull
    public Segment getRoute() {
        return route;
    }

    /**
     * True only for a successful query whose itinerary list is empty. In-progress and error
     * results give false.
     */
    public boolean hasNoItineraries() {
        Optional<ImmutableList<Itinerary>> itineraries = getItineraries();
        return itineraries.isPresent() && itineraries.get().isEmpty();
    }

    public boolean isError() {
        return state == QueryState.QUERY_COMPLETE_ERROR;
    }

    public boolean isSuccess() {
        return state == QueryState.QUERY_COMPLETE_SUCCESS;
    }

    public boolean isInProgress() {
        return state == QueryState.QUERY_IN_PROGRESS;
    }

    public enum QueryState {
        QUERY_IN_PROGRESS,
        QUERY_COMPLETE_SUCCESS,
        QUERY_COMPLETE_ERROR
    }

    public JourneyResult(@NonNull Segment route,
                         @NonNull QueryState state,
                         @Nullable Journey journey) {
        // Rejects a route that lacks a start or an end, so every constructed instance starts with
        // a complete route.
        if (!route.isComplete()) {
            throw new IllegalArgumentException("Both a start and end must be provided!");
        }
        this.route = route;
        this.state = state;
        this.journey = Optional.fromNullable(journey);
    }
}
