/*
 * Holds the bounding circle and mode filter for a nearby-stop search as LiveData, and exposes the
 * query that StopQueryLiveData builds from them along with the repository's stop results. The UI
 * observes stopQuery and passes each query to requestNearbyStops, which asks the repository to
 * fetch stops. Both setters first clear the repository's stops and reset the published query to
 * absent, and only then store the new input.
 */
package app.nearby

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.journey.StopQueryLiveData
import app.journey.StopQueryState
import app.journey.TransportRepository
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import pellerex.transportapi.domain.Mode
import pellerex.transportapi.filters.BoundingCircle
import pellerex.transportapi.queries.StopQuery

class NearbyStopsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = TransportRepository(application)

    private val boundingCircleLiveData = MutableLiveData<Optional<BoundingCircle>>()
    private val modesLiveData = MutableLiveData<Optional<ImmutableList<Mode>>>()
    private val stopQueryMediator = StopQueryLiveData(boundingCircleLiveData, modesLiveData)

    val stopQuery: LiveData<Optional<StopQuery>> = stopQueryMediator
    /**
     * This is a getter, so it reads repository.stopsLiveData on every access instead of keeping a
     * copy in a field.
     */
    val stopResult: LiveData<Optional<StopQueryState>> get() = repository.stopsLiveData

    fun setBoundingCircle(boundingCircle: BoundingCircle) {
        repository.clearStops()
        // The reset comes before the new input so that a query the mediator derives from that
        // input is not overwritten by the absent value.
        stopQueryMediator.value = Optional.absent()
        boundingCircleLiveData.value = Optional.of(boundingCircle)
    }

    fun setOnlyModes(onlyModes: ImmutableList<Mode>) {
        repository.clearStops()
        stopQueryMediator.value = Optional.absent()
        modesLiveData.value = Optional.of(onlyModes)
    }

    fun requestNearbyStops(stopQuery: StopQuery) = repository.fetchStops(stopQuery)

    override fun onCleared() {
        super.onCleared()
        // The repository is owned by this view model, so it is disposed here when the view model
        // is cleared.
        repository.dispose()
    }

}
