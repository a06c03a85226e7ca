/*
 * Rebuilds the combined state each time any of the three sources delivers, after storing that
 * source's latest Optional in a public field. Only the current itinerary is required: when it is
 * present, a new state is always emitted, carrying the original itinerary and the navigation state
 * as they are, absent or not. When it is missing, an absent value is emitted unless one is already
 * held, so observers are not notified again.
 */
package app.journey;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.obreRio.navigation.ItineraryNavigationState;

import com.google.common.base.Optional;

import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

/**
 * Combines the itinerary, the original itinerary and the navigation state into one navigation state.
 */
public final class JourneyStateLiveData extends MediatorLiveData<Optional<ItineraryNavigationState>> {
    @NonNull public Optional<Itinerary> itinerary = Optional.absent();
    @NonNull public Optional<Itinerary> originalItinerary = Optional.absent();
    @NonNull public Optional<NavigationState> navigationState = Optional.absent();

    public JourneyStateLiveData(
            @NonNull LiveData<Optional<Itinerary>> itinerary,
            @NonNull LiveData<Optional<Itinerary>> originalItinerary,
            @NonNull LiveData<Optional<NavigationState>> navigationState) {
        // Starting absent means observers see an empty state before any source delivers.
        setValue(Optional.absent());
        addSource(itinerary, itineraryOptional -> {
            // Sources must deliver an Optional, never null; a null fails here before the field is
            // overwritten.
            Preconditions.checkNotNull(itineraryOptional);
            this.itinerary = itineraryOptional;
            combine();
        });
        addSource(originalItinerary, itineraryOptional -> {
            Preconditions.checkNotNull(itineraryOptional);
            this.originalItinerary = itineraryOptional;
            combine();
        });
        addSource(navigationState, navigationStateOptional -> {
            Preconditions.checkNotNull(navigationStateOptional);
            this.navigationState = navigationStateOptional;
            combine();
        });
    }

    private void combine() {
        if (itinerary.isPresent()) {
            ItineraryNavigationState data = new ItineraryNavigationState(
                    originalItinerary,
                    itinerary.get(),
                    navigationState);
            setValue(Optional.of(data));
        } else {
            // Only post an empty state when the current state isn't already empty.
            boolean isEmpty = getValue() != null && !getValue().isPresent();
            if (!isEmpty) {
                setValue(Optional.absent());
            }
        }
    }
}
