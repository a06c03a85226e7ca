/*
 * Runs a live-directions screen built from a map, a horizontal list of step cards that snaps to
 * one card, a toolbar showing arrival time and remaining duration, and a top banner area.
 * onFragmentReady fetches the activity-scoped view models, onCreateView builds and wires the
 * views, and onContextAvailable subscribes to the view model's itinerary, location, advisory,
 * connection, banner and completion streams, each of which updates views or navigates back. Camera
 * moves are queued on the map wrapper: card scrolls frame the matching step's stored bounds above
 * the card, and follow mode pans to each new location. Fields share the current itinerary,
 * location, last card height and per-step bounds between these paths, while the map view receives
 * the fragment's lifecycle calls and a minute clock refreshes text while resumed.
 */
package com.pellerex.kobold.ui.obrerio

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Projection
import com.pellerex.kobold.R
import app.analytics.ButtonClickEventBuilder
import app.map.DrawableUtils
import app.map.MinuteTicker as MinutelyClock
import app.map.TimeFormatter
import app.map2.ItineraryMapHelper
import app.location.Coordinate as LatLong
import app.location.GeoUtils as LocationHelper
import app.route.RouteOptions as MapMove
import app.route.RouteOptionsBuilder as MapMoveBuilder
import app.prefs.AppPreferences
import app.modeconfig.ModeConfigViewModel as RemoteConfigViewModel
import app.obreRio.steps.ItineraryAdapter as ObreRioStepAdapter
import app.obreRio.navigation.ItineraryNavigationState as CoalescedItinerary
import app.location2.BaseLocationFragment as LocationFragment
import app.location2.LocationRequirementsViewModel
import app.location2.CurrentLocationViewModel as LocationViewModel
import com.pellerex.kobold.views.mapbox.MapboxWrapperView
import com.pellerex.kobold.views.touchDelegatingRecyclerView.TouchDelegatingHorizontalRecyclerView
import app.obrerio.NotificationBannerFragment as ObreRioNotificationBannerFragment
import app.obrerio.ObreRioViewModel
import app.obrerio.OffRouteBannerFragment
import app.obrerio.StepScrolledToState
import app.obrerio.TransitStepFragment as FormalTransitStepStopListDetailFragment
import app.obrerio.WalkingEndStepFragment as WalkingEndStepListDetailFragment
import app.obrerio.WalkingIntermediateStepFragment as WalkingIntermediateStepListDetailFragment
import app.obrerio.WalkingOnlyStepFragment as WalkingOnlyStepListDetailFragment
import app.obrerio.WalkingStartStepFragment as WalkingStartStepListDetailFragment

import java.util.Objects

import org.joda.time.Duration

import pellerex.routethink.domain.Advisory
import pellerex.routethink.domain.ConnectionEvent
import pellerex.routethink.domain.RerouteAdvisory
import pellerex.transportapi.domain.Itinerary
import pellerex.transportapi.domain.ItineraryStep
import pellerex.transportapi.domain.Leg
import pellerex.transportapi.domain.TransitLeg
import pellerex.transportapi.domain.WalkingLeg

/**
 * Location-backed screen that also acts as the listener for both banner child fragments, so banner
 * buttons call back into onDismiss, onActionClicked and onAction below.
 */
