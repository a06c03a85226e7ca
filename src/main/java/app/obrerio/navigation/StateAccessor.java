package app.obreRio.navigation;

import b.b.h0;

import com.google.common.base.Optional;

/**
 * A value that always exists on the requested side (getCurrent) and may exist on the followed side
 * (getOptional).
 */
public interface StateAccessor<T> {
    boolean hasValue();

    @h0
    Optional<T> getOptional();

    @h0
    T getOrFallback();

    @h0
    T getCurrent();

    @h0
    <V extends T> Optional<V> getIfInstance(@h0 Class<V> type);

    @h0
    <V extends T> Optional<V> getOptionalIfInstance(@h0 Class<V> type);
}
