package app.journey;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.location.Coordinate;
import app.map.GeocoderSearch;
import app.map.GeocodingProvider;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.KoboldApp;

import java.util.Objects;

public final class PlaceRepository {
    public final GeocodingProvider api;

    public PlaceRepository() {
        // The access token and geocoding host are read once, at construction. A null application
        // context throws here.
        final String token = Objects.requireNonNull(KoboldApp.getContext()).getString(R.string.mapbox_access_token);
        this.api = new GeocoderSearch(token, KoboldApp.getContext().getString(R.string.mapbox_geocoding_url));
    }

    /**
     * Resolves the coordinate to a list of possible addresses.
     */
    public LiveData<LocationRequest2> queryLocation(@NonNull Coordinate coordinate, int addressRadius) {
        // Each call returns its own LiveData, starting from a loading state before the geocoder
        // answers.
        MutableLiveData<LocationRequest2> liveData = new MutableLiveData<>();
        liveData.setValue(LocationRequest2.ofSearch(coordinate));
        api.reverseGeocode(coordinate, addressRadius, result -> {
            // A failed lookup and a successful one with no results both end in the empty state.
            if (result.isSuccess() && result.getResults().isPresent()) {
                liveData.setValue(LocationRequest2.ofAddressList(coordinate, result.getResults().get()));
            } else {
                liveData.setValue(LocationRequest2.ofNearby(coordinate));
            }
        });
        return liveData;
    }

    /**
     * Resolves the query text to a list of possible places.
     */
    public LiveData<Endpoint> queryStops(@NonNull String query, @NonNull Optional<Coordinate> proximity, @NonNull Optional<Integer> radius, @NonNull Optional<String[]> modes, int minimumAccuracy) {
        // Each call returns its own LiveData. The place endpoint comes first and is replaced when
        // the geocoder answers.
        MutableLiveData<Endpoint> liveData = new MutableLiveData<>();
        liveData.setValue(Endpoint.ofPlace(query));
        api.geocode(query, proximity, radius, modes, minimumAccuracy, result -> {
            // Without usable results the query falls back to a stop endpoint.
            if (result.isSuccess() && result.getResults().isPresent()) {
                liveData.setValue(Endpoint.ofAddresses(query, result.getResults().get()));
            } else {
                liveData.setValue(Endpoint.ofStop(query));
            }
        });
        return liveData;
    }
}
