package app.journey

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.location2.LocationRequirementsViewModel
import app.location2.LocationRequirementsViewModel.LocationRequired
import app.permissions.Permissions
import app.journey.Empty as LocationClickAction
import com.google.common.base.Optional

/**
 * Returns true if the view should prompt the user for location permission.
 *
 * [dontShowAnyLocationPrompts] should be true if it is not ideal for the client to show the user
 * location prompts.
 *
 * [locationTentativelyRequired] tells how strongly location is required.
 *
 * [locationPermissionDialogVisible], [fineLocationPermission], and [locationRelatedClickAction]
 * should be the run-time values for permission granting.
 */
class PromptForLocationPermissionLiveData(
    dontShowAnyLocationPrompts: LiveData<Boolean>,
    locationTentativelyRequired: LiveData<LocationRequirementsViewModel.LocationRequired>,
    locationPermissionDialogVisible: LiveData<Boolean>,
    fineLocationPermission: LiveData<Optional<Permissions>>,
    locationRelatedClickAction: LiveData<Optional<LocationClickAction>>
) : DistinctMediatorLiveData<Boolean>() {

    // Latest value of each source.

    private var dontShowAnyLocationPrompts = false
    private var locationTentativelyRequired = LocationRequired.NOT
    private var locationPermissionDialogVisible = false
    private var fineLocationPermission: Optional<Permissions> = Optional.absent()
    private var locationRelatedClickAction: Optional<LocationClickAction> = Optional.absent()

    init {

        // Starts false so observers see no prompt before the sources report.
        setValue(false)

        addSource(dontShowAnyLocationPrompts, Observer {
            this.dontShowAnyLocationPrompts = it
            checkAndSetValue()
        })

        addSource(locationTentativelyRequired, Observer {
            this.locationTentativelyRequired = it
            checkAndSetValue()
        })

        addSource(locationPermissionDialogVisible, Observer {
            this.locationPermissionDialogVisible = it
            checkAndSetValue()
        })

        addSource(fineLocationPermission, Observer {
            this.fineLocationPermission = it
            checkAndSetValue()
        })

        addSource(locationRelatedClickAction, Observer {
            this.locationRelatedClickAction = it
            checkAndSetValue()
        })
    }

    private fun checkAndSetValue() {

        // Checks run in priority order and the first match wins. This flag overrides every other
        // input.
        if (dontShowAnyLocationPrompts) {
            setValue(false)
            return
        }

        /*
         * SCENARIOS... (and expected behavior)
         *
         * 1. Location is not tentatively required, and there is a location request somewhere.
         *    Should not prompt.
         *
         * 2. Have permission when location is not tentatively required.
         *    Should not prompt.
         *
         * 3. Don't have permission but the permission is not tentatively required, and there is
         *    no corresponding location related click action.
         *    Should not prompt.
         *
         * 4. Don't have permission and the permission is tentatively required (but maybe not
         *    absolutely), and there is a location click action.
         *    Should prompt.
         *
         * 5. Don't have permission and the permission is absolutely required, and there is not
         *    a click action yet.
         *    Should prompt.
         */

        if (locationPermissionDialogVisible ||
            locationTentativelyRequired == LocationRequired.NOT) {
            // Scenario #1.
            setValue(false)
            // An already visible permission dialog also suppresses the prompt, so a second request
            // is never raised over it.
            return
        }

        // Once location is required at all and no dialog is showing, an unknown permission state
        // prompts before any grant or denial is known.
        if (!fineLocationPermission.isPresent) {
            // Permission state not known yet.
            setValue(true)
            return
        }
        val permissionGroup = fineLocationPermission.get()

        // Nothing is left to ask for when all are granted or all are permanently denied. A partial
        // grant falls through to the checks below.
        if (permissionGroup.allGranted() || permissionGroup.allPermanentlyDenied()) {
            // Scenario #2, or the permission is permanently denied.
            setValue(false)
            return
        }

        // A pending location click prompts for both TENTATIVE-style and ABSOLUTELY requirements,
        // whichever the requirement is.
        if (locationRelatedClickAction.isPresent) {
            // Scenario #4.
            setValue(true)
            return
        }

        if (locationTentativelyRequired == LocationRequired.ABSOLUTELY) {
            // Scenario #5.
            setValue(true)
        } else {
            // A non-absolute requirement with no click action prompts only when no permission asks
            // for a rationale. If any does, this returns false.
            setValue(!permissionGroup.anyShowRationale())
        }
    }
}
