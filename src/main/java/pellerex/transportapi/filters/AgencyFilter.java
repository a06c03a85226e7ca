/*
 * Defines a fluent filter on agencies. Each method returns the implementing type T so calls chain,
 * and selects any agency, any except the given ones, or only the given ones, as a list or varargs.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import pellerex.transportapi.domain.AgencyId;

public interface AgencyFilter<T extends AgencyFilter<T>> extends Serializable {
    @NonNull
    T whereAnyAgency();

    @NonNull
    T whereAnyAgencyExcept(@NonNull ImmutableList<AgencyId> agencyIdList);

    @NonNull
    T whereAnyAgencyExcept(@NonNull AgencyId... agencyIds);

    @NonNull
    T whereOneOfTheFollowingAgencies(@NonNull ImmutableList<AgencyId> agencyIdList);

    @NonNull
    T whereOneOfTheFollowingAgencies(@NonNull AgencyId... agencyIds);
}
