/*
 * Exposes, for each of seven transport modes, a LiveData of LineModePreference that joins the
 * user's checked state, that mode's remote-config flag and a shared accessibility LiveData, plus
 * one LiveData with the set of applicable modes. Construction runs in a fixed order: the checked
 * LiveData are seeded from AppPreferences, then the per-mode preference LiveData are built from
 * them, then the aggregate is built from the per-mode getters. Afterwards, setLineModeChecked is
 * the only path that changes a checked value, and it writes both the in-memory value and the
 * stored preference.
 */
package app.preferences.modes

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.journey.DistinctLiveData as IdempotentMutableLiveData
import app.journey.JourneyPlanningFlagLiveData as JourneyPlanningEnabledLiveData
import app.modeconfig.RemoteConfigRepository
import app.modeconfig.livedata.ModeAvailabilityLiveData as ModePreferencesAccessibleToUserLiveData
import app.prefs.AppPreferences
import pellerex.transportapi.domain.Mode

class PreferencesViewModel(application: Application) : AndroidViewModel(application) {

    private val remoteConfigRepository = RemoteConfigRepository.getInstance(application)
    /**
     * Built from two remote-config flags and passed on to the accessibility LiveData below, so the
     * journey-planning state reaches every mode preference through that one object.
     */
    private val journeyPlanningEnabledLiveData = JourneyPlanningEnabledLiveData(remoteConfigRepository.journeyPlanningEnabled, remoteConfigRepository.obreRioEnabled)
    /**
     * One instance is shared by all seven mode preferences; it takes the journey-planning
     * LiveData, the timetables flag and every mode's remote flag.
     */
    private val modePreferencesAccessibleToUserLiveData = ModePreferencesAccessibleToUserLiveData(journeyPlanningEnabledLiveData, remoteConfigRepository.timetablesEnabled, remoteConfigRepository.modeBusEnabled, remoteConfigRepository.modeRailEnabled, remoteConfigRepository.modeShareTaxiEnabled, remoteConfigRepository.modeLightRailEnabled, remoteConfigRepository.modeCoachEnabled, remoteConfigRepository.modeFerryEnabled, remoteConfigRepository.modeSubwayEnabled)

    // Settings.
    private val modeBusCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    /**
     * Each checked LiveData holds one mode's toggle and is the source that setLineModeChecked
     * writes to.
     */
    private val modeRailCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    private val modeShareTaxiCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    private val modeLightRailCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    private val modeCoachCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    private val modeFerryCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()
    private val modeSubwayCheckedLiveData: IdempotentMutableLiveData<Boolean> = IdempotentMutableLiveData()

    /**
     * These vals have no initializer, so Kotlin requires each to be assigned in init; they are
     * assigned once there and never reassigned.
     */
    private val modeBusPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeRailPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeShareTaxiPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeLightRailPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeCoachPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeFerryPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val modeSubwayPreferenceLiveData: MediatorLiveData<LineModePreference>
    private val allApplicableModesLiveData: MediatorLiveData<Set<Mode>>

