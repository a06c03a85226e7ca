/*
 * Hosts the navigation graph and a container for a minimised ObreRio fragment with a drop shadow.
 * onCreate initialises Mapbox, obtains activity-scoped view models and wires LiveData observers.
 * These observers feed location and remote config into the map-centre view model, show or remove
 * the minimised fragment as the minimised step appears or clears, report navigation events and
 * open the force-update screen. start() launches the activity with a stop-navigation extra, which
 * onNewIntent turns into a dismiss. onAction re-runs the current journey query for action code 1.
 */
package com.pellerex.kobold

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.google.common.base.Optional
import com.mapbox.mapboxsdk.Mapbox
import app.analytics.NavigateEventBuilder
import app.journey.JourneyRequest
import app.location.Coordinate
import app.modeconfig.DefaultMapStart
import app.modeconfig.ModeConfigViewModel as RemoteConfigViewModel
import feedback.ActionableFeedbackFragment
import app.itinerary.list.ItinerariesViewModel as JourneyViewModel
import app.obrerio.MinimisedObreRioFragment
import app.obreRio.navigation.ItineraryNavigationState
import app.reports.viewmodel.CommuterReportViewModel as DaldeZoViewModel
import app.reports.viewmodel.PlaceSearchViewModel as GeocodingViewModel
import app.reports.viewmodel.MainViewModel
import app.reports.viewmodel.ReportListViewModel as SavedPlacesViewModel
import app.map.camera.MapCameraViewModel as InitialMapCentreViewModel

class MainActivity : ObreRioSourceActivity(), ActionableFeedbackFragment.LegacyActionListener {
    /**
     * Hides both views first, then removes the tagged fragment if one is attached. With no
     * fragment attached only the views are hidden. commit() runs the removal asynchronously.
     */
    private fun dismissMinimisedObreRio() {
        minimisedObreRioFragmentContainer.setVisibility(View.GONE)
        dropShadowView.setVisibility(View.GONE)
        val fragment = supportFragmentManager
                .findFragmentByTag(MinimisedObreRioFragment.FRAGMENT_TAG)
        if (fragment != null) {
            supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commit()
        }
    }

    /**
     * All lateinit fields are assigned in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navHostFragment: NavHostFragment
    private  lateinit var dropShadowView: View
    private  lateinit var minimisedObreRioFragmentContainer: ViewGroup

    /**
     * Obtained through ViewModelProviders.of(this), so each is scoped to this activity and
     * survives configuration changes.
     */
    private lateinit var savedPlacesViewModel: SavedPlacesViewModel
    private lateinit var geocodingViewModel: GeocodingViewModel
    private lateinit var journeyViewModel: JourneyViewModel
    private lateinit var daldeZoViewModel: DaldeZoViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var remoteConfigViewModel: RemoteConfigViewModel
    private lateinit var initialMapCentreViewModel: InitialMapCentreViewModel

    /**
     * The tag check makes repeated present steps a no-op, so the fragment is not recreated on each
     * emission. The early return also skips the visibility changes. The fragment is kept off the
     * back stack, so Back does not remove it.
     */
    private fun showMinimisedObreRio() {
        if (supportFragmentManager.findFragmentByTag(MinimisedObreRioFragment.FRAGMENT_TAG) != null) {
            return
        }
        supportFragmentManager
                .beginTransaction()
                .replace(
                        R.id.mainActivity_obreRioFragmentContainer,
                        MinimisedObreRioFragment.newInstance(),
                        MinimisedObreRioFragment.FRAGMENT_TAG)
                .disallowAddToBackStack()
                .commit()
        minimisedObreRioFragmentContainer.setVisibility(View.VISIBLE)
        dropShadowView.setVisibility(View.VISIBLE)
    }

