/*
 * Turns a stop id, an optional offset and a time range into an optional StopTimetableQuery,
 * rebuilding it each time any source emits. A query exists only when both the stop id and the time
 * range are present. The offset decides between withOffset and withNoOffset. setIgnoreAndDiscard
 * overrides all of this and forces absent until it is cleared; clearing rebuilds from the cached
 * inputs.
 */
package app.journey

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.timetable.timepicker.DateRange
import com.google.common.base.Optional
import pellerex.transportapi.domain.StopId
import pellerex.transportapi.queries.StopTimetableQuery

class StopTimetableMediator(
        stopIdLiveData: LiveData<Optional<StopId>>,
        offsetLiveData: LiveData<Optional<Int>>,
        timetableTimeRangeLiveData: LiveData<Optional<DateRange>>) : MediatorLiveData<Optional<StopTimetableQuery>>() {

    private var stopIdOptional: Optional<StopId>
    private var offsetOptional: Optional<Int>
    private var timeRangeOptional: Optional<DateRange>
    private var ignoreAndDiscard = false

    private fun rebuildQuery() {
        // This check comes first, so the ignore flag wins even when all inputs are present.
        if (ignoreAndDiscard) {
            value = Optional.absent()
            return
        }

        // Example: a stop id with no time range gives absent. With both present, a missing offset
        // still builds a query.
        if (stopIdOptional.isPresent && timeRangeOptional.isPresent) {
            val stopId = stopIdOptional.get()
            val timeRange = timeRangeOptional.get()

            val stopTimetableQuery: StopTimetableQuery

            if(offsetOptional.isPresent) {
                val requestOffset = offsetOptional.get()
                // The range's start and end become the earliest and latest arrival bounds,
                // converted with toInstant.
                stopTimetableQuery = StopTimetableQuery(stopId)
                        .withOffset(requestOffset)
                        .withEarliestArrivalTime(timeRange.start.toInstant())
                        .withLatestArrivalTime(timeRange.end.toInstant())
            } else {
                stopTimetableQuery = StopTimetableQuery(stopId)
                        .withNoOffset()
                        .withEarliestArrivalTime(timeRange.start.toInstant())
                        .withLatestArrivalTime(timeRange.end.toInstant())
            }

            value = Optional.of(stopTimetableQuery)
        } else {
            value = Optional.absent()
        }
    }

    fun setIgnoreAndDiscard(ignoreAndDiscard: Boolean) {
        this.ignoreAndDiscard = ignoreAndDiscard
        // Rebuilding at once lets observers see the change without waiting for a source to emit.
        rebuildQuery()
    }

    init {
        // These start as absent, so rebuildQuery can run safely as soon as any source delivers a
        // value.
        stopIdOptional = Optional.absent()
        offsetOptional = Optional.absent()
        timeRangeOptional = Optional.absent()

        addSource(stopIdLiveData) { id ->
            stopIdOptional = id
            rebuildQuery()
        }
        addSource(offsetLiveData) { offset ->
            offsetOptional = offset
            rebuildQuery()
        }
        // In this lambda the parameter named offset holds the time range.
        addSource(timetableTimeRangeLiveData) { offset ->
            timeRangeOptional = offset
            rebuildQuery()
        }
    }
}
