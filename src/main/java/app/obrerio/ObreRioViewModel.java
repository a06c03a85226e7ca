/*
 * Holds activity-scoped state for live directions by wrapping a JourneyStateStore and exposing its
 * streams as LiveData. It also builds derived streams: the step from the selected itinerary,
 * active itinerary and navigation states; a live state from the finished flag and that step; and a
 * minimised step gated by the minimised flag. The dismissed flag starts false, dismiss() sets it
 * to true, and startItinerary sets it back to false. The second group of getters only forwards to
 * the first under the names the live directions screen uses.
 */
package app.obrerio;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.journey.ActiveStateLiveData;
import app.journey.GatedResult;
import app.journey.JourneyStateLiveData;
import app.journey.JourneyStateStore;
import app.location.Coordinate;
import app.messaging.NavigationListener;
import app.obreRio.navigation.ItineraryNavigationState;

import com.google.common.base.Optional;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.ConnectionEvent;
import pellerex.transportapi.domain.Itinerary;

public final class ObreRioViewModel extends ViewModel {
    public final JourneyStateStore repository;
    public final MutableLiveData<Optional<ItineraryNavigationState>> stepLiveData;
    public final MutableLiveData<Optional<Boolean>> liveState;

    /**
     * Has no value until setMinimised is first called.
     */
    public final MutableLiveData<Boolean> minimisedFlag = new MutableLiveData<>();
    public final LiveData<Optional<ItineraryNavigationState>> minimisedStep;

    public final MutableLiveData<Boolean> dismissedFlag;

    public ObreRioViewModel() {
        this.repository = new JourneyStateStore();

        this.stepLiveData = new JourneyStateLiveData(
                repository.getSelectedItinerary(),
                repository.getActiveItinerary(),
                repository.getNavigationStates());

        this.liveState = new ActiveStateLiveData(
                repository.getFinished(),
                stepLiveData);

        // Combines the minimised flag with the step stream; the combining logic lives in
        // GatedResult.
        this.minimisedStep = new GatedResult(minimisedFlag, stepLiveData);

        dismissedFlag = new MutableLiveData<>();
        // Given an initial value so that observers receive false at once instead of waiting for a
        // first value.
        dismissedFlag.setValue(false);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public LiveData<Optional<ItineraryNavigationState>> getStep() {
        return stepLiveData;
    }

    @NonNull
    public LiveData<Coordinate> getProgress() {
        return repository.getProgress();
    }

    @NonNull
    public LiveData<Optional<String>> getSubtitle() {
        return repository.getInstructions();
    }

    @NonNull
    public LiveData<Optional<Boolean>> getPermissionLost() {
        return repository.getPermissionLost();
    }

    @NonNull
    public LiveData<Optional<Advisory>> getAdvisories() {
        return repository.getAdvisories();
    }

    @NonNull
    public LiveData<Optional<ConnectionEvent>> getConnectionEvents() {
        return repository.getConnectionEvents();
    }

    @NonNull
    public LiveData<Boolean> getDismissed() {
        return dismissedFlag;
    }

    /**
     * Request to dismiss the Live Directions feature.
     */
    public void dismiss() {
        // The flag is set before the store is reset.
        dismissedFlag.setValue(true);
        repository.reset();
    }

    @NonNull
    public LiveData<Optional<ItineraryNavigationState>> getMinimisedStep() {
        return minimisedStep;
    }

    /**
     * Live state derived from the finished flag and the current step.
     *
     * @return LiveState
     */
    @NonNull
    public LiveData<Optional<Boolean>> getLiveState() {
        return liveState;
    }

    public void clearLiveState() {
        // Writes Optional.of(false) directly into the derived live state, which is how the
        // completion confirmation described on getShowObreRioCompleteConfirmation gets cleared.
        liveState.setValue(Optional.of(false));
    }

    @SuppressWarnings("SameParameterValue")
    public void setMinimised(final boolean minimised) {
        minimisedFlag.setValue(minimised);
    }

    /**
     * Attaches the listener to the journey store.
     */
    public void addTrip(@NonNull final NavigationListener listener) {
        repository.attach(listener);
    }

    /**
     * Detaches the listener from the journey store, undoing addTrip.
     */
    public void addPosition(@NonNull final NavigationListener listener) {
        repository.detach(listener);
    }

    public void startItinerary(@NonNull final Itinerary itinerary) {
        // The flag is cleared and the store is reset before the new journey starts, so a previous
        // dismissal or journey state does not carry over.
        dismissedFlag.setValue(false);

        repository.reset();
        repository.startJourney(itinerary);
    }

    // The names the live directions screen reads these values by.
    @NonNull
    public LiveData<Optional<Advisory>> getAdvisory() {
        return getAdvisories();
    }

    @NonNull
    public LiveData<Optional<ItineraryNavigationState>> getItinerary() {
        return getStep();
    }

    /**
     * Present true once the itinerary is complete, until the confirmation clears it.
     */
    @NonNull
    public LiveData<Optional<Boolean>> getShowObreRioCompleteConfirmation() {
        return getLiveState();
    }

    @NonNull
    public LiveData<Optional<String>> getNotificationBannerMessage() {
        return getSubtitle();
    }

    @NonNull
    public LiveData<Coordinate> getCurrentLocation() {
        return getProgress();
    }

    /**
     * Present true when live directions could not go on (the service lost its location
     * permission).
     */
    @NonNull
    public LiveData<Optional<Boolean>> getObreRioFinished() {
        return getPermissionLost();
    }
}
