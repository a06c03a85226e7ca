/*
 * Turns a stop id, a page offset and a time range into a stop timetable query, and turns the
 * repository's results into one paged timetable snapshot. The mediator combines the three inputs,
 * the UI observes stopTimetablesQuery, and it hands each query back through setStopTimetablesQuery
 * to fetch. Repository states pass through PagedStopTimetablesMediator, and assumeMorePagesToLoad
 * is derived from that mediator's snapshot.
 */
package app.timetables

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.journey.DistinctLiveData as IdempotentMutableLiveData
import app.journey.StopTimetableMediator as StopTimetablesQueryMediator
import app.journey.TransportRepository
import app.timetable.state.StopTimetableSnapshot as PagedStopTimetablesQueryState
import app.timetable.timepicker.DateRange as TimetableRange
import app.timetables.livedata.PagedStopTimetablesMediator
import com.google.common.base.Optional
import pellerex.transportapi.domain.StopId
import pellerex.transportapi.queries.StopTimetableQuery

class StopTimetablesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = TransportRepository(application)

    private val stopIdLiveData = IdempotentMutableLiveData<Optional<StopId>>()

    /**
     * Unlike the stop id and range holders, this is a plain MutableLiveData.
     */
    private val offsetLiveData = MutableLiveData<Optional<Int>>()

    private val timetablesTimeRangeLiveData = IdempotentMutableLiveData<Optional<TimetableRange>>()
    private val stopTimetablesQueryMediator =
            StopTimetablesQueryMediator(stopIdLiveData, offsetLiveData, timetablesTimeRangeLiveData)

    val stopTimetablesQuery: LiveData<Optional<StopTimetableQuery>>
        get() = stopTimetablesQueryMediator


    private val pagedStopTimetablesQueryStateMediator = PagedStopTimetablesMediator(repository.timetablesLiveData)

    // False when nothing is loaded, true after an error, otherwise true unless loading or an empty new page came in
    val assumeMorePagesToLoad: LiveData<Boolean> = Transformations.map(pagedStopTimetablesQueryStateMediator) { optional ->
        if (optional == null || !optional.isPresent) {
            false
        } else {
            val queryState = optional.get()
            // An error keeps this true, so a later page request can still be made.
            if (queryState.hasError()) {
                true
            } else if (queryState.isEmpty() && queryState.hasNewData()) {
                false
            } else {
                !queryState.isLoading()
            }
        }
    }

    val stopTimetablesResult: LiveData<Optional<PagedStopTimetablesQueryState>>
        get() = pagedStopTimetablesQueryStateMediator


    fun setStopId(stopId: StopId) {
        repository.clearTimetables()
        stopIdLiveData.setValue(Optional.of(stopId))
    }

    fun setOffset(offset: Int) {
        offsetLiveData.setValue(Optional.of(offset))
    }

    /**
     * The flag on the mediator is raised only while the following steps run. The offset goes back
     * to 0 so paging starts over for the new range, and the paged snapshot is set to absent before
     * the repository's timetables are cleared. This means pages from the old range are not merged
     * into the new one.
     */
    fun setTimetableTimeRange(timeRange: TimetableRange) {
        stopTimetablesQueryMediator.setIgnoreAndDiscard(true)
        offsetLiveData.setValue(Optional.of(0))
        timetablesTimeRangeLiveData.setValue(Optional.of(timeRange))
        pagedStopTimetablesQueryStateMediator.setValue(Optional.absent())
        repository.clearTimetables()
        // The flag is lowered last so the mediator is not left in that mode for later offset
        // changes.
        stopTimetablesQueryMediator.setIgnoreAndDiscard(false)
    }

    fun setStopTimetablesQuery(stopTimetableQuery: StopTimetableQuery) {
        repository.fetchTimetables(stopTimetableQuery)
    }

    override fun onCleared() {
        super.onCleared()
        repository.dispose()
    }

}
