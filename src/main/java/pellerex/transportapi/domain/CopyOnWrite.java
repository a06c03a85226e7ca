package pellerex.transportapi.domain;

import androidx.annotation.RestrictTo;

import java.io.Serializable;

import app.client.itinerary.CopyOnWriteHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CopyOnWrite<T extends CopyOnWrite<T>> extends Serializable {

    /**
     * Receives the mutable copy; changes are meant to appear only in the object immutableUpdate
     * returns.
     */
    interface Mutator<T> {
        void mutate(T obj);
    }

    /** Checks that the object's state is valid */
    void validate();

    /** Get a mutable copy of the same data */
    T copy();

    /** Perform a mutation on a copy of the object, and returning a new immutable object as a result */
    @SuppressWarnings("unchecked")
    default T immutableUpdate(Mutator<T> mutator) {
        return (T) CopyOnWriteHelper.immutableUpdate(this, mutator);
    }
}