    /**
     * Valid only after onCreate has assigned navHostFragment.
     */
    override fun findNavController(): NavController {
        val navController = navHostFragment.navController
        return navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so that Mapbox is ready before any map view in the layout
        // is inflated.
        Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
        setContentView(R.layout.activity_main)
        initialMapCentreViewModel = ViewModelProviders.of(this).get(InitialMapCentreViewModel::class.java)
        remoteConfigViewModel = ViewModelProviders.of(this).get(RemoteConfigViewModel::class.java)
        savedPlacesViewModel = ViewModelProviders.of(this).get(SavedPlacesViewModel::class.java)
        geocodingViewModel = ViewModelProviders.of(this).get(GeocodingViewModel::class.java)
        journeyViewModel = ViewModelProviders.of(this).get(JourneyViewModel::class.java)
        daldeZoViewModel = ViewModelProviders.of(this).get(DaldeZoViewModel::class.java)
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // The !! throws if the layout lacks either id.
        dropShadowView = findViewById<View>(R.id.mainActivity_obreRioFragmentContainer_dropShadow)!!
        minimisedObreRioFragmentContainer = findViewById<ViewGroup>(R.id.mainActivity_obreRioFragmentContainer)!!
        // The cast throws if the fragment is missing or is not a NavHostFragment.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.mainActivity_navigationHostFragment) as NavHostFragment
        navHostFragment.navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
                // Passes true only when the new destination is nav_obreRioFragment, and false for
                // every other destination.
                obreRioViewModel.setMinimised(destination.id == R.id.nav_obreRioFragment)
                this@MainActivity.track(NavigateEventBuilder.create(this@MainActivity).setDestination(destination))
            }
        })
        // Null coordinates are skipped; only non-null throttled values reach saveSettings.
        getLocationViewModel().throttledLatLong.observe(this, object : Observer<Coordinate?> {
            override fun onChanged(coordinate: Coordinate?) {
                if (coordinate != null) {
                    daldeZoViewModel.saveSettings(coordinate)
                }
            }
        })
        // Current location, saved location and remote default start are each forwarded unchanged,
        // including absent Optionals.
        getLocationViewModel().getLatestLatLong().observe(this, object : Observer<Optional<Coordinate>> {
            override fun onChanged(current: Optional<Coordinate>) {
                initialMapCentreViewModel.setCurrentLocation(current)
            }
        })
        getLocationViewModel().getSavedLatLong().observe(this, object : Observer<Optional<Coordinate>> {
            override fun onChanged(lastKnown: Optional<Coordinate>) {
                initialMapCentreViewModel.setLastKnownLocation(lastKnown)
            }
        })
        remoteConfigViewModel.defaultMapStart.observe(this, object : Observer<DefaultMapStart> {
            override fun onChanged(defaultMapStart: DefaultMapStart) {
                initialMapCentreViewModel.setDefaultSettings(defaultMapStart)
            }
        })
        // A present step shows the minimised fragment and an absent one removes it; null emissions
        // are ignored.
        obreRioViewModel.getMinimisedStep().observe(this, object : Observer<Optional<ItineraryNavigationState?>?> {
            override fun onChanged(optional: Optional<ItineraryNavigationState?>?) {
                if (optional != null) {
                    if (optional.isPresent()) {
                        showMinimisedObreRio()
                    } else {
                        dismissMinimisedObreRio()
                    }
                }
            }
        })
        obreRioViewModel.getStep().observe(this, object : Observer<Optional<ItineraryNavigationState?>?> {
            override fun onChanged(optional: Optional<ItineraryNavigationState?>?) {
                if (optional != null) {
                    // Records whether any step is present, wrapped in a non-empty Optional.
                    isFlurryEnabled().setObreRioUnderway(
                            Optional.of(optional.isPresent()))
                }
            }
        })
        mainViewModel.shouldForceUpdate.observe(this, object : Observer<Boolean> {
            override fun onChanged(isForceUpdateRequired: Boolean) {
                // Each true emission navigates to the force-update screen; false does nothing.
                if (isForceUpdateRequired) {
                    navHostFragment.navController.navigate(R.id.action_global_nav_forceUpdateFragment)
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Only the presence of the extra is checked, not its value.
            if (intent.hasExtra(EXTRA_STOP_NAVIGATION)) {
                obreRioViewModel.dismiss()
            }
        }
    }

    /**
     * Reads combinedResult's current value without observing it. If it has not emitted yet (null)
     * or holds an absent request, nothing is fetched. Codes other than 1 are ignored.
     */
    override fun onAction(actionCode: Int) {
        // Re-run the current journey query
        if (actionCode == 1) {
            val requests: LiveData<Optional<JourneyRequest>> = journeyViewModel.combinedResult
            val activeJourneyRequest: Optional<JourneyRequest>? = requests.value
            if (activeJourneyRequest != null && activeJourneyRequest.isPresent()) {
                journeyViewModel.fetchItineraries(activeJourneyRequest.get(), true)
            }
        }
        // Else do nothing
    }

    companion object {
        private val TAG: String? = MainActivity::class.java.simpleName
        const val EXTRA_STOP_NAVIGATION = "extra_stop_navigation"

        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. The extra makes an
         * existing instance that receives the intent through onNewIntent dismiss ObreRio.
         */
        @JvmStatic
        fun start(context: Context) {
            val runApp = Intent(context, MainActivity::class.java)
            runApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runApp.putExtra(EXTRA_STOP_NAVIGATION, true)
            context.startActivity(runApp)
        }
    }
}
