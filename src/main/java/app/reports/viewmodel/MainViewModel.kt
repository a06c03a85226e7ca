/*
 * Gathers the main screen's inputs (home and work stops, unread counts, the acknowledgement
 * preference and remote config flags) and exposes combined LiveData for the UI. The setters push
 * new values into private MutableLiveData sources. MainScreenContentsLiveData and ReadinessMerger
 * take those sources as inputs alongside remote config streams. The acknowledgement is seeded from
 * AppPreferences at construction and written back to it on change. The force-update flag comes
 * from mapping the enforced minimum version through VersionFilter.
 */
package app.reports.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.journey.JourneyPlanningFlagLiveData
import app.journey.MainScreenContents
import app.journey.MainScreenContentsLiveData
import app.journey.ReadinessMerger
import app.location.Stop2
import app.modeconfig.RemoteConfigRepository
import app.modeconfig.SemVer
import app.prefs.AppPreferences
import com.google.common.base.Optional

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val newMessagingFeatureAcknowledgedLiveData = MutableLiveData<Boolean>()
    private val numUnreadDaldeZoLiveData = MutableLiveData<Optional<Int>>()
    private val homeAndWorkLocationsLivedata = MutableLiveData<Optional<List<Stop2>>>()
    private val remoteConfigRepository = RemoteConfigRepository.getInstance(application)
    /**
     * Built from two remote config flags and passed into mainScreenContentsLiveData below, so this
     * declaration must stay above that one, because properties initialize in declaration order.
     */
    private val journeyPlanningEnabledLiveData: LiveData<Boolean> =
        JourneyPlanningFlagLiveData(
            remoteConfigRepository.journeyPlanningEnabled,
            remoteConfigRepository.obreRioEnabled
        )

    init {
        // Initializers and init blocks run in declaration order, so the stored preference is set
        // before launchDaldeZoOnboardingLiveData below takes this source.
        newMessagingFeatureAcknowledgedLiveData.value = AppPreferences.isDaldeZoFeatureAcknowledged()
    }

    private val mainScreenContentsLiveData: LiveData<Optional<MainScreenContents>> =
        MainScreenContentsLiveData(
            homeAndWorkLocationsLivedata,
            numUnreadDaldeZoLiveData,
            remoteConfigRepository.daldeZoEnabled,
            remoteConfigRepository.timetablesEnabled,
            journeyPlanningEnabledLiveData
        )

    private val launchDaldeZoOnboardingLiveData: LiveData<Boolean> =
        ReadinessMerger(
            remoteConfigRepository.daldeZoEnabled,
            newMessagingFeatureAcknowledgedLiveData,
            remoteConfigRepository.remoteFetchCompleted
        )

    private val shouldForceUpdateLiveData = Transformations.map(
        remoteConfigRepository.minimumVersionEnforcement,
         VersionFilter
    )

    fun setNewMessagingFeatureAcknowledged(acknowledged: Boolean) {
        // Persists the choice first and then updates the LiveData; setting value directly requires
        // the main thread.
        AppPreferences.setDaldeZoFeatureAcknowledged(acknowledged)
        newMessagingFeatureAcknowledgedLiveData.value = acknowledged
    }

    fun setNumUnreadDaldeZo(numUnreadOptional: Optional<Int>) {
        numUnreadDaldeZoLiveData.value = numUnreadOptional
    }

    fun setHomeAndWorkLocations(homeAndWorkOptional: Optional<List<Stop2>>) {
        homeAndWorkLocationsLivedata.value = homeAndWorkOptional
    }

    fun getMainScreenContents(): LiveData<Optional<MainScreenContents>> {
        return mainScreenContentsLiveData
    }

    val launchDaldeZoOnboarding: LiveData<Boolean>
        get() {
            return launchDaldeZoOnboardingLiveData
        }

    val shouldForceUpdate: LiveData<Boolean>
        get() {
            return shouldForceUpdateLiveData
        }

    /**
     * Adapts requiresUpdate to the androidx Function that Transformations.map expects, so map
     * calls it for each version the enforcement stream emits.
     */
    private object VersionFilter : Function<SemVer, Boolean> {
        override fun apply(version: SemVer): Boolean {
            return requiresUpdate(version)
        }

        /**
         * True when the enforced version is higher than "0.12.34".
         */
        private fun requiresUpdate(version: SemVer): Boolean {
            val minimumVersion = SemVer.parse("0.12.34")
            return minimumVersion.isLowerThan(version)
        }
    }
}