class ObreRioFragment :
    LocationFragment(),
    ObreRioNotificationBannerFragment.ActionListener,
    OffRouteBannerFragment.OffRouteListener {

    companion object {
        /**
         * FOLLOW_ZOOM and FOCUS_ZOOM are used as map zoom levels.
         */
        const val FOLLOW_ZOOM: Float = 11f
        /**
         * Zoom used when a point is shown with no usable card-free strip to centre it in;
         * FOLLOW_ZOOM is used only for the instant first camera placement in onMapReady.
         */
        const val FOCUS_ZOOM: Float = 17f
        const val CAMERA_ANIMATION_DURATION: Int = 500
        val CLASS_NAME: String = ObreRioFragment::class.java.name
        /**
         * Log tag equals the fully qualified class name held in CLASS_NAME.
         */
        private val LOG_TAG: String = CLASS_NAME
    }

    /**
     * Reports the ABSOLUTELY location requirement level to the base location fragment through this
     * override.
     */
    override fun getRequirementLevel(): LocationRequirementsViewModel.LocationRequired =
        LocationRequirementsViewModel.LocationRequired.ABSOLUTELY


    /**
     * The view models come from the activity's provider, so other fragments of the same activity
     * share these instances. This must run before onContextAvailable, which reads these lateinit
     * fields and would throw if they were unset.
     */
    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        obreRioViewModel = ViewModelProviders.of(activity).get(ObreRioViewModel::class.java)
        remoteConfigViewModel = ViewModelProviders.of(activity).get(RemoteConfigViewModel::class.java)
        locationViewModel = ViewModelProviders.of(activity).get(LocationViewModel::class.java)
    }

    private lateinit var remoteConfigViewModel: RemoteConfigViewModel
    private lateinit var obreRioViewModel: ObreRioViewModel
    private lateinit var locationViewModel: LocationViewModel
    private lateinit var toolbar: Toolbar
    private lateinit var bannerContainer: FrameLayout
    private lateinit var offlineSnackbar: Snackbar
    private lateinit var recyclerView: TouchDelegatingHorizontalRecyclerView
    private lateinit var adapter: ObreRioStepAdapter
    private lateinit var centerLocationButton: FloatingActionButton
    private lateinit var mapboxWrapperView: MapboxWrapperView
    /**
     * True while the centre button's follow mode is on; each location update then pans the map to
     * the new position.
     */
    private var followLocationActivated: Boolean = false
    /**
     * Set true only when follow mode is switched on, so the first pan after that may reframe with
     * a zoom change; it is cleared after each pan, so later location updates pan at the current
     * zoom.
     */
    private var alterZoomLevelOnFollow: Boolean = false
    /**
     * Tinted copy of the my-location icon, built on the first activation and reused on every later
     * one.
     */
    private var tintedMyLocationIcon: Drawable? = null

    /**
     * One coordinate list per itinerary step, indexed by card position. While it is empty, routes
     * have not yet been drawn on this view's map; onDestroyView clears it so a recreated view
     * draws them again.
     */
    private val stepBounds = ArrayList<List<LatLong>>()
    /**
     * Absent until the view model emits a present itinerary. The field outlives the view, so a
     * recreated view can show the last itinerary's toolbar text right away.
     */
    private var currentItinerary = Optional.absent<CoalescedItinerary>()
    /**
     * Last reported location; panning does nothing while this is absent.
     */
    private var currentLocation = Optional.absent<LatLong>()
    /**
     * Height of the card most recently scrolled to, in pixels, because it is added to pixel
     * padding. Absent until the first card scroll.
     */
    private var currentCardHeight = Optional.absent<Int>()
    /**
     * Created lazily in onResume, started there and stopped in onPause, so ticks arrive only while
     * the fragment is resumed.
     */
    private var minutelyClock: MinutelyClock? = null
    /**
     * Holds the step position last handed over from an itinerary update and decides when the card
     * list is scrolled.
     */
    private val stepScrolledToState: StepScrolledToState = StepScrolledToState()

    /**
     * Toggles follow mode. On activation it swaps in the tinted icon and pans once with a zoom
     * change; on deactivation it restores the plain icon and leaves the camera where it is.
     */
    private val onCenterButtonClicked = object : View.OnClickListener {
        override fun onClick(v: View) {
            track(
                ButtonClickEventBuilder.create(v.context)
                    .named("Centre on Location")
                    .onResource(R.string.nav_label_live_directions)
            )

            this@ObreRioFragment.followLocationActivated =
                !this@ObreRioFragment.followLocationActivated

            if (this@ObreRioFragment.followLocationActivated) {

                // Set before the pan so panMapToCurrentLocationMarker reframes, then cleared right
                // after, so the next location update pans without changing zoom.
                this@ObreRioFragment.alterZoomLevelOnFollow = true

                // set icon
                if (tintedMyLocationIcon == null) {
                    // mutate() gives this drawable its own state, so the colour filter does not
                    // tint other users of the same icon resource.
                    val originalDrawable = DrawableUtils.getDrawable(requireContext(), R.drawable.ic_baseline_my_location_24px)
                    originalDrawable?.let {
                        val myMutableDrawable = it.mutate()
                        val onWindowEmphasis = ContextCompat.getColor(
                            requireContext(),
                            R.color.onWindowBackgroundColourEmphasis
                        )
                        myMutableDrawable.setColorFilter(
                            onWindowEmphasis,
                            PorterDuff.Mode.SRC_IN
                        )
                        this@ObreRioFragment.tintedMyLocationIcon = myMutableDrawable
                    }
                }

                centerLocationButton.setImageDrawable(tintedMyLocationIcon)
                panMapToCurrentLocationMarker(alterZoomLevelOnFollow)
                this@ObreRioFragment.alterZoomLevelOnFollow = false
            } else {

                this@ObreRioFragment.alterZoomLevelOnFollow = false

                // unset icon
                centerLocationButton.setImageResource(R.drawable.ic_baseline_my_location_24px)
            }
        }
    }

    /**
     * Shows a completion dialog each time the stream emits a present true; absent or false values
     * do nothing. Both closing paths clear the live state: the OK button through
     * CompleteOkListener, and cancelling through back through CompleteCancelListener.
     */
    private inner class ObreRioCompleteObserver(
        private val context: Context
    ) : Observer<Optional<Boolean>> {
        override fun onChanged(showObreRioCompleteConfirmation: Optional<Boolean>) {
            if (showObreRioCompleteConfirmation.isPresent && showObreRioCompleteConfirmation.get()) {
                val sweetDialog = AlertDialog.Builder(context)

                sweetDialog.setTitle(R.string.obreRio_completeConfirmation_title)
                    .setMessage(R.string.obreRio_completeConfirmation_message)
                    .setCancelable(true)
                    .setOnCancelListener(CompleteCancelListener())
                    .setPositiveButton(android.R.string.ok, CompleteOkListener())

                sweetDialog.show()
            }
        }

        /**
         * A positive-button click dismisses the dialog rather than cancelling it, so only this
         * listener runs on OK and the cancel listener does not run as well.
         */
        private inner class CompleteOkListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                track(
                    ButtonClickEventBuilder.create(context)
                        .named("Confirm OK")
                        .onResource(R.string.nav_label_live_directions)
                        .nestedIn("Live Directions Complete Popup")
                )
                obreRioViewModel.clearLiveState()

            }
        }

        private inner class CompleteCancelListener : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                track(
                    ButtonClickEventBuilder.create(context)
                        .named("Confirm CANCEL")
                        .onResource(R.string.nav_label_live_directions)
                        .nestedIn("Live Directions Complete Popup")
                )
                obreRioViewModel.clearLiveState()
            }
        }
    }

    private fun popBackStack() {
        // Go back to the itinerary details screen if it is on the back stack,
        // falling back in turn to the main app entry point.
        if (Navigation.findNavController(requireView()).popBackStack(R.id.nav_itineraryDetailsFragment, false)) {
            return
        }
        // Reached only when the itinerary details destination is not on the back stack; this pops
        // whatever single destination is on top.
        if (Navigation.findNavController(requireView()).popBackStack()) {
            return
        }
        // Reached only when nothing could be popped; its result is ignored, so if this also fails
        // the screen stays put.
        Navigation.findNavController(requireView()).popBackStack(R.id.nav_mainAppEntryPoint, false)
    }

    /**
     * Asks before leaving live directions. Cancel only records the click; OK tells the view model
     * to dismiss and then navigates back.
     */
    private fun presentQuitConfirmationDialog() {
        // The !! throws if the fragment is no longer attached when the quit menu item is handled.
        val context: Context = context!!

        val sweetDialog = AlertDialog.Builder(context)

        sweetDialog.setTitle(R.string.obreRio_quitConfirmation_title)
            .setMessage(R.string.obreRio_quitConfirmation_message)
            .setCancelable(true)
            .setOnCancelListener(null)
            .setOnDismissListener(null)
            .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    track(
                        ButtonClickEventBuilder.create(context)
                            .named("Confirm CANCEL")
                            .onResource(R.string.nav_label_live_directions)
                            .nestedIn("Quit Live Directions Popup")
                    )
                }
            }).setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    track(
                        ButtonClickEventBuilder.create(context)
                            .named("Confirm OK")
                            .onResource(R.string.nav_label_live_directions)
                            .nestedIn("Quit Live Directions Popup")
                    )

                    obreRioViewModel.dismiss()

                    popBackStack()
                }
            }
        )

        sweetDialog.show()
    }

    /**
     * Banner close button: records the click and removes the off-route banner. Live directions
     * keep running.
     */
    override fun onDismiss() {
        track(
            ButtonClickEventBuilder.create(context!!)
                .named("Confirm CANCEL")
                .onResource(R.string.nav_label_live_directions)
                .nestedIn("Live Directions Banner")
        )

        dismissOffRouteBannerFragment()
    }

    /**
     * Closes the get-off-next-stop banner after recording the click, without touching the view
     * model.
     */
    override fun onActionClicked() {
        track(
            ButtonClickEventBuilder.create(context!!)
                .named("Confirm CANCEL")
                .onResource(R.string.nav_label_live_directions)
                .nestedIn("Get Off Banner")
        )

        dismissGetOffNextStopBannerFragment()
    }

    /**
     * Banner action: ends live directions without a confirmation dialog, then leaves through the
     * same back-stack fallback chain as the quit dialog's OK.
     */
    override fun onAction() {
        track(
            ButtonClickEventBuilder.create(context!!)
                .named("Confirm OK")
                .onResource(R.string.nav_label_live_directions)
                .nestedIn("Live Directions Banner")
        )

        obreRioViewModel.dismiss()
        popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Every lateinit view field is assigned in this method; the lifecycle overrides and
        // observers below read them and need this to have run first.
        val rootView: View = inflater.inflate(R.layout.fragment_live_directions, container, false)

        toolbar = rootView.findViewById(R.id.obreRio_toolbar)!!
        bannerContainer = rootView.findViewById(R.id.obreRio_bannerContainerView)!!
        // The snackbar is attached to the activity's content view and is indefinite, so it stays
        // until a connected or absent connection event, or the end of this view, dismisses it.
        offlineSnackbar = Snackbar.make(
            Objects.requireNonNull<FragmentActivity>(getActivity()).findViewById(android.R.id.content)!!,
            "OFFLINE :(",
            Snackbar.LENGTH_INDEFINITE
        )

        mapboxWrapperView = rootView.findViewById(R.id.obreRio_mapView)!!
        // The centre-on-map control only forwards a location-related click to the shared
        // requirements view model; the centeredOn coordinate passed in is not used.
        mapboxWrapperView.setCenterOnMapButtonClickedListener(object : MapboxWrapperView.CenterOnMapClickedListener {
            override fun onCenterOnMapClicked(centeredOn: Optional<LatLong>) {
                ViewModelProviders.of(requireActivity()).get(LocationRequirementsViewModel::class.java).onLocationRelatedClick()
            }
        })

        recyclerView = rootView.findViewById(R.id.obreRio_recyclerView)!!

        adapter = ObreRioStepAdapter()

        recyclerView.setAdapter(adapter)

        // The linear snap helper makes a fling settle with one card centred, so card scroll
        // callbacks report a single card at a time.
        val snapHelper: SnapHelper = androidx.recyclerview.widget.LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.setOnFlingListener(snapHelper)

        centerLocationButton = rootView.findViewById(R.id.obreRio_centerLocationFab)!!

        centerLocationButton.setOnClickListener(this.onCenterButtonClicked)

        // With change animations off, rebinding a card replaces it without a cross-fade. This
        // matters because the minute clock rebinds every card on each tick.
        val itemAnimator = recyclerView.getItemAnimator() as SimpleItemAnimator?
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false)
        }

        // Shows the default title until an itinerary exists, or the last itinerary's arrival and
        // duration if the view is being recreated.
        setToolbarText(toolbar, currentItinerary)
        this.setNavigationIconTinted(
            toolbar,
            R.drawable.ic_baseline_arrow_back_24px,
            R.color.onPrimaryColorPrimary
        )


        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                track(
                    ButtonClickEventBuilder.create(v.context)
                        .named("App Bar Up Navigation")
                        .onResource(R.string.nav_label_live_directions)
                )

                popBackStack()
            }
        })

        // The menu must be inflated before the item click listener can resolve these ids. The
        // reports item navigates to the reports screen; the quit item opens the confirmation
        // dialog.
        this.toolbar.inflateMenu(R.menu.menu_live_directions)

        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                var result = false

                if (item.itemId == R.id.menu_action_commuter_reports) {
                    track(
                        ButtonClickEventBuilder.create(rootView.context)
                            .named("Create New Report")
                            .onResource(R.string.nav_label_live_directions)
                    )

                    Navigation.findNavController(rootView).navigate(R.id.action_global_nav_reportsFragment)
                    result = true
                } else if (item.itemId == R.id.menu_action_quit_live_directions) {
                    presentQuitConfirmationDialog()
                }
                return result
            }
        })



        // A card tap opens the detail sheet for the step at that card's position, always using the
        // scheduled itinerary rather than live data. Taps before the first itinerary arrives only
        // record the click.
        this.adapter.setStepListener(object : ObreRioStepAdapter.OnStepClickListener {
            override fun onStepClick(position: Int) {
                track(
                    ButtonClickEventBuilder.create(rootView.context)
                        .named("View Transit Leg Detail")
                        .onResource(R.string.nav_label_live_directions)
                )

                if (currentItinerary.isPresent) {
                    val currentNavigationOrFallback = currentItinerary.get()
                    val scheduledItinerary = currentNavigationOrFallback.scheduled
                    this@ObreRioFragment.requestLiveDirectionStepCardSheetExpansion(
                        scheduledItinerary,
                        position
                    )
                }

            }
        })

        return rootView
    }

    /**
     * The snackbar is attached to the activity's content view, so without this dismissal it would
     * outlive this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.stepBounds.clear()
        offlineSnackbar.dismiss()
        mapboxWrapperView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapboxWrapperView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapboxWrapperView.onPause()

        // Stops ticks while paused. The same clock object is started again in onResume rather than
        // recreated.
        val clock = this.minutelyClock
        if (clock != null) {
            clock.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        mapboxWrapperView.onResume()

        if (this.minutelyClock == null) {
            this.minutelyClock = object : MinutelyClock() {
                // Each tick re-reads currentItinerary for the toolbar and rebinds every card, so
                // text that depends on the current time is recomputed once per tick.
                override fun onTick(time: Long) {
                    setToolbarText(toolbar, currentItinerary)
                    this@ObreRioFragment.adapter.notifyDataSetChanged()
                }
            }
        }

        // The !! cannot fail here, because the block above assigns the clock whenever it was null.
        this.minutelyClock!!.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map state saved here comes back through the saved bundle passed to createMap in
        // onViewCreated.
        mapboxWrapperView.saveMapState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The fragment's start, stop, pause, resume, low-memory and destroy-view calls are each
        // forwarded to the map view right after the fragment's own handling.
        mapboxWrapperView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapboxWrapperView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map is created before the ready listener is set; onMapReady then places the camera
        // on the best known location.
        mapboxWrapperView.createMap(savedInstanceState)

        mapboxWrapperView.setMapReadyListener(
            object : MapboxWrapperView.MapReadyListener {
                override fun onMapReady() {
                    this@ObreRioFragment.onMapReady()
                }
            }
        )
    }

    /**
     * Removes the off-route banner found by tag and hides the shared container. If no such banner
     * exists, the container is left as it is. commitAllowingStateLoss lets this run even after
     * state has been saved, at the cost of the change not being kept in that saved state.
     */
    private fun dismissOffRouteBannerFragment() {
        val manager: FragmentManager = childFragmentManager
        val fragment = manager.findFragmentByTag(
            OffRouteBannerFragment.TAG
        ) as OffRouteBannerFragment?

        if (fragment != null) {
            val transaction = manager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
            bannerContainer.setVisibility(View.GONE)
        }
    }

    private fun showOffRouteBannerFragment(messageText: String) {
        val manager: FragmentManager = childFragmentManager

        // An existing banner found by tag is updated in place, so repeated messages never stack a
        // second banner; a new one replaces the other banner, so one shows at a time.
        var maybeFragment = manager.findFragmentByTag(OffRouteBannerFragment.TAG) as OffRouteBannerFragment?

        val fragment: OffRouteBannerFragment
        if (maybeFragment == null) {
            fragment = OffRouteBannerFragment.newInstance(messageText)!!
            // The listener is set in both branches, so a banner that is found by tag instead of
            // created here also reports to this fragment.
            fragment.setListener(this)
            val transaction = manager.beginTransaction()
            // Both banner kinds use replace on the same container, so showing one removes the
            // other if it is displayed.
            transaction.replace(R.id.obreRio_bannerContainerView, fragment, OffRouteBannerFragment.TAG)
            transaction.commitAllowingStateLoss()
            bannerContainer.setVisibility(View.VISIBLE)
        } else {
            fragment = maybeFragment
            fragment.setMessage(messageText)
            fragment.setListener(this)
            bannerContainer.setVisibility(View.VISIBLE)
        }
    }

    private fun dismissGetOffNextStopBannerFragment() {
        val manager: FragmentManager = childFragmentManager
        val fragment = manager.findFragmentByTag(ObreRioNotificationBannerFragment.TAG) as ObreRioNotificationBannerFragment?

        if (fragment != null) {
            val transaction = manager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
            bannerContainer.setVisibility(View.GONE)
        }
    }

    /**
     * Same find-or-create pattern as the off-route banner: an existing get-off banner only gets
     * its text replaced, and a new one replaces whatever banner is in the container.
     */
    private fun showGetOffNextStopBannerFragment(messageText: String) {
        val manager: FragmentManager = childFragmentManager
        var maybeFragment = manager.findFragmentByTag(ObreRioNotificationBannerFragment.TAG) as ObreRioNotificationBannerFragment?

        val fragment: ObreRioNotificationBannerFragment
        if (maybeFragment == null) {
            fragment = ObreRioNotificationBannerFragment.newInstance(messageText)!!
            fragment.setListener(this)
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.obreRio_bannerContainerView, fragment, ObreRioNotificationBannerFragment.TAG)
            transaction.commitAllowingStateLoss()
            bannerContainer.setVisibility(View.VISIBLE)
        } else {
            fragment = maybeFragment
            fragment.setMessage(messageText)
            fragment.setListener(this)
            bannerContainer.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Queues a camera move to the last known location. It returns without doing anything until a
     * location has been observed. The coordinate is captured now, but the move is computed from
     * the map's projection and size when the queued action runs.
     */
    private fun panMapToCurrentLocationMarker(alterZoom: Boolean) {
        if (!currentLocation.isPresent) {
            return
        }

        val latLong = currentLocation.get()

        mapboxWrapperView.enqueueMapAction(object : MapboxWrapperView.MapAction {
            override fun execute(mapboxMap: MapboxMap) {

                val projection = mapboxMap.projection

                // Before any card has scrolled the height is 0, which gives the plain focus zoom
                // when alterZoom is set, and otherwise a pan at the current zoom.
                val size = if (currentCardHeight.isPresent) currentCardHeight.get() else 0

                val mapViewWidth = mapboxWrapperView.width
                val mapViewHeight = mapboxWrapperView.height

                // With alterZoom false, a card height of 300 and a view height of 1000, the offset
                // path is taken and the point is centred in the 700-pixel strip above the card.
                // With no card height, or with a card as tall as the view, the camera pans and
                // keeps the current zoom. When alterZoom is true, the offset path is always taken.
                val options = if (!alterZoom && (size <= 0 || size >= mapViewHeight))
                    MapMoveBuilder.fromCoordinate(latLong).zoom(mapboxMap.cameraPosition.zoom.toFloat()).animationDuration(CAMERA_ANIMATION_DURATION).build()
                else
                    buildMapMoveOffsetFromBottom(projection, mapViewWidth, mapViewHeight, latLong, size)

                mapboxWrapperView.enqueueCameraUpdate(options)
            }
        })
    }

    /**
     * Builds a camera move that centres latLong in the part of the view above a bottom card. The
     * four corners of a box the size of the view are projected to coordinates around the point,
     * and those corners become the targets.
     */
    private fun buildMapMoveOffsetFromBottom(
        projection: Projection,
        mapViewWidth: Int,
        mapViewHeight: Int,
        latLong: LatLong,
        bottomOffset: Int
    ): MapMove {
        val options: MapMove

        // With no card, or a card as tall as the view or taller, there is no visible strip to
        // centre in, so this simply zooms to the coordinate at FOCUS_ZOOM.
        if (bottomOffset <= 0 || bottomOffset >= mapViewHeight) {
            // CAMERA_ANIMATION_DURATION is passed as the animation duration here and in every other camera move
            // in this class.
            options = MapMoveBuilder.fromCoordinate(latLong).zoom(FOCUS_ZOOM).animationDuration(CAMERA_ANIMATION_DURATION).build()
        } else {
            // The uncovered strip is the full width and the height minus the card. For a 1080 by
            // 1920 view with a 600-pixel card, the strip is 1080 by 1320, so the half sizes are
            // 540 and 660.
            var maskWindow = Rect(0, 0, mapViewWidth, mapViewHeight - bottomOffset)

            var maskCenterWidth = maskWindow.width() / 2.0f
            var maskCenterHeight = maskWindow.height() / 2.0f

            val center: PointF = projection.toScreenLocation(LocationHelper.toLatLng(latLong))

            var topLeft = PointF()
            var topRight = PointF()
            var bottomLeft = PointF()
            var bottomRight = PointF()

            // With those numbers, the corners sit 660 pixels above and 1260 pixels below the
            // point, and 540 pixels to either side. The box is therefore still 1920 by 1080, but
            // the point lies at the middle of the top 1320 pixels rather than the middle of the
            // view.
            topLeft.set(center)
            topLeft.offset(-maskCenterWidth, -maskCenterHeight)

            topRight.set(center)
            topRight.offset(maskCenterWidth, -maskCenterHeight)

            bottomLeft.set(center)
            bottomLeft.offset(-maskCenterWidth, maskCenterHeight + bottomOffset)

            bottomRight.set(center)
            bottomRight.offset(maskCenterWidth, maskCenterHeight + bottomOffset)

            // The corners are converted back through the current projection, so the box is
            // measured at the map's present zoom.
            val topLeftLatLong: LatLng = projection.fromScreenLocation(topLeft)
            val topRightLatLong: LatLng = projection.fromScreenLocation(topRight)
            val bottomLeftLatLong: LatLng = projection.fromScreenLocation(bottomLeft)
            val bottomRightLatLong: LatLng = projection.fromScreenLocation(bottomRight)

            options = MapMoveBuilder.empty()
                .addTarget(LocationHelper.fromLatLng(topLeftLatLong))
                .addTarget(LocationHelper.fromLatLng(topRightLatLong))
                .addTarget(LocationHelper.fromLatLng(bottomLeftLatLong))
                .addTarget(LocationHelper.fromLatLng(bottomRightLatLong))
                .animationDuration(CAMERA_ANIMATION_DURATION)
                .build()
        }

        return options
    }

    /**
     * Runs after the itinerary observer has stored the new itinerary, so the toolbar shows the new
     * value. The rest is queued as a map action because route drawing and bounds need the map
     * instance.
     */
    private fun onItineraryObserved(itinerary: CoalescedItinerary) {
        setToolbarText(toolbar, currentItinerary)

        mapboxWrapperView.enqueueMapAction(object : MapboxWrapperView.MapAction {
            override fun execute(mapboxMap: MapboxMap) {
                // Pixel padding kept clear on the left, top and right of each step's framing; at
                // the bottom it is added to the card height. For example, with a padding of 32 and
                // a card height of 400, the bottom padding is 432.
                val offset = getResources().getDimensionPixelSize(R.dimen.appWide_standard_double)

                //  this is a one time initialization operation for the map;  overlay stuff,  bounds for each step.
                //  build the map bounds for each step here
                var anyAdded = false
                if (stepBounds.size == 0) {
                    anyAdded = true
                    stepBounds.addAll(ItineraryMapHelper.addItineraryRoutes(requireContext(), itinerary.scheduled, mapboxMap))
                }

                // Registered again on every itinerary update. Each card scroll records the card's
                // height in currentCardHeight, which follow-mode pans also use, and then frames
                // that step's stored bounds.
                recyclerView.setCardItemScrolledListener(object : TouchDelegatingHorizontalRecyclerView.CardItemScrolledListener {
                    fun onCardScrolled(cardPosition: Int, cardHeight: Int) {
                        currentCardHeight = Optional.of(cardHeight)

                        // Positions with no entry in stepBounds move the camera nowhere, but their
                        // height is still recorded.
                        if (cardPosition < stepBounds.size) {
                            val bounds = stepBounds.get(cardPosition)

                            //  map bounds need at a minimum two points,  so if there is
                            //  one point, we just pan to that point
                            if (bounds.size > 1) {
                                val boundOptions = MapMoveBuilder.toTargets(bounds)
                                    .paddingLeft(offset) // left margin padding
                                    .paddingTop(offset) // top
                                    .paddingRight(offset) // right
                                    .paddingBottom(cardHeight + offset) // bottom
                                    .animationDuration(CAMERA_ANIMATION_DURATION)
                                    .build()

                                mapboxWrapperView.enqueueCameraUpdate(boundOptions)
                            }
                            else
                            {
                                // A single point cannot be framed as bounds, so it goes through
                                // buildMapMoveOffsetFromBottom. A card height between zero and the
                                // view height centres the point above the card at the current
                                // zoom; any other height zooms to FOCUS_ZOOM.
                                mapboxWrapperView.enqueueMapAction(object : MapboxWrapperView.MapAction {
                                    override fun execute(map: MapboxMap) {
                                        val projection = map.projection

                                        val options = buildMapMoveOffsetFromBottom(projection, mapboxWrapperView.width, mapboxWrapperView.height, bounds.get(0), cardHeight)

                                        mapboxWrapperView.enqueueCameraUpdate(options)
                                    }
                                })
                            }
                        }
                    }

                    override fun onCardItemScrolled(cardPosition: Int, cardHeight: Int) {
                        onCardScrolled(cardPosition, cardHeight)
                    }
                })

                // The adapter receives the itinerary on every emission, so cards always show the
                // latest coalesced state.
                adapter.setItinerary(Optional.of(itinerary))

                if (anyAdded) {
                    // only call the first time
                    this@ObreRioFragment.recyclerView.setAdapter(adapter)
                }

                // Passes the itinerary's current step position to stepScrolledToState together
                // with a callback. Whenever that callback is invoked, it smooth-scrolls the card
                // list to the given position and reports true.
                this@ObreRioFragment.stepScrolledToState.setStepPosition(itinerary.tryGetCurrentItineraryStepPosition(), object : StepScrolledToState.IScrollToResult {
                    override fun shouldScrollTo(position: Int): Boolean {
                        recyclerView.smoothScrollToPosition(position)

                        return true
                    }
                })
            }
        })
    }

    /**
     * The parameter shadows the field with the same name; callers pass the field. When it is
     * present, the title shows the live-or-scheduled arrival time and the subtitle shows
     * formatDuration of that itinerary's duration. When it is absent, the default title is shown
     * and the subtitle is cleared.
     */
    private fun setToolbarText(toolbar: Toolbar, currentItinerary: Optional<CoalescedItinerary>) {
        if (currentItinerary.isPresent()) {
            val itinerary = currentItinerary.get()
            val context = requireContext()

            val arrivalTime = itinerary.liveOrScheduled.arrivalTime.toDate()
            val toolbarTitle = TimeFormatter.formatTime(context, arrivalTime)
            toolbar.setTitle(getString(R.string.obreRio_toolbar_arrive_at, toolbarTitle))
            val resources: Resources = getResources()
            val duration = itinerary.liveOrScheduled.duration

            toolbar.setSubtitle(formatDuration(resources, duration))
        } else {
            toolbar.setTitle(getString(R.string.obreRio_toolbar_title))
            toolbar.setSubtitle("")
        }
    }


    /**
     * Chooses and shows a detail dialog for the step at position, indexing getSteps directly. A
     * position outside the list throws from get, and any step that is neither a transit leg nor a
     * walking leg fails checkArgument with an IllegalArgumentException.
     */
    private fun requestLiveDirectionStepCardSheetExpansion(scheduledItinerary: Itinerary, position: Int) {
        Preconditions.checkNotNull(scheduledItinerary)
        val itineraryStep: ItineraryStep = scheduledItinerary.getSteps().get(position)

        var fragment: DialogFragment? = null
        var fragmentTag = ""

        Preconditions.checkArgument(
            itineraryStep is TransitLeg || itineraryStep is WalkingLeg
        )

        val isTransitLeg = itineraryStep is TransitLeg

        if (isTransitLeg) {
            fragment = FormalTransitStepStopListDetailFragment.newInstance(position)
            fragmentTag = FormalTransitStepStopListDetailFragment.TAG
        } else if (itineraryStep is WalkingLeg) {
            // A walking leg's variant depends on its neighbours. For walk, bus, walk, card 0 opens
            // the start sheet and card 2 the end sheet. A lone walk is both first and final, so it
            // opens the walking-only sheet.
            val leg: Leg<*, *> = itineraryStep

            val previousLeg = leg.getPreviousLeg(scheduledItinerary)
            val isFirstLeg = !previousLeg.isPresent()

            val nextLeg = leg.getNextLeg(scheduledItinerary)
            val isFinalLeg = !nextLeg.isPresent()

            if (isFirstLeg && isFinalLeg) {
                fragment = WalkingOnlyStepListDetailFragment.newInstance(position)
                fragmentTag = WalkingOnlyStepListDetailFragment.TAG
            } else if (isFirstLeg) {
                fragment = WalkingStartStepListDetailFragment.newInstance(position)
                fragmentTag = WalkingStartStepListDetailFragment.TAG
            } else if (isFinalLeg) {
                fragment = WalkingEndStepListDetailFragment.newInstance(position)
                fragmentTag = WalkingEndStepListDetailFragment.TAG
            } else {
                fragment = WalkingIntermediateStepListDetailFragment.newInstance(position)
                fragmentTag = WalkingIntermediateStepListDetailFragment.TAG
            }
        }

        // Every step that passes the checkArgument above sets fragment, so this !! does not throw
        // after that check.
        Preconditions.checkNotNull(fragment!!)
        Preconditions.checkNotNull(fragmentTag)

        // Shown through the child fragment manager under the chosen tag, so the dialog belongs to
        // this fragment.
        fragment.show(childFragmentManager, fragmentTag)
    }

    /**
     * OffRoute, the two warning reasons and the two constraint reasons return fixed strings. Any
     * other reason, or no reason at all, falls through to the advisory's own additional text when
     * that text is present and non-empty; otherwise the result is null.
     */
    private fun getRerouteBannerMessage(resources: Resources, advisory: RerouteAdvisory): String? {

        val reason = advisory.reason

        var resourceText: String? = null

        if (reason != null) {
            when (reason) {
                RerouteAdvisory.Reason.OffRoute ->
                    return resources.getString(R.string.obreRio_topBanner_reroute_offroute)
                RerouteAdvisory.Reason.ServiceAlert -> {}
                RerouteAdvisory.Reason.TimeWarning,
                RerouteAdvisory.Reason.TimeDefiniteWarning ->
                    return resources.getString(R.string.obreRio_topBanner_reroute_warning)

                RerouteAdvisory.Reason.TimeConstraint,
                RerouteAdvisory.Reason.TimeDefiniteConstraint ->
                    return resources.getString(R.string.obreRio_topBanner_reroute_constraint)

                RerouteAdvisory.Reason.None -> {}
                RerouteAdvisory.Reason.Other -> {}

                RerouteAdvisory.Reason.UnableToMatchTrip -> {
                }
            }
        }

        // otherwise use the advisory's own message, if it has a non-empty one
        val maybeRerouteMessage = advisory.additionalInformation!!

        if (maybeRerouteMessage.isPresent() && !TextUtils.isEmpty(maybeRerouteMessage.get())) {
            resourceText = maybeRerouteMessage.get()
        }

        return resourceText
    }

    /**
     * Subscribes every observer to lifecycleOwner. The observers touch view fields such as toolbar
     * and adapter, so this must run after onCreateView.
     */
    override fun onContextAvailable(context: Context, lifecycleOwner: LifecycleOwner) {
        // The remote config flag shows or hides the reports menu item each time it changes.
        remoteConfigViewModel.daldeZoEnabled.observe(lifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(visible: Boolean) {
                toolbar.getMenu().findItem(R.id.menu_action_commuter_reports).setVisible(visible)
            }
        })

        // This observer only passes the advisory to the cards; the second advisory observer below
        // manages the banner.
        obreRioViewModel.getAdvisory().observe(lifecycleOwner, object : Observer<Optional<Advisory>> {
            override fun onChanged(advisoryOptional: Optional<Advisory>) {
                adapter.setAdvisory(advisoryOptional)
            }
        })

        obreRioViewModel.getObreRioFinished()
            .observe(lifecycleOwner, object : Observer<Optional<Boolean>> {
                override fun onChanged(finished: Optional<Boolean>) {

                    if (finished.isPresent() && finished.get()) {

                        this@ObreRioFragment.popBackStack()

                    }
                }
            })


        // A present itinerary is stored before onItineraryObserved runs, because that method reads
        // the field. An absent itinerary makes the screen leave.
        obreRioViewModel.getItinerary()
            .observe(lifecycleOwner, object : Observer<Optional<CoalescedItinerary>> {
                override fun onChanged(itineraryOptional: Optional<CoalescedItinerary>) {
                    if (itineraryOptional.isPresent) {
                        currentItinerary = itineraryOptional

                        val itinerary: CoalescedItinerary = itineraryOptional.get()

                        onItineraryObserved(itinerary)
                    } else {
                        this@ObreRioFragment.popBackStack()
                    }
                }
            })

        obreRioViewModel.getConnectionEvents()
            .observe(lifecycleOwner, object : Observer<Optional<ConnectionEvent>> {
                override fun onChanged(connectionEventOptional: Optional<ConnectionEvent>) {
                    // An absent event hides the offline snackbar. Disconnected, closed and failed
                    // events show it, and a connected event hides it; any other event type leaves
                    // it unchanged.
                    if (!connectionEventOptional.isPresent()) {
                        offlineSnackbar.dismiss()
                        return
                    }

                    val connectionEvent: ConnectionEvent = connectionEventOptional.get()

                    if (connectionEvent is ConnectionEvent.DisconnectedEvent) {
                        Log.i(
                            LOG_TAG,
                            "onConnectivityUpdate - disconnected: " + connectionEvent
                                .getException().toString()
                        )
                        offlineSnackbar.show()
                    } else if (connectionEvent is ConnectionEvent.ClosedEvent) {
                        Log.i(LOG_TAG, "onConnectivityUpdate - closed")
                        offlineSnackbar.show()
                    } else if (connectionEvent is ConnectionEvent.ConnectionFailedEvent) {
                        Log.i(
                            LOG_TAG,
                            "onConnectivityUpdate - failed: " + connectionEvent
                                .getException().toString()
                        )
                        offlineSnackbar.show()
                    } else if (connectionEvent is ConnectionEvent.ConnectedEvent) {
                        Log.i(LOG_TAG, "onConnectivityUpdate - connected")
                        offlineSnackbar.dismiss()
                    }
                }


            })

        obreRioViewModel.getAdvisory()
            .observe(lifecycleOwner, object : Observer<Optional<Advisory>> {
                override fun onChanged(advisoryOptional: Optional<Advisory>) {
                    // An absent advisory, or one that is not a reroute advisory, removes the
                    // off-route banner. A reroute advisory whose message comes out null or empty
                    // leaves any existing banner as it is.
                    if (!advisoryOptional.isPresent()) {
                        dismissOffRouteBannerFragment()
                    } else {
                        val advisory = advisoryOptional.get()

                        if (advisory is RerouteAdvisory) {
                            val rerouteAdvisory = advisory as RerouteAdvisory

                            val resources = getResources()

                            val rerouteBanner = getRerouteBannerMessage(resources, rerouteAdvisory)

                            if (!TextUtils.isEmpty(rerouteBanner)) {
                                showOffRouteBannerFragment(rerouteBanner!!)
                            }
                        } else {
                            dismissOffRouteBannerFragment()
                        }
                    }
                }
            })


        // Each lifecycle registration gets a new completion observer bound to the context passed
        // in here.
        obreRioViewModel.getShowObreRioCompleteConfirmation().observe(lifecycleOwner,
            ObreRioCompleteObserver(context)
        )

        // A present message shows or updates the get-off banner; an absent one removes it.
        obreRioViewModel.getNotificationBannerMessage()
            .observe(lifecycleOwner, object : Observer<Optional<String>> {
                override fun onChanged(messageOptional: Optional<String>) {
                    if (messageOptional.isPresent()) {
                        val noticeMessage = messageOptional.get()
                        showGetOffNextStopBannerFragment(noticeMessage)
                    } else {
                        dismissGetOffNextStopBannerFragment()
                    }
                }
            })

        // Stores each location first so that follow-mode pans use it. The pan's zoom flag is
        // cleared afterwards, so only the first update after follow mode is turned on can change
        // zoom. Every location is also forwarded to the shared location view model.
        obreRioViewModel.getCurrentLocation()
            .observe(lifecycleOwner, object : Observer<LatLong> {
                override fun onChanged(latLong: LatLong) {
                    currentLocation = Optional.of(latLong)

                    if (followLocationActivated) {
                        panMapToCurrentLocationMarker(alterZoomLevelOnFollow)
                        alterZoomLevelOnFollow = false
                    }

                    val optional = Optional.of(latLong)
                    locationViewModel.updateLatLong(optional)
                }
            })
    }

    /**
     * Places the camera once the map is ready. It prefers the last observed location and falls
     * back to the last known location stored in preferences; with neither, the camera is left
     * where it is.
     */
    private fun onMapReady() {

        var currentLocation: LatLong? = null

        if (this.currentLocation.isPresent()) {
            currentLocation = this.currentLocation.get()
        } else {
            //use the latest location coordinate
            val latestDeviceLocation = AppPreferences.getLastKnownLocation()

            if (latestDeviceLocation != null) {
                val latLng = LocationHelper.fromLocation(latestDeviceLocation)

                currentLocation = latLng
            }
        }

        if (currentLocation != null) {

            // The first placement is instant, at the FOLLOW_ZOOM zoom.
            val mapMove = MapMoveBuilder
                .fromCoordinate(currentLocation)
                .withoutAnimation()
                .zoom(FOLLOW_ZOOM)
                .build()

            this.mapboxWrapperView.enqueueCameraUpdate(mapMove)
        }
    }

    // This method formats the duration in a human-friendly way
    fun formatDuration(resources: Resources, duration: Duration): String {
        // Minutes come from whole seconds, with the remainder truncated. 45 s is under a minute
        // and shows 1 minute; 150 s shows 2 minutes; 3600 s is not at least a minute past the
        // hour, so it shows 60 minutes; 3720 s is 120000 ms past the hour, so it takes the hours
        // branch as 1 hour 2 minutes.
        var result: String

        val COUNTDOWN_SECONDS_PER_HOUR = 3600

        val COUNTDOWN_SECONDS_PER_MINUTE = 60
        val durationMilliseconds: Long = duration.getStandardSeconds() * 1000
        val durationHours: Long = durationMilliseconds / (1000 * COUNTDOWN_SECONDS_PER_HOUR)

        val durationMinutesMilliseconds: Long = durationMilliseconds % (1000 * COUNTDOWN_SECONDS_PER_HOUR)

        val durationMinutesMinutes: Long = durationMinutesMilliseconds / (1000 * COUNTDOWN_SECONDS_PER_MINUTE)

        val durationLessThanMinutes: Boolean = durationMilliseconds < COUNTDOWN_SECONDS_PER_MINUTE * 1000

        // The hours format applies only from 61 minutes upward. From 60 minutes up to just under
        // 61 minutes, the minutes branch still applies and shows 60.
        if (durationMilliseconds - (3600 * 1000) >= 1000 * 60) {
            //	return	hours:minutes

            result = resources.getString(R.string.obreRio_toolbar_hoursAndMinutesShort, durationHours, durationMinutesMinutes)
        } else {

            if (durationLessThanMinutes) {
                //return one minute

                result = resources.getString(R.string.obreRio_toolbar_minutesShort, 1)
            } else {
                //return duration minutes in minutes

                result = resources.getString(R.string.obreRio_toolbar_minutesShort, durationMilliseconds / (1000 * 60))
            }
        }

        return result
    }

}
