/*
 * Combines the journey-planning, timetables and seven transport-mode flags into one
 * Optional<Boolean>. Each source callback stores its latest value in a field and then calls
 * recalculate, which rebuilds the output from all stored fields. The result is absent while
 * neither journey planning nor timetables is on, or while any mode flag has not yet arrived.
 * Otherwise it says whether more than one mode is enabled.
 */
package app.modeconfig.livedata

import androidx.lifecycle.LiveData
import app.journey.DistinctMediatorLiveData as IdempotentMediatorLiveData
import com.google.common.base.Optional

class ModeAvailabilityLiveData(journeyPlanningEnabledLiveData: LiveData<Boolean>,
                               timetablesEnabledLiveData: LiveData<Boolean>,
                               modeBusEnabledLiveData: LiveData<Boolean>,
                               modeRailEnabledLiveData: LiveData<Boolean>,
                               modeShareTaxiEnabledLiveData: LiveData<Boolean>,
                               modeLightRailEnabledLiveData: LiveData<Boolean>,
                               modeCoachEnabledLiveData: LiveData<Boolean>,
                               modeFerryEnabledLiveData: LiveData<Boolean>,
                               modeSubwayEnabledLiveData: LiveData<Boolean>) : IdempotentMediatorLiveData<Optional<Boolean>>() {
    /**
     * Both start false, so the output stays absent until one of these two sources emits true.
     */
    private var journeyPlanningEnabled: Boolean = false
    private var timetablesEnabled: Boolean = false
    /**
     * Slots 0 to 6 hold bus, rail, share taxi, light rail, coach, ferry and subway, as written in
     * init, and absent means that flag has not arrived yet. A new mode needs both a slot here and
     * a source writing to it, or the output stays absent forever or indexing fails.
     */
    private val enabledModes: Array<Optional<Boolean>> = arrayOf(Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent())

    init {
        this.addSource(journeyPlanningEnabledLiveData) { value: Boolean ->
            this.journeyPlanningEnabled = value
            recalculate()
        }
        this.addSource(timetablesEnabledLiveData) { value: Boolean ->
            this.timetablesEnabled = value
            recalculate()
        }
        this.addSource(modeBusEnabledLiveData) { value: Boolean ->
            this.enabledModes[0] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeRailEnabledLiveData) { value: Boolean ->
            this.enabledModes[1] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeShareTaxiEnabledLiveData) { value: Boolean ->
            this.enabledModes[2] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeLightRailEnabledLiveData) { value: Boolean ->
            this.enabledModes[3] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeCoachEnabledLiveData) { value: Boolean ->
            this.enabledModes[4] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeFerryEnabledLiveData) { value: Boolean ->
            this.enabledModes[5] = Optional.of(value)
            recalculate()
        }
        this.addSource(modeSubwayEnabledLiveData) { value: Boolean ->
            this.enabledModes[6] = Optional.of(value)
            recalculate()
        }
    }

    private fun recalculate() {
        /* At least one of journey planning or timetables has to be enabled */
        if (!journeyPlanningEnabled && !timetablesEnabled) {
            setValue(Optional.absent())
            return
        }
        // Unknown until every mode flag has arrived; true when more than one mode is enabled
        var count: Int = 0
        for (value in enabledModes) {
            if (!value.isPresent) {
                setValue(Optional.absent())
                return
            }
            if (value.get()) {
                count++
            }
        }
        // For example, bus and rail true with the other five false gives count 2 and
        // Optional.of(true), while only bus true gives Optional.of(false).
        setValue(Optional.of(count > 1))
    }
}
