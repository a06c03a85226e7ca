/*
 * Defines a fluent filter on the lines an entity serves. Each method returns the implementing type
 * T and allows any line, any except the given line ids, or only the given ones, as a list or
 * varargs.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import pellerex.transportapi.domain.LineId;

public interface ServingLinesFilter<T extends ServingLinesFilter<T>> extends Serializable {

    @NonNull
    T whereServingAnyLine();

    @NonNull
    T whereServingAnyLineExcept(@NonNull ImmutableList<LineId> lineIds);

    @NonNull
    T whereServingAnyLineExcept(@NonNull LineId... lineIds);

    @NonNull
    T whereServingOneOfTheFollowingLines(@NonNull ImmutableList<LineId> lineIds);

    @NonNull
    T whereServingOneOfTheFollowingLines(@NonNull LineId... lineIds);
}
