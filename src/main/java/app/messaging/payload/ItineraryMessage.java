/*
 * Wraps a full Itinerary under MSG_ITINERARY; a received message must carry that code and a
 * payload entry, or construction throws.
 */
package app.messaging.payload;

import android.os.Message;

import androidx.annotation.NonNull;

import pellerex.transportapi.domain.Itinerary;

public final class ItineraryMessage extends PayloadMessage<Itinerary> {

    public ItineraryMessage(@NonNull Itinerary itinerary) {
        super(Itinerary.class, MSG_ITINERARY, itinerary);
    }

    public ItineraryMessage(@NonNull Message message) {
        super(message, Itinerary.class, MSG_ITINERARY);
    }

}
