package app.journey

import androidx.lifecycle.LiveData
import app.location2.LocationRequirementsViewModel.LocationRequired
import app.permissions.PermissionGroup
import com.google.common.base.Optional
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData

/**
 * Should location updates be running?
 *
 * Output values:
 *  * [Optional.absent] until it is known whether the activity is resumed and whether live
 * directions are underway.
 *  * [Optional.of(true)] if the app should start location updates.
 * * [Optional.of(false)] if the app should stop location updates.
 */
class StartOrEndLocationUpdatesLiveData(
  locationRequired: LiveData<LocationRequired>,
  fineLocationPermission: LiveData<Optional<PermissionGroup>>,
  locationEnabled: LiveData<Boolean>,
  activityResumed: LiveData<Optional<Boolean>>,
  obreRioUnderway: LiveData<Optional<Boolean>>
) : IdempotentMediatorLiveData<Optional<Boolean>>() {

  /**
   * These defaults apply until each source emits. Evaluation waits only on the two Optional
   * inputs.
   */
  private var locationEnabled = false
  private var fineLocationPermission = Optional.absent<PermissionGroup>()
  private var activityResumed = Optional.absent<Boolean>()
  private var obreRioUnderway = Optional.absent<Boolean>()
  private var locationRequired = LocationRequired.NOT

  init {
    // Stays absent until both activityResumed and obreRioUnderway have a value.
    value = Optional.absent()

    addSource(locationRequired) { locationRequired: LocationRequired ->
      this.locationRequired = locationRequired
      evaluateStart()
    }

    addSource(fineLocationPermission) { permissionGroupOptional: Optional<PermissionGroup> ->
      this.fineLocationPermission = permissionGroupOptional
      evaluateStart()
    }

    addSource(locationEnabled) { locationEnabled: Boolean ->
      this.locationEnabled = locationEnabled
      evaluateStart()
    }

    addSource(activityResumed) { resumed: Optional<Boolean> ->
      this.activityResumed = resumed
      evaluateStart()
    }

    addSource(obreRioUnderway) { underway: Optional<Boolean> ->
      this.obreRioUnderway = underway
      evaluateStart()
    }
  }

  @Suppress("ConstantConditionIf")
  private fun evaluateStart() {
    // Returning here writes nothing, so the output keeps its last value.
    if (!activityResumed.isPresent) {
      return
    }
    if (!obreRioUnderway.isPresent) {
      return
    }
    // While live directions are underway, updates stop whatever the permission or settings.
    if (obreRioUnderway.isPresent && obreRioUnderway.get()) {
      value = Optional.of(false)
      return
    }
    if (locationRequired == LocationRequired.NOT) {
      value = Optional.of(false)
      return
    }
    if (!fineLocationPermission.isPresent) {
      value = Optional.of(false)
      return
    }
    val permissionGroup = fineLocationPermission.get()
    if (!permissionGroup.allGranted()) {
      value = Optional.of(false)
      return
    }
    // By this point location is required and fine location is fully granted. Updates run only if
    // location is on and the activity is resumed.
    if (!locationEnabled) {
      value = Optional.of(false)
    } else if (!activityResumed.get()) {
      // The activity isn't resumed, so there's no need for location updates.
      value = Optional.of(false)
    } else {
      value = Optional.of(true)
    }
  }
}
