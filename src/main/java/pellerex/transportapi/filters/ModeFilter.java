/*
 * Defines a fluent filter on transport modes. Each method returns the implementing type T and
 * allows any mode, any except the given ones, or only the given ones, as a list or varargs.
 */
package pellerex.transportapi.filters;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import pellerex.transportapi.domain.Mode;

public interface ModeFilter<T extends ModeFilter<T>> extends Serializable {
    @NonNull
    T whereAnyMode();

    @NonNull
    T whereAnyModeExcept(@NonNull ImmutableList<Mode> modes);

    @NonNull
    T whereAnyModeExcept(@NonNull Mode... modes);

    @NonNull
    T whereOneOfTheFollowingModes(@NonNull ImmutableList<Mode> modes);

    @NonNull
    T whereOneOfTheFollowingModes(@NonNull Mode... modes);
}
