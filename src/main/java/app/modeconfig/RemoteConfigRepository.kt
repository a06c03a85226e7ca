/*
 * Publishes remote configuration values as observable LiveData: feature flags, transport mode
 * flags, a minimum version and a default map start. Its init installs bundled defaults, publishes
 * values at once, then starts fetchAndActivate. When that task succeeds it republishes every value
 * and sets remoteFetchCompleted to true. Observers can therefore get one set of values at start
 * and a second set after the fetch. The version and map start strings are parsed here, and the
 * "current" sentinel or unparseable text is replaced by a fallback.
 */
package app.modeconfig

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import app.journey.DistinctLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pellerex.algoa.R
import com.pellerex.kobold.KoboldApp

/**
 * The private constructor means instances come only from getInstance.
 */
class RemoteConfigRepository private constructor(application: Application) {
    /** Fetches and activates remote config */
    private val firebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Set only to true, and only after a successful fetch; it stays unset when the fetch fails.
     */
    private val remoteFetchCompletedLiveData = DistinctLiveData<Boolean>()
    private val daldeZoEnabledLiveData = DistinctLiveData<Boolean>()
    private val obreRioEnabledLiveData = DistinctLiveData<Boolean>()
    private val journeyPlanningEnabledLiveData = DistinctLiveData<Boolean>()
    private val timetablesEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeBusEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeRailEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeShareTaxiEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeLightRailEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeCoachEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeFerryEnabledLiveData = DistinctLiveData<Boolean>()
    private val modeSubwayEnabledLiveData = DistinctLiveData<Boolean>()
    private val minimumVersionEnforcementLiveData = DistinctLiveData<SemVer>()
    private val defaultMapStartLiveData = DistinctLiveData<DefaultMapStart>()

    /**
     * The public properties expose only the read-only LiveData type, so callers can observe but
     * cannot set values.
     */
    val remoteFetchCompleted: LiveData<Boolean>
        get() = remoteFetchCompletedLiveData

    val daldeZoEnabled: LiveData<Boolean>
        get() = daldeZoEnabledLiveData

    val obreRioEnabled: LiveData<Boolean>
        get() = obreRioEnabledLiveData

    val journeyPlanningEnabled: LiveData<Boolean>
        get() = journeyPlanningEnabledLiveData

    val timetablesEnabled: LiveData<Boolean>
        get() = timetablesEnabledLiveData

    val modeBusEnabled: LiveData<Boolean>
        get() = modeBusEnabledLiveData

    val modeRailEnabled: LiveData<Boolean>
        get() = modeRailEnabledLiveData

    val modeShareTaxiEnabled: LiveData<Boolean>
        get() = modeShareTaxiEnabledLiveData

    val modeLightRailEnabled: LiveData<Boolean>
        get() = modeLightRailEnabledLiveData

    val modeCoachEnabled: LiveData<Boolean>
        get() = modeCoachEnabledLiveData

    val modeFerryEnabled: LiveData<Boolean>
        get() = modeFerryEnabledLiveData

    val modeSubwayEnabled: LiveData<Boolean>
        get() = modeSubwayEnabledLiveData

    val minimumVersionEnforcement: LiveData<SemVer>
        get() = minimumVersionEnforcementLiveData

    val defaultMapStart: LiveData<DefaultMapStart>
        get() = defaultMapStartLiveData

