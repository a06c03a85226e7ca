/*
 * Turns a one-shot itinerary lookup and a stream of device messages into the streams that
 * LiveItinerary exposes. Incoming messages are shared through one upstream subscription, and that
 * stream ends once a message shows the device has left this itinerary. The itinerary stream folds
 * itinerary-affecting messages over the initial itinerary and replays the latest scheduled/live
 * pair. The navigation state stream folds state-affecting messages, each paired with the newest
 * live itinerary. Each upstream subscription is recorded so dispose() can cancel them together.
 * The constructor must build the message stream first, because the itinerary and state streams are
 * built from it.
 */
package pellerex.routethink;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import io.reactivex.Observable;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Objects;

import pellerex.routethink.domain.Advisory;
import pellerex.routethink.domain.AffectsItinerary;
import pellerex.routethink.domain.AffectsNavigationState;
import pellerex.routethink.domain.AffectsScheduledItinerary;
import pellerex.routethink.domain.DeviceStateChange;
import pellerex.routethink.domain.NavigationState;
import pellerex.routethink.models.DeviceClearedItineraryIncomingMessage;
import pellerex.routethink.models.DeviceItineraryIncomingMessage;
import pellerex.routethink.models.DeviceRerouteAdvisedIncomingMessage;
import pellerex.routethink.models.DeviceStateChangedIncomingMessage;
import pellerex.routethink.models.ServiceAlertIncomingMessage;
import pellerex.routethink.models.ToAffectsItineraryDomainMessageModel;
import pellerex.routethink.models.ToAffectsNavigationStateDomainMessageModel;
import pellerex.routethink.models.ToAffectsScheduledItineraryDomainMessageModel;
import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.ServiceAlert;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LiveItineraryImpl implements LiveItinerary {

	/**
	 * Holds pairs of scheduled and live itineraries; both getChangesToItinerary and
	 * getScheduledItineraries map from this one stream.
	 */
	@NonNull
	public final Observable<ItineraryPair> mItineraryObservable;

	/**
	 * One upstream subscription serves every derived stream while at least one subscriber remains;
	 * it completes after a message that fails stillOnItinerary.
	 */
	@NonNull
	public final Observable<DeviceItineraryIncomingMessage> mItineraryMessagesObservable;

	/**
	 * Each location passes the disposal check, so after dispose() the next location completes the
	 * stream instead of being delivered.
	 */
	@NonNull
	public final Observable<Location> mLocations;

	@NonNull
	public final JourneyId mJourneyId;

	@NonNull
	public final ItineraryId mItineraryId;

	/**
	 * Built from the message stream and from getChangesToItinerary, so it can only be assigned
	 * after both of those exist.
	 */
	@NonNull
    public Observable<NavigationState> mStateChangesObservable;

	/**
	 * Collects each upstream Disposable passed to doOnSubscribe; once this composite is disposed,
	 * anything added later is disposed immediately.
	 */
	@NonNull
	public CompositeDisposable mConsumerSubscriptions = new CompositeDisposable();

	/**
	 * Changes only from false to true, under the object's lock in dispose().
	 */
	public volatile boolean mIsDisposed = false;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
	public LiveItineraryImpl(@NonNull Maybe<Itinerary> itineraryObservable,
                             @NonNull Observable<DeviceItineraryIncomingMessage> incomingMessages,
                             @NonNull Observable<Location> locations,
                             @NonNull JourneyId journeyId,
                             @NonNull ItineraryId itineraryId)
    {
		// The lambda calls doOnSubscribe only at subscription time, and by then
		// mConsumerSubscriptions is ready, because field initialisers run before the constructor
		// body.
		mItineraryMessagesObservable =
			createSharedIncomingMessageObservable(incomingMessages, subscription -> doOnSubscribe(subscription), itineraryId);
		// Must come after the message stream assignment, because it reads that field.
		mItineraryObservable = createSharedItineraryObservable(itineraryObservable, mItineraryMessagesObservable);

		mLocations =
			locations
				.doOnSubscribe((Consumer<Disposable>) result -> doOnSubscribe(result))
				.takeWhile((Predicate<Location>) result -> notDisposed(result));

		mJourneyId = journeyId;
		mItineraryId = itineraryId;

		// getChangesToItinerary reads mItineraryObservable, which is already set at this point.
		mStateChangesObservable = getSharedStateChangesObservable(mItineraryMessagesObservable, getChangesToItinerary());
	}

	@Override
	public Observable<Advisory> getAdvisories() {
		return
			mItineraryMessagesObservable
                .ofType(DeviceRerouteAdvisedIncomingMessage.class)
                .map(DeviceRerouteAdvisedIncomingMessage::toDomain);
	}

	/**
	 * Uses reference comparison: an emission is dropped only when the reducer handed back the very
	 * same live Itinerary object, so an equal but newly built one still passes.
	 */
	@Override
	@NonNull()
	public Observable<Itinerary> getChangesToItinerary() {
		return
			mItineraryObservable
                .map(itinerary -> itinerary.live)
                .distinctUntilChanged((BiPredicate<Itinerary, Itinerary>) (prev, cur) -> prev == cur);
    }

	@Override
	@NonNull()
	public ItineraryId getItineraryId() {
		return mItineraryId;
	}

	@Override
	@NonNull()
	public JourneyId getJourneyId() {
		return mJourneyId;
	}

	@Override
	public Observable<Location> getLocations() {
		return mLocations;
	}

	/**
	 * Uses the same reference check on the scheduled half, so a pair whose scheduled itinerary is
	 * unchanged emits nothing here.
	 */
	@Override
	@NonNull()
	public Observable<Itinerary> getScheduledItineraries() {
		return
			mItineraryObservable
                .map(itineraryPair -> itineraryPair.scheduled)
                .distinctUntilChanged((BiPredicate<Itinerary, Itinerary>) (prev, cur) -> prev == cur);
	}

	/**
	 * Uses the shared message stream, so alerts stop when the device leaves the itinerary.
	 */
	@Override
	public Observable<ServiceAlert> getServiceAlerts() {
		return
			mItineraryMessagesObservable
                .ofType(ServiceAlertIncomingMessage.class)
                .map(ServiceAlertIncomingMessage::toDomain);
	}

	@Override
	public Observable<NavigationState> getStateChanges() {
		return mStateChangesObservable;
	}

	/**
	 * The flag makes repeated calls no-ops, and the synchronized lock ensures only one caller
	 * disposes the composite.
	 */
	@Override
	public synchronized void dispose() {
        if (!mIsDisposed) {
            mIsDisposed = true;
            mConsumerSubscriptions.dispose();
        }
	}

	@Override
	public synchronized boolean isDisposed() {
		return mIsDisposed;
	}

	/**
	 * Builds the live itinerary from the current scheduled and live versions. Only changes that
	 * also implement AffectsScheduledItinerary replace the scheduled itinerary, and they work from
	 * the old scheduled one. Example: given the pair (S, L) and a change that is only
	 * AffectsItinerary, the result is (S, change.updateItinerary(S, L)).
	 */
	public static ItineraryPair updateItineraryStateReducer(@NonNull ItineraryPair itineraryPair,
													 AffectsItinerary change)
	{
		final Itinerary scheduledItinerary = itineraryPair.scheduled;
		final Itinerary updatedLiveItinerary = change.updateItinerary(scheduledItinerary, itineraryPair.live);
		final Itinerary newScheduledItinerary =
			change instanceof AffectsScheduledItinerary
                ? ((AffectsScheduledItinerary) change).updateScheduledItinerary(scheduledItinerary)
                : scheduledItinerary;
		return new ItineraryPair(newScheduledItinerary, updatedLiveItinerary);
	}

    private void doOnSubscribe(@NonNull Disposable subscription) {
        mConsumerSubscriptions.add(subscription);
    }

    /**
     * Ignores its argument; only the disposal flag decides whether takeWhile keeps going.
     */
    private boolean notDisposed(Object result) {
        return !isDisposed();
    }

    /**
     * takeUntil delivers the message that fails stillOnItinerary and then completes, so the
     * clearing or Done message still reaches subscribers. Because doOnSubscribe sits before
     * share(), onSubscribe runs once per upstream connection, not once per downstream subscriber.
     */
    @VisibleForTesting
	public static Observable<DeviceItineraryIncomingMessage>
    createSharedIncomingMessageObservable(@NonNull Observable<DeviceItineraryIncomingMessage> incomingMessages,
                                          Consumer<? super Disposable> onSubscribe,
                                          ItineraryId itineraryId)
    {
		return
			incomingMessages
                .doOnSubscribe(onSubscribe)
                .takeUntil((Predicate<DeviceItineraryIncomingMessage>) deviceItineraryIncomingMessage -> !stillOnItinerary(itineraryId, deviceItineraryIncomingMessage))
                .share();
	}

	/**
	 * Waits for the Maybe's itinerary, then streams the pairs from updateItineraryState; an empty
	 * Maybe gives a stream that completes without any pair. replay(1).refCount() keeps one
	 * connection while anyone is subscribed and gives late subscribers the latest pair; after
	 * every subscriber leaves, the next subscriber makes a new connection, which subscribes the
	 * Maybe again.
	 */
	@VisibleForTesting
	public static Observable<ItineraryPair> createSharedItineraryObservable(@NonNull Maybe<Itinerary> itineraryObservable,
                                                                     Observable<DeviceItineraryIncomingMessage> incomingMessages)
    {
		return itineraryObservable.flatMapObservable(itinerary -> updateItineraryState(incomingMessages, itinerary))
			.replay(1)
			.refCount();
	}

	/**
	 * Tracks only the scheduled itinerary and has no replay, so a late subscriber starts again
	 * from the Maybe's itinerary.
	 */
	@VisibleForTesting
	public static Observable<Itinerary> createSharedScheduledItineraryObservable(@NonNull Maybe<Itinerary> itineraryObservable,
														  				  Observable<DeviceItineraryIncomingMessage> incomingMessages)
    {
		return itineraryObservable.flatMapObservable(itinerary -> updateScheduledItineraryState(incomingMessages, itinerary));
	}

	/**
	 * Reducer for scan: applies one change to the current state, using the live itinerary that
	 * came with that change.
	 */
	@NonNull()
	public static NavigationState updateUserState(@NonNull NavigationState navigationState,
										   @NonNull FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary> changeItineraryPair)
	{
		final AffectsNavigationState change = changeItineraryPair.x;
		final Itinerary itinerary = changeItineraryPair.y;

		// The itinerary is the live one paired in by withLatestFrom, not the scheduled one.
		return change.updateNavigationState(navigationState, itinerary);
	}

	/**
	 * Combines the state-affecting messages with the newest live itinerary and folds them into a
	 * stream of navigation states that is shared across subscribers.
	 */
	@VisibleForTesting
	public static Observable<NavigationState>
    getSharedStateChangesObservable(Observable<DeviceItineraryIncomingMessage> itineraryMessages,
                                    Observable<Itinerary> itineraryChanges)
    {
		final Observable<AffectsNavigationState> affectsNavigationState =
			itineraryMessages
                .ofType(ToAffectsNavigationStateDomainMessageModel.class)
                .map(ToAffectsNavigationStateDomainMessageModel::toDomain);

		// withLatestFrom drops any message that arrives before itineraryChanges has emitted; after
		// that, each message is paired with the latest live itinerary.
		final Observable<FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary>> changeItineraryPairs =
			affectsNavigationState
                .withLatestFrom(itineraryChanges, (io.reactivex.functions.BiFunction<AffectsNavigationState, Itinerary, FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary>>) FunctionalExtensions.Tuple::new);

		// scan emits NavigationState.unknown first, before any message. Then the reference check
		// drops a state object identical to the previous one.
		return
			changeItineraryPairs
				.scan(NavigationState.unknown, LiveItineraryImpl::updateUserState)
				.distinctUntilChanged((BiPredicate<NavigationState, NavigationState>) (prev, cur) -> prev == cur)
				.share();
	}

    /**
     * A cleared-itinerary message fails this check only when its id equals this itinerary's
     * underlying value. A state change fails it only when its state is Done. Every other message
     * passes. Example: a clear for a different itinerary returns true, so messages keep flowing.
     */
    @VisibleForTesting
    public static boolean stillOnItinerary(@NonNull ItineraryId itineraryId,
                                           @NonNull DeviceItineraryIncomingMessage deviceItineraryIncomingMessage)
    {
        return (Boolean) FunctionalExtensions.match(deviceItineraryIncomingMessage, Boolean.class)
            .on(DeviceClearedItineraryIncomingMessage.class,
                m -> !Objects.equals(m.itineraryId, itineraryId.getUnderlyingValue()))
            .on(DeviceStateChangedIncomingMessage.class,
                m -> m.toDomain().state != DeviceStateChange.State.Done)
            .or(true);
    }

    /**
     * Both halves of the pair start as the same itinerary. scan emits its seed and startWith puts
     * the same pair in front of it, so the first two emissions are one pair object; the reference
     * checks in getChangesToItinerary and getScheduledItineraries drop the repeat.
     */
    @NonNull()
    @VisibleForTesting
    public static Observable<ItineraryPair> updateItineraryState(@NonNull Observable<DeviceItineraryIncomingMessage> messageObservable,
                                                                 @NonNull Itinerary itinerary)
    {
        final ItineraryPair itineraryPair = new ItineraryPair(itinerary, itinerary);
        return messageObservable
            .ofType(ToAffectsItineraryDomainMessageModel.class)
            .map(ToAffectsItineraryDomainMessageModel::toDomain)
            .scan(itineraryPair, LiveItineraryImpl::updateItineraryStateReducer)
            .startWith(itineraryPair)
            .share();
    }

    /**
     * As with the pair stream, scan's seed and startWith give the initial itinerary twice, and
     * distinctUntilChanged, comparing by reference, collapses the two into one emission.
     */
    @NonNull()
    @VisibleForTesting
    public static Observable<Itinerary> updateScheduledItineraryState(@NonNull Observable<DeviceItineraryIncomingMessage> itineraryMessages,
                                                                               @NonNull Itinerary itinerary)
    {
        return itineraryMessages
            .ofType(ToAffectsScheduledItineraryDomainMessageModel.class)
            .map(ToAffectsScheduledItineraryDomainMessageModel::toDomain)
            .scan(itinerary, (cur, change) -> change.updateScheduledItinerary(cur))
            .startWith(itinerary)
            .distinctUntilChanged((BiPredicate<Itinerary, Itinerary>) (prev, cur) -> prev == cur)
            .share();
    }

	/**
	 * Immutable holder of a scheduled itinerary and the live one derived from it; the reducer
	 * builds a new pair for each change rather than modifying one.
	 */
	public static final class ItineraryPair {

		@NonNull
		public final Itinerary scheduled;

		@NonNull
		public final Itinerary live;

		public ItineraryPair(@NonNull Itinerary scheduled, @NonNull Itinerary live) {
			this.scheduled = scheduled;
			this.live = live;
		}
	}
}
