package pellerex.transportapi.queries;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.Single;

import java.util.List;

import pellerex.transportapi.TransportApiRetrofitClient;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.filters.AgencyFilter;
import pellerex.transportapi.filters.BoundingBox;
import pellerex.transportapi.filters.BoundingCircle;
import pellerex.transportapi.filters.BoundingShape;
import pellerex.transportapi.filters.BoundingShapeFilter;
import pellerex.transportapi.filters.ModeFilter;
import pellerex.transportapi.filters.ServingLinesFilter;
import pellerex.transportapi.models.PointModel;
import pellerex.transportapi.models.StopModel;

/**
 * Call builder for stops queries such as:
 * <ul>
 * <li>bring me all stations</li>
 * <li>bring me the next 5 stations, starting from number 10</li>
 * <li>bring me all stops within a circle around my current location</li>
 * </ul>
 */
public final class StopQuery extends Query<StopQuery, List<StopModel>>
        implements AgencyFilter<StopQuery>, BoundingShapeFilter<StopQuery>
            , ModeFilter<StopQuery>, ServingLinesFilter<StopQuery>, PagingParameters<StopQuery> {

    @NonNull public Optional<Integer> limit;
    @NonNull public Optional<Integer> offset;
    @NonNull public Optional<BoundingShape> boundingShape;

    public boolean showChildren;

    /**
     * An empty list means no agency filter. The filter mode is then ignored.
     */
    @NonNull public ImmutableList<AgencyId> agencies;
    @NonNull public FilterMode agencyFilterMode;

    /**
     * An empty list means no line filter. The filter mode is then ignored.
     */
    @NonNull public ImmutableList<LineId> servesLines;
    @NonNull public FilterMode servesLinesFilterMode;

    /**
     * An empty list means no mode filter. The filter mode is then ignored.
     */
    @NonNull public ImmutableList<Mode> modes;
    @NonNull public FilterMode modeFilterMode;


    /**
     * Validates the query
     *
     * @throws java.lang.IllegalArgumentException if the query is invalid
     */
    @Override
    public void validate() {
        // Paging is the only rule here. Filters and shape need no check because an empty list or
        // absent shape simply means no restriction.
        validatePagingParams(limit, offset);
    }

    public StopQuery() {
        showChildren = false;
        limit = Optional.absent();
        offset = Optional.absent();
        agencies = ImmutableList.of();
        agencyFilterMode = FilterMode.Only;
        boundingShape = Optional.absent();

        servesLines = ImmutableList.of();
        modes = ImmutableList.of();
        // The mode default differs from the other modes, but this has no effect while the list is
        // empty.
        modeFilterMode = FilterMode.Omit;
        servesLinesFilterMode = FilterMode.Only;

        // Runs after every field is set, so the defaults must themselves pass validation.
        validate();
    }

    /**
     * Clones the object for further manipulation
     *
     * @return a StopQuery object with the same properties
     */
    @Override
    @NonNull
    public StopQuery copy() {
        // Arguments must follow the constructor's order, not the field order. Swapping the
        // FilterMode arguments would still compile but would apply the wrong mode. The lists and
        // Optionals are shared, not duplicated.
        return new StopQuery(showChildren, limit, offset, agencies, agencyFilterMode,
                modes, modeFilterMode, boundingShape, servesLines, servesLinesFilterMode);
    }

    /**
     * Takes ownership of the given lists and Optionals without copying them. Fails with
     * IllegalArgumentException from validate on bad paging values.
     */
    public StopQuery(
            boolean includeChildStops,
            @NonNull Optional<Integer> limit,
            @NonNull Optional<Integer> offset,
            @NonNull ImmutableList<AgencyId> agencies,
            @NonNull FilterMode agencyFilterMode,
            @NonNull ImmutableList<Mode> modes,
            @NonNull FilterMode modeFilterMode,
            @NonNull Optional<BoundingShape> boundingShape,
            @NonNull ImmutableList<LineId> servesLines,
            @NonNull FilterMode servesLinesFilterMode) {
        this.showChildren = includeChildStops;
        this.limit = limit;
        this.offset = offset;
        this.agencies = agencies;
        this.agencyFilterMode = agencyFilterMode;
        this.boundingShape = boundingShape;
        this.servesLines = servesLines;
        this.servesLinesFilterMode = servesLinesFilterMode;
        this.modes = modes;
        this.modeFilterMode = modeFilterMode;

        // Validation comes last so every field is assigned before it is checked.
        this.validate();
    }

    /**
     * Include child stops in the search query.
     */
    public StopQuery includeChildStops() {
        return this.immutableUpdate(stops -> stops.showChildren = true);
    }

    /**
     * Disables the showing of child stops. This resets the query to NOT include children
     * stops in their results, which is the default.
     */
    public StopQuery resetToExcludingChildStops() {
        return this.immutableUpdate(stops -> stops.showChildren = false);
    }

    /**
     * Generates a call object for use by the client to query
     *
     * @param retrofitClient client
     * @return call object for the client to call
     */
    @NonNull
    public Single<List<StopModel>> toCall(@NonNull TransportApiRetrofitClient retrofitClient) {

        // At most one of box or circle is sent. Other shape types, or no shape, leave all three
        // null.
        String boundingBox = null;
        PointModel centre = null;
        Integer radius = null;

        if (boundingShape.isPresent()){
            BoundingShape shape = boundingShape.get();

            if (shape instanceof BoundingBox) {
                // The box is sent only as its string form.
                boundingBox = shape.toString();
            } else if(shape instanceof BoundingCircle) {
                BoundingCircle circle = (BoundingCircle) shape;
                centre = PointModel.fromDomain(circle.getPoint());
                // A circle without a radius sends a centre with a null radius.
                radius = circle.getRadius().orNull();
            }
        }

        // Each empty list becomes null here, so that filter is left out of the request.
        return retrofitClient.getStops(
                buildQueryString(agencies, agencyFilterMode),
                buildModeQueryString(modes, modeFilterMode),
                buildQueryString(servesLines, servesLinesFilterMode),
                showChildren,
                limit.orNull(),
                offset.orNull(),
                centre,
                radius,
                boundingBox
        );
    }

    /**
     * The query will only return stops within the shape provided
     *
     * @see BoundingShape
     */
    @NonNull
    @Override
    public StopQuery withinBoundingBox(@NonNull BoundingBox boundingBox) {
        return this.immutableUpdate(stops -> stops.boundingShape = Optional.of((BoundingShape) boundingBox));
    }

    /**
     * The query will only return stops within the shape provided
     *
     * @see BoundingShape
     */
    @NonNull
    @Override
    public StopQuery withinBoundingCircle(@NonNull BoundingCircle boundingCircle) {
        return this.immutableUpdate(stops -> stops.boundingShape = Optional.of((BoundingShape) boundingCircle));
    }

    /**
     * Resets the query to ignore the bounds of the shape provided by the user
     *
     * @see BoundingShape
     */
    @NonNull
    @Override
    public StopQuery withoutBoundingShape() {
        return this.immutableUpdate(stops -> stops.boundingShape = Optional.absent());
    }

    /**
     * The total number of stops to return for the request
     *
     * @param limit number of items to return. Range 1 to 100
     */
    @NonNull
    @Override
    public StopQuery withLimit(@IntRange(from = 1, to = 100) int limit) {
        // @IntRange is only a lint hint. Out-of-range values are rejected only when validate runs.
        return this.immutableUpdate(stops -> stops.limit = Optional.of(limit));
    }


    /**
     * Resets the query to take the default amount of items for the limit
     */
    @NonNull
    @Override
    public StopQuery withDefaultLimit() {
        return this.immutableUpdate(stops -> stops.limit = Optional.absent());
    }

    /**
     * Sets the start position in the list of elements, from which to start returning
     * elements
     */
    @NonNull
    @Override
    public StopQuery withOffset(@IntRange(from = 0) int items) {
        // @IntRange is only a lint hint. Negative values are rejected only when validate runs.
        return this.immutableUpdate(stops -> stops.offset = Optional.of(items));
    }

    /**
     * Resets the offset to count elements from the beginning of the list
     */
    @NonNull
    @Override
    public StopQuery withNoOffset() {
        return this.immutableUpdate(stops -> stops.offset = Optional.absent());
    }

    /** Add a filter to return stops for any agency but the provided ones */
    @NonNull
    @Override
    public StopQuery whereAnyAgencyExcept(@NonNull ImmutableList<AgencyId> agencyIds) {
        return this.immutableUpdate(stops -> {
            stops.agencies = agencyIds;
            stops.agencyFilterMode = FilterMode.Omit;
        });
    }

    /** Don't filter stops on agency */
    @NonNull
    @Override
    public StopQuery whereAnyAgency() {
        // Only the list is cleared; agencyFilterMode keeps its last value. It takes effect again
        // once agencies are set.
        return this.immutableUpdate(stops -> stops.agencies = ImmutableList.of());
    }

    /** Add a filter to only return stops that serve any lines but the provided ones */
    @NonNull
    @Override
    public StopQuery whereServingAnyLineExcept(@NonNull ImmutableList<LineId> lines) {
        return this.immutableUpdate(stops -> {
            stops.servesLines = lines;
            stops.servesLinesFilterMode = FilterMode.Omit;
        });
    }

    /** Add a filter to only return stops using any modes but these ones */
    @NonNull
    @Override
    public StopQuery whereAnyModeExcept(@NonNull ImmutableList<Mode> modes) {
        return this.immutableUpdate(stops -> {
            stops.modes = modes;
            stops.modeFilterMode = FilterMode.Omit;
        });
    }

    /** Don't filter stops on mode */
    @NonNull
    @Override
    public StopQuery whereAnyMode() {
        // Only the list is cleared. The previous mode filter mode is kept but unused while the
        // list is empty.
        return this.immutableUpdate(stops -> stops.modes = ImmutableList.of());
    }

    /** Filter stops for the provided agency ids */
    @NonNull
    @Override
    public StopQuery whereOneOfTheFollowingAgencies(@NonNull ImmutableList<AgencyId> agencyIds) {
        return this.immutableUpdate(stops -> {
            stops.agencies = agencyIds;
            stops.agencyFilterMode = FilterMode.Only;
        });
    }

    /** Add a filter to only return stops using the provided modes */
    @NonNull
    @Override
    public StopQuery whereOneOfTheFollowingModes(@NonNull ImmutableList<Mode> modes) {
        return this.immutableUpdate(stops -> {
            stops.modes = modes;
            stops.modeFilterMode = FilterMode.Only;
        });
    }

    /** Don't filter stops by the lines they serve */
    @NonNull
    @Override
    public StopQuery whereServingAnyLine() {
        // Only the list is cleared. servesLinesFilterMode is kept but unused while the list is
        // empty.
        return this.immutableUpdate(stops -> stops.servesLines = ImmutableList.of());
    }

    /** Filter stops for serving the provided lines */
    @NonNull
    @Override
    public StopQuery whereServingOneOfTheFollowingLines(@NonNull ImmutableList<LineId> lines) {
        return this.immutableUpdate(stops -> {
            stops.servesLines = lines;
            stops.servesLinesFilterMode = FilterMode.Only;
        });
    }

    /**
     * The array is copied, so later changes to it do not affect the query. A null element throws
     * NullPointerException.
     */
    @NonNull
    @Override
    public StopQuery whereAnyAgencyExcept(@NonNull AgencyId... agencyIds) {
        return whereAnyAgencyExcept(ImmutableList.copyOf(agencyIds));
    }

    @NonNull
    @Override
    public StopQuery whereAnyModeExcept(@NonNull Mode... modes) {
        return whereAnyModeExcept(ImmutableList.copyOf(modes));
    }

    @NonNull
    @Override
    public StopQuery whereOneOfTheFollowingAgencies(@NonNull AgencyId... agencyIds) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(agencyIds));
    }

    @NonNull
    @Override
    public StopQuery whereOneOfTheFollowingModes(@NonNull Mode... modes) {
        return whereOneOfTheFollowingModes(ImmutableList.copyOf(modes));
    }

    @NonNull
    @Override
    public StopQuery whereServingAnyLineExcept(@NonNull LineId... line) {
        return whereServingAnyLineExcept(ImmutableList.copyOf(line));
    }

    @NonNull
    @Override
    public StopQuery whereServingOneOfTheFollowingLines(@NonNull LineId... lineIds) {
        return whereServingOneOfTheFollowingLines(ImmutableList.copyOf(lineIds));
    }
}
