/*
 * Immutable outgoing request that names the journey and itinerary to set. Both ids are final and
 * stored as given, without validation here.
 */
package pellerex.routethink.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SetItineraryRequestMessage {
    @NonNull public final String journeyId;
    @NonNull public final String itineraryId;

    public SetItineraryRequestMessage(@NonNull String journeyId, @NonNull String itineraryId) {
        this.journeyId = journeyId;
        this.itineraryId = itineraryId;
    }
}
