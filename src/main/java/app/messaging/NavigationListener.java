package app.messaging;

import b.b.h0;

import app.location.Coordinate;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

/**
 * Starts and stops navigation for one Itinerary and reports trip events to listeners added through
 * track. A listener stays registered until it is passed to removeListener.
 */
public interface NavigationListener {

    void startTrip(@h0 Itinerary itinerary);

    void track(@h0 TripEventListener tripEventListener);

    void removeListener(@h0 TripEventListener tripEventListener);

    void stopNavigation();

    /**
     * Callbacks for one navigation session, covering start, state, advisories, errors, spoken
     * text, itinerary updates and the end.
     */
    interface TripEventListener {

        void onStarted();

        void onItinerary(@h0 Itinerary itinerary);

        void onNavigationState(@h0 NavigationState navigationState);

        void onAdvisory(@h0 Advisory advisory);

        void onConnectionEvent(@h0 ConnectionEvent connectionEvent);

        void onError(@h0 Throwable error);

        void onComplete();

        void onStateEvent(@h0 Coordinate coordinate);

        void onTextReceived(@h0 String speakText);

        void onItineraryUpdated(@h0 Itinerary updatedJourney);

        void onStopped();

    }

}
