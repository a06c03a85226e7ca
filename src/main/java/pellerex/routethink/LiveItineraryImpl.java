package pellerex.routethink;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import b.b.x0;

import f.d.b0;
import f.d.s;
import f.d.u0.b_2;
import f.d.u0.c_2;
import f.d.x0.d_2;
import f.d.x0.g_2;
import f.d.x0.r;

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

/**
 * Every stream here derives from one incoming-message stream filtered to a single itinerary.
 * Subscriptions recorded by doOnSubscribe are all released together by dispose().
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LiveItineraryImpl implements LiveItinerary {

	@NonNull
	public final b0<ItineraryPair> mItineraryObservable;

	@NonNull
	public final b0<DeviceItineraryIncomingMessage> mItineraryMessagesObservable;

	@NonNull
	public final b0<Location> mLocations;

	@NonNull
	public final JourneyId mJourneyId;

	@NonNull
	public final ItineraryId mItineraryId;

	@NonNull
    public b0<NavigationState> mStateChangesObservable;

	@NonNull
	public b_2 mConsumerSubscriptions = new b_2();

	/**
	 * Written only inside synchronized dispose(); once true, it never goes back to false.
	 */
	public volatile boolean mIsDisposed = false;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
	public LiveItineraryImpl(@NonNull s<Itinerary> itineraryObservable,
                             @NonNull b0<DeviceItineraryIncomingMessage> incomingMessages,
                             @NonNull b0<Location> locations,
                             @NonNull JourneyId journeyId,
                             @NonNull ItineraryId itineraryId)
    {
		// Built first because mItineraryObservable derives from it. mStateChangesObservable comes
		// last because getChangesToItinerary() reads mItineraryObservable, which is still null
		// before this line runs.
		mItineraryMessagesObservable =
			createSharedIncomingMessageObservable(incomingMessages, subscription -> doOnSubscribe(subscription), itineraryId);
		mItineraryObservable = createSharedItineraryObservable(itineraryObservable, mItineraryMessagesObservable);

		// notDisposed returns false once dispose() has run, so locations arriving after disposal
		// fail the predicate.
		mLocations =
			locations
				.g((g_2<c_2>) result -> doOnSubscribe(result))
				.h((r<Location>) result -> notDisposed(result));

		mJourneyId = journeyId;
		mItineraryId = itineraryId;

		mStateChangesObservable = getSharedStateChangesObservable(mItineraryMessagesObservable, getChangesToItinerary());
	}

	@Override
	public b0<Advisory> getAdvisories() {
		return
			mItineraryMessagesObservable
                .b(DeviceRerouteAdvisedIncomingMessage.class)
                .v(DeviceRerouteAdvisedIncomingMessage::toDomain);
	}

	@Override
	@NonNull()
	public b0<Itinerary> getChangesToItinerary() {
		// Compares by reference, so an Itinerary equal in content but a new instance still counts
		// as a change.
		return
			mItineraryObservable
                .v(itinerary -> itinerary.live)
                .a((d_2<Itinerary, Itinerary>) (prev, cur) -> prev == cur);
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
	public b0<Location> getLocations() {
		return mLocations;
	}

	@Override
	@NonNull()
	public b0<Itinerary> getScheduledItineraries() {
		// A change that is not an AffectsScheduledItinerary keeps the same scheduled instance, so
		// this reference compare lets nothing new through.
		return
			mItineraryObservable
                .v(itineraryPair -> itineraryPair.scheduled)
                .a((d_2<Itinerary, Itinerary>) (prev, cur) -> prev == cur);
	}

	@Override
	public b0<ServiceAlert> getServiceAlerts() {
		return
			mItineraryMessagesObservable
                .b(ServiceAlertIncomingMessage.class)
                .v(ServiceAlertIncomingMessage::toDomain);
	}

	@Override
	public b0<NavigationState> getStateChanges() {
		return mStateChangesObservable;
	}

	@Override
	public synchronized void dispose() {
        // Checking and setting the flag under the lock means repeated dispose() calls do nothing
        // after the first.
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
	 * Live is recomputed from the old scheduled itinerary and the previous live one. Scheduled
	 * changes only when the change also implements AffectsScheduledItinerary; otherwise the same
	 * instance carries over.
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

    private void doOnSubscribe(@NonNull c_2 subscription) {
        mConsumerSubscriptions.b(subscription);
    }

    private boolean notDisposed(Object result) {
        return !isDisposed();
    }

    @x0
	public static b0<DeviceItineraryIncomingMessage>
    createSharedIncomingMessageObservable(@NonNull b0<DeviceItineraryIncomingMessage> incomingMessages,
                                          g_2<? super c_2> onSubscribe,
                                          ItineraryId itineraryId)
    {
		return
			incomingMessages
                .g(onSubscribe)
                .h((r<DeviceItineraryIncomingMessage>) deviceItineraryIncomingMessage -> stillOnItinerary(itineraryId, deviceItineraryIncomingMessage))
                .B();
	}

	@x0
	public static b0<ItineraryPair> createSharedItineraryObservable(@NonNull s<Itinerary> itineraryObservable,
                                                                     b0<DeviceItineraryIncomingMessage> incomingMessages)
    {
		return itineraryObservable.d(itinerary -> updateItineraryState(incomingMessages, itinerary));
	}

	/**
	 * Tracks only the scheduled side, folding ToAffectsScheduledItineraryDomainMessageModel
	 * changes rather than full pairs.
	 */
	@x0
	public static b0<Itinerary> createSharedScheduledItineraryObservable(@NonNull s<Itinerary> itineraryObservable,
														  				  b0<DeviceItineraryIncomingMessage> incomingMessages)
    {
		return itineraryObservable.d(itinerary -> updateScheduledItineraryState(incomingMessages, itinerary));
	}

	@NonNull()
	public static NavigationState updateUserState(@NonNull NavigationState navigationState,
										   @NonNull FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary> changeItineraryPair)
	{
		final AffectsNavigationState change = changeItineraryPair.x;
		final Itinerary itinerary = changeItineraryPair.y;

		return change.updateNavigationState(navigationState, itinerary);
	}

	@x0
	public static b0<NavigationState>
    getSharedStateChangesObservable(b0<DeviceItineraryIncomingMessage> itineraryMessages,
                                    b0<Itinerary> itineraryChanges)
    {
		// Each navigation-state change is paired with an itinerary in a Tuple. updateUserState
		// then derives each state from the previous one, with NavigationState.unknown passed as
		// the starting value.
		final b0<AffectsNavigationState> affectsNavigationState =
			itineraryMessages
                .b(ToAffectsNavigationStateDomainMessageModel.class)
                .v(ToAffectsNavigationStateDomainMessageModel::toDomain);

		final b0<FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary>> changeItineraryPairs =
			affectsNavigationState
                .a(itineraryChanges, (f.d.x0.c_2<AffectsNavigationState, Itinerary, FunctionalExtensions.Tuple<AffectsNavigationState, Itinerary>>) FunctionalExtensions.Tuple::new);

		return
			changeItineraryPairs
				.b(NavigationState.unknown, LiveItineraryImpl::updateUserState)
				.a((d_2<NavigationState, NavigationState>) (prev, cur) -> prev == cur)
				.B();
	}

    /**
     * A message gives false when it is a cleared message for this itinerary's underlying id, or a
     * state change to Done. Every other type gives true. Example: a cleared message naming another
     * itinerary gives true. Objects.equals tolerates a null itineraryId.
     */
    @x0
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

    @NonNull()
    @x0
    public static b0<ItineraryPair> updateItineraryState(@NonNull b0<DeviceItineraryIncomingMessage> messageObservable,
                                                                 @NonNull Itinerary itinerary)
    {
        // Both sides start as the same instance, so scheduled and live are identical until the
        // first change.
        final ItineraryPair itineraryPair = new ItineraryPair(itinerary, itinerary);
        return messageObservable
            .b(ToAffectsItineraryDomainMessageModel.class)
            .v(ToAffectsItineraryDomainMessageModel::toDomain)
            .b(itineraryPair, LiveItineraryImpl::updateItineraryStateReducer)
            .m(itineraryPair)
            .B();
    }

    @NonNull()
    @x0
    public static b0<Itinerary> updateScheduledItineraryState(@NonNull b0<DeviceItineraryIncomingMessage> itineraryMessages,
                                                                               @NonNull Itinerary itinerary)
    {
        // Reference compare: a change that returns the same instance yields nothing new.
        return itineraryMessages
            .b(ToAffectsScheduledItineraryDomainMessageModel.class)
            .v(ToAffectsScheduledItineraryDomainMessageModel::toDomain)
            .b(itinerary, (cur, change) -> change.updateScheduledItinerary(cur))
            .m(itinerary)
            .a((d_2<Itinerary, Itinerary>) (prev, cur) -> prev == cur)
            .B();
    }

	/**
	 * Immutable pair; both fields may hold the same instance.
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
