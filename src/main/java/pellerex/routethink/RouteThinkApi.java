package pellerex.routethink;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.microsoft.signalr.Action1;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.Subscription;

import f.d.b0;
import f.d.d0;
import f.d.e0;
import f.d.f1.e_2;
import f.d.f1.i_2;
import f.d.k0;
import f.d.s;
import f.d.u0.b_2;
import f.d.u0.c_2;
import f.d.x0.g_2;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pellerex.routethink.domain.ConnectionEvent;
import pellerex.routethink.models.DeviceItineraryIncomingMessage;
import pellerex.routethink.models.FeatureSelectorMessage;
import pellerex.routethink.models.NonCompliantModelException;
import pellerex.routethink.models.SetItineraryRequestMessage;
import pellerex.routethink.models.SubscriptionRequestMessage;
import pellerex.routethink.models.SubscriptionResponseMessage;
import pellerex.routethink.models.TripUpdateIncomingMessage;
import pellerex.routethink.models.TripUpdatesFeatureSelectorMessage;
import pellerex.routethink.models.UpdateLocationOutgoingMessage;
import pellerex.routethink.utils.JsonDeserializer;
import pellerex.routethink.utils.RuntimeTypeAdapterFactory;
import pellerex.routethink.validator.ValidationResult;
import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.Token;
import pellerex.transportapi.providers.DeviceIdProvider;
import pellerex.transportapi.providers.IdentityTokenProvider;

