/*
 * Emits true when either source last reported true. Each source's latest value is cached in a
 * field that starts as false, so a single emission from one source already yields a value.
 */
package app.journey

import androidx.lifecycle.LiveData

class JourneyPlanningFlagLiveData : DistinctMediatorLiveData<Boolean> {
    private var journeyPlanningEnabled: Boolean = false
    private var obreRioEnabled: Boolean = false

    constructor(journeyPlanningEnabledLiveData: LiveData<Boolean>, obreRioEnabledLiveData: LiveData<Boolean>) {
        addSource(journeyPlanningEnabledLiveData) { isEnabled: Boolean ->
            journeyPlanningEnabled = isEnabled
            recompute()
        }

        addSource(obreRioEnabledLiveData) { isEnabled: Boolean ->
            obreRioEnabled = isEnabled
            recompute()
        }
    }

    /**
     * Public, so it can be called directly; before any source emits it produces false.
     */
    fun recompute() {
        value = journeyPlanningEnabled || obreRioEnabled
    }
}
