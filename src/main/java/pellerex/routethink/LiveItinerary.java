package pellerex.routethink;

import android.location.Location;

import androidx.annotation.NonNull;

import f.d.b0;
import f.d.u0.c_2;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.ServiceAlert;

/**
 * In LiveItineraryImpl, getScheduledItineraries and getChangesToItinerary emit the scheduled and
 * live sides of one shared itinerary state.
 */
public interface LiveItinerary extends c_2 {

	@NonNull()
	b0<Itinerary> getChangesToItinerary();

	@NonNull()
	ItineraryId getItineraryId();

	@NonNull()
	JourneyId getJourneyId();

	b0<ServiceAlert> getServiceAlerts();

	b0<Location> getLocations();

	@NonNull()
	b0<Itinerary> getScheduledItineraries();

	b0<NavigationState> getStateChanges();

	b0<Advisory> getAdvisories();
}
