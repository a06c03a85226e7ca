/*
 * Contract for navigating an itinerary. startTrip begins a trip, TripEventListeners are added with
 * track and removed with removeListener, and stopNavigation ends navigation. Each listener
 * receives the trip's events: itinerary, updated itinerary, navigation state, advisories,
 * connection events, coordinates and text to speak, plus errors, permission loss, finishing and
 * stopping.
 */
package app.messaging;

import androidx.annotation.NonNull;

import app.location.Coordinate;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

public interface NavigationListener {

    void startTrip(@NonNull Itinerary itinerary);

    void track(@NonNull TripEventListener tripEventListener);

    void removeListener(@NonNull TripEventListener tripEventListener);

    void stopNavigation();

    interface TripEventListener {

        void onFinished();

        void onItinerary(@NonNull Itinerary itinerary);

        void onNavigationState(@NonNull NavigationState navigationState);

        void onAdvisory(@NonNull Advisory advisory);

        void onConnectionEvent(@NonNull ConnectionEvent connectionEvent);

        void onError(@NonNull Throwable error);

        void onPermissionLost();

        void onStateEvent(@NonNull Coordinate coordinate);

        void onTextReceived(@NonNull String speakText);

        void onItineraryUpdated(@NonNull Itinerary updatedJourney);

        void onStopped();

    }

}
