/*
 * Implements RouteThink by joining a RouteThinkApi connection, a LocationService and a
 * TransportApi built from the same client settings. Construction checks location permissions,
 * picks the service URL and, once the connection first reports true, waits five seconds and
 * forwards passive locations to the server. Trip updates turn keys into selectors and messages
 * into domain objects, while itineraries pair the server stream with itinerary data and active
 * locations in a LiveItineraryImpl.
 */
package pellerex.routethink;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import app.client.TransportApiFactory;

import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.domain.TripUpdate;
import pellerex.routethink.location.LocationService;
import pellerex.routethink.models.DeviceItineraryIncomingMessage;
import pellerex.routethink.models.TripKeyMessageModel;
import pellerex.routethink.models.TripUpdateIncomingMessage;
import pellerex.routethink.models.TripUpdatesFeatureSelectorMessage;
import pellerex.routethink.utils.Asserts;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.TransportApi;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.TripKey;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RouteThinkImpl implements RouteThink {

    public final static String LOG_TAG = RouteThinkImpl.class.getSimpleName();

    @NonNull
    public final LocationService locationService;

    @NonNull
    public final RouteThinkApi routeThink;

    @NonNull
    public final Disposable passiveLocationSubscription;

    @NonNull
    public final TransportApi transportApi;

    @RequiresPermission(allOf =
            {Manifest.permission.INTERNET,})
    public RouteThinkImpl(@NonNull final Context context, @NonNull final ClientSettings clientSettings, @NonNull final Optional<String> routeThinkUrlOverride) {
        // Both location permissions are checked before any service is built.
        Asserts.checkHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        Asserts.checkHasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Precedence is a non-empty override, then clientSettings.routeThinkUrl, then the string
        // resource; an override of Optional.of("") falls through to the settings.
        final String routeThinkUrl = routeThinkUrlOverride.isPresent() && !TextUtils.isEmpty(routeThinkUrlOverride.get())
                ? routeThinkUrlOverride.get()
                : clientSettings.routeThinkUrl != null ? clientSettings.routeThinkUrl : context.getString(R.string.route_think_url);

        transportApi = TransportApiFactory.createTransportApi(context, clientSettings);
        locationService = new LocationService(context);
        routeThink = new RouteThinkApi(context, routeThinkUrl, clientSettings);

        // isConnected first replays false, so the first filter waits for true; if the stream
        // completes before that, first yields its default false, which the second filter drops,
        // and no location stream starts. Otherwise locations begin five seconds after the first
        // connection.
        passiveLocationSubscription = routeThink
                .isConnected()
                .filter(next -> next)       // only do this when the connection has been established.
                .first(false)
                .filter(next -> next)
                .delay(5L, TimeUnit.SECONDS)
                .flatMapObservable(ignore -> locationService.getPassiveLocations())
                .subscribe(routeThink::updateLocation);
    }

    @Override
    public void close() {
        // Closing the API first completes its state stream, so a passive subscription still
        // waiting for a connection ends empty even before the dispose below.
        routeThink.close();
        passiveLocationSubscription.dispose();
    }

    @NonNull
    @Override
    public Observable<ConnectionEvent> getConnectionEvents() {
        return routeThink.getConnectionEvents();
    }

    @NonNull
    @Override
    @RequiresPermission(allOf =
            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public Observable<Location> getLocations() {
        return locationService.createNewActiveLocationObservable();
    }

    @NonNull
    @Override
    public Observable<TripUpdate> getTripUpdates(@NonNull final ImmutableList<TripKey> tripKeys) {
        // Each TripKey becomes a selector holding the raw trip id value and the trip number.
        final ImmutableList<TripKeyMessageModel> tripSelectors = FunctionalExtensions.map(tripKeys,
                key -> new TripKeyMessageModel(key.getTripId().getUnderlyingValue(), key.getTripNumber()));

        return routeThink
                .subscribeToTripUpdates(new TripUpdatesFeatureSelectorMessage(tripSelectors))
                .map(TripUpdateIncomingMessage::toDomain);
    }

    @NonNull
    @Override
    @RequiresPermission(allOf =
            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public LiveItinerary startItinerary(@NonNull final JourneyId journeyId, @NonNull final ItineraryId itineraryId) {
        // The call itself, not a later subscription, disposes any itinerary streams this API
        // started earlier.
        final Observable<DeviceItineraryIncomingMessage> deviceItineraries = routeThink.startItinerary(journeyId, itineraryId);

        // cache makes the itinerary request run at most once and replays its result to every
        // subscriber.
        return new LiveItineraryImpl(transportApi.getItinerary(journeyId, itineraryId).cache(), deviceItineraries, locationService.createNewActiveLocationObservable(), journeyId, itineraryId);
    }

    @NonNull
    @Override
    @RequiresPermission(allOf =
            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public LiveItinerary startItinerary(@NonNull final Itinerary itinerary) {
        final Observable<DeviceItineraryIncomingMessage> deviceItineraries = routeThink.startItinerary(itinerary.getJourneyId(), itinerary.getId());

        // The supplied itinerary is wrapped directly, so no request is made to the transport API.
        return new LiveItineraryImpl(io.reactivex.Maybe.just(itinerary).cache(), deviceItineraries, locationService.createNewActiveLocationObservable(), itinerary.getJourneyId(), itinerary.getId());
    }
}