    init {
        application as KoboldApp
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults are requested before the first read; reads that find no default or activated
        // value get the library's static defaults.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Publishing before the network fetch lets observers get values without waiting for it.
        populateLiveData()

        // Task listeners added without an executor run on the main thread, which setting
        // LiveData.value requires.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                if (task.isSuccessful) {
                    // The result only reports whether activation changed anything;
                    // populateLiveData runs in either case.
                    Log.i(tag, "fetchAndActivate - succeeded, values changed: ${task.result!!}")
                    populateLiveData()
                    // This is set after populateLiveData, so observers of this flag already find
                    // the refreshed values in place.
                    remoteFetchCompletedLiveData.value = true
                } else {
                    // On failure the values published at start remain.
                    Log.i(tag, "fetchAndActivate - failed")
                }
            }
        })
    }

    /**
     * Reads every key and assigns its holder through .value, so this must run on the main thread.
     */
    private fun populateLiveData() {
        Log.i(tag, "populateLiveData")
        daldeZoEnabledLiveData.value = firebaseRemoteConfig.getBoolean(daldeZoKey)
        obreRioEnabledLiveData.value = firebaseRemoteConfig.getBoolean(obreRioKey)
        journeyPlanningEnabledLiveData.value = firebaseRemoteConfig.getBoolean(journeyPlanningKey)
        timetablesEnabledLiveData.value = firebaseRemoteConfig.getBoolean(timetablesKey)
        modeBusEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeBusKey)
        modeRailEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeRailKey)
        modeShareTaxiEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeShareTaxiKey)
        modeLightRailEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeLightRailKey)
        modeCoachEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeCoachKey)
        modeFerryEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeFerryKey)
        modeSubwayEnabledLiveData.value = firebaseRemoteConfig.getBoolean(modeSubwayKey)
        minimumVersionEnforcementLiveData.value =
                valueToVersion(firebaseRemoteConfig.getString(minimumVersionKey))
        defaultMapStartLiveData.value =
                valueToDefaultMapStart(firebaseRemoteConfig.getString(defaultMapStartKey))
    }

    /**
     * "51.5,-0.1,12" gives a position with zoom 12, while "current", "51.5,-0.1" (two parts) or a
     * zoom of 30 all give the empty DefaultMapStart.
     */
    private fun valueToDefaultMapStart(rawConfig: String): DefaultMapStart {
        if (currentMapStartSentinel == rawConfig) {
            return DefaultMapStart()
        } else {
            try {
                val config = DefaultMapStart.parse(rawConfig)
                return config
            } catch (e: NumberFormatException) {
                return DefaultMapStart()
            } catch (e: IllegalArgumentException) {
                return DefaultMapStart()
            }
        }
    }

    /**
     * The "current" sentinel and an IllegalArgumentException (including NumberFormatException)
     * both fall back to the fixed version "0.12.34". Any other exception from the parser propagates.
     */
    private fun valueToVersion(rawVersion: String): SemVer {
        if (currentVersionSentinel == rawVersion) {
            return SemVer.parse("0.12.34")
        } else {
            try {
                return SemVer.parse(rawVersion)
            } catch (e: IllegalArgumentException) {
                return SemVer.parse("0.12.34")
            }
        }
    }

    companion object {
        private val tag = RemoteConfigRepository::class.java.simpleName

        // keys
        private val daldeZoKey = "commuter_reports_enabled"
        private val obreRioKey = "live_directions_enabled"
        private val journeyPlanningKey = "journey_planning_enabled"
        private val timetablesKey = "timetables_enabled"
        private val modeBusKey = "mode_bus_enabled"
        private val modeRailKey = "mode_rail_enabled"
        private val modeShareTaxiKey = "mode_shareTaxi_enabled"
        private val modeLightRailKey = "mode_lightRail_enabled"
        private val modeCoachKey = "mode_coach_enabled"
        private val modeFerryKey = "mode_ferry_enabled"
        private val modeSubwayKey = "mode_subway_enabled"
        private val minimumVersionKey = "minimum_version_enforcement"

        private val currentVersionSentinel = "current"
        private val defaultMapStartKey = "default_map_start"

        /**
         * This is the same text as the version sentinel, so "current" selects the fallback for
         * both values.
         */
        private val currentMapStartSentinel = "current"

        /**
         * Set on the first getInstance call and shared by every later caller.
         */
        private lateinit var instance: RemoteConfigRepository

        @JvmStatic
        fun getInstance(application: Application): RemoteConfigRepository {
            // Later calls return the existing instance, and the Application they pass is not used.
            if (::instance.isInitialized) {
                return instance
            }
            instance = RemoteConfigRepository(application)
            return instance
        }
    }

}
