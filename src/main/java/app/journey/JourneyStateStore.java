/*
 * Bridges a navigation service's trip callbacks into LiveData streams for the UI. attach registers
 * the store as a listener and detach unregisters it. startJourney and reset act only while a
 * service is attached. Most callbacks write their payload, wrapped in Optional on every stream
 * except progress, to one stream. startJourney, reset and onFinished clear streams back to absent.
 * MutableLiveData.setValue must run on the main thread, so these methods and the callbacks must be
 * called there.
 */
package app.journey;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.location.Coordinate;
import app.messaging.NavigationListener;

import com.google.common.base.Optional;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.NavigationState;
import pellerex.transportapi.domain.Itinerary;

public final class JourneyStateStore implements NavigationListener.TripEventListener {
    /**
     * Null while detached; startJourney and reset read it to decide whether to do anything.
     */
    @Nullable
    public NavigationListener journeyService;

    /**
     * Holds a bare Coordinate, not an Optional, and no method clears it. It is null until the
     * first onStateEvent, and the last position survives startJourney, reset and onFinished.
     */
    public final MutableLiveData<Coordinate> progress = new MutableLiveData<>();

    public final MutableLiveData<Optional<Advisory>> advisories = new MutableLiveData<>();

    public final MutableLiveData<Optional<ConnectionEvent>> connectionEvents = new MutableLiveData<>();

    public final MutableLiveData<Optional<NavigationState>> navigationStates = new MutableLiveData<>();

    public final MutableLiveData<Optional<Itinerary>> selectedItinerary = new MutableLiveData<>();

    public final MutableLiveData<Optional<Itinerary>> activeItinerary = new MutableLiveData<>();

    public final MutableLiveData<Optional<Throwable>> errors = new MutableLiveData<>();

    public final MutableLiveData<Optional<Boolean>> permissionLost = new MutableLiveData<>();

    public final MutableLiveData<Optional<Boolean>> finished = new MutableLiveData<>();

    public final MutableLiveData<Optional<String>> instructions = new MutableLiveData<>();

    /**
     * Registers this store for trip callbacks and keeps the service so startJourney and reset can
     * drive it.
     */
    public void attach(@NonNull NavigationListener journeyService) {
        this.journeyService = journeyService;
        this.journeyService.track(this);
    }

    public void detach(@NonNull NavigationListener journeyService) {
        // Unregisters from the passed service and then clears the field, so startJourney and reset
        // do nothing until the next attach.
        journeyService.removeListener(this);
        this.journeyService = null;
    }

    @NonNull
    public LiveData<Optional<Itinerary>> startJourney(@NonNull Itinerary itinerary) {
        NavigationListener journeyService = this.journeyService;
        // When detached, nothing is cleared or started, but the current selectedItinerary stream
        // is still returned.
        if (journeyService != null) {
            // All Optional streams except selectedItinerary are cleared before startTrip, so
            // events left from an earlier trip are not shown next to the new one. Progress is left
            // as it is.
            advisories.setValue(Optional.absent());
            connectionEvents.setValue(Optional.absent());
            navigationStates.setValue(Optional.absent());
            activeItinerary.setValue(Optional.absent());
            errors.setValue(Optional.absent());
            permissionLost.setValue(Optional.absent());
            finished.setValue(Optional.absent());
            instructions.setValue(Optional.absent());
            // Set before startTrip so the itinerary is already selected when the service starts
            // reporting; onItineraryUpdated may replace it later.
            selectedItinerary.setValue(Optional.of(itinerary));
            journeyService.startTrip(itinerary);
        }
        // This is the same stream that getSelectedItinerary returns, not a new one per call.
        return selectedItinerary;
    }

    @NonNull
    public LiveData<Optional<Advisory>> getAdvisories() {
        return advisories;
    }

    @NonNull
    public LiveData<Optional<ConnectionEvent>> getConnectionEvents() {
        return connectionEvents;
    }

    @NonNull
    public LiveData<Coordinate> getProgress() {
        return progress;
    }

    @NonNull
    public LiveData<Optional<Itinerary>> getActiveItinerary() {
        return activeItinerary;
    }

    @NonNull
    public LiveData<Optional<NavigationState>> getNavigationStates() {
        return navigationStates;
    }

    @NonNull
    public LiveData<Optional<String>> getInstructions() {
        return instructions;
    }

    @NonNull
    public LiveData<Optional<Boolean>> getPermissionLost() {
        return permissionLost;
    }

    @NonNull
    public LiveData<Optional<Boolean>> getFinished() {
        return finished;
    }

    @NonNull
    public LiveData<Optional<Itinerary>> getSelectedItinerary() {
        return selectedItinerary;
    }

    @NonNull
    public LiveData<Optional<Throwable>> getErrors() {
        return errors;
    }

    public void reset() {
        NavigationListener journeyService = this.journeyService;
        if (journeyService != null) {
            // Stops navigation first, then clears all nine Optional streams, including
            // selectedItinerary, which startJourney sets instead of clearing.
            journeyService.stopNavigation();
            advisories.setValue(Optional.absent());
            connectionEvents.setValue(Optional.absent());
            navigationStates.setValue(Optional.absent());
            selectedItinerary.setValue(Optional.absent());
            activeItinerary.setValue(Optional.absent());
            errors.setValue(Optional.absent());
            permissionLost.setValue(Optional.absent());
            finished.setValue(Optional.absent());
            instructions.setValue(Optional.absent());
        }
    }

    @Override
    public void onError(@NonNull Throwable t) {
        errors.setValue(Optional.of(t));
    }

    @Override
    public void onStateEvent(@NonNull Coordinate coordinate) {
        progress.setValue(coordinate);
    }

    @Override
    public void onPermissionLost() {
        permissionLost.setValue(Optional.of(true));
    }

    @Override
    public void onFinished() {
        // LiveData delivers setValue to active observers right away. So observers of finished run
        // while the itinerary and navigation streams still hold their last values.
        finished.setValue(Optional.of(true));
        // Blank out the last received itineraries and navigation state.
        selectedItinerary.setValue(Optional.absent());
        activeItinerary.setValue(Optional.absent());
        navigationStates.setValue(Optional.absent());
    }

    /**
     * Stopping updates no stream; only onFinished sets finished.
     */
    @Override
    public void onStopped() {
    }

    @Override
    public void onItineraryUpdated(@NonNull Itinerary itinerary) {
        // Replaces the selected itinerary. onItinerary fills activeItinerary instead, so the two
        // streams change independently.
        selectedItinerary.setValue(Optional.of(itinerary));
    }

    @Override
    public void onAdvisory(@NonNull Advisory advisory) {
        advisories.setValue(Optional.of(advisory));
    }

    @Override
    public void onConnectionEvent(@NonNull ConnectionEvent event) {
        connectionEvents.setValue(Optional.of(event));
    }

    @Override
    public void onNavigationState(@NonNull NavigationState state) {
        navigationStates.setValue(Optional.of(state));
    }

    @Override
    public void onItinerary(@NonNull Itinerary itinerary) {
        activeItinerary.setValue(Optional.of(itinerary));
    }

    @Override
    public void onTextReceived(@NonNull String text) {
        instructions.setValue(Optional.of(text));
    }
}
