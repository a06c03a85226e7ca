package app.obreRio.navigation;

import b.b.h0;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

/**
 * Derives the shared helpers from getOptional and getCurrent alone.
 */
public abstract class StateBase<T> implements StateAccessor<T> {
    @Override
    public boolean hasValue() {
        // Reports only the optional, followed side.
        return getOptional().isPresent();
    }

    @h0
    @Override
    public <V extends T> Optional<V> getOptionalIfInstance(@h0 Class<V> type) {
        Preconditions.checkNotNull(type);

        if (getOptional().isPresent()
                && type.isInstance(getOptional().get())) {
            return Optional.of((V) getOptional().get());
        }

        return Optional.absent();
    }

    @Override
    @h0
    public T getOrFallback() {
        // Prefers the optional value and falls back to getCurrent.
        return getOptional().isPresent()
                ? getOptional().get()
                : getCurrent();
    }

    @h0
    @Override
    public <V extends T> Optional<V> getIfInstance(@h0 Class<V> type) {
        Preconditions.checkNotNull(type);

        if (type.isInstance(getCurrent())) {
            return Optional.of((V) getCurrent());
        }

        return Optional.absent();
    }
}
