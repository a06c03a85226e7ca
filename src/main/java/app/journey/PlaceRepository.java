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

    /**
     * The geocoder holds its listeners weakly, so each answer holds the listener that fills it, for
     * as long as the answer is itself held (observed).
     */
    private static final class Answer<T> extends MutableLiveData<T> {
        Object listener;
    }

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
        Answer<LocationRequest2> liveData = new Answer<>();
        liveData.setValue(LocationRequest2.ofLoading(coordinate));
        GeocodingProvider.ReverseListener listener = result -> {
            // A failed lookup and a successful one with no results both end in the empty state.
            if (result.isSuccess() && result.getResults().isPresent()) {
                liveData.setValue(LocationRequest2.ofAddressList(coordinate, result.getResults().get()));
            } else {
                liveData.setValue(LocationRequest2.ofEmpty(coordinate));
            }
        };
        liveData.listener = listener;
        api.reverseGeocode(coordinate, addressRadius, listener);
        return liveData;
    }

    /**
     * Resolves the query text to a list of possible places.
     */
    public LiveData<Endpoint> queryStops(@NonNull String query, @NonNull Optional<Coordinate> proximity, @NonNull Optional<Integer> radius, @NonNull Optional<String[]> modes, int minimumAccuracy) {
        // Each call returns its own LiveData. The place endpoint comes first and is replaced when
        // the geocoder answers.
        Answer<Endpoint> liveData = new Answer<>();
        liveData.setValue(Endpoint.ofLoading(query));
        GeocodingProvider.ForwardListener listener = result -> {
            // Without usable results the query falls back to a stop endpoint.
            if (result.isSuccess() && result.getResults().isPresent()) {
                liveData.setValue(Endpoint.ofAddresses(query, result.getResults().get()));
            } else {
                liveData.setValue(Endpoint.ofEmpty(query));
            }
        };
        liveData.listener = listener;
        api.geocode(query, proximity, radius, modes, minimumAccuracy, listener);
        return liveData;
    }
}
