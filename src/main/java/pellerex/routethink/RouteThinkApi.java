/*
 * Exposes one SignalR hub connection to the RouteThink service as RxJava streams: a cached Single
 * builds that connection once, with a device id header and an identity token, and every send,
 * invoke and handler registration goes through it. Lifecycle events flow into one serialized
 * subject, which drives both a Boolean connected state and a reconnect loop that starts at
 * construction and again after each unexpected close. Subscriptions wait for the connected state,
 * invoke a request method, then listen on a hub method named by the returned subscription id; on
 * disposal they remove that handler and send unsubscribe or clearItinerary. Sends that expect no
 * reply run on one single-thread executor, and close sets the closed flag first so callbacks stop
 * reconnecting, then tears down the streams and queues stop.
 */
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Single;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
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

    /**
     * Every lifecycle event passes through this subject; being a PublishSubject underneath, a
     * subscriber sees only events emitted after it subscribes.
     */
    @NonNull
    public final Subject<ConnectionEvent> connectionEventsSubject;

    /**
     * True only while the latest event is a ConnectedEvent; any other event, including
     * ReconnectingEvent and ClosedEvent, sets it to false. Starts at false and replays its latest
     * value to each new subscriber.
     */
    @NonNull
    public final Subject<Boolean> connectionStateSubject;

    @NonNull
    public final JsonDeserializer deserializer;

    /**
     * Cached, so the connection is built on first subscription and each later blockingGet returns
     * that same HubConnection.
     */
    @NonNull
    public final Single<HubConnection> hubConnectionSingle;

    @NonNull
    public Disposable lastConnectionAttempt;

    /**
     * Holds pending clearItinerary and unsubscribe sends, so close can cancel those still waiting
     * for a connection.
     */
    @NonNull
    public final CompositeDisposable miscellaneousDisposables = new CompositeDisposable();

    /**
     * Replaced rather than reused after disposal, and only touched under the instance lock.
     */
    @NonNull
    public CompositeDisposable otherItinerarySubscriptions = new CompositeDisposable();

    /**
     * Volatile because SignalR onClosed callbacks read it from their own threads.
     */
    public volatile boolean routeThinkApiClosed = false;

    /**
     * A single thread runs the clearItinerary, unsubscribe and updateLocation sends and the final
     * stop one at a time in submission order, so stop from close is queued behind any earlier
     * sends. The thread ends after a second without work, so a closed instance leaves none behind.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Fields are set in dependency order: the subject exists before the connection that emits into
     * it, and the connected state subscribes before the reconnect loop starts, so the
     * ConnectedEvent of the first attempt is not missed.
     */
    public RouteThinkApi(@NonNull final Context context, @NonNull final String routeThinkUrl, @NonNull final ClientSettings clientSettings) {
        // toSerialized lets SignalR callback threads and caller threads push events without
        // overlapping onNext calls.
        connectionEventsSubject = PublishSubject.<ConnectionEvent>create().toSerialized();
        hubConnectionSingle = getNewHubConnection(context, routeThinkUrl, clientSettings, connectionEventsSubject);
        deserializer = new JsonDeserializer(RouteThinkApi::createGson);

        // subscribeWith returns the BehaviorSubject itself, so completing connectionEventsSubject
        // in close also completes this state stream.
        connectionStateSubject = connectionEventsSubject
                .map(this::hasConnected)
                .subscribeWith(io.reactivex.subjects.BehaviorSubject.<Boolean>createDefault(false).toSerialized());

        // startWith injects a ReconnectingEvent so the first connect runs at construction; later
        // attempts start on each ReconnectingEvent from onClosed. Errors are zipped with the
        // four-item list, giving delays of 5, 25, 125 and 625 seconds; a fifth failure finds the
        // list used up, the zip completes and the attempt ends quietly until the next
        // ReconnectingEvent.
        lastConnectionAttempt = connectionEventsSubject.filter(this::isSafeReconnect)
                .startWith(new ConnectionEvent.ReconnectingEvent())
                .filter(this::notClosed)
                .flatMap(next ->
                        connect()
                                .toObservable()
                                .retryWhen(errors ->
                                        errors
                                                .zipWith(ImmutableList.of(1, 2, 3, 4), RouteThinkApi::selectRetryAttempt)
                                                .flatMap(iteration -> Observable.timer((long) Math.pow(5, iteration), TimeUnit.SECONDS))
                                )
                )
                .subscribe();
    }

    /**
     * Registers runtime type adapters for the two polymorphic message types, so decoding can yield
     * subclasses such as the SubscriptionCreated and SubscriptionError checked in
     * throwErrorIfSubscriptionError.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(RuntimeTypeAdapterFactory.ofAnnotated(SubscriptionResponseMessage.class))
                .registerTypeAdapterFactory(RuntimeTypeAdapterFactory.ofAnnotated(DeviceItineraryIncomingMessage.class))
                .create();
    }

    /**
     * Blocks until the cached connection exists, then routes every message the server sends under
     * messageName into the emitter.
     */
    private <T> Subscription addSignalRSubscriptionToHubConnection(@NonNull final ObservableEmitter<JsonElement> emitter, @NonNull final String messageName) {
        return hubConnectionSingle
                .blockingGet()
                .on(messageName, emitter::onNext, JsonElement.class);
    }

    private void clearItineraryWhenDisposed(@NonNull final String subscriptionId) {
        // Waits for the connected state, which may already hold, then sends on the executor so
        // this send stays ordered with the others.
        final Disposable clearItineraryDisposable = whenConnected()
                .observeOn(io.reactivex.schedulers.Schedulers.from(executor))
                .subscribe((Consumer<FunctionalExtensions.Unit>)
                        item -> hubConnectionSingle.blockingGet().send("clearItinerary"), this::error);

        miscellaneousDisposables.add(clearItineraryDisposable);
    }

    @NonNull
    private io.reactivex.Completable connect() {
        // The failure event is not a ReconnectingEvent, so it starts no new attempt itself; the
        // error still flows on to retryWhen.
        return hubConnectionSingle.flatMapCompletable(hubConnection ->
                hubConnection.start()
                        .doOnComplete(() -> connectionEventsSubject.onNext(new ConnectionEvent.ConnectedEvent()))
                        .doOnError(error -> connectionEventsSubject.onNext(new ConnectionEvent.ConnectionFailedEvent(Optional.fromNullable(error))))
        );
    }

    @NonNull
    private <TRequest, TResponse> Observable<TResponse> createObservable(@NonNull final TRequest message, @NonNull final Class<TResponse> tClass, @NonNull final String messageName, @NonNull final Action1<String> disposeAction) {
        // If the API closes before the connection comes up, whenConnected completes empty and the
        // returned Observable completes without items.
        return whenConnected()
                .flatMapSingle(ignore -> createSubscriptionRequest(message, messageName))
                .flatMapObservable(subscription -> setupSignalRListener(subscription, tClass, disposeAction));
    }

    private <TRequest> Single<SubscriptionResponseMessage.SubscriptionCreated> createSubscriptionRequest(@NonNull final TRequest message, @NonNull final String messageName) {
        // A validation failure raises NonCompliantModelException and a SubscriptionError raises
        // SubscriptionFailureException; both are logged and passed on as stream errors.
        return hubConnectionSingle.flatMap(hubConnection ->
                hubConnection.invoke(
                        JsonElement.class,
                        messageName,
                        message
                )
                        .map(json -> deserializer.fromJsonUnsafe(json, SubscriptionResponseMessage.class))
                        .map(RouteThinkApi::throwIfValidationError)
                        .map(RouteThinkApi::throwErrorIfSubscriptionError)
                        .doOnError(this::doOnError));
    }

    private synchronized void disposeCurrentItinerarySubscriptions() {
        // A disposed CompositeDisposable disposes anything added later at once, so a fresh one is
        // needed for the next itinerary.
        otherItinerarySubscriptions.dispose();
        otherItinerarySubscriptions = new CompositeDisposable();
    }

    private void doOnError(final Throwable error) {
        Log.e(LOG_TAG, error.getMessage(), error);
    }

    private void error(final Throwable throwable) {
        Log.e(LOG_TAG, "Error Encountered!", throwable);
    }

    private Single<HubConnection> getNewHubConnection(
            @NonNull final Context context,
            @NonNull final String routeThinkUrl,
            @NonNull final ClientSettings clientSettings,
            @NonNull final Subject<ConnectionEvent> connectionEventsSubject
    ) {
        final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        return deviceIdProvider.asSingle()
                .map(deviceId -> {
                    final IdentityTokenProvider identityTokenProvider = new IdentityTokenProvider(
                            context,
                            clientSettings.getClientId(),
                            clientSettings.getClientSecret(),
                            Optional.of("routethink:devices:read"),
                            deviceIdProvider.asSingle(),
                            clientSettings.identityUrl != null ? clientSettings.identityUrl : context.getString(R.string.identity_url)
                    );

                    final HubConnection hubConnection = HubConnectionBuilder.create(routeThinkUrl)
                            .withAccessTokenProvider(identityTokenProvider.asSingle().map(Token::getAccessToken))
                            .withHeader("identifier", deviceId.getUnderlyingValue())
                            .build();

                    // An unexpected close emits DisconnectedEvent then ReconnectingEvent, which
                    // restarts the reconnect loop; once close has run, both are suppressed.
                    hubConnection.onClosed(exception -> {
                        if (!routeThinkApiClosed) {
                            connectionEventsSubject.onNext(new ConnectionEvent.DisconnectedEvent(Optional.fromNullable(exception)));
                            connectionEventsSubject.onNext(new ConnectionEvent.ReconnectingEvent());
                        }
                    });

                    return hubConnection;
                })
                .cache();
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
     * Used by zipWith in the retry handler: drops the error and yields the attempt number, 1 to 4,
     * used as the exponent of the delay.
     */
    public static Integer selectRetryAttempt(Throwable ignore, Integer attempt) throws Exception {
        return attempt;
    }

    @NonNull
    private <T> Observable<T> setupSignalRListener(@NonNull final SubscriptionResponseMessage.SubscriptionCreated subscriptionCreated, @NonNull final Class<T> messageType, @NonNull final Action1<String> disposeAction) {
        return Observable
                .create((ObservableOnSubscribe<JsonElement>) emitter -> {
                    // The server pushes this subscription's data under a hub method named by its
                    // subscription id.
                    final Subscription subscription = addSignalRSubscriptionToHubConnection(emitter, subscriptionCreated.getSubscriptionId());

                    // The close callback holds the emitter only weakly, so its registration on the
                    // long-lived connection does not keep the emitter reachable.
                    final WeakReference<ObservableEmitter<JsonElement>> emitterOrNull = new WeakReference<>(emitter);
                    hubConnectionSingle.blockingGet().onClosed(ignore -> {
                        // Only a deliberate close completes the stream; after an unexpected drop
                        // it stays open while the connection is retried.
                        if (routeThinkApiClosed && emitterOrNull.get() != null) { // if closed, stop the subscription.
                            emitterOrNull.get().onComplete();
                        }
                    });

                    // The handler is removed first, then disposeAction tells the server:
                    // unsubscribe for features, clearItinerary for itineraries.
                    emitter.setCancellable(() -> {
                        subscription.unsubscribe();

                        disposeAction.invoke(subscriptionCreated.getSubscriptionId());
                    });
                })
                .map(json -> deserializer.fromJson(json, messageType))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(RouteThinkApi::throwIfValidationError);
    }

    @NonNull
    private <T> Observable<T> subscribeToRouteThinkFeature(@NonNull final FeatureSelectorMessage selectorMessage, @NonNull final Class<T> messageType) {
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
        // Any response that is not a SubscriptionError is cast to SubscriptionCreated.
        if (subscriptionResponse instanceof SubscriptionResponseMessage.SubscriptionError) {
            throw new SubscriptionFailureException(((SubscriptionResponseMessage.SubscriptionError) subscriptionResponse).getMessage());
        } else {
            return (SubscriptionResponseMessage.SubscriptionCreated) subscriptionResponse;
        }
    }

    /**
     * Returns the wrapped value when valid; otherwise throws NonCompliantModelException carrying
     * the whole result.
     */
    public static <T> T throwIfValidationError(final ValidationResult<T> validationResult) {
        if (!validationResult.isValid()) {
            throw new NonCompliantModelException(validationResult);
        } else {
            return validationResult.get();
        }
    }

    private void unsubscribe(@NonNull final String subscriptionId) {
        // Like clearItineraryWhenDisposed: waits for the connection, sends on the executor, and is
        // cancelled by close if still waiting.
        final Disposable disposable = whenConnected()
                .observeOn(io.reactivex.schedulers.Schedulers.from(executor))
                .subscribe((Consumer<FunctionalExtensions.Unit>)
                        item -> hubConnectionSingle.blockingGet().send("unsubscribe", subscriptionId), this::error);

        miscellaneousDisposables.add(disposable);
    }

    @NonNull
    private Maybe<FunctionalExtensions.Unit> whenConnected() {
        // The BehaviorSubject replays its current value, so this emits at once when already
        // connected, and completes empty if the state stream completes first.
        return connectionStateSubject
                .filter(next -> next)
                .firstElement()
                .map(FunctionalExtensions.Unit::ignore);
    }

    @Override
    public synchronized void close() {
        // Set first so the onClosed callbacks neither announce a reconnect nor leave listeners
        // open; notClosed shares the lock and waits until close returns.
        routeThinkApiClosed = true;

        // ClosedEvent drives the connected state to false before the itinerary streams are
        // disposed, so the clearItinerary sends their disposal triggers wait; the onComplete that
        // follows ends those waits empty and nothing is sent.
        connectionEventsSubject.onNext(new ConnectionEvent.ClosedEvent());
        otherItinerarySubscriptions.dispose();

        connectionEventsSubject.onComplete();
        lastConnectionAttempt.dispose();
        miscellaneousDisposables.dispose();

        // Queued behind any sends already on the executor; blockingGet here waits if the
        // connection has not been built yet.
        executor.execute(() -> hubConnectionSingle.blockingGet().stop());
    }

    /**
     * Emits whenever the state of the connection changes
     *
     * @return Observable containing connection events.
     */
    @NonNull
    public Observable<ConnectionEvent> getConnectionEvents() {
        // hide keeps callers from pushing events into the subject.
        return connectionEventsSubject.hide();
    }

    /**
     * Emits {@code Boolean.TRUE} whenver the connection becomes alive.
     * If the connection has gone down, it will re-emit
     * {@code Boolean.TRUE} once the connection becomes alive again.
     *
     * @return Observable containing whether the connection is alive.
     */
    @NonNull
    public Observable<Boolean> isConnected() {
        return connectionStateSubject.hide();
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
    public synchronized Observable<DeviceItineraryIncomingMessage> startItinerary(@NonNull final JourneyId journeyId, @NonNull final ItineraryId itineraryId) {
        // Streams from earlier calls are disposed when this method is called, not when the
        // returned Observable is subscribed; each such disposal may queue a clearItinerary send.
        disposeCurrentItinerarySubscriptions();

        return createObservable(new SetItineraryRequestMessage(journeyId.getUnderlyingValue(), itineraryId.getUnderlyingValue()), DeviceItineraryIncomingMessage.class, "setItinerary", this::clearItineraryWhenDisposed)
                .doOnSubscribe(
                        disposable -> {
                            // Same lock as disposeCurrentItinerarySubscriptions and close, so a
                            // subscription is not added to a composite that is being replaced.
                            synchronized (RouteThinkApi.this) {
                                otherItinerarySubscriptions.add(disposable);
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
    public Observable<TripUpdateIncomingMessage> subscribeToTripUpdates(@NonNull final TripUpdatesFeatureSelectorMessage selectorMessage) {
        return subscribeToRouteThinkFeature(selectorMessage, TripUpdateIncomingMessage.class);
    }

    /**
     * Update location of user!
     *
     * @param location location of the user.
     */
    public void updateLocation(@NonNull final Location location) {
        // Runs on the executor because blockingGet and send block; if the connection is not
        // CONNECTED at that moment the location is dropped, not queued.
        executor.execute(() -> {
            final HubConnection connection = hubConnectionSingle.blockingGet();
            if (connection.getConnectionState() == HubConnectionState.CONNECTED) {
                connection.send("updateLocation", new UpdateLocationOutgoingMessage(location));
            }
        });
    }
}
