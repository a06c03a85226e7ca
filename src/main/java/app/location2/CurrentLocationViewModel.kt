package app.location2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.journey.BestLocationLiveData
import app.journey.DistinctLiveData as IdempotentMutableLiveData
import app.journey.PresentValueMediator
import app.location.Coordinate
import app.location.GeoUtils
import app.prefs.AppPreferences
import com.google.common.base.Optional

class CurrentLocationViewModel : ViewModel() {

    /**
     * The most recent location update; absent until one arrives.
     */
    private val latestLatLong = IdempotentMutableLiveData<Optional<Coordinate>>()

    /**
     * The location last saved to the preferences.
     */
    private val savedLatLong = IdempotentMutableLiveData<Optional<Coordinate>>()

    /**
     * Present values of [latestLatLong], throttled.
     */
    val throttledLatLong: LiveData<Coordinate> = BestLocationLiveData(LocationConstants.INTERVAL_MS, true, PresentValueMediator(latestLatLong))


    init {

        // Start from the last known location saved in the preferences, if any.
        val possibleLatLong: Optional<Coordinate>
        val location = AppPreferences.getLastKnownLocation()
        possibleLatLong = if (location != null) {
            Optional.of(GeoUtils.fromLocation(location))
        } else {
            Optional.absent()
        }

        savedLatLong.setValue(possibleLatLong)

        // latestLatLong is not seeded from the saved location. Only updateLatLong gives it a
        // coordinate.
        latestLatLong.setValue(Optional.absent())

    }

    /**
     * Counter telling us when to save the last known location to the preferences
     */
    private var updateCount = 0

    fun updateLatLong(latLong: Optional<Coordinate>) {

        latestLatLong.value = latLong

        // Only every fifth update is saved.
        if (((updateCount++) % 5) == 0 && latLong.isPresent) {
            // updateCount is read before it increments, so calls 1, 6, 11 and so on qualify. An
            // absent value still uses up its turn and is not saved.
            savedLatLong.value = latLong

            // The in-memory value is set first, then persisted so the next instance starts from
            // it.
            AppPreferences.setLastKnownLocation(GeoUtils.toLocation(latLong.get()))

        }
    }

    fun getLatestLatLong(): LiveData<Optional<Coordinate>> = latestLatLong

    fun getSavedLatLong(): LiveData<Optional<Coordinate>> = savedLatLong
}
