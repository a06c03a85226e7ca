package pellerex.routethink.domain;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Itinerary;

/**
 * Marks a class as being informed about how an update should be applied to an itinerary.
 */
public interface AffectsItinerary {
    /**
     * Applies update described by this {@link AffectsItinerary} to an itinerary.
     */
    @NonNull
    Itinerary updateItinerary(@NonNull Itinerary itinerary, @NonNull Itinerary updatedItinerary);
}
