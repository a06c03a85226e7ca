package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Itinerary;

/**
 * Uses MSG_ITINERARY_UPDATE rather than MSG_ITINERARY, so receivers can tell updates from full
 * itineraries by code.
 */
public final class ItineraryUpdateMessage extends PayloadMessage<Itinerary> {

    public ItineraryUpdateMessage(@NonNull Itinerary update) {
        super(Itinerary.class, MSG_ITINERARY_UPDATE, update);
    }

    public ItineraryUpdateMessage(@NonNull Message message) {
        super(message, Itinerary.class, MSG_ITINERARY_UPDATE);
    }

}
