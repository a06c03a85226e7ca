package app.timetables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.timetable.timepicker.DateRange;

import com.google.common.base.Optional;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.domain.StopId;
import pellerex.transportapi.queries.StopTimetableQuery;

@RunWith(RobolectricTestRunner.class)
public class StopTimetablesViewModelTest {

    private static <T> T latest(LiveData<T> live) {
        live.observeForever(value -> { });
        return live.getValue();
    }

    @Test
    public void stopAndRangeMakeATimetableQueryThatPagesByOffset() {
        StopTimetablesViewModel viewModel =
                new StopTimetablesViewModel((Application) RuntimeEnvironment.getApplication());
        LiveData<Optional<StopTimetableQuery>> query = viewModel.getStopTimetablesQuery();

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

        viewModel.setOffset(20);
        assertEquals(Integer.valueOf(20), latest(query).get().offset.get());
    }
}
