/*
 * Drives ItinerariesViewModel through its three inputs (modes, time preference and a start/end
 * segment) and checks two things: the JourneyRequest that getCombinedResult derives from them, and
 * the JourneyResult that fetchItineraries returns for that request from the platform that
 * TransportPlatformRule provides. Each test sets the inputs, reads the combined request, then
 * passes it to fetchItineraries and idles the main looper until a finished answer appears. One
 * test swaps Rx's main-thread scheduler for a list so two answers can be released out of order,
 * showing that getItineraries keeps the newer request's answer. Another stops the platform so the
 * answer is an error.
 */
package app.itinerary.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.journey.JourneyQueryLiveData;
import app.journey.JourneyRequest;
import app.journey.JourneyResult;
import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;
import app.timetable.timepicker.ArrivalDepartureTime;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;
import pellerex.transportapi.domain.Mode;
import pellerex.transportapi.domain.TransitLeg;
import pellerex.transportapi.queries.JourneyQuery;
import stubs.transit.TransportPlatformRule;

@RunWith(RobolectricTestRunner.class)
public class ItinerariesViewModelTest {

    /**
     * Start and end points shared by every test, each wrapped as a TYPE_CURRENT_LOCATION stop.
     */
    private static final Coordinate HUMEWOOD_BEACH = new Coordinate(-33.983, 25.656);
    private static final Coordinate GREENACRES = new Coordinate(-33.948, 25.576);
    /**
     * A fixed, zoned time, so the request's time can be compared exactly with MORNING.toInstant().
     */
    private static final DateTime MORNING =
            new DateTime(2026, 12, 16, 8, 0, DateTimeZone.forID("Africa/Johannesburg"));

