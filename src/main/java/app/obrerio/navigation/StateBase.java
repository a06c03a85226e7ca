/*
 * Builds every derived accessor of StateAccessor, plus a set of aliases, from the two methods a
 * subclass supplies: getOptional for the optional side and getCurrent for the required side.
 */
package app.obreRio.navigation;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public abstract class StateBase<T> implements StateAccessor<T> {
    @Override
    public boolean hasValue() {
        return getOptional().isPresent();
    }

    @NonNull
    @Override
    public <V extends T> Optional<V> getOptionalIfInstance(@NonNull Class<V> type) {
        // A null type fails fast with NullPointerException, before getOptional is consulted.
        Preconditions.checkNotNull(type);

        if (getOptional().isPresent()
                && type.isInstance(getOptional().get())) {
            return Optional.of((V) getOptional().get());
        }

        return Optional.absent();
    }

    @Override
    @NonNull
    public T getOrFallback() {
        // The optional side wins when present; for example, a WaypointState built with an absent
        // optional returns its required waypoint.
        return getOptional().isPresent()
                ? getOptional().get()
                : getCurrent();
    }

    @NonNull
    @Override
    public <V extends T> Optional<V> getIfInstance(@NonNull Class<V> type) {
        Preconditions.checkNotNull(type);

        // Tests only the required side, unlike getOptionalIfInstance.
        if (type.isInstance(getCurrent())) {
            return Optional.of((V) getCurrent());
        }

        return Optional.absent();
    }

    // The names the live directions screens read these values by: the requested value (get,
    // getValue, getWaypoint, getLeg, getLegStep, getStep) and the planned one, followed when there
    // is one (getPrevious, getPreviousWaypoint).
    @NonNull
    public T get() {
        return getCurrent();
    }

    @NonNull
    public T getValue() {
        return getCurrent();
    }

    @NonNull
    public T getWaypoint() {
        return getCurrent();
    }

    @NonNull
    public T getLeg() {
        return getCurrent();
    }

    @NonNull
    public T getLegStep() {
        return getCurrent();
    }

    @NonNull
    public T getStep() {
        return getCurrent();
    }

    @NonNull
    public T getPrevious() {
        return getOrFallback();
    }

    @NonNull
    public T getPreviousWaypoint() {
        return getOrFallback();
    }
}
