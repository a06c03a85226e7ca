/*
 * Builds the client-side entry point for the transport platform. The constructor resolves the
 * server addresses and creates two identity token providers that differ only in requested scope.
 * It wraps each provider in a token authenticator and hands them to factories that produce two
 * Retrofit clients. Each query method then issues one call through one of those clients, converts
 * the response models to domain objects and caches the result. Service alerts go through the
 * RouteThink client; all the other methods go through the transport platform client. No request is
 * made until the returned Single or Maybe is subscribed.
 */
package pellerex.transportapi;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import app.client.RouteThinkRetrofitFactory;
import app.client.TransportApiRetrofitFactory;

import io.reactivex.Single;
import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import app.client.response.ResponseModelConverter;

import pellerex.transportapi.authenticators.CachedIdentityTokenAuthenticator;
import pellerex.transportapi.authenticators.HTTPIdentityTokenAuthenticator;
import pellerex.transportapi.domain.Agency;
import pellerex.transportapi.domain.AgencyId;
import pellerex.transportapi.domain.FareProduct;
import pellerex.transportapi.domain.FareProductId;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.Journey;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.Line;
import pellerex.transportapi.domain.LineId;
import pellerex.transportapi.domain.LineTimetable;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.StopTimetable;
import pellerex.transportapi.models.AgencyModel;
import pellerex.transportapi.models.FareProductModel;
import pellerex.transportapi.models.JourneyModel;
import pellerex.transportapi.models.LineModel;
import pellerex.transportapi.models.LineTimetableModel;
import pellerex.transportapi.models.ResponseModel;
import pellerex.transportapi.models.StopModel;
import pellerex.transportapi.models.StopTimetableModel;
import pellerex.transportapi.providers.DeviceIdProvider;
import pellerex.transportapi.providers.IdentityTokenProvider;
import pellerex.transportapi.queries.AgencyQuery;
import pellerex.transportapi.queries.FareProductQuery;
import pellerex.transportapi.queries.JourneyQuery;
import pellerex.transportapi.queries.LineQuery;
import pellerex.transportapi.queries.LineTimetableQuery;
import pellerex.transportapi.queries.ServiceAlertQuery;
import pellerex.transportapi.queries.StopQuery;
import pellerex.transportapi.queries.StopTimetableQuery;

public final class TransportApiImpl implements TransportApi {
    public static final String LOG_TAG = TransportApiImpl.class.getSimpleName();

    /**
     * Set once in the constructor; its authenticator requests tokens that add the RouteThink
     * scope, and only getServiceAlerts uses it.
     */
    @NonNull
    public RouteThinkRetrofitClient routeThinkRetrofitClient;

    /**
     * Set once in the constructor; its authenticator requests tokens with the default scope only,
     * and every query method except getServiceAlerts uses it.
     */
    @NonNull
    public TransportApiRetrofitClient transportApiRetrofitClient;


    public TransportApiImpl(@NonNull Context context, @NonNull ClientSettings clientSettings) {
        // The configured timeout is converted to seconds once and shared by both Retrofit clients.
        final long timeOut = clientSettings.getTimeout().getStandardSeconds();

        // One device id provider is shared by both token providers and both authenticators, so
        // both clients identify the same device.
        final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);

        // The identity server and transport platform addresses are settings: the client settings
        // when given, else the packaged identity_url and platform_url resources.
        final String identityUrl = clientSettings.identityUrl != null ? clientSettings.identityUrl : context.getString(R.string.identity_url);
        final String platformUrl = clientSettings.platformUrl != null ? clientSettings.platformUrl : context.getString(R.string.platform_url);

        // No extra scope is requested, so tokens from this provider carry just the default
        // transport scope.
        final IdentityTokenProvider transportApiIdentityTokenProvider =
                new IdentityTokenProvider(
                        context,
                        clientSettings.getClientId(),
                        clientSettings.getClientSecret(),
                        Optional.<String>absent(),
                        deviceIdProvider.asSingle(), identityUrl);

        final CachedIdentityTokenAuthenticator transportApiTokenAuthenticator = new CachedIdentityTokenAuthenticator(deviceIdProvider, transportApiIdentityTokenProvider);

        // Uses the same client credentials and identity server as above, but appends the
        // RouteThink scope, so its tokens can be used on the RouteThink service.
        final IdentityTokenProvider routeThinkIdentityTokenProvider =
                new IdentityTokenProvider(
                        context,
                        clientSettings.getClientId(),
                        clientSettings.getClientSecret(),
                        Optional.of(HTTPIdentityTokenAuthenticator.ROUTE_THINK_SCOPE),
                        deviceIdProvider.asSingle(), identityUrl);

        final CachedIdentityTokenAuthenticator routeThinkTokenAuthenticator = new CachedIdentityTokenAuthenticator(deviceIdProvider, routeThinkIdentityTokenProvider);

        // The RouteThink base address follows the same rule: the client setting when present, else
        // the route_think_url resource.
        final String URL = clientSettings.routeThinkUrl != null ? clientSettings.routeThinkUrl : context.getString(R.string.route_think_url);