    init {
        // Seeding from stored preferences happens before the preference LiveData are built, so
        // each one starts from the persisted toggle rather than an empty value.
        modeBusCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.Bus)
        modeRailCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.Rail)
        modeShareTaxiCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.ShareTaxi)
        modeLightRailCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.LightRail)
        modeCoachCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.Coach)
        modeFerryCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.Ferry)
        modeSubwayCheckedLiveData.value = AppPreferences.isModeEnabled(Mode.Subway)

        // Each preference combines its Mode, its checked LiveData, its own remote flag and the
        // shared accessibility LiveData, so a change in any of these can update that mode.
        modeBusPreferenceLiveData = LineModePreferenceLiveData(Mode.Bus, modeBusCheckedLiveData, remoteConfigRepository.modeBusEnabled, modePreferencesAccessibleToUserLiveData)
        modeRailPreferenceLiveData = LineModePreferenceLiveData(Mode.Rail, modeRailCheckedLiveData, remoteConfigRepository.modeRailEnabled, modePreferencesAccessibleToUserLiveData)
        modeShareTaxiPreferenceLiveData = LineModePreferenceLiveData(Mode.ShareTaxi, modeShareTaxiCheckedLiveData, remoteConfigRepository.modeShareTaxiEnabled, modePreferencesAccessibleToUserLiveData)
        modeLightRailPreferenceLiveData = LineModePreferenceLiveData(Mode.LightRail, modeLightRailCheckedLiveData, remoteConfigRepository.modeLightRailEnabled, modePreferencesAccessibleToUserLiveData)
        modeCoachPreferenceLiveData = LineModePreferenceLiveData(Mode.Coach, modeCoachCheckedLiveData, remoteConfigRepository.modeCoachEnabled, modePreferencesAccessibleToUserLiveData)
        modeFerryPreferenceLiveData = LineModePreferenceLiveData(Mode.Ferry, modeFerryCheckedLiveData, remoteConfigRepository.modeFerryEnabled, modePreferencesAccessibleToUserLiveData)
        modeSubwayPreferenceLiveData = LineModePreferenceLiveData(Mode.Subway, modeSubwayCheckedLiveData, remoteConfigRepository.modeSubwayEnabled, modePreferencesAccessibleToUserLiveData)

        allApplicableModesLiveData = AllApplicableModesLiveData(getModeBusPreference(), getModeRailPreference(),
                                                                getModeShareTaxiPreference(), getModeLightRailPreference(),
                                                                getModeCoachPreference(), getModeFerryPreference(),
                                                                getModeSubwayPreference())
    }

    /**
     * Updates the checked LiveData first and then persists the value, so observers and storage get
     * the same value; for example, (Mode.Ferry, false) sets the ferry LiveData to false and stores
     * false for Ferry.
     */
    fun setLineModeChecked(mode: Mode, isChecked: Boolean) {
        when (mode) {
            Mode.Bus -> {
                modeBusCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.Rail -> {
                modeRailCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.ShareTaxi -> {
                modeShareTaxiCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.LightRail -> {
                modeLightRailCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.Coach -> {
                modeCoachCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.Ferry -> {
                modeFerryCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            Mode.Subway -> {
                modeSubwayCheckedLiveData.value = isChecked
                AppPreferences.setModeEnabled(mode, isChecked)
            }
            else -> {
                // Modes outside the seven handled here are logged and otherwise ignored: no
                // LiveData changes and nothing is stored.
                Log.e(TAG, "Unsupported Mode encountered!")
            }
        }
    }

    /**
     * Returned as the read-only LiveData type, so callers can observe the set but cannot set
     * values on it.
     */
    fun getAllApplicableModes(): LiveData<Set<Mode>> {
        return allApplicableModesLiveData
    }

    /**
     * Each mode getter returns its preference as read-only LiveData; init also calls these getters
     * to build the applicable-modes aggregate.
     */
    fun getModeBusPreference(): LiveData<LineModePreference> {
        return modeBusPreferenceLiveData
    }

    fun getModeCoachPreference(): LiveData<LineModePreference> {
        return modeCoachPreferenceLiveData
    }

    fun getModeFerryPreference(): LiveData<LineModePreference> {
        return modeFerryPreferenceLiveData
    }

    fun getModeLightRailPreference(): LiveData<LineModePreference> {
        return modeLightRailPreferenceLiveData
    }

    fun getModeRailPreference(): LiveData<LineModePreference> {
        return modeRailPreferenceLiveData
    }

    fun getModeShareTaxiPreference(): LiveData<LineModePreference> {
        return modeShareTaxiPreferenceLiveData
    }

    fun getModeSubwayPreference(): LiveData<LineModePreference> {
        return modeSubwayPreferenceLiveData
    }

    companion object {
        /**
         * Derived from the class name and used as the log tag for the unsupported-mode error.
         */
        val TAG = PreferencesViewModel::class.java.simpleName
    }
}
