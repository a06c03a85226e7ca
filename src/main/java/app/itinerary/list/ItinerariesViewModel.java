/*
 * Holds the inputs of a journey search, which are the selected segment, the transport modes and
 * the arrival or departure preference, and exposes the repository's itinerary results. Each input
 * is a LiveData that starts absent and is combined into combinedResult. Every setter ignores a
 * value equal to the current one. Otherwise it clears the repository's journey, resets
 * combinedResult to absent, and only then stores the new input. The repository is created from the
 * application context and disposed when the view model is cleared.
 */
package app.itinerary.list;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import app.journey.JourneyQueryLiveData;
import app.journey.JourneyRequest;
import app.journey.JourneyResult;
import app.journey.TransportRepository;
import app.location.Segment;
import app.timetable.timepicker.ArrivalDepartureTime;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pellerex.kobold.KoboldApp;

import java.util.Objects;

import pellerex.transportapi.domain.Mode;

public final class ItinerariesViewModel
    extends ViewModel
{
  public final androidx.lifecycle.MutableLiveData<Optional<Segment>> selectedJourney = new androidx.lifecycle.MutableLiveData<>();
  public final androidx.lifecycle.MutableLiveData<Optional<ImmutableList<Mode>>> selectedModes =
      new androidx.lifecycle.MutableLiveData<>();
  public final androidx.lifecycle.MutableLiveData<Optional<ArrivalDepartureTime>> selectedPreference =
      new androidx.lifecycle.MutableLiveData<>();

  public final TransportRepository itineraryRepository;

  /**
   * Built from the three inputs above, so those fields must be initialised before this one, which
   * their declaration order ensures.
   */
  public final JourneyQueryLiveData combinedResult =
      new JourneyQueryLiveData(selectedJourney, selectedModes, selectedPreference);

  public ItinerariesViewModel()
  {
    // Uses the application context, not an activity one, so the repository can outlive any single
    // screen.
    itineraryRepository = new TransportRepository(Objects.requireNonNull(KoboldApp.getContext()));

    // Inputs start as absent rather than null; the setters below still guard against a null value.
    selectedJourney.setValue(Optional.absent());
    selectedModes.setValue(Optional.absent());
    selectedPreference.setValue(Optional.absent());
  }

  /**
   * A null segment is stored as absent, and it is not treated as a repeat even if the current
   * value is already absent.
   */
  public void setJourney(final @Nullable Segment segment)
  {
    Optional<Segment> oldValue = selectedJourney.getValue();
    if (oldValue != null && oldValue.isPresent() && oldValue.get().equals(segment)) {
      return;
    }
    itineraryRepository.clearJourney();
    combinedResult.setValue(Optional.absent());
    selectedJourney.setValue(Optional.fromNullable(segment));
  }

  public void setModes(@NonNull ImmutableList<Mode> modes)
  {
    ImmutableList<Mode> oldValue = null;
    if (selectedModes.getValue() != null) {
      oldValue = selectedModes.getValue().orNull();
    }
    // The comparison ignores order, so changing [Bus, Train] to [Train, Bus] is treated as no
    // change.
    if (oldValue != null &&
        oldValue.size() == modes.size() &&
        oldValue.containsAll(modes)) {
      return;
    }
    itineraryRepository.clearJourney();
    combinedResult.setValue(Optional.absent());
    selectedModes.setValue(Optional.of(modes));
  }

  public void setPreference(@NonNull ArrivalDepartureTime departureTime)
  {
    ArrivalDepartureTime oldValue = null;
    if (selectedPreference.getValue() != null) {
      oldValue = selectedPreference.getValue().orNull();
    }
    // Relies on ArrivalDepartureTime's equals to detect an unchanged preference.
    if (oldValue != null && oldValue.equals(departureTime)) {
      return;
    }
    itineraryRepository.clearJourney();
    combinedResult.setValue(Optional.absent());
    selectedPreference.setValue(Optional.of(departureTime));
  }

  public LiveData<Optional<Segment>> getJourney()
  {
    return selectedJourney;
  }

  /**
   * Returns the repository's own LiveData, so observers see whatever the repository publishes,
   * including the clearing done by the setters.
   */
  public LiveData<Optional<JourneyResult>> getItineraries()
  {
    return itineraryRepository.getJourneyLiveData();
  }

  public LiveData<Optional<JourneyRequest>> getCombinedResult()
  {
    return combinedResult;
  }

  public LiveData<Optional<JourneyResult>> fetchItineraries(@NonNull JourneyRequest request)
  {
    return fetchItineraries(request, false);
  }

  /**
   * With forceRefresh, the repository's current journey is cleared before fetching, so the request
   * runs afresh.
   */
  public LiveData<Optional<JourneyResult>> fetchItineraries(
      @NonNull JourneyRequest request,
      boolean forceRefresh)
  {
    if (forceRefresh) {
      itineraryRepository.clearJourney();
    }
    return itineraryRepository.fetchJourney(request);
  }

  @Override
  public void onCleared()
  {
    super.onCleared();
    // Releases the repository when the owning activity scope ends.
    itineraryRepository.dispose();
  }
}