        // Each client gets the authenticator whose token scope matches its server; swapping them
        // would send tokens lacking the scope that server needs.
        routeThinkRetrofitClient = RouteThinkRetrofitFactory.createRouteThinkRetrofitClient(URL, routeThinkTokenAuthenticator, timeOut);
        transportApiRetrofitClient = TransportApiRetrofitFactory.createTransportApiRetrofitClient(platformUrl, transportApiTokenAuthenticator, timeOut);
    }

    @NonNull
    @Override
    public Single<ImmutableList<Agency>> getAgencies(@NonNull final AgencyQuery query) {
        // cache() subscribes upstream once, on the first subscription, and replays the same list
        // or error to every later subscriber of this returned Single; each call of the method
        // builds a fresh chain and a fresh request.
        return query.toCall(transportApiRetrofitClient).map(ResponseModelConverter::toDomainList).cache();
    }

    @NonNull
    @Override
    public Maybe<Agency> getAgency(@NonNull AgencyId agencyId) {
        // The typed id is unwrapped to its raw value for the HTTP call; an empty Maybe from the
        // client passes through map untouched, so a missing agency completes without a value.
        return transportApiRetrofitClient.getAgency(agencyId.getUnderlyingValue())
                .map((Function<AgencyModel, Agency>) ResponseModel::toDomain)
                .cache();
    }

    @NonNull
    @Override
    public Maybe<FareProduct> getFareProduct(@NonNull FareProductId fareProductId) {
        return transportApiRetrofitClient.getFareProduct(fareProductId.getUnderlyingValue())
                .map((Function<FareProductModel, FareProduct>) ResponseModel::toDomain)
                .cache();
    }

    @NonNull
    @Override
    public Single<ImmutableList<FareProduct>> getFareProducts(@NonNull FareProductQuery fareProductQuery) {
        return fareProductQuery.toCall(transportApiRetrofitClient).map(ResponseModelConverter::toDomainList).cache();
    }

    @NonNull
    @Override
    public Maybe<Itinerary> getItinerary(@NonNull final JourneyId journeyId, @NonNull final ItineraryId itineraryId) {
        return transportApiRetrofitClient.getItinerary(journeyId.getUnderlyingValue(), itineraryId.getUnderlyingValue())
                .map(itineraryModel -> {
                    return itineraryModel.toDomain(journeyId);
                }).cache();
    }

    @NonNull
    @Override
    public Maybe<Journey> getJourney(@NonNull JourneyId journeyId) {
        // doOnError sits before map, so it logs failures of the network call but not errors raised
        // while converting the model.
        return transportApiRetrofitClient.getJourney(journeyId.getUnderlyingValue())
                .doOnError((Consumer<Throwable>) e -> {
                    Log.e(LOG_TAG, "Failed Journey Call", e);
                })
                .map((Function<JourneyModel, Journey>) ResponseModel::toDomain)
                .cache();
    }

    @NonNull
    @Override
    public Maybe<Line> getLine(@NonNull LineId lineId) {
        return transportApiRetrofitClient.getLine(lineId.getUnderlyingValue())
                .map((Function<LineModel, Line>) ResponseModel::toDomain).cache();
    }

    @NonNull
    @Override
    public Maybe<ImmutableList<LineTimetable>> getLineTimetables(@NonNull LineTimetableQuery query) {
        // Timetable queries return a Maybe, so an empty result stays empty instead of becoming an
        // empty list.
        return query.toCall(transportApiRetrofitClient)
                .map((Function<List<LineTimetableModel>, ImmutableList<LineTimetable>>) ResponseModelConverter::toDomainList)
                .cache();
    }

    @NonNull
    @Override
    public Single<ImmutableList<Line>> getLines(@NonNull LineQuery lineQuery) {
        return lineQuery.toCall(transportApiRetrofitClient).map(ResponseModelConverter::toDomainList).cache();
    }

    @NonNull
    @Override
    public Single<ImmutableList<ServiceAlert>> getServiceAlerts(@NonNull ServiceAlertQuery serviceAlertQuery) {
        // This is the only call routed to the RouteThink client, whose token includes the
        // RouteThink scope.
        return serviceAlertQuery.toCall(routeThinkRetrofitClient)
                .map(ResponseModelConverter::toDomainList)
                .cache();
    }

    @NonNull
    @Override
    public Maybe<Stop> getStop(@NonNull StopId stopId) {
        return transportApiRetrofitClient.getStop(stopId.getUnderlyingValue())
                .map((Function<StopModel, Stop>) ResponseModel::toDomain)
                .cache();
    }

    @NonNull
    @Override
    public Maybe<ImmutableList<StopTimetable>> getStopTimetables(@NonNull StopTimetableQuery query) {
        return query.toCall(transportApiRetrofitClient)
                .map((Function<List<StopTimetableModel>, ImmutableList<StopTimetable>>) ResponseModelConverter::toDomainList)
                .cache();
    }

    @NonNull
    @Override
    public Single<ImmutableList<Stop>> getStops(@NonNull StopQuery stopQuery) {
        return stopQuery.toCall(transportApiRetrofitClient).map(ResponseModelConverter::toDomainList).cache();
    }

    @NonNull
    @Override
    public Single<Journey> getJourney(@NonNull JourneyQuery query) {
        // Logs errors the same way as the id-based getJourney, but returns a Single, which must
        // either emit a journey or fail, with no empty outcome.
        return query.toCall(transportApiRetrofitClient)
                .doOnError((Consumer<Throwable>) e -> {
                    Log.e(LOG_TAG, "Failed Journey Call", e);
                })
                .map(ResponseModel::toDomain)
                .cache();
    }
}
