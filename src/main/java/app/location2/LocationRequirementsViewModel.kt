package app.location2

import androidx.core.util.Preconditions
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.permissions.PermissionGroup
import app.journey.ActivityDelayedResumeLiveData
import app.journey.DistinctOptionalLiveData
import app.journey.Empty
import app.journey.DistinctLiveData as IdempotentMutableLiveData
import app.journey.PromptForLocationPermissionLiveData
import app.journey.PromptForPlayServicesLocationSettingsLiveData
import app.journey.StartOrEndLocationUpdatesLiveData
import com.google.common.base.Optional

class LocationRequirementsViewModel : ViewModel() {

    enum class LocationRequired {
        /**
         * Activity cannot do it's thing until the location is enabled.
         */
        ABSOLUTELY,

        /**
         * Activity can do it's thing even if location not enabled, but it would be nice if it were.
         */
        TENTATIVELY,

        /**
         * Activity can do it's thing without any location
         */
        NOT
    }

    /**
     * Receives a new value each time the user clicks something location-related.
     */
    private val locationRelatedClickAction: MutableLiveData<Optional<Empty>> = DistinctOptionalLiveData()

    /**
     * Only onActivityResumed and onActivityPaused feed this, and startOrEndLocationUpdates takes
     * it as an input.
     */
    private val activityResumed = ActivityDelayedResumeLiveData()

    private val locationEnabled: MutableLiveData<Boolean> = MutableLiveData()
    fun setLocationEnabled(available: Boolean) {
        this.locationEnabled.value = available
    }

    private val locationPermissionSystemDialogVisible = MutableLiveData<Boolean>()


    fun setLocationPermissionSystemPromptVisible(visible: Boolean) {
        this.locationPermissionSystemDialogVisible.value = visible
    }

    private val dontShowAnyLocationPrompts = MutableLiveData<Boolean>()
    fun setDontShowAnyLocationPrompts(dontShow: Boolean) {
        Preconditions.checkNotNull(dontShow)
        this.dontShowAnyLocationPrompts.value = dontShow
    }

    private val locationIsHighAccuracy = MutableLiveData<Boolean>()
    fun setLocationHighAccuracy(highAccuracy: Boolean) {

        Preconditions.checkNotNull(highAccuracy)

        this.locationIsHighAccuracy.value = highAccuracy
    }

    private val playServicesLocationSettingsSystemDialogVisible = MutableLiveData<Boolean>()


    fun setPlayServicesLocationSettingsSystemPromptVisible(visible: Boolean) {
        Preconditions.checkNotNull(visible)
        this.playServicesLocationSettingsSystemDialogVisible.value = visible
    }

    private val locationRequired = IdempotentMutableLiveData<LocationRequired>()
    fun setLocationRequired(required: LocationRequired) {
        this.locationRequired.value = required
    }

    /**
     * Absent until the location permission details are known.
     */
    private val locationPermission = MutableLiveData<Optional<PermissionGroup>>()
    fun setLocationPermission(details: Optional<PermissionGroup>) {
        Preconditions.checkNotNull(details)
        this.locationPermission.value = details
    }

    /**
     * Exposed as read-only LiveData, so only setLocationPermission can change the value.
     */
    fun getLocationPermission(): LiveData<Optional<PermissionGroup>> = locationPermission

    private val highAccuracyRequired = MutableLiveData<Boolean>()
    fun setHighAccuracyRequired(required: Boolean) {
        this.highAccuracyRequired.value = required
    }

    private val googlePlayServicesAvailable = MutableLiveData<Boolean>()
    fun setGooglePlayServicesAvailable(available: Boolean) {
        this.googlePlayServicesAvailable.value = available
    }

    /**
     * Optional lets a caller report an unknown state apart from true or false. This is not seeded
     * in init, so it has no value until setObreRioUnderway is first called.
     */
    private val obreRioUnderway = IdempotentMutableLiveData<Optional<Boolean>>()

    fun setObreRioUnderway(underway: Optional<Boolean>) {
        this.obreRioUnderway.value = underway
    }

    /**
     * A fresh Empty is created on every click, so each click stores a new object rather than
     * reusing one.
     */
    fun onLocationRelatedClick() {
        locationRelatedClickAction.value = Optional.of(Empty())
    }

    /**
     * This prompt is not given the Play Services dialog's visibility or
     * googlePlayServicesAvailable, so those play no part in its value.
     */
    val promptForLocationPermission: LiveData<Boolean> = PromptForLocationPermissionLiveData(dontShowAnyLocationPrompts, locationRequired, locationPermissionSystemDialogVisible, locationPermission, locationRelatedClickAction)

    /**
     * Unlike promptForLocationPermission, this prompt also takes both system-dialog visibility
     * flags, Play Services availability, current accuracy and dontShowAnyLocationPrompts.
     */
    val promptWithGooglePlayServicesSettings: LiveData<Boolean> = PromptForPlayServicesLocationSettingsLiveData(
            dontShowAnyLocationPrompts, locationRequired, highAccuracyRequired,
            locationPermissionSystemDialogVisible, playServicesLocationSettingsSystemDialogVisible, locationPermission,
            locationIsHighAccuracy, locationEnabled, googlePlayServicesAvailable, locationRelatedClickAction)

    /**
     * Tells observers whether location updates should be started or stopped.
     */
    val startOrEndLocationUpdates: LiveData<Optional<Boolean>> = StartOrEndLocationUpdatesLiveData(locationRequired, locationPermission, locationIsHighAccuracy, activityResumed, obreRioUnderway)

    // Initial values are set only after all the derived live data has been created.
    init {
        // setValue must run on the main thread, so this ViewModel has to be created there. The
        // same holds for every setter here.
        locationPermission.setValue(Optional.absent())
        locationRequired.setValue(LocationRequired.NOT)

        googlePlayServicesAvailable.setValue(false)
        highAccuracyRequired.setValue(false)

        locationPermissionSystemDialogVisible.setValue(false)
        dontShowAnyLocationPrompts.setValue(false)
        locationIsHighAccuracy.setValue(false)
        playServicesLocationSettingsSystemDialogVisible.setValue(false)

        locationEnabled.value = false

    }

    /**
     * Forwards the activity lifecycle to activityResumed, which startOrEndLocationUpdates takes as
     * an input.
     */
    fun onActivityResumed() {
        activityResumed.onResume()
    }

    fun onActivityPaused() {
        activityResumed.onPause()
    }
}