    /**
     * Gives the view model a platform to query; the error test calls stop() on it so the query
     * cannot be answered.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * A no-op observer makes the LiveData active, so a value derived from other sources is
     * computed before getValue reads it; the observer is never removed.
     */
    private static <T> T latest(LiveData<T> live) {
        live.observeForever(value -> { });
        return live.getValue();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
     * results arrive. It returns the first present result that is no longer in progress, skipping
     * any loading value, and throws AssertionError if none arrives in time.
     */
    private static JourneyResult awaitAnswer(LiveData<Optional<JourneyResult>> live) throws InterruptedException {
        live.observeForever(value -> { });
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Optional<JourneyResult> result = live.getValue();
            if (result != null && result.isPresent() && !result.get().isInProgress()) {
                return result.get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the journey query never finished");
    }

    @Test
    public void aJourneyRequestBringsBackItinerariesByBus() throws InterruptedException {
        ItinerariesViewModel journeys = new ItinerariesViewModel();
        journeys.setModes(ImmutableList.of(Mode.Bus));
        journeys.setPreference(ArrivalDepartureTime.departAt(MORNING));
        journeys.setJourney(Segment.of(new Stop2(HUMEWOOD_BEACH, Stop2.TYPE_CURRENT_LOCATION), new Stop2(GREENACRES, Stop2.TYPE_CURRENT_LOCATION)));

        // The combined request is present only once modes, preference and both ends are set; all
        // three are set above, so get() does not throw.
        JourneyRequest request = latest(journeys.getCombinedResult()).get();
        assertEquals(MORNING.toInstant(), request.getQuery().time.get());

        // The same request object is passed on, so the fetched answer belongs to exactly the query
        // checked above.
        JourneyResult result = awaitAnswer(journeys.fetchItineraries(request));
        assertTrue(result.isSuccess());
        ImmutableList<Itinerary> itineraries = result.getItineraries().get();
        assertFalse(itineraries.isEmpty());
        TransitLeg ride = null;
        // Keeps the last TransitLeg met across all itineraries; one bus ride anywhere is enough
        // for the assertions below.
        for (Itinerary itinerary : itineraries) {
            for (Leg<?, ?> leg : itinerary.getLegs()) {
                if (leg instanceof TransitLeg) {
                    ride = (TransitLeg) leg;
                }
            }
        }
        assertNotNull("a bus ride between the two stops", ride);
        assertEquals(Mode.Bus, ride.getLine().getMode());
    }

    @Test
    public void aRequestWaitsForBothEndsAndFollowsTheChosenTime() {
        ItinerariesViewModel journeys = new ItinerariesViewModel();
        // Taken before any input is set, so the same LiveData is re-read after each change.
        LiveData<Optional<JourneyRequest>> requests = journeys.getCombinedResult();
        journeys.setModes(ImmutableList.of(Mode.Bus));
        journeys.setPreference(ArrivalDepartureTime.arriveBy(MORNING));
        // Modes and an arrive-by time alone do not make a request.
        assertFalse(latest(requests).isPresent());

        // A segment with only a start still leaves the request absent; both ends are required.
        journeys.setJourney(Segment.ofStart(new Stop2(HUMEWOOD_BEACH, Stop2.TYPE_CURRENT_LOCATION)));
        assertFalse(latest(requests).isPresent());

        journeys.setJourney(Segment.of(new Stop2(HUMEWOOD_BEACH, Stop2.TYPE_CURRENT_LOCATION), new Stop2(GREENACRES, Stop2.TYPE_CURRENT_LOCATION)));
        JourneyQuery arriveBy = latest(requests).get().getQuery();
        // arriveBy maps to the ArriveBefore time type, while departAt in the first test leaves the
        // time itself equal to MORNING.
        assertEquals(JourneyQuery.TimeType.ArriveBefore, arriveBy.timeType.get());
        assertEquals(MORNING.toInstant(), arriveBy.time.get());
        // The request always carries the view model's fixed itinerary limit, JOURNEY_LIMIT.
        assertEquals(Integer.valueOf(JourneyQueryLiveData.JOURNEY_LIMIT), arriveBy.maxItineraries.get());

        // "Now" is no explicit time, so the query has no time bound.
        journeys.setPreference(ArrivalDepartureTime.now());
        assertFalse(latest(requests).get().getQuery().time.isPresent());
    }

    /**
     * Waits up to about 10 s for worker threads to queue at least count answers, then asserts the
     * size is exactly count, so an extra queued answer also fails.
     */
    private static void awaitCount(List<Runnable> answers, int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void anAnswerToARequestSinceReplacedIsNotShown() throws InterruptedException {
        // Answers wait here for the main thread, to be let through in an order of the test's choosing.
        List<Runnable> answers = new CopyOnWriteArrayList<>();
        // Every task meant for the main thread is added to the list instead of run, so nothing
        // reaches the view model until the test runs it. The handler is set before the view model
        // is built and reset in finally, so later tests get the normal main thread back.
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> Schedulers.from(answers::add));
        ItinerariesViewModel journeys = new ItinerariesViewModel();
        try {
            journeys.setModes(ImmutableList.of(Mode.Bus, Mode.Rail));
            journeys.setPreference(ArrivalDepartureTime.departAt(MORNING));
            journeys.setJourney(Segment.of(new Stop2(HUMEWOOD_BEACH, Stop2.TYPE_CURRENT_LOCATION), new Stop2(GREENACRES, Stop2.TYPE_CURRENT_LOCATION)));
            // First request, with Bus and Rail both allowed.
            journeys.fetchItineraries(latest(journeys.getCombinedResult()).get());
            // One answer waiting means the first query finished on its worker thread but has not
            // yet been delivered.
            awaitCount(answers, 1);
            // Bus is turned off before the first answer has reached the main thread.
            journeys.setModes(ImmutableList.of(Mode.Rail));
            // Second request, built from the Rail-only modes, replacing the first.
            journeys.fetchItineraries(latest(journeys.getCombinedResult()).get());
            awaitCount(answers, 2);
            // The newer answer is handled first, the older one last.
            answers.get(1).run();
            // The Bus-allowed answer is delivered last; if a late answer could overwrite a newer
            // one, a bus leg would appear below.
            answers.get(0).run();
        } finally {
            RxAndroidPlugins.reset();
        }

        // No leg of the shown itineraries may be a bus ride, so what is shown came from the
        // Rail-only request.
        JourneyResult shown = latest(journeys.getItineraries()).get();
        for (Itinerary itinerary : shown.getItineraries().get()) {
            for (Leg<?, ?> leg : itinerary.getLegs()) {
                assertFalse(leg instanceof TransitLeg && ((TransitLeg) leg).getLine().getMode() == Mode.Bus);
            }
        }
    }

    @Test
    public void aQueryThePlatformCannotAnswerEndsInError() throws InterruptedException {
        // The platform is stopped before the view model exists, so the query has nothing to reach;
        // awaitAnswer still returns because an error result is not in progress.
        platform.stop();
        ItinerariesViewModel journeys = new ItinerariesViewModel();
        journeys.setModes(ImmutableList.of(Mode.Bus));
        journeys.setPreference(ArrivalDepartureTime.departAt(MORNING));
        journeys.setJourney(Segment.of(new Stop2(HUMEWOOD_BEACH, Stop2.TYPE_CURRENT_LOCATION), new Stop2(GREENACRES, Stop2.TYPE_CURRENT_LOCATION)));

        JourneyResult result = awaitAnswer(journeys.fetchItineraries(latest(journeys.getCombinedResult()).get()));
        assertTrue(result.isError());
        // An error result carries no itinerary list at all, not an empty one.
        assertFalse(result.getItineraries().isPresent());
    }
}
