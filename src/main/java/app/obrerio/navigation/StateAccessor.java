/*
 * Read-only view of a value that has a required current form and an optional second form, with
 * fallback and type-filtered access over both.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

public interface StateAccessor<T> {
    boolean hasValue();

    @NonNull
    Optional<T> getOptional();

    @NonNull
    T getOrFallback();

    @NonNull
    T getCurrent();

    @NonNull
    <V extends T> Optional<V> getIfInstance(@NonNull Class<V> type);

    @NonNull
    <V extends T> Optional<V> getOptionalIfInstance(@NonNull Class<V> type);
}
