/*
 * Holds a fare product lookup: optional paging values and an agency include or exclude list.
 * toCall passes these to client.getFareProducts as one call. Each with or where method hands a
 * field change to immutableUpdate and returns its result. copy goes through the full constructor,
 * so validate checks the limit and the offset on every construction path.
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
import pellerex.transportapi.models.FareProductModel;

/**
 * A query for getting a list of fare products, optionally filtered by agency,
 * with limit and offset paging.
 */
public final class FareProductQuery extends Query<FareProductQuery, List<FareProductModel>> implements AgencyFilter<FareProductQuery>, PagingParameters<FareProductQuery>  {

    /**
     * Absent sends no limit, because orNull gives the client null.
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

    public FareProductQuery() {

        // Initialise defaults.
        limit = Optional.absent();  // get the service default.
        offset = Optional.absent(); // start at the first fare product.
        agencies = ImmutableList.of(); // no agency filter by default.
        agencyFilterMode = FilterMode.Only;

        // sanity check.
        validate();
    }

    /**
     * The arguments are stored as given, and only the paging values are validated.
     */
    public FareProductQuery(@NonNull Optional<Integer> limit, @NonNull Optional<Integer> offset, @NonNull ImmutableList<AgencyId> agencies, @NonNull FilterMode filterMode) {
        this.limit = limit;
        this.offset = offset;
        this.agencies = agencies;
        this.agencyFilterMode = filterMode;

        // sanity check.
        validate();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @NonNull
    public Single<List<FareProductModel>> toCall(@NonNull TransportApiRetrofitClient client) {

        // Unlike the agency query, no spatial arguments exist here. The agency filter and the
        // paging values are the whole request.
        return client.getFareProducts(
                buildQueryString(this.agencies, this.agencyFilterMode),
                limit.orNull(),
                offset.orNull()
        );
    }

    @NonNull
    @Override
    public FareProductQuery withLimit(@IntRange(from = 1, to = 100) int limit) {
        // @IntRange is a lint hint, so run time checks of the limit rest on validate.
        return immutableUpdate((FareProductQuery q) -> q.limit = Optional.of(limit));
    }

    @NonNull
    @Override
    public FareProductQuery withDefaultLimit() {
        return immutableUpdate((FareProductQuery q) -> q.limit = Optional.absent());
    }

    @NonNull
    @Override
    public FareProductQuery withOffset(@IntRange(from = 0) int offset) {
        return immutableUpdate((FareProductQuery q) -> q.offset = Optional.of(offset));
    }

    @NonNull
    @Override
    public FareProductQuery withNoOffset() {
        return immutableUpdate((FareProductQuery q) -> q.offset = Optional.absent());
    }

    @NonNull
    public FareProductQuery
    whereAnyAgencyExcept(@NonNull AgencyId... excludedAgency) {
        // ImmutableList.copyOf rejects null elements with a NullPointerException.
        return whereAnyAgencyExcept(ImmutableList.copyOf(excludedAgency));
    }

    @NonNull
    public FareProductQuery
    whereOneOfTheFollowingAgencies(@NonNull AgencyId... includeOnly) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(includeOnly));
    }

    @NonNull
    public FareProductQuery
    whereAnyAgency() {
        // An empty list means no agency filter, as in the default constructor.
        return immutableUpdate((FareProductQuery q) -> q.agencies = ImmutableList.of());
    }

    @NonNull
    public FareProductQuery
    whereAnyAgencyExcept(@NonNull ImmutableList<AgencyId> excluded) {
        // The list and the mode change in one update so they stay consistent.
        return immutableUpdate(q -> {
            q.agencies = excluded;
            q.agencyFilterMode = FilterMode.Omit;
        });
    }

    @NonNull
    public FareProductQuery
    whereOneOfTheFollowingAgencies(@NonNull ImmutableList<AgencyId> included) {
        return immutableUpdate(q -> {
            q.agencies = included;
            q.agencyFilterMode = FilterMode.Only;
        });
    }

    @NonNull
    @Override
    public FareProductQuery copy() {
        // The copy shares the immutable list and the Optionals, and passes through validate again.
        return new FareProductQuery(limit, offset, agencies, agencyFilterMode);
    }

    @Override
    public void validate() {

        // Only limit and offset are checked. Any agency list is accepted.
        validatePagingParams(this.limit, this.offset);
    }
}
