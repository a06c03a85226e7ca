/*
 * Describes one timetable fetch: an id for the request, its status and the timetables found. An
 * empty list is stored as absent, so timetables is present only when at least one came back. The
 * status is stored as given, and each predicate tests for one status.
 */
package app.journey;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.domain.StopTimetable;

public final class TimetableQueryState {
    /**
     * The transport repository fills this from its counter, numbering fetches 0, 1, 2 and so on.
     * Two states for different fetches of the same query can therefore still be told apart.
     */
    public int requestId;
    @NonNull public Optional<ImmutableList<StopTimetable>> timetables;
    @NonNull public TimetableQueryStatus status;
    public enum TimetableQueryStatus {
        QUERY_IN_PROGRESS,
        QUERY_COMPLETE_SUCCESS,
        QUERY_COMPLETE_SUCCESS_NO_RESULTS,
        QUERY_COMPLETE_ERROR,
    }

    public TimetableQueryState(int requestId, @NonNull TimetableQueryStatus status) {
        this.requestId = requestId;
        this.status = status;
        this.timetables = Optional.absent();
    }

    public TimetableQueryState(int requestId, @NonNull TimetableQueryStatus status, @NonNull ImmutableList<StopTimetable> timetables) {
        this.requestId = requestId;
        this.status = status;
        if (timetables.size() > 0) {
            this.timetables = Optional.of(timetables);
        } else {
            this.timetables = Optional.absent();
        }
    }

    public int getRequestId() {
        return requestId;
    }

    public Optional<ImmutableList<StopTimetable>> getTimetables() {
        return timetables;
    }

    public boolean isError() {
        return status == TimetableQueryStatus.QUERY_COMPLETE_ERROR;
    }

    public boolean isSuccess() {
        return status == TimetableQueryStatus.QUERY_COMPLETE_SUCCESS;
    }

    public boolean isNoResults() {
        return status == TimetableQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS;
    }

    public boolean isInProgress() {
        return status == TimetableQueryStatus.QUERY_IN_PROGRESS;
    }
}
