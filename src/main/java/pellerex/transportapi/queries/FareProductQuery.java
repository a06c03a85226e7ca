package pellerex.transportapi.queries;

import b.b.h0;
import b.b.p0;
import b.b.z;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import f.d.k0;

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

    @h0
    public Optional<Integer> limit;

    @h0
    public Optional<Integer> offset;

    @h0
    public ImmutableList<AgencyId> agencies;

    @h0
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

    public FareProductQuery(@h0 Optional<Integer> limit, @h0 Optional<Integer> offset, @h0 ImmutableList<AgencyId> agencies, @h0 FilterMode filterMode) {
        this.limit = limit;
        this.offset = offset;
        this.agencies = agencies;
        this.agencyFilterMode = filterMode;

        // sanity check.
        validate();
    }

    @p0(p0.a_2.LIBRARY)
    @h0
    @Override
    public k0<List<FareProductModel>> toCall(@h0 TransportApiRetrofitClient client) {

        // An absent limit or offset is passed as null. The agency filter is built from the list
        // and the mode together.
        return client.getFareProducts(
                buildQueryString(this.agencies, this.agencyFilterMode),
                limit.orNull(),
                offset.orNull()
        );
    }

    @h0
    @Override
    public FareProductQuery withLimit(@z(from = 1, to = 100) int limit) {
        return immutableUpdate((FareProductQuery q) -> q.limit = Optional.of(limit));
    }

    @h0
    @Override
    public FareProductQuery withDefaultLimit() {
        return immutableUpdate((FareProductQuery q) -> q.limit = Optional.absent());
    }

    @h0
    @Override
    public FareProductQuery withOffset(@z(from = 0) int offset) {
        return immutableUpdate((FareProductQuery q) -> q.offset = Optional.of(offset));
    }

    @h0
    @Override
    public FareProductQuery withNoOffset() {
        return immutableUpdate((FareProductQuery q) -> q.offset = Optional.absent());
    }

    @h0
    public FareProductQuery
    whereAnyAgencyExcept(@h0 AgencyId... excludedAgency) {
        // ImmutableList.copyOf throws NullPointerException on a null element. It copies the array,
        // so later changes to it do not affect this query.
        return whereAnyAgencyExcept(ImmutableList.copyOf(excludedAgency));
    }

    @h0
    public FareProductQuery
    whereOneOfTheFollowingAgencies(@h0 AgencyId... includeOnly) {
        return whereOneOfTheFollowingAgencies(ImmutableList.copyOf(includeOnly));
    }

    @h0
    public FareProductQuery
    whereAnyAgency() {
        // Only the list is cleared. agencyFilterMode keeps its last value, so Omit stays set after
        // whereAnyAgencyExcept().
        return immutableUpdate((FareProductQuery q) -> q.agencies = ImmutableList.of());
    }

    @h0
    public FareProductQuery
    whereAnyAgencyExcept(@h0 ImmutableList<AgencyId> excluded) {
        return immutableUpdate(q -> {
            q.agencies = excluded;
            q.agencyFilterMode = FilterMode.Omit;
        });
    }

    @h0
    public FareProductQuery
    whereOneOfTheFollowingAgencies(@h0 ImmutableList<AgencyId> included) {
        return immutableUpdate(q -> {
            q.agencies = included;
            q.agencyFilterMode = FilterMode.Only;
        });
    }

    @h0
    @Override
    public FareProductQuery copy() {
        // The list and the Optionals are shared with this query. None of them can be changed in
        // place.
        return new FareProductQuery(limit, offset, agencies, agencyFilterMode);
    }

    @Override
    public void validate() {

        // Only the paging fields are checked. The agency list and mode are not.
        validatePagingParams(this.limit, this.offset);
    }
}
