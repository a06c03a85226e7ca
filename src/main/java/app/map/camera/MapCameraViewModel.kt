/*
 * Works out where the map camera should start and at what zoom, and publishes the result through
 * cameraPosition. Each of the three setters stores its input and then calls updateCameraPosition,
 * so they can be called in any order and the latest defaults, current location and last known
 * location decide together. A current location wins over a last known one, which wins over the
 * configured default. When none of them is present, an absent Optional is published instead.
 */
package app.map.camera

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.journey.DistinctLiveData
import app.location.Coordinate
import app.modeconfig.DefaultMapStart
import app.route.RouteOptionsBuilder
import com.google.common.base.Optional

class MapCameraViewModel : ViewModel() {
    private val cameraPosition = DistinctLiveData<Optional<RouteOptionsBuilder>>()

    private var defaultSettings = DefaultMapStart()
    private var currentLocation: Optional<Coordinate> = Optional.absent()
    private var lastKnownLocation: Optional<Coordinate> = Optional.absent()

    private fun updateCameraPosition() {
        if (currentLocation.isPresent) {
            // A location that horizontalDistanceDiffersSignificantly reports as far from the
            // default is not used. The camera goes to the configured default coordinate and zoom
            // instead.
            if (defaultSettings.horizontalDistanceDiffersSignificantly(currentLocation.get())) {
                cameraPosition.value = Optional.of(
                    RouteOptionsBuilder
                        .toTarget(defaultSettings.defaultLatLong.get())
                        .setZoom(defaultSettings.defaultZoomLevel.get())
                )
            } else {
                // The location is near the default, so the camera centres on it at the fixed
                // close-by zoom.
                cameraPosition.value = Optional.of(
                    RouteOptionsBuilder
                        .toTarget(currentLocation.get())
                        .setZoom(ZOOM_LEVEL_FOR_CLOSE_BY_DISTANCE)
                )
            }
        } else if (lastKnownLocation.isPresent) {
            // The same distance test as for the current location, applied to the stored last known
            // location.
            if (defaultSettings.horizontalDistanceDiffersSignificantly(lastKnownLocation.get())) {
                cameraPosition.value = Optional.of(
                    RouteOptionsBuilder
                        .toTarget(defaultSettings.defaultLatLong.get())
                        .setZoom(defaultSettings.defaultZoomLevel.get())
                )
            } else {
                cameraPosition.value = Optional.of(
                    RouteOptionsBuilder
                        .toTarget(lastKnownLocation.get())
                        .setZoom(ZOOM_LEVEL_FOR_CLOSE_BY_DISTANCE)
                )
            }
        } else if (defaultSettings.defaultLatLong.isPresent) {
            // There is no device location, so the configured default coordinate and its zoom are
            // used.
            cameraPosition.value = Optional.of(
                RouteOptionsBuilder
                    .toTarget(defaultSettings.defaultLatLong.get())
                    .setZoom(defaultSettings.defaultZoomLevel.get())
            )
        } else {
            // Publishing absent replaces any earlier position, so observers can tell there is
            // nowhere to point the camera.
            cameraPosition.value = Optional.absent()
        }
    }

    fun setDefaultSettings(defaultSettings: DefaultMapStart) {
        this.defaultSettings = defaultSettings
        updateCameraPosition()
    }

    fun setLastKnownLocation(lastKnownLocation: Optional<Coordinate>) {
        this.lastKnownLocation = lastKnownLocation
        updateCameraPosition()
    }

    fun getCameraPosition(): LiveData<Optional<RouteOptionsBuilder>> {
        return cameraPosition
    }

    fun setCurrentLocation(currentLocation: Optional<Coordinate>) {
        this.currentLocation = currentLocation
        updateCameraPosition()
    }

    companion object {
        /**
         * The zoom used only when the camera centres on a device location rather than the default.
         */
        private val ZOOM_LEVEL_FOR_CLOSE_BY_DISTANCE = 15f
    }
}
