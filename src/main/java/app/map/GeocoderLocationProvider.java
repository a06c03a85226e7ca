/*
 * Implements forward and reverse geocoding with the platform Geocoder, caching successful answers
 * in the base class. Each request first registers the listener under its query or coordinate, then
 * either replays a cached success or runs the blocking Geocoder call on the base class's single
 * worker thread. The worker turns each Address into a Place and hands the result to the base
 * notify methods, which deliver it on the main thread.
 */
package app.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import app.location.Coordinate;
import app.location.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A Geocoding provider using {@link Geocoder} */
public final class GeocoderLocationProvider extends GeocodingProvider {

  public final Geocoder geocoder;

  public GeocoderLocationProvider(@NonNull Context context) {
    this.geocoder = new Geocoder(context);
  }

  @Override
  public void geocode(
      @NonNull String query,
      @NonNull Optional<Coordinate> near,
      @NonNull Optional<Integer> radius,
      @NonNull Optional<String[]> countries,
      int maxResults,
      @NonNull ForwardListener listener) {
    // An empty query returns at once without registering the listener, so that listener is never
    // called.
    if (TextUtils.isEmpty(query)) {
      return;
    }

    // The listener is registered before the cache check so the notify step, which looks listeners
    // up by query, finds it.
    addForwardListener(query, listener);

    ForwardResult result = getForwardResult(query);
    // A cached success is replayed with storeToCache false, since it is already in the cache.
    if (result != null && result.isSuccess()) {
      notifyForwardResult(result, false);
    } else {
      executor.execute(
          () -> {
            List<Place> locations = new ArrayList<>();
            try {
              // Geocode the query synchronously
              List<Address> geocodedAddresses = geocoder.getFromLocationName(query, maxResults);
              if (geocodedAddresses != null && !geocodedAddresses.isEmpty()) {
                for (Address geocodedAddress : geocodedAddresses) {
                  String name = geocodedAddress.getFeatureName();
                  String address = geocodedAddress.getAddressLine(0);
                  Coordinate location =
                      new Coordinate(geocodedAddress.getLatitude(), geocodedAddress.getLongitude());
                  Place place = new Place(name, address, location);
                  locations.add(place);
                }
              }
              // A call that finds nothing still counts as a success: the list is empty, the
              // result's results are absent, and the result is cached.
              ForwardResult forwardResult =
                  new ForwardResult(query, ImmutableList.copyOf(locations), true);
              notifyForwardResult(forwardResult, true);
            } catch (IOException e) {
              ForwardResult forwardResult =
                  new ForwardResult(query, ImmutableList.copyOf(locations), false);
              notifyForwardResult(forwardResult, false);
            }
          });
    }
  }

  @Override
  public void reverseGeocode(@NonNull Coordinate location, int maxResults, @NonNull ReverseListener listener) {
    addReverseListener(location, listener);

    ReverseResult result = getReverseResult(location);
    if (result != null && result.isSuccess()) {
      notifyReverseResult(result, false);
    } else {
      executor.execute(
          () -> {
            List<Place> locations = new ArrayList<>();
            try {
              List<Address> geocodedAddresses = geocoder.getFromLocation(location.getLatitude().getDegrees(),
                  location.getLongitude().getDegrees(), maxResults);
              if (geocodedAddresses != null && !geocodedAddresses.isEmpty()) {
                for (Address geocodedAddress : geocodedAddresses) {
                  String name = geocodedAddress.getFeatureName();
                  String address = geocodedAddress.getAddressLine(0);
                  // Every reverse Place carries the requested coordinate, not the latitude and
                  // longitude of the returned Address.
                  Place place = new Place(name, address, location);
                  locations.add(place);
                }
              }
              ReverseResult reverseResult = new ReverseResult(location, ImmutableList.copyOf(locations), true);
              notifyReverseResult(reverseResult, true);
            } catch (IOException e) {
              ReverseResult reverseResult = new ReverseResult(location, ImmutableList.copyOf(locations), false);
              notifyReverseResult(reverseResult, false);
            }
          });
    }
  }
}
