package pellerex.routethink;

import android.location.Location;

import b.b.h0;

import com.google.common.collect.ImmutableList;

import f.d.b0;

import java.io.Closeable;

import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.TripUpdate;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.TripKey;

/**
 * Closeable, so callers should call close(), for example in try-with-resources, once they are done
 * with it.
 */
public interface RouteThink extends Closeable {

	@h0()
	LiveItinerary startItinerary(@h0 Itinerary itinerary);

	@h0()
	LiveItinerary startItinerary(@h0 JourneyId journeyId, @h0 ItineraryId itineraryId);

	@h0()
	b0<ConnectionEvent> getConnectionEvents();

	@h0()
	b0<Location> getLocations();

	@h0()
	b0<TripUpdate> getTripUpdates(@h0 ImmutableList<TripKey> tripKeys);
}
