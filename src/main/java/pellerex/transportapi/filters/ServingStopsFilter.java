/*
 * Defines a fluent filter on the stops an entity serves. Each method returns the implementing type
 * T and allows any stop, any except the given stop ids, or only the given ones, as a list or
 * varargs.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import pellerex.transportapi.domain.StopId;

public interface ServingStopsFilter<T extends ServingStopsFilter<T>> extends Serializable {


    @NonNull
    T whereServingAnyStop();

    @NonNull
    T whereServingAnyStopExcept(@NonNull ImmutableList<StopId> stopIds);

    @NonNull
    T whereServingAnyStopExcept(@NonNull StopId... stopIds);

    @NonNull
    T whereServingOneOfTheFollowingStops(@NonNull ImmutableList<StopId> stopIds);

    @NonNull
    T whereServingOneOfTheFollowingStops(@NonNull StopId... stopIds);
}
