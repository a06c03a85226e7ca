/*
 * Feeds TimetableQueryState values into PagedStopTimetablesMediator and checks the snapshots it
 * makes: whether a result counts as new data, judged by its request id, and how an absent state
 * resets paging. It also checks that values posted to DistinctLiveData and to the mediator settle
 * on the last one posted once the main looper runs.
 */
package app.timetables.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.journey.DistinctLiveData;
import app.journey.TimetableQueryState;
import app.journey.TimetableQueryState.TimetableQueryStatus;
import app.timetable.state.StopTimetableSnapshot;

import com.google.common.base.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedStopTimetablesMediatorTest {

    /**
     * The mediator's source; each value set here makes the mediator compute a snapshot while it is
     * observed.
     */
    private final MutableLiveData<Optional<TimetableQueryState>> results = new MutableLiveData<>();
    private final PagedStopTimetablesMediator pages = new PagedStopTimetablesMediator(results);

    /**
     * Sets a result for requestId and returns the snapshot made from it; get() throws if the
     * mediator produced none.
     */
    private StopTimetableSnapshot after(int requestId, TimetableQueryStatus status) {
        results.setValue(Optional.of(new TimetableQueryState(requestId, status)));
        return pages.getValue().get();
    }

    @Test
    public void onlyALaterRequestCountsAsNewDataAndAbsentResetsPaging() {
        // Without an observer, the mediator would not follow results.
        pages.observeForever(value -> { });

        assertFalse(after(3, TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS).hasNewData());
        // The same request again is no newer page.
        assertFalse(after(3, TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS).hasNewData());
        // Request 4 comes after 3, so this result is new data; with no results, it is empty.
        StopTimetableSnapshot next = after(4, TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS);
        assertTrue(next.hasNewData());
        assertTrue(next.isEmpty());

        results.setValue(Optional.absent());
        assertFalse(pages.getValue().isPresent());
        // Paging starts over, so the first result after a reset has no newer data.
        assertFalse(after(5, TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS).hasNewData());
    }

    @Test
    public void aValuePostedBackBeforeTheLastPostLandsIsKept() {
        DistinctLiveData<String> stop = new DistinctLiveData<>();
        stop.setValue("S04");
        // Posts run only when the main looper is idled, after the value set directly.
        stop.postValue("S11");
        stop.postValue("S04");
        pages.observeForever(value -> { });
        pages.setValue(Optional.absent());
        pages.postValue(Optional.of(new StopTimetableSnapshot(new TimetableQueryState(1, TimetableQueryStatus.QUERY_IN_PROGRESS))));
        pages.postValue(Optional.absent());
        // Runs the pending posts; for each LiveData, the last value posted wins.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("S04", stop.getValue());
        assertFalse(pages.getValue().isPresent());
    }
}
