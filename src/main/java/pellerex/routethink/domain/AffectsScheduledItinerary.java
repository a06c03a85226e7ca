package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a trip update as being able to update a scheduled itinerary.
 */
public interface AffectsScheduledItinerary extends AffectsItinerary {
    /**
     * Updates scheduled itinerary to match current information.
     */
    @NonNull
    Itinerary updateScheduledItinerary(@NonNull Itinerary itinerary);
}
