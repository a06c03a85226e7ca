/*
 * Holds an agency lookup: optional paging values, an agency include or exclude list, and an
 * optional bounding shape. toCall turns these into a single client.getAgencies call. Each with or
 * where method hands a field change to immutableUpdate and returns its result. copy rebuilds the
 * query through the full constructor, so validate checks the paging values on every construction
 * path. toCall sends either a bbox string or a point with a radius, and leaves the unused spatial
 * arguments null.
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
import pellerex.transportapi.filters.AgencyFilter;
import pellerex.transportapi.filters.BoundingBox;
import pellerex.transportapi.filters.BoundingCircle;
import pellerex.transportapi.filters.BoundingShape;
import pellerex.transportapi.filters.BoundingShapeFilter;
import pellerex.transportapi.models.AgencyModel;
import pellerex.transportapi.models.PointModel;

/**
 * A query for getting a list of agencies, optionally filtered by agency
 * and bounding shape, with limit and offset paging.
 */
public final class AgencyQuery extends Query<AgencyQuery, List<AgencyModel>> implements BoundingShapeFilter<AgencyQuery>, AgencyFilter<AgencyQuery>, PagingParameters<AgencyQuery> {

    /**
     * Absent sends no limit, because orNull passes null to the client.
     */
    @NonNull
    public Optional<Integer> limit;

    @NonNull
    public Optional<Integer> offset;

    @NonNull
    public ImmutableList<AgencyId> agencies;

    /**
     * Only keeps just the listed agencies and Omit drops them. With the default empty list, no
     * agency filter applies.
     */
    @NonNull
    public FilterMode agencyFilterMode;

    /**
     * Absent sends no spatial parameters.
     */
    @NonNull
    public Optional<BoundingShape> boundingShape;

    public AgencyQuery() {

        // Initialise defaults.
        limit = Optional.absent();  // get the service default.
        offset = Optional.absent(); // start at the first agency.
        agencies = ImmutableList.of(); // no agency filter by default.
        agencyFilterMode = FilterMode.Only;
        boundingShape = Optional.absent();

        // sanity check.
        validate();
    }

    /**
     * The arguments are stored as given. validate then checks only the limit and the offset.
     */
    public AgencyQuery(@NonNull Optional<Integer> limit, @NonNull Optional<Integer> offset, @NonNull ImmutableList<AgencyId> agencies, @NonNull FilterMode filterMode, @NonNull Optional<BoundingShape> boundingShapeOptional) {
        this.limit = limit;
        this.offset = offset;
        this.agencies = agencies;
        this.agencyFilterMode = filterMode;
        this.boundingShape = boundingShapeOptional;

        // sanity check.
        validate();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @NonNull
    public Single<List<AgencyModel>> toCall(@NonNull TransportApiRetrofitClient client) {

        Single<List<AgencyModel>> agencies;

        // point, radius and bboxQuery stay null unless the shape below sets them, and the client
        // receives those nulls.
        PointModel point = null;

        Integer radius = null;
        String bboxQuery = null;

        // Fork behaviour depending on the type of bounding shape
        // we are fetching.
        if (boundingShape.isPresent()) {
            BoundingShape bounds = boundingShape.get();

            // A box is sent as its toString form. A circle is sent as a point plus an optional
            // radius. Any other BoundingShape type sends no spatial filter.
            if (bounds instanceof BoundingBox) {
                bboxQuery = bounds.toString();
            } else if (bounds instanceof BoundingCircle) {
                BoundingCircle circle = (BoundingCircle) bounds;
                point = PointModel.fromDomain(circle.getPoint());

                // A circle without a radius sends a null radius.
                radius = circle.getRadius().orNull();
            }
        }

        // buildQueryString folds the agency list and the filter mode into the single agency
        // argument.
        agencies = client.getAgencies(
                buildQueryString(this.agencies, this.agencyFilterMode),
                limit.orNull(),
                offset.orNull(),
                point,
                radius,
                bboxQuery
        );

        return agencies;
    }

    @NonNull
    @Override
    public AgencyQuery withLimit(@IntRange(from = 1, to = 100) int limit) {
        // @IntRange is checked by lint at build time, not at run time.
        return immutableUpdate((AgencyQuery q) -> q.limit = Optional.of(limit));
    }

    @NonNull
    @Override
    public AgencyQuery withDefaultLimit() {
        return immutableUpdate((AgencyQuery q) -> q.limit = Optional.absent());
    }

    @NonNull
    @Override
    public AgencyQuery withOffset(@IntRange(from = 0) int offset) {
        return immutableUpdate((AgencyQuery q) -> q.offset = Optional.of(offset));
    }

    @NonNull
    @Override
    public AgencyQuery withNoOffset() {
        return immutableUpdate((AgencyQuery q) -> q.offset = Optional.absent());
    }

    @NonNull
    @Override
    public AgencyQuery whereAnyAgencyExcept(@NonNull AgencyId... excludedAgency) {
        // ImmutableList.copyOf throws NullPointerException on a null element, so the varargs must
        // hold no nulls.
        return whereAnyAgencyExcept(ImmutableList.copyOf(excludedAgency));
    }

    @NonNull
    @Override
    public AgencyQuery whereOneOfTheFollowingAgencies(@NonNull AgencyId... includeOnly) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(includeOnly));
    }

    @NonNull
    @Override
    public AgencyQuery
    whereAnyAgency() {
        // An empty list stands for no agency filter, as in the default constructor.
        return immutableUpdate((AgencyQuery q) -> q.agencies = ImmutableList.of());
    }

    @NonNull
    @Override
    public AgencyQuery whereAnyAgencyExcept(@NonNull ImmutableList<AgencyId> excluded) {
        return immutableUpdate(q -> {
            q.agencies = excluded;
            // The list and the mode are set in one update so they always change together.
            q.agencyFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    @Override
    public AgencyQuery whereOneOfTheFollowingAgencies(@NonNull ImmutableList<AgencyId> included) {
        return immutableUpdate(q -> {
            q.agencies = included;
            q.agencyFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public AgencyQuery withinBoundingBox(@NonNull BoundingBox box) {
        // The cast makes the Optional an Optional<BoundingShape>. A new box replaces any circle
        // set before, and the circle setter replaces a box in the same way.
        return immutableUpdate(q -> q.boundingShape = Optional.of((BoundingShape) box));
    }

    @NonNull
    @Override
    public AgencyQuery withinBoundingCircle(@NonNull BoundingCircle circle) {
        return immutableUpdate(q -> q.boundingShape = Optional.of((BoundingShape) circle));
    }

    @NonNull
    @Override
    public AgencyQuery withoutBoundingShape() {
        return immutableUpdate(q -> q.boundingShape = Optional.absent());
    }

    @NonNull
    @Override
    public AgencyQuery copy() {
        // The copy shares the same immutable list and Optionals, and the constructor runs validate
        // again.
        return new AgencyQuery(limit, offset, agencies, agencyFilterMode, boundingShape);
    }

    @Override
    public void validate() {

        // Only paging is checked here. The agency list and the bounding shape are not validated.
        validatePagingParams(this.limit, this.offset);
    }
}
