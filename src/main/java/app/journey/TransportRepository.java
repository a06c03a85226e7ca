package app.journey;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.client.TransportApiFactory;
import app.journey.JourneyResult.QueryState;
import app.journey.StopQueryState.StopQueryStatus;
import app.journey.TimetableQueryState.TimetableQueryStatus;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicInteger;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.TransportApi;
import pellerex.transportapi.queries.StopQuery;
import pellerex.transportapi.queries.StopTimetableQuery;

/**
 * A repository to manage the fetching of data from the transport API.
 * All requests are cached and re-use an existing response where possible.
 */
public final class TransportRepository {
    /**
     * The last request of each kind and its latest state. A fetch reuses the state only when the
     * same request object is passed again (a timetables state only when it is not an error).
     */
    @Nullable public JourneyRequest journeyRequest;
    @Nullable public StopTimetableQuery timetableQuery;
    @Nullable public StopQuery stopQuery;

    @Nullable public JourneyResult journeyState;
    @Nullable public StopQueryState stopState;
    @Nullable public TimetableQueryState timetableState;

    /**
     * Counts timetable fetches from 0, so each timetable state carries the id of the fetch that
     * created it.
     */
    public final AtomicInteger requestCounter = new AtomicInteger();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final MutableLiveData<Optional<JourneyResult>> journeyLiveData = new MutableLiveData<>();
    public final MutableLiveData<Optional<StopQueryState>> stopsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Optional<TimetableQueryState>> timetablesLiveData = new MutableLiveData<>();
    @NonNull public final TransportApi api;

    /**
     * Clearing drops both the cached request and its state, so the next fetch always starts anew.
     */
    public void clearJourney() {
        journeyRequest = null;
        journeyState = null;
        journeyLiveData.setValue(Optional.absent());
    }

    public void clearStops() {
        stopQuery = null;
        stopState = null;
        stopsLiveData.setValue(Optional.absent());
    }

    public void clearTimetables() {
        timetableQuery = null;
        timetableState = null;
        timetablesLiveData.setValue(Optional.absent());
    }

    public LiveData<Optional<JourneyResult>> getJourneyLiveData() {
        return journeyLiveData;
    }

    public LiveData<Optional<StopQueryState>> getStopsLiveData() {
        return stopsLiveData;
    }

    public LiveData<Optional<TimetableQueryState>> getTimetablesLiveData() {
        return timetablesLiveData;
    }

    public TransportRepository(Context context) {
        final String clientId = context.getString(R.string.tapi_client_id);
        final String clientSecret = context.getString(R.string.tapi_client_secret);
        final ClientSettings settings = new ClientSettings(clientId, clientSecret);
        // Passing the application context keeps the API client from holding on to an activity.
        api = TransportApiFactory.createTransportApi(
                context.getApplicationContext(),
                settings);
        // Journey data starts as absent so observers have a value before any fetch.
        journeyLiveData.setValue(Optional.absent());
    }

    public void dispose() {
        // Disposes every subscription added by the fetch methods.
        disposables.clear();
    }

    public LiveData<Optional<JourneyResult>> fetchJourney(@NonNull JourneyRequest request) {
        // If we have an existing request of the same type return that.
        if (journeyRequest == request && journeyState != null) {
            journeyLiveData.setValue(Optional.of(journeyState));
            return journeyLiveData;
        }

        journeyRequest = request;
        // The in-progress state is stored before subscribing, so a repeat call with the same
        // request during the fetch returns it.
        journeyState = new JourneyResult(request.getLocations(), QueryState.QUERY_IN_PROGRESS, null);
        journeyLiveData.setValue(Optional.of(journeyState));

        // Otherwise make a new request!
        Disposable disposable = api.getJourney(request.getQuery())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    // An answer to a request that has since been replaced is not shown.
                    if (journeyRequest != request) {
                        return;
                    }
                    journeyState = new JourneyResult(request.getLocations(), QueryState.QUERY_COMPLETE_SUCCESS, p);
                    journeyLiveData.setValue(Optional.of(journeyState));
                }, e -> {
                    if (journeyRequest != request) {
                        return;
                    }
                    journeyState = new JourneyResult(request.getLocations(), QueryState.QUERY_COMPLETE_ERROR);
                    journeyLiveData.setValue(Optional.of(journeyState));
                });
        disposables.add(disposable);
        return journeyLiveData;
    }

    public LiveData<Optional<StopQueryState>> fetchStops(@NonNull StopQuery request) {
        // If we have an existing request of the same type return that.
        if (stopQuery == request && stopState != null) {
            stopsLiveData.setValue(Optional.of(stopState));
            return stopsLiveData;
        }

        stopQuery = request;
        stopState = new StopQueryState(StopQueryStatus.QUERY_IN_PROGRESS);
        stopsLiveData.setValue(Optional.of(stopState));

        // Otherwise make a new request!
        Disposable disposable = api.getStops(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stops -> {
                    // An answer to a request that has since been replaced is not shown.
                    if (stopQuery != request) {
                        return;
                    }
                    StopQueryStatus status = StopQueryStatus.QUERY_COMPLETE_SUCCESS;
                    // An empty stop list counts as success with no results, and the state then
                    // holds absent stops.
                    if (stops.size() <= 0) {
                        status = StopQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS;
                    }
                    stopState = new StopQueryState(status, stops);
                    stopsLiveData.setValue(Optional.of(stopState));
                }, e -> {
                    if (stopQuery != request) {
                        return;
                    }
                    stopState = new StopQueryState(StopQueryStatus.QUERY_COMPLETE_ERROR);
                    stopsLiveData.setValue(Optional.of(stopState));
                });
        disposables.add(disposable);
        return stopsLiveData;
    }

    public LiveData<Optional<TimetableQueryState>> fetchTimetables(@NonNull StopTimetableQuery request) {
        // If we have an existing request of the same type return that, unless it failed: the
        // same query again is a retry.
        if (timetableQuery == request && timetableState != null && !timetableState.isError()) {
            timetablesLiveData.setValue(Optional.of(timetableState));
            return timetablesLiveData;
        }

        // The id is taken before the cache fields change. The in-progress, success, empty and
        // error states of this fetch all carry it.
        int requestId = requestCounter.getAndIncrement();
        timetableQuery = request;
        timetableState = new TimetableQueryState(requestId, TimetableQueryStatus.QUERY_IN_PROGRESS);
        timetablesLiveData.setValue(Optional.of(timetableState));

        // Otherwise make a new request!
        Disposable disposable = api.getStopTimetables(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stops -> {
                    // An answer to a fetch that has since been replaced is not shown.
                    if (timetableQuery != request || requestCounter.get() != requestId + 1) {
                        return;
                    }
                    TimetableQueryStatus status = TimetableQueryStatus.QUERY_COMPLETE_SUCCESS;
                    if (stops.size() <= 0) {
                        status = TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS;
                    }
                    timetableState = new TimetableQueryState(requestId, status, stops);
                    timetablesLiveData.setValue(Optional.of(timetableState));
                }, e -> {
                    if (timetableQuery != request || requestCounter.get() != requestId + 1) {
                        return;
                    }
                    timetableState = new TimetableQueryState(requestId, TimetableQueryStatus.QUERY_COMPLETE_ERROR);
                    timetablesLiveData.setValue(Optional.of(timetableState));
                });
        disposables.add(disposable);
        return timetablesLiveData;
    }

}
