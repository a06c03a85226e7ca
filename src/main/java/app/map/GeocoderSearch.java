/*
 * Runs forward (text to places) and reverse (coordinate to places) geocoding against the Mapbox
 * API, using the static builders and delivering results through listeners held by the base
 * provider. Each request first registers its listener under the query or coordinate, then looks up
 * an earlier result; a successful one is notified at once with false as the second argument and no
 * request is sent. Otherwise the call is enqueued and its callback turns each returned feature
 * into a Place, wraps the list in a result flagged success or failure, and notifies with true.
 * Failures and server errors produce empty, unsuccessful results.
 */
package app.map;

import android.text.TextUtils;

import app.location.Coordinate;
import app.location.GeoUtils;
import app.location.Place;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.mapbox.services.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.services.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.services.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.services.commons.models.Position;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding provider that uses the Mapbox geocoder.
 *
 */

public final class GeocoderSearch extends GeocodingProvider
{
    /**
     * Both values are handed unchanged to each request this instance builds.
     */
    @NonNull
    private final String accessToken;
    @NonNull
    private final String baseUrl;

    public GeocoderSearch(@NonNull String accessToken, @NonNull String baseUrl)
    {
        this.accessToken = accessToken;
        this.baseUrl = baseUrl;
    }

    @Override
    public void geocode(@NonNull String query, @NonNull Optional<Coordinate> biasPosition, @NonNull Optional<Integer> biasRadius,
                        @NonNull Optional<String[]> types, final int limit, @NonNull ForwardListener listener)
    {
        // TextUtils.isEmpty is true for null or zero length; this return comes before the listener
        // is registered, so this call never notifies it.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // If a successful result for the specified query has been fetched before,
        // it's returned directly.
        addForwardListener(query, listener);
        ForwardResult result = getForwardResult(query);
        // Only a successful earlier result short-circuits; a cached failure falls through and the
        // query is sent again.
        if (result != null && result.isSuccess()) {
            notifyForwardResult(result, false);
            return;
        }

        // biasRadius is not part of the request; it only filters features after the response
        // arrives, while biasPosition also goes to the server as proximity.
        MapboxGeocoding search = buildForwardQuery(query, biasPosition, types, this.accessToken, limit, this.baseUrl);

        try {
            // Only enqueueCall sits inside the try; an IllegalArgumentException it throws is
            // logged and reported as an unsuccessful result with no places.
            search.enqueueCall(new Callback<GeocodingResponse>()
            {
                // Each callback owns its list, so separate requests never share places; on failure
                // the list is still empty.
                final List<Place> buffer = new ArrayList<>();

                @Override
                public void onFailure(@NonNull Call<GeocodingResponse> call, @NonNull Throwable t)
                {
                    // Geocoding request failed (failure event is sent).
                    ForwardResult result = new ForwardResult(query, ImmutableList.copyOf(buffer), false);
                    notifyForwardResult(result, true);
                }

                @Override
                public void onResponse(@NonNull Call<GeocodingResponse> call, @NonNull Response<GeocodingResponse> response)
                {
                    // A successful status with a null body is treated like a server error.
                    if (response.isSuccessful() && response.body() != null) {
                        List<CarmenFeature> features = response.body().getFeatures();

                        // Wrap Geographic coordinates to Place objects.
                        for (CarmenFeature feature : features) {
                            String name = feature.getText();
                            String description = feature.getPlaceName();

                            // Coordinates
                            double[] centre = feature.getCenter();
                            // Feature centres follow GeoJSON order, longitude then latitude, so
                            // index 1 is passed first here.
                            Coordinate coordinate = new Coordinate(centre[1], centre[0]);

                            // Results at or beyond the bias radius are skipped.
                            if (biasPosition.isPresent() && biasRadius.isPresent()) {
                                double distance = GeoUtils.distanceBetween(biasPosition.get(), coordinate);
                                // Equality counts as outside: with a radius of 500 and a computed
                                // distance of exactly 500 the feature is dropped. Filtering runs
                                // only when both bias options are present.
                                if (distance >= biasRadius.get()) {
                                    continue;
                                }
                            }

                            buffer.add(new Place(name, description, coordinate));
                        }

                        // This result is successful even if the filter removed every feature and
                        // the list is empty.
                        ForwardResult result = new ForwardResult(query, ImmutableList.copyOf(buffer), true);
                        notifyForwardResult(result, true);

                    // Server error (failure event is sent).
                    } else {
                        ForwardResult result = new ForwardResult(query, ImmutableList.copyOf(buffer), false);
                        notifyForwardResult(result, true);
                    }
                }
            });

        } catch (IllegalArgumentException ex) {
            Crashlytics.logException(ex);

            result = new ForwardResult(query,  ImmutableList.copyOf(new ArrayList<Place>()), false);
            notifyForwardResult(result, true);
        }
    }

