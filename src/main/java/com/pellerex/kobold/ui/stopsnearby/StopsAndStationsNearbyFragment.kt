/*
 * Lets the user find stops and stations by moving a map or by typing a place name into a searching
 * app bar. Typed text passes a connectivity check and then goes to the geocoding view model. Its
 * combined geocoding and saved-place result switches the feedback container between a loading
 * view, an error view and a list of matching places. Picking a place writes it into the app bar
 * and moves the map there, while the map fragment reports back through the listener callbacks as
 * it resolves its centre. View models are fetched in onFragmentReady, and the text listener is
 * attached only between onResume and onPause.
 */
package com.pellerex.kobold.ui.stopsnearby

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.pellerex.kobold.R
import app.analytics.ButtonClickEventBuilder
import app.location.Place as Address
import app.location.Stop2 as DescribedLocation
import app.location.Coordinate as LatLong
import app.route.RouteOptionsBuilder as MapMoveBuilder
import feedback.FeedbackConfig as ActionableFeedback
import feedback.ActionableFeedbackFragment
import feedback.LoadingFeedbackFragment
import app.location2.BaseLocationFragment as LocationFragment
import app.location2.CurrentLocationViewModel as LocationViewModel
import app.location2.LocationRequirementsViewModel.LocationRequired
import app.reports.viewmodel.PlaceSearchViewModel as GeocodingViewModel
import app.journey.Endpoint
import app.journey.SearchResult
import app.places.ui.PlacesBundle
import app.places.ui.PlacesListFragment
import app.ui.placesearch.PlaceNameAdapter
import app.map.ConnectivityUtils
import app.map.KeyboardUtils
import com.pellerex.kobold.views.SearchingAppBarView
import java.util.Objects

/**
 * Hosts the map fragment in one container and loading, error or place-list fragments in a feedback
 * container laid over it. Whichever of these is showing depends on the app bar text and on search
 * results.
 */
class StopsAndStationsNearbyFragment : LocationFragment(), StopsAndStationsMapFragment.StopsAndStationsMapFragmentListener {

    /**
     * Both view models are assigned in onFragmentReady; handleTextChanged reads them, so text must
     * not be handled before that call.
     */
    private lateinit var geocodingViewModel: GeocodingViewModel
    private lateinit var locationViewModel: LocationViewModel

    /**
     * Last place the map centre resolved to, or the last place picked from the list;
     * onEditCancelled restores it into the app bar.
     */
    private var lastKnownResolvedMapCenteredLocation: DescribedLocation? = null
    /**
     * Cleared when the map starts resolving a new centre and set once it resolves, so a cancelled
     * edit never restores a stale address.
     */
    private var lastKnownResolvedMapCenteredLocationStillRelevant = false

