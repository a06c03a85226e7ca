package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a class as being informed about how an incoming update affects navigation state.
 */
public interface AffectsNavigationState {
    /**
     * Updates navigation state given an updated itinerary.
     */
    @NonNull
    NavigationState updateNavigationState(@NonNull NavigationState currentState, @NonNull Itinerary updatedItinerary);
}