/**
 * Represents a RouteThink API connection, exposing the pellerex.routethink API as Observables.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RouteThinkApi implements Closeable {

    public final static String LOG_TAG = RouteThinkApi.class.getSimpleName();

    @NonNull
    public final i_2<ConnectionEvent> connectionEventsSubject;

    @NonNull
    public final i_2<Boolean> connectionStateSubject;

    @NonNull
    public final JsonDeserializer deserializer;

    @NonNull
    public final k0<HubConnection> hubConnectionSingle;

    @NonNull
    public c_2 lastConnectionAttempt;

    @NonNull
    public final b_2 miscellaneousDisposables = new b_2();

    @NonNull
    public b_2 otherItinerarySubscriptions = new b_2();

    /**
     * Written by close and read from hub onClosed callbacks, so it is volatile to let those
     * callbacks see the change without taking the object lock.
     */
    public volatile boolean routeThinkApiClosed = false;

    /**
     * A single thread runs the clearItinerary, unsubscribe and updateLocation sends and the final
     * stop one at a time in submission order, so stop from close is queued behind any earlier
     * sends.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * The events subject is built first because the hub connection's onClosed handler, the
     * connection-state stream and the reconnect pipeline all publish to or read from it.
     */
    public RouteThinkApi(@NonNull final Context context, @NonNull final String routeThinkUrl, @NonNull final ClientSettings clientSettings) {
        connectionEventsSubject = e_2.<ConnectionEvent>U().T();
        hubConnectionSingle = getNewHubConnection(context, routeThinkUrl, clientSettings, connectionEventsSubject);
        deserializer = new JsonDeserializer(RouteThinkApi::createGson);

        // Each event maps to true only for ConnectedEvent. Any other event, such as a disconnect,
        // failure or close, maps to false.
        connectionStateSubject = connectionEventsSubject
                .v(this::hasConnected)
                .f(f.d.f1.b_2.<Boolean>q(false).T());

        // Reconnect pipeline: reacts only to ReconnectingEvent and does nothing once close has
        // run. Each retry attempt number from the list is turned into a delay of 5^n seconds: 5,
        // 25, 125, then 625 seconds.
        lastConnectionAttempt = connectionEventsSubject.c(this::isSafeReconnect)
                .m(new ConnectionEvent.ReconnectingEvent())
                .c(this::notClosed)
                .p(next ->
                        connect()
                                .c(() -> connectionEventsSubject.a(new ConnectionEvent.ConnectedEvent()))
                                .q()
                                .B(errors ->
                                        errors
                                                .a(ImmutableList.of(1, 2, 3, 4), RouteThinkApi::selectRetryAttempt)
                                                .p(iteration -> b0.r((long) Math.pow(5, iteration), TimeUnit.SECONDS))
                                )
                )
                .F();
    }

    /**
     * Both response types are registered as runtime-typed so JSON becomes the concrete subtype.
     * throwErrorIfSubscriptionError tells SubscriptionError from SubscriptionCreated by type.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .a(RuntimeTypeAdapterFactory.ofAnnotated(SubscriptionResponseMessage.class))
                .a(RuntimeTypeAdapterFactory.ofAnnotated(DeviceItineraryIncomingMessage.class))
                .a();
    }

    /**
     * SignalR messages are addressed by the subscription id. Each payload goes to the emitter, and
     * the returned Subscription must be unsubscribed when the stream ends.
     */
    private <T> Subscription addSignalRSubscriptionToHubConnection(@NonNull final d0<JsonElement> emitter, @NonNull final String messageName) {
        return hubConnectionSingle
                .d()
                .on(messageName, emitter::a, JsonElement.class);
    }

    /**
     * Disposal action for an itinerary stream. Once connected, it sends clearItinerary on the
     * executor. The disposable is kept so close cancels a send that is still waiting for a
     * connection.
     */
    private void clearItineraryWhenDisposed(@NonNull final String subscriptionId) {
        final c_2 clearItineraryDisposable = whenConnected()
                .b(f.d.e1.b_2.a(executor))
                .a((g_2<FunctionalExtensions.Unit>)
                        item -> hubConnectionSingle.d().send("clearItinerary"), this::error);

        miscellaneousDisposables.b(clearItineraryDisposable);
    }

    @NonNull
    private f.d.c_2 connect() {
        return hubConnectionSingle.c(hubConnection ->
                hubConnection.start()
                        .c(() -> connectionEventsSubject.a(new ConnectionEvent.ConnectedEvent()))
                        .a(error -> connectionEventsSubject.a(new ConnectionEvent.ConnectionFailedEvent(Optional.fromNullable(error))))
                        .f()
        );
    }

    /**
     * Waits for a live connection, sends the request, then listens on the subscription id the
     * server returns. disposeAction gets that id when the consumer disposes.
     */
    @NonNull
    private <TRequest, TResponse> b0<TResponse> createObservable(@NonNull final TRequest message, @NonNull final Class<TResponse> tClass, @NonNull final String messageName, @NonNull final Action1<String> disposeAction) {
        return whenConnected()
                .f(ignore -> createSubscriptionRequest(message, messageName))
                .e(subscription -> setupSignalRListener(subscription, tClass, disposeAction));
    }

    /**
     * The response must pass model validation and must not be a SubscriptionError. Otherwise the
     * failure is logged via doOnError and the request fails.
     */
    private <TRequest> k0<SubscriptionResponseMessage.SubscriptionCreated> createSubscriptionRequest(@NonNull final TRequest message, @NonNull final String messageName) {
        return hubConnectionSingle.b(hubConnection ->
                hubConnection.invoke(
                        JsonElement.class,
                        messageName,
                        message
                )
                        .i(json -> deserializer.fromJsonUnsafe(json, SubscriptionResponseMessage.class))
                        .i(RouteThinkApi::throwIfValidationError)
                        .i(RouteThinkApi::throwErrorIfSubscriptionError)
                        .b(this::doOnError));
    }

    /**
     * A fresh container replaces the disposed one so the next itinerary's subscriptions are
     * tracked apart from those just ended.
     */
    private synchronized void disposeCurrentItinerarySubscriptions() {
        otherItinerarySubscriptions.dispose();
        otherItinerarySubscriptions = new b_2();
    }

    private void doOnError(final Throwable error) {
        Log.e(LOG_TAG, error.getMessage(), error);
    }

    private void error(final Throwable throwable) {
        Log.e(LOG_TAG, "Error Encountered!", throwable);
    }

    /**
     * The device id is read once for the "identifier" header. The token provider, scoped to
     * "routethink:devices:read", gets its own device id source.
     */
    private k0<HubConnection> getNewHubConnection(
            @NonNull final Context context,
            @NonNull final String routeThinkUrl,
            @NonNull final ClientSettings clientSettings,
            @NonNull final i_2<ConnectionEvent> connectionEventsSubject
    ) {
        final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        return deviceIdProvider.asSingle()
                .i(deviceId -> {
                    final IdentityTokenProvider identityTokenProvider = new IdentityTokenProvider(
                            context,
                            clientSettings.getClientId(),
                            clientSettings.getClientSecret(),
                            Optional.of("routethink:devices:read"),
                            deviceIdProvider.asSingle()
                    );

                    final HubConnection hubConnection = HubConnectionBuilder.create(routeThinkUrl)
                            .withAccessTokenProvider(identityTokenProvider.asSingle().i(Token::getAccessToken))
                            .withHeader("identifier", deviceId.getUnderlyingValue())
                            .build();

                    // A drop that close did not cause is reported as DisconnectedEvent, then
                    // ReconnectingEvent, which starts the reconnect pipeline. After close, nothing
                    // is emitted, so no reconnect happens.
                    hubConnection.onClosed(exception -> {
                        if (!routeThinkApiClosed) {
                            connectionEventsSubject.a(new ConnectionEvent.DisconnectedEvent(Optional.fromNullable(exception)));
                            connectionEventsSubject.a(new ConnectionEvent.ReconnectingEvent());
                        }
                    });

                    return hubConnection;
                })
                .e();
    }

    private boolean hasConnected(final ConnectionEvent connectionEvent) {
        return connectionEvent instanceof ConnectionEvent.ConnectedEvent;
    }

    private <T> boolean isSafeReconnect(T next) {
        return next instanceof ConnectionEvent.ReconnectingEvent;
    }

    private synchronized <T> boolean notClosed(T next) {
        return !routeThinkApiClosed;
    }

    /**
     * The error is ignored and the attempt number kept so the delay can be computed from it.
     */
    public static Integer selectRetryAttempt(Throwable ignore, Integer attempt) throws Exception {
        return attempt;
    }

    /**
     * Messages that fail to deserialize are skipped. A message that fails validation throws
     * NonCompliantModelException and ends the stream.
     */
    @NonNull
    private <T> b0<T> setupSignalRListener(@NonNull final SubscriptionResponseMessage.SubscriptionCreated subscriptionCreated, @NonNull final Class<T> messageType, @NonNull final Action1<String> disposeAction) {
        return b0
                .a((e0<JsonElement>) emitter -> {
                    final Subscription subscription = addSignalRSubscriptionToHubConnection(emitter, subscriptionCreated.getSubscriptionId());

                    // Held weakly so the connection's onClosed handler does not keep an ended
                    // emitter alive. On an ordinary drop the stream stays open; it completes only
                    // after close.
                    final WeakReference<d0<JsonElement>> emitterOrNull = new WeakReference<>(emitter);
                    hubConnectionSingle.d().onClosed(ignore -> {
                        if (routeThinkApiClosed && emitterOrNull.get() != null) { // if closed, stop the subscription.
                            emitterOrNull.get().onComplete();
                        }
                    });

                    // On dispose, the local handler is removed first, then the server is told
                    // through disposeAction.
                    emitter.a(() -> {
                        subscription.unsubscribe();

                        disposeAction.invoke(subscriptionCreated.getSubscriptionId());
                    });
                })
                .v(json -> deserializer.fromJson(json, messageType))
                .c(Optional::isPresent)
                .v(Optional::get)
                .v(RouteThinkApi::throwIfValidationError);
    }

    @NonNull
    private <T> b0<T> subscribeToRouteThinkFeature(@NonNull final FeatureSelectorMessage selectorMessage, @NonNull final Class<T> messageType) {
        return createObservable(new SubscriptionRequestMessage(selectorMessage), messageType, "subscribe", this::unsubscribe);
    }

    /**
     * Throws a SubscriptionFailureException if the subscription wasn't successful, else it returns the created subscription message.
     *
     * @param subscriptionResponse the subscription response message
     * @return the Subscription created message.
     */
    @NonNull
    public static SubscriptionResponseMessage.SubscriptionCreated throwErrorIfSubscriptionError(@NonNull final SubscriptionResponseMessage subscriptionResponse) {
        if (subscriptionResponse instanceof SubscriptionResponseMessage.SubscriptionError) {
            throw new SubscriptionFailureException(((SubscriptionResponseMessage.SubscriptionError) subscriptionResponse).getMessage());
        } else {
            return (SubscriptionResponseMessage.SubscriptionCreated) subscriptionResponse;
        }
    }

    /**
     * An invalid result throws NonCompliantModelException carrying the result. A valid one is
     * unwrapped.
     */
    public static <T> T throwIfValidationError(final ValidationResult<T> validationResult) {
        if (!validationResult.isValid()) {
            throw new NonCompliantModelException(validationResult);
        } else {
            return validationResult.get();
        }
    }

    /**
     * Once connected, it sends "unsubscribe" with the id on the executor. If no connection comes
     * before close, the pending send is cancelled.
     */
    private void unsubscribe(@NonNull final String subscriptionId) {
        final c_2 disposable = whenConnected()
                .b(f.d.e1.b_2.a(executor))
                .a((g_2<FunctionalExtensions.Unit>)
                        item -> hubConnectionSingle.d().send("unsubscribe", subscriptionId), this::error);

        miscellaneousDisposables.b(disposable);
    }

    /**
     * Keeps only true connection-state values, mapped to Unit. Callers use it to hold work until
     * the hub is connected.
     */
    @NonNull
    private s<FunctionalExtensions.Unit> whenConnected() {
        return connectionStateSubject
                .c(next -> next)
                .n()
                .j(FunctionalExtensions.Unit::ignore);
    }

    /**
     * The flag is set first so onClosed callbacks from stop publish no reconnect and notClosed
     * blocks the pipeline. ClosedEvent is published before the subject completes. stop runs on the
     * executor after any queued sends.
     */
    @Override
    public synchronized void close() {
        routeThinkApiClosed = true;

        connectionEventsSubject.a(new ConnectionEvent.ClosedEvent());
        otherItinerarySubscriptions.dispose();

        connectionEventsSubject.onComplete();
        lastConnectionAttempt.dispose();
        miscellaneousDisposables.dispose();

        executor.execute(() -> hubConnectionSingle.d().stop());
    }

    /**
     * Emits whenever the state of the connection changes
     *
     * @return Observable containing connection events.
     */
    @NonNull
    public b0<ConnectionEvent> getConnectionEvents() {
        return connectionEventsSubject.p();
    }

    /**
     * Emits {@code Boolean.TRUE} whenver the connection becomes alive.
     * If the connection has gone down, it will re-emit
     * {@code Boolean.TRUE} once the connection becomes alive again.
     *
     * @return Observable containing whether the connection is alive.
     */
    @NonNull
    public b0<Boolean> isConnected() {
        return connectionStateSubject.p();
    }

    /**
     * Start a RouteThink Itinerary
     * The subscription will stay alive until the Observable source is disposed.
     *
     * @param journeyId    The journey identifier as defined by RouteThink.
     * @param itineraryId  The itinerary identifier as defined by RouteThink
     * @return Observable for subscribing to DeviceItineraryIncomingMessage (includes the disposable for the source!)
     */
    @NonNull
    public synchronized b0<DeviceItineraryIncomingMessage> startItinerary(@NonNull final JourneyId journeyId, @NonNull final ItineraryId itineraryId) {
        // Only one itinerary is live at a time. Disposing the previous streams sends their
        // clearItinerary before the new setItinerary.
        disposeCurrentItinerarySubscriptions();

        return createObservable(new SetItineraryRequestMessage(journeyId.getUnderlyingValue(), itineraryId.getUnderlyingValue()), DeviceItineraryIncomingMessage.class, "setItinerary", this::clearItineraryWhenDisposed)
                .g(
                        disposable -> {
                            // Same lock as disposeCurrentItinerarySubscriptions, so a subscription
                            // cannot be added to a container that is being replaced.
                            synchronized (RouteThinkApi.this) {
                                otherItinerarySubscriptions.b(disposable);
                            }
                        });
    }

    /**
     * Subscribe to updates on trips
     * The subscription will stay alive until the Observable source is disposed.
     *
     * @param selectorMessage trips to subscribe to.
     * @return Observable containing trip updates (includes the disposable for the source!)
     */
    @NonNull
    public b0<TripUpdateIncomingMessage> subscribeToTripUpdates(@NonNull final TripUpdatesFeatureSelectorMessage selectorMessage) {
        return subscribeToRouteThinkFeature(selectorMessage, TripUpdateIncomingMessage.class);
    }

    /**
     * Update location of user!
     *
     * @param location location of the user.
     */
    public void updateLocation(@NonNull final Location location) {
        // The location is sent only while the hub reports CONNECTED. Otherwise it is dropped, not
        // queued. Running on the executor keeps sends in order.
        executor.execute(() -> {
            final HubConnection connection = hubConnectionSingle.d();
            if (connection.getConnectionState() == HubConnectionState.CONNECTED) {
                connection.send("updateLocation", new UpdateLocationOutgoingMessage(location));
            }
        });
    }
}
