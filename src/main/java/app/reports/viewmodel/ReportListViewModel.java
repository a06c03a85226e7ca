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

/**
 * Every repository call here passes this view model as owner, so one unsubscribe call in the
 * override below covers all of them.
 */
public final class ReportListViewModel extends ViewModel {
    @NonNull
    public final SavedLocationRepository repository;
    @NonNull
    public final MutableLiveData<Optional<StopsMergeLiveData.MergedStops>> mediator;

    public ReportListViewModel() {
        repository = SavedLocationRepository.getInstance();
        // The merged feed is built once from the cached list, the full list and a first page of 5;
        // its page size stays 5 for the view model's lifetime.
        mediator = new StopsMergeLiveData(getCachedReports(), getReports(), loadReports(5));
    }

    public LiveData<Optional<List<Stop2>>> loadReports(int limit) {
        return repository.observeByType(this, limit);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Done after the superclass step, using the same owner every repository call here
        // registered with.
        repository.unsubscribe(this);
    }

    public LiveData<Optional<List<Stop2>>> getReports() {
        return repository.observeRecent(this);
    }

    public LiveData<Optional<List<Stop2>>> getCachedReports() {
        return repository.observeAll(this);
    }

    public LiveData<Optional<StopsMergeLiveData.MergedStops>> getMediator() {
        return mediator;
    }

    public void saveReport(@NonNull Stop2 report) {
        repository.saveLocation(report);
    }
}
