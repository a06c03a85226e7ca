/*
 * Checks StopTimetablesViewModel against the stub transport platform: how a stop and a time range
 * become a paged timetable query, when another page is assumed to be loadable, and that an answer
 * arriving late for an earlier query does not replace a newer one. Every LiveData is read through
 * latest(), which keeps it observed so that derived values are computed.
 */
package app.timetables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.timetable.state.StopTimetableSnapshot;
import app.timetable.timepicker.DateRange;

import com.google.common.base.Optional;
import com.pellerex.kobold.AppStart;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.domain.StopTimetable;
import pellerex.transportapi.queries.StopTimetableQuery;
import stubs.transit.TransportPlatformRule;

@RunWith(RobolectricTestRunner.class)
public class StopTimetablesViewModelTest {

    /**
     * Runs the stub transport platform for each test; the second test stops it so that its query
     * fails.
     */
    @Rule
    public final TransportPlatformRule platform = new TransportPlatformRule();

    /**
     * Observing forever makes the LiveData active, so a value derived from other LiveData is
     * computed before getValue reads it. The observer is never removed, so later getValue calls
     * see each update too, as the second test relies on.
     */
    private static <T> T latest(LiveData<T> live) {
        live.observeForever(value -> { });
        return live.getValue();
    }

    @Test
    public void stopAndRangeMakeATimetableQueryThatPagesByOffset() {
        StopTimetablesViewModel viewModel =
                new StopTimetablesViewModel((Application) RuntimeEnvironment.getApplication());
        LiveData<Optional<StopTimetableQuery>> query = viewModel.getStopTimetablesQuery();

        // A local time in the default zone; the assertions compare instants, so the zone does not
        // change the outcome.
        DateTime start = new DateTime(2026, 12, 16, 8, 0);
        viewModel.setStopId(new StopId("stop-1"));
        // Without a time range there is nothing to ask for.
        assertFalse(latest(query).isPresent());

        viewModel.setTimetableTimeRange(new DateRange(start, start.plusHours(2)));
        StopTimetableQuery first = latest(query).get();
        assertEquals("stop-1", first.stopId.value);
        assertEquals(start.toInstant(), first.earliestArrivalTime.get());
        assertEquals(start.plusHours(2).toInstant(), first.latestArrivalTime.get());
        // A new range restarts paging at the first result.
        assertEquals(Integer.valueOf(0), first.offset.get());

        // Setting only the offset yields a query with that offset, 20 here.
        viewModel.setOffset(20);
        assertEquals(Integer.valueOf(20), latest(query).get().offset.get());
    }

    @Test
    public void noFurtherPageIsAskedForWhileOneLoadsButOneIsAfterAFailure() throws InterruptedException {
        StopTimetablesViewModel viewModel =
                new StopTimetablesViewModel((Application) RuntimeEnvironment.getApplication());
        LiveData<Boolean> morePages = viewModel.getAssumeMorePagesToLoad();
        // Starts observing now, so that getValue below follows each change while the query runs.
        latest(morePages);
        platform.stop();

        // Right after the query is set, a page is loading, so no further page is assumed.
        viewModel.setStopTimetablesQuery(new StopTimetableQuery(new StopId("S04")));
        assertFalse(morePages.getValue());
        // Idles the main thread up to 300 times until the stopped platform's failure shows; after
        // the failure, another page may be asked for again.
        AppStart.await("the failure", () -> viewModel.getStopTimetablesResult().getValue().get().hasError());
        assertTrue(morePages.getValue());
    }

    @Test
    public void aLateAnswerForTheStopAskedBeforeIsNotShown() throws InterruptedException {
        StopTimetablesViewModel viewModel =
                new StopTimetablesViewModel((Application) RuntimeEnvironment.getApplication());
        LiveData<Optional<StopTimetableSnapshot>> shown = viewModel.getStopTimetablesResult();
        latest(shown);
        // Noon in Johannesburg time, so both stops are asked about from the same moment.
        Instant noon = new DateTime(2026, 12, 16, 12, 0, DateTimeZone.forID("Africa/Johannesburg")).toInstant();

        // Market Square's answer is held back until Central Station's, asked for after it, is in.
        Queue<Runnable> held = new ConcurrentLinkedQueue<>();
        // While this handler is set, main-thread work is queued in held and not run, so the S04
        // query's answer waits there until it is run by hand.
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> Schedulers.from(held::add));
        viewModel.setStopTimetablesQuery(new StopTimetableQuery(new StopId("S04")).withEarliestArrivalTime(noon));
        // Restored before the second query, whose answer reaches the main thread as usual.
        RxAndroidPlugins.reset();
        viewModel.setStopTimetablesQuery(new StopTimetableQuery(new StopId("S11")).withEarliestArrivalTime(noon));
        // Both answers are in: the held one is queued, and the S11 one is shown with at least one
        // timetable.
        AppStart.await("both answered", () -> !held.isEmpty() && shown.getValue().get().getTimetableCount() > 0);
        // Delivers the older S04 answer only now, after the newer one.
        held.forEach(Runnable::run);

        // Every departure still shown must be on line R1, so the late answer did not replace the
        // S11 timetables.
        for (StopTimetable departure : shown.getValue().get().getStopTimetables().get()) {
            assertEquals("R1", departure.line.id.value);
        }
    }
}
