/*
 * Declares the routing entry point, which starts a LiveItinerary either from an itinerary object
 * or from journey and itinerary ids. It also provides streams of connection events, device
 * locations and trip updates for a given list of trip keys. Because it extends Closeable, callers
 * can release it with close() or try-with-resources.
 */
package pellerex.routethink;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import io.reactivex.Observable;

import java.io.Closeable;

import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.TripUpdate;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.TripKey;

public interface RouteThink extends Closeable {

	@NonNull()
	LiveItinerary startItinerary(@NonNull Itinerary itinerary);

	@NonNull()
	LiveItinerary startItinerary(@NonNull JourneyId journeyId, @NonNull ItineraryId itineraryId);

	@NonNull()
	Observable<ConnectionEvent> getConnectionEvents();

	@NonNull()
	Observable<Location> getLocations();

	@NonNull()
	Observable<TripUpdate> getTripUpdates(@NonNull ImmutableList<TripKey> tripKeys);
}
