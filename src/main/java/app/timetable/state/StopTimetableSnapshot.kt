/*
 * Keeps the timetables returned for a stop across successive query states, along with the latest
 * query state and a count of newer requests seen. The first snapshot comes from a single query
 * state. Each later state builds a new snapshot from the previous one, which appends its
 * timetables and bumps the count. The status checks all read the latest query state.
 */
package app.timetable.state

import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.google.common.collect.Iterables
import app.journey.TimetableQueryState
import pellerex.transportapi.domain.StopTimetable

class StopTimetableSnapshot {
    val stopTimetables: Optional<ImmutableList<StopTimetable>>
    val queryState: TimetableQueryState
    val updateCount: Int

    val timetableCount: Int
        get() = if (stopTimetables.isPresent) stopTimetables.get().size else 0

    constructor(stopTimetableQueryState: TimetableQueryState) {
        this.stopTimetables = stopTimetableQueryState.timetables
        this.queryState = stopTimetableQueryState
        this.updateCount = 0
    }

    /**
     * The count rises only when the new request id is strictly greater. For example, previous id 3
     * with count 0 and new id 4 gives 1; a second state with id 4 keeps 1.
     */
    constructor(fromPrevious: StopTimetableSnapshot, withNew: TimetableQueryState) {
        this.stopTimetables = mergeTimetables(fromPrevious.stopTimetables, withNew.timetables)
        this.queryState = withNew
        this.updateCount =
            if (fromPrevious.queryState.requestId < withNew.requestId)
                fromPrevious.updateCount + 1
            else
                fromPrevious.updateCount
    }

    fun isLoading(): Boolean {
        return queryState.isInProgress
    }

    fun hasError(): Boolean {
        return queryState.isError
    }

    fun isEmpty(): Boolean {
        return queryState.isNoResults
    }

    /**
     * This is true whenever the query is not in progress, so error and no-results states also
     * count as complete.
     */
    fun isComplete(): Boolean {
        return !queryState.isInProgress
    }

    /**
     * A snapshot made by the single-state constructor always returns false.
     */
    fun hasNewData(): Boolean {
        return updateCount >= 1
    }

    /**
     * When both lists are present, previous entries come first, then latest, copied into a new
     * list with no de-duplication, so 2 and 3 timetables give 5. If only one side is present it is
     * returned as is.
     */
    private fun mergeTimetables(
        previous: Optional<ImmutableList<StopTimetable>>,
        latest: Optional<ImmutableList<StopTimetable>>
    ): Optional<ImmutableList<StopTimetable>> {
        if (previous.isPresent && latest.isPresent) {
            return Optional.of(
                ImmutableList.copyOf(
                    Iterables.unmodifiableIterable(
                        Iterables.concat(
                            previous.get(),
                            latest.get()
                        )
                    )
                )
            )
        }
        if (previous.isPresent) {
            return previous
        }
        if (latest.isPresent) {
            return latest
        }
        return Optional.absent()
    }
}
