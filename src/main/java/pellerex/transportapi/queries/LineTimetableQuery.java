/*
 * Describes a timetable request for one line, optionally narrowed by a departure window, departure
 * and arrival stops, and paging, and turns it into a getLineTimetable call that emits a Maybe. The
 * fluent methods set one optional at a time through immutableUpdate, and copy passes every field
 * back to the full constructor. toCall turns instants into ISO-8601 strings and stop ids into
 * their underlying values, and sends null for anything absent. validate requires the earliest
 * departure to be strictly before the latest when both are set, then applies the shared paging
 * checks.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.IntRange;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import io.reactivex.Maybe;

import java.util.List;

import org.joda.time.Instant;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.domain.Identifier;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.models.LineTimetableModel;

public final class LineTimetableQuery extends Query<LineTimetableQuery, List<LineTimetableModel>> implements PagingParameters<LineTimetableQuery> {

    @NonNull
    public Optional<Instant> earliestDepartureTime;

    @NonNull
    public Optional<Instant> latestDepartureTime;

    @NonNull
    public Optional<StopId> departureStopId;

    @NonNull
    public Optional<StopId> arrivalStopId;

    @NonNull
    public final LineId lineId;

    @NonNull
    public Optional<Integer> limit;

    @NonNull
    public Optional<Integer> offset;

    /**
     * Every filter starts absent, so only the line id is required.
     */
    public LineTimetableQuery(@NonNull final LineId lineId) {
        this.lineId = lineId;
        this.earliestDepartureTime = Optional.absent();
        this.latestDepartureTime = Optional.absent();
        this.departureStopId = Optional.absent();
        this.arrivalStopId = Optional.absent();
        this.limit = Optional.absent();
        this.offset = Optional.absent();
    }

    /**
     * arrivalStopId comes before departureStopId in the parameter list, and copy passes them in
     * that same order.
     */
    public LineTimetableQuery(@NonNull final Optional<Integer> limit,
                       @NonNull final Optional<Integer> offset,
                       @NonNull final LineId lineId,
                       @NonNull final Optional<Instant> earliestDepartureTime,
                       final @NonNull Optional<Instant> latestDepartureTime,
                       final Optional<StopId> arrivalStopId,
                       final @NonNull Optional<StopId> departureStopId) {
        this.earliestDepartureTime = earliestDepartureTime;
        this.latestDepartureTime = latestDepartureTime;
        this.departureStopId = departureStopId;
        this.arrivalStopId = arrivalStopId;
        this.lineId = lineId;
        this.limit = limit;
        this.offset = offset;
    }

    public LineTimetableQuery afterDepartureFrom(@NonNull final StopId id) {
        // Sets only the departure stop; the arrival stop is independent.
        return this.immutableUpdate(query -> query.departureStopId = Optional.of(id));
    }

    public LineTimetableQuery beforeArrivalAt(@NonNull final StopId id) {
        return this.immutableUpdate(query -> query.arrivalStopId = Optional.of(id));
    }

    @NonNull
    public Maybe<List<LineTimetableModel>> toCall(@NonNull final TransportApiRetrofitClient client) {
        // An absent bound becomes null; a present one becomes Joda's ISO-8601 text.
        final String formattedFrom = this.earliestDepartureTime.transform(Instant::toString).orNull();
        final String formattedTo = this.latestDepartureTime.transform(Instant::toString).orNull();

        final String formattedDepartureStopId = this.departureStopId.transform(Identifier::getUnderlyingValue).orNull();
        final String formattedArrivalStopId = this.arrivalStopId.transform(Identifier::getUnderlyingValue).orNull();

        // The line id is always sent, while every other argument may be null.
        return client.getLineTimetable(
                this.lineId.getUnderlyingValue(),
                formattedFrom,
                formattedTo,
                formattedDepartureStopId,
                formattedArrivalStopId,
                this.limit.orNull(),
                this.offset.orNull()
        );
    }

    @Override
    public void validate() {
        // Equal instants fail because isBefore is strict. For example, 10:00 and 10:00 throws
        // IllegalArgumentException, while 09:00 and 10:00 passes.
        Preconditions.checkArgument(!this.earliestDepartureTime.isPresent() || !this.latestDepartureTime.isPresent() || this.earliestDepartureTime.get().isBefore(this.latestDepartureTime.get()), "Expected earliest departure time to be before latest departure time");
        this.validatePagingParams(this.limit, this.offset);
    }

    public LineTimetableQuery whereDepartingAfter(@NonNull final Instant instant) {
        // Sets only the lower bound, which toCall sends as the from value.
        return this.immutableUpdate(query -> query.earliestDepartureTime = Optional.of(instant));
    }

    public LineTimetableQuery whereDepartingBefore(@NonNull final Instant instant) {
        // Sets only the upper bound, which toCall sends as the to value.
        return this.immutableUpdate(query -> query.latestDepartureTime = Optional.of(instant));
    }

    @NonNull
    @Override
    public LineTimetableQuery withDefaultLimit() {
        return this.immutableUpdate(query -> query.limit = Optional.absent());
    }

    @NonNull
    @Override
    public LineTimetableQuery withLimit(@IntRange(from = 1,
            to = 100) final int limit) {
        return this.immutableUpdate(query -> query.limit = Optional.of(limit));
    }

    @NonNull
    @Override
    public LineTimetableQuery withNoOffset() {
        return this.immutableUpdate(query -> query.offset = Optional.absent());
    }

    @NonNull
    @Override
    public LineTimetableQuery withOffset(@IntRange(from = 0) final int offset) {
        return this.immutableUpdate(query -> query.offset = Optional.of(offset));
    }

    @NonNull
    @Override
    public LineTimetableQuery copy() {
        // The order here must match the constructor's parameter order, with arrival before
        // departure.
        return new LineTimetableQuery(this.limit, this.offset, this.lineId, this.earliestDepartureTime, this.latestDepartureTime, this.arrivalStopId, this.departureStopId);
    }
}
