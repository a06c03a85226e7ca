package app.timetables.livedata

import androidx.lifecycle.LiveData
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData
import app.journey.TimetableQueryState as StopTimetablesQueryState
import app.timetable.state.StopTimetableSnapshot as PagedStopTimetablesQueryState
import com.google.common.base.Optional

/**
 * Merges each present timetable state from the source into the current snapshot, using the
 * two-argument constructor.
 */
class PagedStopTimetablesMediator(stopTimetableQueryLiveData: LiveData<Optional<StopTimetablesQueryState>>)
    : IdempotentMediatorLiveData<Optional<PagedStopTimetablesQueryState>>() {

    init {
        value = Optional.absent()
        this.addSource(stopTimetableQueryLiveData) {
            // A null from the source is ignored and the current snapshot is kept. An absent value
            // clears the result back to absent.
            if (it == null) {
            } else if (!it.isPresent) {
                value = Optional.absent()
            } else {
                val currentValue = value
                // A null or absent current value starts a fresh snapshot, so the first page after
                // a reset is not merged with old pages.
                value = if (currentValue == null) {
                    Optional.of(PagedStopTimetablesQueryState(it.get()))
                } else if (!currentValue.isPresent) {
                    Optional.of(PagedStopTimetablesQueryState(it.get()))
                } else {
                    Optional.of(PagedStopTimetablesQueryState(currentValue.get(), it.get()))
                }
            }
        }
    }

}
