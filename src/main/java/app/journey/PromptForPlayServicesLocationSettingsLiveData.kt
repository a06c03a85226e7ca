/*
 * Combines ten LiveData inputs into one Boolean that says whether to prompt the user to change
 * location settings through Play Services. Each source's observer copies its latest value into a
 * matching field and then re-runs evaluatePrompt, so the fields are the shared state that
 * evaluatePrompt reads. evaluatePrompt applies its checks in a fixed order, and the first check
 * that matches sets the value. promptPending makes a change in the fine location permission
 * trigger a prompt once, and that prompt can arrive later, after the blocking checks pass.
 */
package app.journey

import androidx.lifecycle.LiveData
import app.location2.LocationRequirementsViewModel.LocationRequired
import app.permissions.PermissionGroup
import com.google.common.base.Optional
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData

/** Should we prompt for automatic location settings? */
class PromptForPlayServicesLocationSettingsLiveData(
  dontShowAnyLocationPrompts: LiveData<Boolean>,
  locationRequired: LiveData<LocationRequired>,
  highAccuracyRequired: LiveData<Boolean>,
  locationPermissionDialogVisible: LiveData<Boolean>,
  playServicesLocationSettingsDialogVisible: LiveData<Boolean>,
  fineLocationPermission: LiveData<Optional<PermissionGroup>>,
  locationIsHighAccuracy: LiveData<Boolean>,
  locationEnabled: LiveData<Boolean>,

  googlePlayServicesAvailable: LiveData<Boolean>,

  // Whether the user has clicked something that may want a location. We use this to trigger
  // evaluation.
  locationRelatedClickAction: LiveData<Optional<Empty>>
) : IdempotentMediatorLiveData<Boolean>() {
  // Set when the fine location permission changes; cleared once it has caused a prompt.
  private var promptPending = false
  /**
   * These defaults stand in for any source that has not emitted yet, so evaluatePrompt can run
   * before all the inputs are known.
   */
  private var dontShowAnyLocationPrompts = false
  private var locationRequired = LocationRequired.NOT
  private var highAccuracyRequired = false
  private var locationPermissionDialogVisible = false
  private var playServicesLocationSettingsDialogVisible = false
  private var fineLocationPermission = Optional.absent<PermissionGroup>()
  private var locationIsHighAccuracy = false
  private var locationEnabled = false
  private var googlePlayServicesAvailable = false
  private var locationRelatedClickAction = Optional.absent<Empty>()

  init {
    // Starts as false, so observers see "no prompt" before any source has emitted.
    setValue(false)
    addSource(dontShowAnyLocationPrompts) { dontShowAnyLocationPrompts: Boolean ->
      this.dontShowAnyLocationPrompts = dontShowAnyLocationPrompts
      evaluatePrompt()
    }
    addSource(locationRequired) { locationRequired: LocationRequired ->
      this.locationRequired = locationRequired
      evaluatePrompt()
    }
    addSource(highAccuracyRequired) { highAccuracyRequired: Boolean ->
      this.highAccuracyRequired = highAccuracyRequired
      evaluatePrompt()
    }
    addSource(locationPermissionDialogVisible) { locationPermissionDialogVisible: Boolean ->
      this.locationPermissionDialogVisible = locationPermissionDialogVisible
      evaluatePrompt()
    }
    addSource(playServicesLocationSettingsDialogVisible) {
        playServicesLocationSettingsDialogVisible: Boolean ->
      this.playServicesLocationSettingsDialogVisible = playServicesLocationSettingsDialogVisible
      evaluatePrompt()
    }
    addSource(fineLocationPermission) { permissionGroupOptional: Optional<PermissionGroup> ->
      promptPending = promptPending || permissionGroupOptional != this.fineLocationPermission
      this.fineLocationPermission = permissionGroupOptional
      evaluatePrompt()
    }
    addSource(locationIsHighAccuracy) { locationIsHighAccuracy: Boolean ->
      this.locationIsHighAccuracy = locationIsHighAccuracy
      evaluatePrompt()
    }
    addSource(locationEnabled) { locationEnabled: Boolean ->
      this.locationEnabled = locationEnabled
      evaluatePrompt()
    }
    addSource(googlePlayServicesAvailable) { value: Boolean ->
      this.googlePlayServicesAvailable = value
      evaluatePrompt()
    }
    addSource(locationRelatedClickAction) { clickAction: Optional<Empty> ->
      this.locationRelatedClickAction = clickAction
      evaluatePrompt()
    }
  }

  private fun evaluatePrompt() {
    // Location is already good enough. For example, location is enabled, it is not high accuracy
    // and high accuracy is not required, so the value is false.
    if (locationEnabled && (locationIsHighAccuracy || !highAccuracyRequired)) {
      value = false
      return
    }
    if (!fineLocationPermission.isPresent) {
      value = false
      return
    }
    val permissionGroup = fineLocationPermission.get()
    if (!permissionGroup.allGranted()) {
      value = false
      return
    }
    if (!googlePlayServicesAvailable) {
      value = false
      return
    }
    if (dontShowAnyLocationPrompts) {
      value = false
      return
    }
    if (playServicesLocationSettingsDialogVisible) {
      value = false
      return
    }
    if (locationPermissionDialogVisible) {
      value = false
      return
    }
    // The pending flag is consumed only when this check is reached. If any earlier check returned,
    // the flag survives and can cause a prompt on a later evaluation.
    if (promptPending && !locationEnabled) {
      promptPending = false
      value = true
      return
    }
    // A click prompts only while location is off. The value stays present until that source emits
    // absent again.
    if (locationRelatedClickAction.isPresent && !locationEnabled) {
      value = true
      return
    }
    if (locationRequired == LocationRequired.NOT) {
      value = false
      return
    }
    if (locationEnabled || locationRequired != LocationRequired.ABSOLUTELY) {
      if (highAccuracyRequired && !locationIsHighAccuracy) {
        value = true
      }
    } else {
      value = true
    }
  }
}