    private lateinit var searchingAppBar: SearchingAppBarView
    private lateinit var feedbackFragmentContainer: ViewGroup

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState == null) {
            // Only set up the map fragment if it wasn't set up already (i.e. by Android recreating the fragment in
            // response to screen rotating, or other OS events.)
            showMapFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_stops_and_stations_nearby, container, false)

        // The non-null assertions throw if the inflated layout lacks either view.
        searchingAppBar = view.findViewById(R.id.stopsAndStationsNearby_searchingAppBar)!!
        feedbackFragmentContainer = view.findViewById(R.id.stopsAndStationsNearby_feedbackContainer)!!

        // Listeners
        searchingAppBar.setBackPressedListener(object : SearchingAppBarView.BackPressedListener {
            override fun onBackPressed() {
                track(
                        ButtonClickEventBuilder.create(view.context)
                                .named("App Bar Up Navigation")
                                .onResource(R.string.nav_label_stops_and_stations_nearby)
                )
                val navController = Navigation.findNavController(view)
                navController.navigateUp()
            }
        })

        searchingAppBar.setClearButtonListener(object : SearchingAppBarView.ClearButtonListener {
            override fun onEditCancelled() {
                // Copied to a local so the null check smart-casts; the property is a mutable var.
                val resolvedMapCenteredLocation = lastKnownResolvedMapCenteredLocation
                if ((resolvedMapCenteredLocation != null) && lastKnownResolvedMapCenteredLocationStillRelevant) {
                    showAddressInAppBar(resolvedMapCenteredLocation)
                }
                // Hides the feedback container, so the map shows again whatever text is restored.
                showMapFragment()
            }

            override fun onEditStarted() {
                // Do nothing.
            }
        })

        // Starting in the searching state lets the first resolved map centre be written into the
        // bar, since onMapLocationResolved only writes while searching.
        searchingAppBar.startSearching()

        return view
    }

    override fun onPause() {
        super.onPause()
        // Detaching here means text changes while paused start no searches; onResume attaches a
        // fresh listener.
        searchingAppBar.setTextChangedListener(null)
    }

    override fun onResume() {
        super.onResume()
        searchingAppBar.setTextChangedListener(object : SearchingAppBarView.TextChangedListener {
            override fun onSearchTextChanged(text: String) {
                handleTextChanged(text)
            }
        })
    }

    /**
     * Routes each text change: empty text returns to the map, no connectivity shows a retry error,
     * otherwise a search near the saved coordinate drives the feedback container.
     */
    private fun handleTextChanged(textAfterChange: String) {

        if (TextUtils.isEmpty(textAfterChange)) {
            showMapFragment()
            return
        }

        // Checked before searching so an offline user gets an actionable error instead of a search
        // that never loads.
        if (!ConnectivityUtils.isConnected(requireContext())) {
            val listener = object : ActionableFeedbackFragment.ActionListener {
                override fun onAction(actionId: Int) {
                    if (actionId == connectivityErrorActionId) {
                        // Retrying re-runs the whole method with the same text, so connectivity is
                        // checked again and, if still offline, the error is rebound to the
                        // existing fragment.
                        handleTextChanged(textAfterChange)
                    }
                }
            }

            val feedback = ActionableFeedback.Builder()
                    .setTitle(getString(R.string.feedback_error_genericConnectivity_title))
                    .setBody(getString(R.string.feedback_error_genericConnectivity_message))
                    .setButton(
                            connectivityErrorActionId,
                            getString(R.string.feedback_error_genericConnectivity_actionButton)
                    )
                    .build()
            showErrorFeedback(feedback, listener)
            return
        }

        // Throws if the location view model holds no saved coordinate yet.
        val coordinate = locationViewModel.getSavedLatLong().value!!
        geocodingViewModel.search(textAfterChange, coordinate).observe(viewLifecycleOwner, Observer { resultsOptional ->
            if (resultsOptional.isPresent) {
                // showAddressInAppBar resets the bar to idle after a selection, so results
                // arriving afterwards are dropped rather than covering the map.
                if (searchingAppBar.isIdle) {
                    // The user has probably closed the search.
                    return@Observer
                }
                val results = resultsOptional.get()
                val geocodingAddressState = results.endpoint
                val databaseAddressState = results.searchResult
                // States 0 and 1 mean that a search hasn't finished yet.
                if (geocodingAddressState.type == Endpoint.STATUS_LOADING || geocodingAddressState.type == Endpoint.TYPE_NAME ||
                        databaseAddressState.status == SearchResult.STATUS_LOADING || databaseAddressState.status == SearchResult.STATUS_IDLE) {
                    // Shown while either search is unfinished; showLoadingFragment returns early
                    // when a loading fragment already exists, so repeated emissions cause no
                    // churn.
                    showLoadingFragment()
                } else if ((geocodingAddressState.type == Endpoint.STATUS_EMPTY) &&
                        (databaseAddressState.status == SearchResult.STATUS_EMPTY)) {
                    // Both searches came back empty.
                    val feedback = ActionableFeedback.Builder()
                            .setTitle(getString(R.string.feedback_error_stopsAndStations_emptyPlaceNameSearchResult_title))
                            .setBody(getString(R.string.feedback_error_stopsAndStations_emptyPlaceNameSearchResult_message))
                            .build()
                    showErrorFeedback(feedback, null)
                } else {
                    // Converts the geocoding ImmutableList into a plain List Optional; it stays
                    // absent when geocoding returned no addresses.
                    var geocodingNameItems: com.google.common.base.Optional<List<Address>> = com.google.common.base.Optional.absent()
                    val geocodingLocations: com.google.common.base.Optional<ImmutableList<Address>> = geocodingAddressState.addresses
                    if (geocodingLocations.isPresent()) {
                        geocodingNameItems = com.google.common.base.Optional.of(geocodingLocations.get().asList())
                    }

                    // The list is shown when geocoding resolved addresses or saved places matched.
                    if (geocodingAddressState.addresses.isPresent || databaseAddressState.locations.isNotEmpty()) {
                        // Saved places are always wrapped as present, even when the list is empty.
                        // If neither branch matches, nothing changes and the previous view stays
                        // on screen.
                        val databaseLocations: com.google.common.base.Optional<List<DescribedLocation>> = com.google.common.base.Optional.of(databaseAddressState.locations)
                        showPlaceNamesFragment(geocodingNameItems, databaseLocations)
                    }
                }
            }
        })
    }

    private fun hideFeedbackContainer() {
        feedbackFragmentContainer.visibility = View.GONE
    }

    private fun showFeedbackContainer() {
        feedbackFragmentContainer.visibility = View.VISIBLE
    }

    /**
     * Shows the loading view in the feedback container, replacing an error or list fragment that
     * was there.
     */
    private fun showLoadingFragment() {
        showFeedbackContainer()

        // Check if we've already added the loading feedback fragment.
        val alreadyExistingLoadingFragmentCandidate = childFragmentManager.findFragmentByTag(LoadingFeedbackFragment.TAG)
        if (alreadyExistingLoadingFragmentCandidate != null) {
            return
        }

        val fragment = LoadingFeedbackFragment.newInstance(com.google.common.base.Optional.absent())
        // Kept off the back stack, so Back never pops back to a stale feedback view.
        childFragmentManager.beginTransaction()
                .replace(R.id.stopsAndStationsNearby_feedbackContainer, fragment, LoadingFeedbackFragment.TAG)
                .disallowAddToBackStack()
                .commit()
    }

    private fun showErrorFeedback(feedback: ActionableFeedback, listener: ActionableFeedbackFragment.ActionListener?) {
        // The keyboard is hidden so the error view is not covered while the user reads it.
        KeyboardUtils.hideSoftInput(requireActivity(), 0)
        showFeedbackContainer()

        // Check if we've already added an ActionableFeedbackFragment, and, if we have, re-use it.
        val alreadyExistingFeedbackFragmentCandidate = childFragmentManager.findFragmentByTag(ActionableFeedbackFragment.TAG) as ActionableFeedbackFragment?
        if (alreadyExistingFeedbackFragmentCandidate != null) {
            val alreadyExistingFeedbackFragment = alreadyExistingFeedbackFragmentCandidate
            alreadyExistingFeedbackFragment.bind(feedback)
            // The listener is rebound on reuse so a retry acts on the latest text, not the text
            // that first raised the error.
            alreadyExistingFeedbackFragment.actionListener = listener
        } else {
            // Nope, add it and then set it up with content.
            val fragment = ActionableFeedbackFragment.newInstance(feedback)
            fragment.actionListener = listener
            childFragmentManager.beginTransaction()
                    .replace(R.id.stopsAndStationsNearby_feedbackContainer, fragment, ActionableFeedbackFragment.TAG)
                    .disallowAddToBackStack()
                    .commit()
        }
    }

    /**
     * The map lives in its own container; hiding the feedback container is what reveals it.
     */
    private fun showMapFragment() {
        hideFeedbackContainer()

        // Check if we've already added a StopsAndStationsMapFragment, and if we have, re-use it.
        val alreadyExistingMapFragmentCandidate = childFragmentManager.findFragmentByTag(StopsAndStationsMapFragment.TAG) as StopsAndStationsMapFragment?
        if (alreadyExistingMapFragmentCandidate != null) {
            val mapFragment = alreadyExistingMapFragmentCandidate
            // Re-registering this fragment covers a map fragment that was restored by the system
            // rather than created here.
            mapFragment.setMapFragmentListener(this)
        } else {
            // Nope, add it and then set the listener.
            val mapFragment = StopsAndStationsMapFragment.newInstance()
            mapFragment.setMapFragmentListener(this)
            childFragmentManager.beginTransaction()
                    .replace(R.id.stopsAndStationsNearby_mapContainer, mapFragment, StopsAndStationsMapFragment.TAG)
                    .commit()
        }
    }

    /**
     * Shows the matching addresses and saved places in the feedback container. A selection writes
     * the place into the app bar, returns to the map and centres it there.
     */
    private fun showPlaceNamesFragment(addresses: com.google.common.base.Optional<List<Address>>, locations: com.google.common.base.Optional<List<DescribedLocation>>) {
        showFeedbackContainer()

        val placeListener = object : PlaceNameAdapter.Listener {
            override fun onPlaceSelected(item: PlaceNameAdapter.PlaceItem) {
                // Wrap the selected address in a described location at the address's coordinates.
                val address = item.place
                // Wraps the picked address in a described location at the address's own coordinate
                // so it can be shown and moved to like a saved place.
                val describedLocation = DescribedLocation(address.coordinate, item.place, 5)
                this@StopsAndStationsNearbyFragment.lastKnownResolvedMapCenteredLocation =
                        describedLocation
                this@StopsAndStationsNearbyFragment.showAddressInAppBar(describedLocation)
                // The map fragment is shown before moving because moveMapTo looks it up by tag and
                // does nothing when it is absent.
                this@StopsAndStationsNearbyFragment.showMapFragment()
                this@StopsAndStationsNearbyFragment.moveMapTo(describedLocation)
            }

            override fun onSavedPlaceSelected(item: PlaceNameAdapter.SavedPlaceItem) {
                this@StopsAndStationsNearbyFragment.lastKnownResolvedMapCenteredLocation =
                        item.savedPlace
                this@StopsAndStationsNearbyFragment.showAddressInAppBar(item.savedPlace)
                this@StopsAndStationsNearbyFragment.showMapFragment()
                this@StopsAndStationsNearbyFragment.moveMapTo(item.savedPlace)
            }
        }

        val alreadyExistingFeedbackFragmentCandidate = childFragmentManager.findFragmentByTag(PlacesListFragment.TAG) as PlacesListFragment?
        if (alreadyExistingFeedbackFragmentCandidate != null) {
            val alreadyExistingFeedbackFragment = alreadyExistingFeedbackFragmentCandidate
            // Reuses the existing list fragment, swapping in new results and a listener bound to
            // this instance.
            alreadyExistingFeedbackFragment.updatePlaces(addresses, locations)
            alreadyExistingFeedbackFragment.setListener(placeListener)
        } else {
            val fragment = PlacesListFragment.newInstance(PlacesBundle(addresses, locations))
            fragment.setListener(placeListener)
            childFragmentManager.beginTransaction()
                    .replace(R.id.stopsAndStationsNearby_feedbackContainer, fragment, PlacesListFragment.TAG)
                    .disallowAddToBackStack()
                    .commit()
        }
    }

    /**
     * Centres the map on the location at zoom 15 without announcing the move; if no map fragment
     * is registered the call is ignored.
     */
    private fun moveMapTo(describedLocation: DescribedLocation) {
        val potentialMapFragment = childFragmentManager.findFragmentByTag(StopsAndStationsMapFragment.TAG) as StopsAndStationsMapFragment?
        if (potentialMapFragment != null) {
            val mapFragment = potentialMapFragment
            val routeParams = MapMoveBuilder
                    .fromLocation(describedLocation.location)
                    .silent()
                    .setZoom(15f)
                    .build()
            mapFragment.moveTo(routeParams)
        }
    }

    private fun showAddressInAppBar(describedLocation: DescribedLocation) {
        // Text falls back from the place's address line to the location's name. For example, a
        // place with no address line shows the described location's name.
        val placeOptional: com.google.common.base.Optional<Address> = describedLocation.place
        if (placeOptional.isPresent()) {
            val place = placeOptional.get()
            val addressOptional = place.address
            if (addressOptional.isPresent()) {
                val address = addressOptional.get()
                searchingAppBar.setText(address)
            } else {
                // Address present but it has no address line.
                searchingAppBar.setText(describedLocation.name)
            }
        } else {
            searchingAppBar.setText(describedLocation.name)
        }
        // Resetting to idle makes the pending search observer drop late results. It also stops
        // onMapLocationResolved from writing into the bar until the map starts resolving again.
        searchingAppBar.resetToIdle()
    }

    //
    // StopsAndStationsMapFragment listener methods to handle location-related events.
    //

    override fun onMapLocationResolving(latLong: LatLong) {
        // A new map centre is being resolved, so the cached location no longer matches the map and
        // must not be restored on cancel.
        lastKnownResolvedMapCenteredLocationStillRelevant = false
        // Putting the bar into searching mode lets the coming onMapLocationResolved write the new
        // address.
        searchingAppBar.startSearching()
    }

    /**
     * Caches the resolved centre and, if the bar is still searching, shows it. The usual order is
     * drag, resolving, resolved, address shown, then idle.
     */
    override fun onMapLocationResolved(describedLocation: DescribedLocation) {
        lastKnownResolvedMapCenteredLocation = describedLocation
        lastKnownResolvedMapCenteredLocationStillRelevant = true
        if (searchingAppBar.isSearching()) {
            showAddressInAppBar(describedLocation)
        }
    }

    /**
     * The map starts at the user's location, though a search or a drag does without it.
     */
    override fun getRequirementLevel(): LocationRequired = LocationRequired.TENTATIVELY

    /**
     * The view models are obtained later in onFragmentReady, so nothing is needed here.
     */
    override fun onContextAvailable(context: Context, lifecycleOwner: LifecycleOwner) {
        // Do nothing.
    }

    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        // Scoped to the activity, so these view models are shared with other fragments of the same
        // activity and outlive this fragment's view.
        geocodingViewModel = ViewModelProviders.of(activity).get(GeocodingViewModel::class.java)
        locationViewModel = ViewModelProviders.of(activity).get(LocationViewModel::class.java)
    }

    companion object {

        /**
         * Ties the retry button on the connectivity error to the check in the action listener,
         * which ignores other action ids.
         */
        val connectivityErrorActionId = 2

    }
}
