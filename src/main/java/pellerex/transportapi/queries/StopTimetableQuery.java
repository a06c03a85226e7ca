/*
 * Builds a timetable request for one fixed stop. The optional filters are an arrival-time window,
 * paging limit and offset, and an event type. Both constructors assign every field and then call
 * validate. Validation requires the earliest time to come strictly before the latest when both are
 * set, and applies the shared paging ranges. toCall turns absent values into nulls and sends them
 * with the stop's underlying id.
 */
package pellerex.transportapi.queries;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import io.reactivex.Maybe;

import java.util.List;

import org.joda.time.Instant;
import org.joda.time.base.AbstractInstant;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.models.StopTimetableModel;

/**
 * Query object for a timetable at a stop.
 * You can specify filtering by time intervals and types of events (arrivals and/or departures).
 * Limit and offset paging parameters can be used to set items count and page
 */
public final class StopTimetableQuery extends Query<StopTimetableQuery, List<StopTimetableModel>>
        implements PagingParameters<StopTimetableQuery>{

    @NonNull public Optional<Integer> limit;
    @NonNull public Optional<Integer> offset;
    /**
     * The stop id is final. No modifier changes it, so every query derived from this one targets
     * the same stop.
     */
    @NonNull public final StopId stopId;
    @NonNull public Optional<Instant> earliestArrivalTime;
    @NonNull public Optional<Instant> latestArrivalTime;
    @NonNull public StopTimetableEventType eventType;

    @Override
    public void validate() {
        // The check applies only when both times are present. isBefore is strict, so equal times
        // also fail; for example, earliest 10:00 and latest 09:00 throws IllegalArgumentException.
        Preconditions.checkArgument(
                !earliestArrivalTime.isPresent() || !latestArrivalTime.isPresent()
                        ||earliestArrivalTime.get().isBefore(latestArrivalTime.get()),
                "Latest arrival time should be before earliest arrival time");

        validatePagingParams(limit, offset);
    }


    /**
     * Defaults are no time window, no paging values and both event types, which always pass
     * validate.
     */
    public StopTimetableQuery(@NonNull StopId stopId) {
        this.stopId = stopId;
        earliestArrivalTime = Optional.absent();
        latestArrivalTime = Optional.absent();
        limit = Optional.absent();
        offset = Optional.absent();
        eventType = StopTimetableEventType.Both;
        validate();
    }

    /**
     * copy uses this constructor. Because validate runs last, an inconsistent combination throws
     * here rather than later in toCall.
     */
    public StopTimetableQuery(
            @NonNull Optional<Integer> limit,
            @NonNull Optional<Integer> offset,
            @NonNull StopId stopId,
            @NonNull Optional<Instant> earliestArrivalTime,
            @NonNull Optional<Instant> latestArrivalTime,
            @NonNull StopTimetableEventType eventType) {
        this.earliestArrivalTime = earliestArrivalTime;
        this.latestArrivalTime = latestArrivalTime;
        this.stopId = stopId;
        this.limit = limit;
        this.offset = offset;
        this.eventType = eventType;
        validate();
    }

    /**
     * Clears any previous event types and resets to include both arrivals and departures
     */
    @NonNull
    public StopTimetableQuery resetToShowArrivalsAndDepartures() {
        // The event type is a single value, so each of these three methods replaces the previous
        // choice rather than adding to it.
        return this.immutableUpdate(stopsTimetable ->
                stopsTimetable.eventType = StopTimetableEventType.Both);
    }

    /**
     * Clears any previous event types and resets to return only arrivals
     */
    @NonNull
    public StopTimetableQuery showOnlyArrivals() {
        return this.immutableUpdate(stopsTimetable ->
                stopsTimetable.eventType = StopTimetableEventType.Arrival);
    }

    /**
     * Clears any previous event types and resets to return only departures
     *
     * @return the query with changes to return only departures
     */
    @NonNull
    public StopTimetableQuery showOnlyDepartures() {
        return this.immutableUpdate(stopsTimetable ->
                stopsTimetable.eventType = StopTimetableEventType.Departure);
    }

    /**
     * Generates a call for use by the client to query
     *
     * @param retrofitClient client
     * @return call for the client to make
     */
    @NonNull
    public Maybe<List<StopTimetableModel>> toCall(@NonNull TransportApiRetrofitClient retrofitClient) {
        // Joda's Instant.toString gives an ISO-8601 UTC timestamp. An absent bound becomes null.
        String earliestArrivalTimeString = earliestArrivalTime.transform(AbstractInstant::toString).orNull();
        String latestArrivalTimeString = latestArrivalTime.transform(AbstractInstant::toString).orNull();

        // value() is private to the nested enum but is reachable from the enclosing class. For
        // Both it returns null, so no event-type filter value is sent.
        return retrofitClient.getStopTimetable(
                stopId.getUnderlyingValue(),
                earliestArrivalTimeString,
                latestArrivalTimeString,
                limit.orNull(),
                offset.orNull(),
                eventType.value());
    }

    @NonNull
    public StopTimetableQuery withEarliestArrivalTime(@NonNull Instant earliestArrivalTime) {
        // Sets only the lower bound and leaves any upper bound unchanged, so the pair must still
        // satisfy the ordering rule in validate.
        return this.immutableUpdate(stopsTimetable ->
                stopsTimetable.earliestArrivalTime = Optional.of(earliestArrivalTime));
    }

    @NonNull
    public StopTimetableQuery withLatestArrivalTime(@NonNull Instant latestArrivalTime) {
        return this.immutableUpdate(stopsTimetable ->
                stopsTimetable.latestArrivalTime = Optional.of(latestArrivalTime));
    }

    @NonNull
    @Override
    public StopTimetableQuery withDefaultLimit() {
        return this.immutableUpdate(stopsTimetable -> stopsTimetable.limit = Optional.absent());
    }

    @NonNull
    @Override
    public StopTimetableQuery withLimit(@IntRange(from = 1, to = 100) int limit) {
        // IntRange is only a lint hint; validatePagingParams enforces the 1 to 100 range at
        // runtime.
        return this.immutableUpdate(stopsTimetable -> stopsTimetable.limit = Optional.of(limit));
    }

    @NonNull
    @Override
    public StopTimetableQuery withNoOffset() {
        return this.immutableUpdate(stopsTimetable -> stopsTimetable.offset = Optional.absent());
    }

    @NonNull
    @Override
    public StopTimetableQuery withOffset(@IntRange(from = 0) int offset) {
        // Zero is a valid offset. Negative values are rejected by validatePagingParams.
        return this.immutableUpdate(stopsTimetable -> stopsTimetable.offset = Optional.of(offset));
    }

    @NonNull
    @Override
    public StopTimetableQuery copy() {
        // Every field is passed by reference. Guava Optional, Joda Instant, the enum and the id
        // reference are shared by both queries.
        return new StopTimetableQuery(limit, offset, stopId, earliestArrivalTime, latestArrivalTime, eventType);
    }

    /**
     * Type of event for Timetable query
     */
    public enum StopTimetableEventType {
        Departure("Departure"),
        Arrival("Arrival"),
        /**
         * Both carries null so that toCall sends no event-type value.
         */
        Both(null);

        @Nullable public String eventType;

        StopTimetableEventType(@Nullable String eventType) {
            this.eventType = eventType;
        }

        @Nullable
        private String value() {
            return eventType;
        }
    }
}
