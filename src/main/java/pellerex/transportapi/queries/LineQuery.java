/*
 * Builds a filtered, paged request for transit lines and turns it into a getLines call. Agencies,
 * modes and served stops each pair an id list with a FilterMode, which either restricts results to
 * the listed ids (Only) or excludes them (Omit). An optional bounding box or circle and a limit
 * and offset narrow it further. The fluent methods set fields through immutableUpdate, copy
 * rebuilds through the full constructor, and both constructors end with validate, which applies
 * the shared paging checks. toCall turns the bounding shape into either a box string or a center
 * and radius.
 */
package pellerex.transportapi.queries;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.IntRange;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.Single;

import java.util.List;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.filters.AgencyFilter;
import pellerex.transportapi.filters.BoundingBox;
import pellerex.transportapi.filters.BoundingCircle;
import pellerex.transportapi.filters.BoundingShape;
import pellerex.transportapi.filters.BoundingShapeFilter;
import pellerex.transportapi.filters.ModeFilter;
import pellerex.transportapi.filters.ServingStopsFilter;
import pellerex.transportapi.models.LineModel;
import pellerex.transportapi.models.PointModel;

public final class LineQuery extends Query<LineQuery, List<LineModel>> implements BoundingShapeFilter<LineQuery>, AgencyFilter<LineQuery>, ModeFilter<LineQuery>, ServingStopsFilter<LineQuery>, PagingParameters<LineQuery> {

    @NonNull
    public Optional<Integer> limit;

    @NonNull
    public Optional<Integer> offset;

    @NonNull
    public ImmutableList<AgencyId> agencies;

    @NonNull
    public FilterMode agencyFilterMode;

    /**
     * Holds at most one shape, so setting a box replaces a circle and the other way round.
     */
    @NonNull
    public Optional<BoundingShape> boundingShape;

    @NonNull
    public ImmutableList<StopId> servesStops;

    @NonNull
    public FilterMode servesStopsFilterMode;

    /**
     * Has no NonNull annotation, but both constructors give it a value.
     */
    public FilterMode modeFilterMode;

    public ImmutableList<Mode> modes;

    public LineQuery() {
        this.limit = Optional.absent();
        this.offset = Optional.absent();

        this.agencies = ImmutableList.of();
        this.agencyFilterMode = FilterMode.Only;

        this.boundingShape = Optional.absent();

        this.servesStops = ImmutableList.of();
        this.modes = ImmutableList.of();

        // The chained assignment sets both servesStopsFilterMode and modeFilterMode to Only.
        this.servesStopsFilterMode = modeFilterMode = FilterMode.Only;

        validate();
    }

