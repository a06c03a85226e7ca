/*
 * Exposes the stops returned by observeAll, observeBookmarks and observeRecent as LiveData from
 * the shared saved-location repository, plus one merged stream built from all three. Every
 * observation is registered with this view model, and onCleared unsubscribes it.
 */
package app.reports.viewmodel;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.journey.SavedLocationRepository;
import app.journey.StopsMergeLiveData;
import app.location.Stop2;

import com.google.common.base.Optional;

import java.util.List;

public final class ReportListViewModel extends ViewModel {
    @NonNull
    public final SavedLocationRepository repository;
    @NonNull
    public final MutableLiveData<Optional<StopsMergeLiveData.MergedStops>> mergedPlaces;

    public ReportListViewModel() {
        // Must be assigned before the getters below run, since each of them reads repository.
        repository = SavedLocationRepository.getInstance();
        // The merged feed is built once from home and work, the bookmarks and the 5 newest recent
        // places; it takes 5 recent places for the view model's lifetime.
        mergedPlaces = new StopsMergeLiveData(getHomeAndWork(), getBookmarks(), getRecentPlaces(5));
    }

    /**
     * Each call starts a new observation tied to this view model; the merged stream keeps its own
     * from construction.
     */
    public LiveData<Optional<List<Stop2>>> getRecentPlaces(int limit) {
        return repository.observeRecent(this, limit);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        repository.unsubscribe(this);
    }

    public LiveData<Optional<List<Stop2>>> getBookmarks() {
        return repository.observeBookmarks(this);
    }

    public LiveData<Optional<List<Stop2>>> getHomeAndWork() {
        return repository.observeAll(this);
    }

    public LiveData<Optional<StopsMergeLiveData.MergedStops>> getMergedPlaces() {
        return mergedPlaces;
    }

    public void savePlace(@NonNull Stop2 place) {
        repository.saveLocation(place);
    }
}
