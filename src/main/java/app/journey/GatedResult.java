/*
 * Publishes the active itinerary only while a boolean gate is off, and an empty Optional
 * otherwise. Each source stores its latest value in a field and calls recompute. recompute always
 * sets a new value built from both fields.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import app.obreRio.navigation.ItineraryNavigationState;
import androidx.lifecycle.MediatorLiveData;

import com.google.common.base.Optional;

public final class GatedResult extends MediatorLiveData<Optional<ItineraryNavigationState>> {
    @NonNull
    public Optional<ItineraryNavigationState> itinerary = Optional.absent();

    @NonNull
    public Boolean gated = false;

    public GatedResult(@NonNull LiveData<Boolean> gate,
                       @NonNull LiveData<Optional<ItineraryNavigationState>> activeItinerary) {
        addSource(gate, nGate -> {
            // A null gate value throws NullPointerException here, before recompute unboxes it.
            Preconditions.checkNotNull(nGate);
            this.gated = nGate;
            recompute();
        });

        addSource(activeItinerary, nItinerary -> {
            Preconditions.checkNotNull(nItinerary);
            this.itinerary = nItinerary;
            recompute();
        });
    }

    private void recompute() {
        Optional<ItineraryNavigationState> itinerary = this.itinerary;
        // Example: gated true hides any itinerary, and gated false with an absent itinerary still
        // gives absent. The gate starts as false, so an itinerary shows as soon as it arrives,
        // even before the gate has emitted.
        if (!gated && itinerary.isPresent()) {
            setValue(itinerary);
        } else {
            setValue(Optional.absent());
        }
    }
}