    /**
     * Stores the arguments as given. boundingShape must not be null, because toCall calls
     * isPresent on it.
     */
    public LineQuery(@NonNull final Optional<Integer> limit,
              @NonNull final Optional<Integer> offset,
              @NonNull final ImmutableList<AgencyId> agencies,
              @NonNull final FilterMode agencyFilterMode,
              @NonNull final ImmutableList<Mode> modes,
              @NonNull final FilterMode modeFilterMode,
              final Optional<BoundingShape> boundingShape,
              @NonNull final ImmutableList<StopId> servesStops,
              final FilterMode servesStopsFilterMode) {
        this.limit = limit;
        this.offset = offset;

        this.agencies = agencies;
        this.agencyFilterMode = agencyFilterMode;

        this.boundingShape = boundingShape;

        this.servesStops = servesStops;

        this.modes = modes;
        this.modeFilterMode = modeFilterMode;

        this.servesStopsFilterMode = servesStopsFilterMode;

        validate();
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Single<List<LineModel>> toCall(@NonNull final TransportApiRetrofitClient client) {
        // All three location parameters start as null, so when there is no shape none of them is
        // sent.
        String boundingBox = null;
        PointModel center = null;
        Integer radiusMeters = null;
        if (this.boundingShape.isPresent()) {
            final BoundingShape shape = this.boundingShape.get();
            // A box is sent through its toString form and a circle as a center plus radius. A
            // BoundingShape of any other type leaves all three as null.
            if (shape instanceof BoundingBox) {
                boundingBox = shape.toString();
            } else {
                if (shape instanceof BoundingCircle) {
                    final BoundingCircle circle = (BoundingCircle) shape;
                    center = PointModel.fromDomain(circle.getPoint());
                    // The circle's radius is itself optional, so an absent radius sends the center
                    // with a null radius.
                    radiusMeters = circle.getRadius().orNull();
                }
            }
        }

        // Each id list is combined with its filter mode by the inherited builders; modes use a
        // separate builder from agencies and stops.
        return client.getLines(
                buildQueryString(this.agencies, this.agencyFilterMode),
                buildModeQueryString(this.modes, this.modeFilterMode),
                buildQueryString(this.servesStops, this.servesStopsFilterMode),
                this.limit.orNull(),
                this.offset.orNull(),
                center,
                radiusMeters,
                boundingBox
        );
    }

    @Override
    public void validate() {
        // The limit and offset rules live in the shared validatePagingParams.
        validatePagingParams(this.limit, this.offset);
    }

    @NonNull
    @Override
    public LineQuery whereAnyAgency() {
        return this.immutableUpdate(query -> query.agencies = ImmutableList.of());
    }

    @NonNull
    @Override
    public LineQuery whereAnyMode() {
        return this.immutableUpdate(query -> query.modes = ImmutableList.of());
    }

    @NonNull
    @Override
    public LineQuery whereServingAnyStop() {
        // Only the stop list is cleared; servesStopsFilterMode keeps its value.
        return this.immutableUpdate(query -> query.servesStops = ImmutableList.of());
    }

    @NonNull
    @Override
    public LineQuery withDefaultLimit() {
        return this.immutableUpdate(query -> query.limit = Optional.absent());
    }

    @NonNull
    @Override
    public LineQuery withLimit(@IntRange(from = 1,
            to = 100) final int limit) {
        // The IntRange bounds are a lint hint; any runtime check comes from validatePagingParams.
        return this.immutableUpdate(query -> query.limit = Optional.of(limit));
    }

    @NonNull
    @Override
    public LineQuery withNoOffset() {
        return this.immutableUpdate(query -> query.offset = Optional.absent());
    }

    @NonNull
    @Override
    public LineQuery withOffset(@IntRange(from = 0) final int offset) {
        return this.immutableUpdate(query -> query.offset = Optional.of(offset));
    }

    @NonNull
    @Override
    public LineQuery withinBoundingBox(@NonNull final BoundingBox box) {
        // Replaces any circle that was set before.
        return this.immutableUpdate(query -> query.boundingShape = Optional.of(box));
    }

    @NonNull
    @Override
    public LineQuery withinBoundingCircle(@NonNull final BoundingCircle c) {
        return this.immutableUpdate(query -> query.boundingShape = Optional.of(c));
    }

    @NonNull
    @Override
    public LineQuery withoutBoundingShape() {
        return this.immutableUpdate(query -> query.boundingShape = Optional.absent());
    }

    @NonNull
    @Override
    public LineQuery copy() {
        // The arguments follow the order of the nine-parameter constructor, which runs validate
        // again.
        return new LineQuery(
                this.limit,
                this.offset,
                this.agencies,
                this.agencyFilterMode,
                this.modes,
                this.modeFilterMode,
                this.boundingShape,
                this.servesStops,
                this.servesStopsFilterMode
        );
    }

    @NonNull
    @Override
    public LineQuery whereAnyAgencyExcept(@NonNull final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public LineQuery whereAnyModeExcept(@NonNull final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public LineQuery whereOneOfTheFollowingAgencies(@NonNull final ImmutableList<AgencyId> agencies) {
        return this.immutableUpdate(query -> {
            query.agencies = agencies;
            query.agencyFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public LineQuery whereOneOfTheFollowingModes(@NonNull final ImmutableList<Mode> modes) {
        return this.immutableUpdate(query -> {
            query.modes = modes;
            query.modeFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public LineQuery whereServingAnyStopExcept(@NonNull final ImmutableList<StopId> stops) {
        return this.immutableUpdate(query -> {
            // Setting the stops and Omit together replaces an earlier Only stop filter.
            query.servesStops = stops;
            query.servesStopsFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public LineQuery whereServingOneOfTheFollowingStops(@NonNull final ImmutableList<StopId> stops) {
        return this.immutableUpdate(query -> {
            query.servesStops = stops;
            query.servesStopsFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public LineQuery whereAnyAgencyExcept(@NonNull final AgencyId... agencies) {
        return whereAnyAgencyExcept(ImmutableList.copyOf(agencies));
    }

    @NonNull
    @Override
    public LineQuery whereAnyModeExcept(@NonNull final Mode... modes) {
        return whereAnyModeExcept(ImmutableList.copyOf(modes));
    }

    @NonNull
    @Override
    public LineQuery whereOneOfTheFollowingAgencies(@NonNull final AgencyId... agencies) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(agencies));
    }

    @NonNull
    @Override
    public LineQuery whereOneOfTheFollowingModes(@NonNull final Mode... modes) {
        return whereOneOfTheFollowingModes(ImmutableList.copyOf(modes));
    }

    @NonNull
    @Override
    public LineQuery whereServingAnyStopExcept(@NonNull final StopId... stops) {
        // The varargs forms copy into an ImmutableList, which rejects null elements, and then
        // delegate.
        return whereServingAnyStopExcept(ImmutableList.copyOf(stops));
    }

    @NonNull
    @Override
    public LineQuery whereServingOneOfTheFollowingStops(@NonNull final StopId... stops) {
        return whereServingOneOfTheFollowingStops(ImmutableList.copyOf(stops));
    }

}
