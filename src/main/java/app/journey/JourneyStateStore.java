package app.journey;

import androidx.lifecycle.LiveData;

import b.b.h0;
import b.b.i0;
import b.r.r;

import app.location.Coordinate;
import app.messaging.NavigationListener;

import com.google.common.base.Optional;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

/**
 * Holds the latest trip events as observable values. An absent value means nothing has arrived
 * since the last start or reset.
 */
public final class JourneyStateStore implements NavigationListener.TripEventListener {
    @i0
    public NavigationListener journeyService;

    /**
     * Not an Optional and never cleared by startJourney or reset, so the last coordinate outlives
     * a trip.
     */
    public final r<Coordinate> progress = new r<>();

    public final r<Optional<Advisory>> advisories = new r<>();

    public final r<Optional<ConnectionEvent>> connectionEvents = new r<>();

    public final r<Optional<NavigationState>> navigationStates = new r<>();

    public final r<Optional<Itinerary>> selectedItinerary = new r<>();

    public final r<Optional<Itinerary>> activeItinerary = new r<>();

    public final r<Optional<Throwable>> errors = new r<>();

    public final r<Optional<Boolean>> loading = new r<>();

    public final r<Optional<Boolean>> finished = new r<>();

    public final r<Optional<String>> instructions = new r<>();

    /**
     * Must be called before startJourney or reset, which do nothing while no service is held.
     */
    public void attach(@h0 NavigationListener journeyService) {
        this.journeyService = journeyService;
        this.journeyService.track(this);
    }

    /**
     * Unregisters from the given service and drops the stored reference. Afterwards startJourney
     * and reset do nothing.
     */
    public void detach(@h0 NavigationListener journeyService) {
        journeyService.removeListener(this);
        this.journeyService = null;
    }

    @h0
    public LiveData<Optional<Itinerary>> startJourney(@h0 Itinerary itinerary) {
        // A local copy keeps the null check and the calls below on the same reference.
        NavigationListener journeyService = this.journeyService;
        if (journeyService != null) {
            // Clears everything left by the previous trip before selecting the new itinerary and
            // starting it, so observers never mix old events with the new trip. Progress is not
            // cleared.
            advisories.b(Optional.absent());
            connectionEvents.b(Optional.absent());
            navigationStates.b(Optional.absent());
            activeItinerary.b(Optional.absent());
            errors.b(Optional.absent());
            loading.b(Optional.absent());
            finished.b(Optional.absent());
            instructions.b(Optional.absent());
            selectedItinerary.b(Optional.of(itinerary));
            journeyService.startTrip(itinerary);
        }
        // Returned even when no service is attached. In that case it still holds the earlier
        // selection.
        return selectedItinerary;
    }

    @h0
    public LiveData<Optional<Advisory>> getAdvisories() {
        return advisories;
    }

    @h0
    public LiveData<Optional<ConnectionEvent>> getConnectionEvents() {
        return connectionEvents;
    }

    @h0
    public LiveData<Coordinate> getProgress() {
        return progress;
    }

    @h0
    public LiveData<Optional<Itinerary>> getActiveItinerary() {
        return activeItinerary;
    }

    @h0
    public LiveData<Optional<NavigationState>> getNavigationStates() {
        return navigationStates;
    }

    @h0
    public LiveData<Optional<String>> getInstructions() {
        return instructions;
    }

    @h0
    public LiveData<Optional<Boolean>> getLoading() {
        return loading;
    }

    @h0
    public LiveData<Optional<Boolean>> getFinished() {
        return finished;
    }

    @h0
    public LiveData<Optional<Itinerary>> getSelectedItinerary() {
        return selectedItinerary;
    }

    @h0
    public LiveData<Optional<Throwable>> getErrors() {
        return errors;
    }

    /**
     * Stops navigation first, then clears every value, including the selection. Without an
     * attached service nothing is cleared.
     */
    public void reset() {
        NavigationListener journeyService = this.journeyService;
        if (journeyService != null) {
            journeyService.stopNavigation();
            advisories.b(Optional.absent());
            connectionEvents.b(Optional.absent());
            navigationStates.b(Optional.absent());
            selectedItinerary.b(Optional.absent());
            activeItinerary.b(Optional.absent());
            errors.b(Optional.absent());
            loading.b(Optional.absent());
            finished.b(Optional.absent());
            instructions.b(Optional.absent());
        }
    }

    @Override
    public void onError(@h0 Throwable t) {
        errors.b(Optional.of(t));
    }

    @Override
    public void onStateEvent(@h0 Coordinate coordinate) {
        progress.b(coordinate);
    }

    @Override
    public void onComplete() {
        loading.b(Optional.of(true));
    }

    @Override
    public void onStarted() {
        finished.b(Optional.of(true));
        // Blank out the last received itineraries and navigation state.
        selectedItinerary.b(Optional.absent());
        activeItinerary.b(Optional.absent());
        navigationStates.b(Optional.absent());
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onItineraryUpdated(@h0 Itinerary itinerary) {
        selectedItinerary.b(Optional.of(itinerary));
    }

    @Override
    public void onAdvisory(@h0 Advisory advisory) {
        advisories.b(Optional.of(advisory));
    }

    @Override
    public void onConnectionEvent(@h0 ConnectionEvent event) {
        connectionEvents.b(Optional.of(event));
    }

    @Override
    public void onNavigationState(@h0 NavigationState state) {
        navigationStates.b(Optional.of(state));
    }

    @Override
    public void onItinerary(@h0 Itinerary itinerary) {
        activeItinerary.b(Optional.of(itinerary));
    }

    @Override
    public void onTextReceived(@h0 String text) {
        instructions.b(Optional.of(text));
    }
}
