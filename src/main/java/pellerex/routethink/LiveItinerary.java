/*
 * Declares the view of one running itinerary: its journey and itinerary ids, plus RxJava streams
 * of live and scheduled itinerary versions, service alerts, locations, navigation states and
 * advisories. Because it is a Disposable, disposing it is how a holder releases those streams.
 */
package pellerex.routethink;

import android.location.Location;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.ServiceAlert;

public interface LiveItinerary extends Disposable {

	@NonNull()
	Observable<Itinerary> getChangesToItinerary();

	@NonNull()
	ItineraryId getItineraryId();

	@NonNull()
	JourneyId getJourneyId();

	Observable<ServiceAlert> getServiceAlerts();

	Observable<Location> getLocations();

	@NonNull()
	Observable<Itinerary> getScheduledItineraries();

	Observable<NavigationState> getStateChanges();

	Observable<Advisory> getAdvisories();
}
