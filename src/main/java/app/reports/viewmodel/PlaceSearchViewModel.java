/*
 * Searches places by text and reverse geocodes coordinates. Each text search queries the geocoder
 * and the saved-location repository side by side, and RouteCombiner merges both LiveData streams
 * into one Optional result. Saved-location searches are registered with this view model as the
 * subscriber, so onCleared unsubscribes it to release them. Empty queries skip both sources and
 * yield a result that is already absent.
 */
package app.reports.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.journey.PlaceRepository;
import app.journey.RouteCombiner;
import app.journey.LocationRequest2;
import app.journey.SavedLocationRepository;
import app.journey.SearchResult;
import app.journey.Endpoint;
import app.location.Coordinate;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

public final class PlaceSearchViewModel extends AndroidViewModel {
    /**
     * Passed as the result limit by search; searchWithFilters takes its limit from the caller
     * instead.
     */
    public static final int MAX_RESULTS = 100000;

    @NonNull
    public final SavedLocationRepository searchRepository;
    @NonNull
    public final PlaceRepository geocoder;

    public PlaceSearchViewModel(@NonNull Application application) {
        super(application);
        searchRepository = SavedLocationRepository.getInstance();
        geocoder = new PlaceRepository();
    }

    @NonNull
    public LiveData<LocationRequest2> reverseGeocode(@NonNull Coordinate coordinate) {
        return geocoder.queryLocation(coordinate, 1);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Drops the registrations made by searchRepository.search, which passes this view model as
        // the subscriber.
        searchRepository.unsubscribe(this);
    }

    @NonNull
    public LiveData<Optional<RouteCombiner.CombinedRoute>> search(@NonNull String query,
                                                                  @NonNull Optional<Coordinate>
                                                                          coordinate) {
        // TextUtils.isEmpty covers both null and the empty string, so either returns a LiveData
        // that already holds absent without starting any query.
        if (TextUtils.isEmpty(query)) {
            MutableLiveData<Optional<RouteCombiner.CombinedRoute>>
                    live = new MutableLiveData<>();
            live.setValue(Optional.<RouteCombiner.CombinedRoute>absent());
            return live;
        }


        Optional<Integer> limit = Optional.of(MAX_RESULTS);
        // Country limits come from a string-array resource. An empty array becomes absent, so the
        // geocoder receives absent rather than an empty array.
        String[] countries = getApplication().getResources().getStringArray(R
                .array.forward_geocoding_countries_limit);
        Optional<String[]> countryArray = (countries.length != 0) ? Optional
                .of(countries)
                : Optional.<String[]>absent();

        // The geocoder and saved-location queries start together, and RouteCombiner observes both
        // and emits the combined result.
        LiveData<Endpoint> geocoderResults = geocoder.queryStops(query,
                coordinate,
                limit,
                countryArray,
                10);

        LiveData<SearchResult> savedSearchResults = searchRepository.search
                (this, query, 10);

        return new RouteCombiner(geocoderResults, savedSearchResults);
    }

    /**
     * Same flow as search, except the limit and country filter are taken as given. An absent
     * countries value is passed straight through rather than read from resources.
     */
    @NonNull
    public LiveData<Optional<RouteCombiner.CombinedRoute>> searchWithFilters(@NonNull String query,
                                                                             @NonNull Optional<Coordinate>
                                                                                     coordinate,
                                                                             @NonNull Optional<Integer>
                                                                                     limit,
                                                                             @NonNull Optional<String[]>
                                                                                     countries) {
        if (TextUtils.isEmpty(query)) {
            MutableLiveData<Optional<RouteCombiner.CombinedRoute>>
                    live = new MutableLiveData<>();
            live.setValue(Optional.<RouteCombiner.CombinedRoute>absent());
            return live;
        }

        LiveData<Endpoint> geocoderResults = geocoder.queryStops(query,
                coordinate,
                limit,
                countries,
                10);

        LiveData<SearchResult> savedSearchResults = searchRepository.search
                (this, query, 10);

        return new RouteCombiner(geocoderResults, savedSearchResults);
    }
}
