/*
 * Describes one stop lookup: its progress or outcome as a status, plus the stops found. An empty
 * list given to the constructor is stored as absent, so stops is present only when there is at
 * least one stop, whatever the status. The status is stored as given and is not checked against
 * the list. Each predicate tests for one status.
 */
package app.journey;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import pellerex.transportapi.domain.Stop;

public final class StopQueryState {
    @NonNull public Optional<ImmutableList<Stop>> stops;
    @NonNull public StopQueryStatus status;
    public enum StopQueryStatus {
        QUERY_IN_PROGRESS,
        QUERY_COMPLETE_SUCCESS,
        QUERY_COMPLETE_SUCCESS_NO_RESULTS,
        QUERY_COMPLETE_ERROR,
    }

    public StopQueryState(@NonNull StopQueryStatus status) {
        this.status = status;
        this.stops = Optional.absent();
    }

    public StopQueryState(@NonNull StopQueryStatus status, @NonNull ImmutableList<Stop> stops) {
        this.status = status;
        if (stops.size() == 0) {
            this.stops = Optional.absent();
        } else {
            this.stops = Optional.of(stops);
        }
    }

    @NonNull
    public Optional<ImmutableList<Stop>> getStops() {
        return stops;
    }

    public boolean isError() {
        return status == StopQueryStatus.QUERY_COMPLETE_ERROR;
    }

    public boolean isSuccess() {
        return status == StopQueryStatus.QUERY_COMPLETE_SUCCESS;
    }

    public boolean isNoResults() {
        return status == StopQueryStatus.QUERY_COMPLETE_SUCCESS_NO_RESULTS;
    }

    public boolean isInProgress() {
        return status == StopQueryStatus.QUERY_IN_PROGRESS;
    }
}
