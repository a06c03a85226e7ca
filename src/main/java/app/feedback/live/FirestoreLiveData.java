/*
 * Bridges a subscription-style source into Android LiveData. While the LiveData has active
 * observers, it holds one ListenerRegistration from the source and publishes each delivered value
 * through setValue. The lifecycle calls onActive and onInactive in turn, and the registration
 * field is the state they share.
 */
package app.feedback.live;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.firebase.firestore.ListenerRegistration;

import pellerex.transportapi.FunctionalExtensions;

public final class FirestoreLiveData<T> extends LiveData<T>
{
    public FirestoreLiveData(@NonNull final Source<T> source)
    {
        Preconditions.checkNotNull(source);

        this.source = source;
    }

    // Replaces any earlier registration with a fresh subscription to the source.
    @Override
    public void onActive()
    {
        super.onActive();

        if (registration != null)
        {
            // Removing any earlier registration first keeps two listeners from feeding the same
            // LiveData.
            registration.remove();
        }

        // setValue must run on the main thread, so the source must deliver values there.
        registration = source.subscribe(this::setValue);
    }

    // Drops the current registration, if any.
    @Override
    public void onInactive()
    {
        super.onInactive();

        if (registration != null)
        {
            registration.remove();
            registration = null;
        }
    }

    public interface Source<T>
    {
        /**
         * Returns the registration whose remove() ends delivery to receiver.
         */
        ListenerRegistration subscribe(FunctionalExtensions.Effect<T> receiver);
    }


    public final Source<T> source;

    /**
     * Null whenever the LiveData is inactive; otherwise it holds the one live subscription.
     */
    public ListenerRegistration registration = null;
}
