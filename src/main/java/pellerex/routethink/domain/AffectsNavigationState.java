package pellerex.routethink.domain;

import b.b.h0;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a class as being informed about how an incoming update affects navigation state.
 */
public interface AffectsNavigationState {
    /**
     * Updates navigation state given an updated itinerary.
     */
    @h0
    NavigationState updateNavigationState(@h0 NavigationState currentState, @h0 Itinerary updatedItinerary);
}