    @Override
    public void reverseGeocode(@NonNull final Coordinate coordinate, int limit, @NonNull ReverseListener listener)
    {
        addReverseListener(coordinate, listener);
        ReverseResult result = getReverseResult(coordinate);
        if (result != null && result.isSuccess()) {
            notifyReverseResult(result, false);
            return;
        }

        MapboxGeocoding search = buildReverseQuery(coordinate, this.accessToken, limit, this.baseUrl);

        // No catch surrounds this call, so an exception from enqueueCall reaches the caller after
        // the listener has been registered.
        search.enqueueCall(new Callback<GeocodingResponse>()
        {
            final List<Place> buffer = new ArrayList<>();
            @Override
            public void onFailure(@NonNull Call<GeocodingResponse> call, @NonNull Throwable t)
            {
                ReverseResult result = new ReverseResult(coordinate, ImmutableList.copyOf(buffer), false);
                notifyReverseResult(result, true);
            }

            @Override
            public void onResponse(@NonNull Call<GeocodingResponse> call, @NonNull Response<GeocodingResponse> response)
            {
                if (response.isSuccessful() && response.body() != null) {
                    List<CarmenFeature> features = response.body().getFeatures();

                    for (CarmenFeature feature : features) {
                        String name = feature.getText();
                        String description = feature.getPlaceName();
                        // Every place gets the queried coordinate, not the feature's own centre.
                        buffer.add(new Place(name, description, coordinate));
                    }

                    ReverseResult result = new ReverseResult(coordinate, ImmutableList.copyOf(buffer), true);
                    notifyReverseResult(result, true);

                } else {
                    ReverseResult result = new ReverseResult(coordinate, ImmutableList.copyOf(buffer), false);
                    notifyReverseResult(result, true);
                }
            }
        });
    }

    /**
     * Both builders restrict results to these feature kinds; callers cannot change them.
     */
    private static final String[] FEATURE_TYPES = new String[]
        {
            "place",
            "poi",
            "poi.landmark",
            "address"
        };

    public static MapboxGeocoding buildReverseQuery(@NonNull Coordinate centre, @NonNull String token, int limit, @NonNull String baseUrl)
    {
        // Position.fromCoordinates takes longitude first, so the coordinate's parts are reordered
        // here.
        return new MapboxGeocoding.Builder<>()
            .setAccessToken(token)
            .setCoordinates(Position.fromCoordinates(
                centre.getLongitude().getDegrees(),
                centre.getLatitude().getDegrees()))
            .setGeocodingTypes(FEATURE_TYPES)
            .setLimit(limit)
            .setMode("mapbox.places")
            .setBaseUrl(baseUrl)
            .build();
    }

    public static MapboxGeocoding buildForwardQuery(@NonNull String query, @NonNull Optional<Coordinate> biasPosition, @NonNull Optional<String[]> types, @NonNull String token, int limit, @NonNull String baseUrl)
    {
        MapboxGeocoding.Builder builder = new MapboxGeocoding.Builder<>()
            .setAccessToken(token)
            .setLocation(query)
            .setGeocodingTypes(FEATURE_TYPES)
            .setLimit(limit)
            .setMode("mapbox.places")
            .setBaseUrl(baseUrl);

        // Proximity only biases ranking on the server; the strict distance cut happens in geocode.
        if (biasPosition.isPresent()) {
            builder.setProximity(Position.fromCoordinates(
                biasPosition.get().getLongitude().getDegrees(),
                biasPosition.get().getLatitude().getDegrees()));
        }

        if (types.isPresent()) {
            // The types option is sent as the country filter; feature types stay fixed to
            // FEATURE_TYPES.
            builder.setCountries(types.get());
        }

        return builder.build();
    }
}
