/*
 * Exposes remote configuration flags to the UI as LiveData, most passed straight through from the
 * repository. Two are combined: modeStore merges the journey-planning and obreRio flags, and
 * accessibleModes feeds modeStore, the timetables flag and seven mode flags into
 * ModeAvailabilityLiveData.
 */
package app.modeconfig

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.journey.JourneyPlanningFlagLiveData
import app.modeconfig.livedata.ModeAvailabilityLiveData
import com.google.common.base.Optional

class ModeConfigViewModel(application: Application) : AndroidViewModel(application) {
    private val config: RemoteConfigRepository = RemoteConfigRepository.getInstance(application)

    val daldeZoEnabled: LiveData<Boolean> get() = config.daldeZoEnabled
    val defaultMapStart: LiveData<DefaultMapStart> get() = config.defaultMapStart

    /**
     * Built once. It must stay above accessibleModes, since initializers run in declaration order
     * and accessibleModes reads it.
     */
    val modeStore: LiveData<Boolean> = JourneyPlanningFlagLiveData(config.journeyPlanningEnabled, config.obreRioEnabled)
    val obreRioEnabled: LiveData<Boolean> get() = config.obreRioEnabled

    val appVersion: LiveData<SemVer> get() = config.minimumVersionEnforcement

    val modeBusEnabled: LiveData<Boolean> get() = config.modeBusEnabled
    val modeCoachEnabled: LiveData<Boolean> get() = config.modeCoachEnabled
    val modeFerryEnabled: LiveData<Boolean> get() = config.modeFerryEnabled
    val modeLightRailEnabled: LiveData<Boolean> get() = config.modeLightRailEnabled
    val modeRailEnabled: LiveData<Boolean> get() = config.modeRailEnabled
    val modeShareTaxiEnabled: LiveData<Boolean> get() = config.modeShareTaxiEnabled
    val modeSubwayEnabled: LiveData<Boolean> get() = config.modeSubwayEnabled
    /**
     * Arguments are positional and all the same type, so the mode flags must keep this
     * bus-to-subway order or they land in the wrong slots without a compile error.
     */
    val accessibleModes: LiveData<Optional<Boolean>> = ModeAvailabilityLiveData(
            modeStore,
            config.timetablesEnabled,
            config.modeBusEnabled,
            config.modeRailEnabled,
            config.modeShareTaxiEnabled,
            config.modeLightRailEnabled,
            config.modeCoachEnabled,
            config.modeFerryEnabled,
            config.modeSubwayEnabled
    )

    val timetablesEnabled: LiveData<Boolean> get() = config.timetablesEnabled
}
