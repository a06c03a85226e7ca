package com.pellerex.kobold.ui.stopsnearby

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.journey.StopTracker
import app.location.Coordinate
import app.location.GeoUtils
import app.location.Stop2
import app.location2.BaseLocationFragment
import app.location2.CurrentLocationViewModel
import app.location2.LocationRequirementsViewModel.LocationRequired
import app.map.camera.MapCameraViewModel
import app.map2.ItineraryMapHelper
import app.map2.StopItem
import app.nearby.NearbyStopsViewModel
import app.reports.viewmodel.PlaceSearchViewModel
import app.route.RouteOptions
import app.route.RouteOptionsBuilder
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.pellerex.kobold.views.mapbox.MapboxWrapperView
import pellerex.transportapi.domain.Mode
import pellerex.transportapi.filters.BoundingCircle

/**
 * The map of the stops-and-stations screen. It starts at the user's location. When the map comes
 * to rest, the place under its centre pin is looked up and handed to the listener: first the
 * coordinate while it resolves, then the resolved place; and the stops around the centre are
 * marked. The screen moves the map with [moveTo] to a place it has picked, which the map doesn't
 * look up: only the stops around it are marked.
 */
class StopsAndStationsMapFragment : BaseLocationFragment() {

    interface StopsAndStationsMapFragmentListener {
        fun onMapLocationResolving(latLong: Coordinate)

        fun onMapLocationResolved(describedLocation: Stop2)
    }

    private var listener: StopsAndStationsMapFragmentListener? = null
    private lateinit var mapView: MapboxWrapperView
    private lateinit var placeSearchViewModel: PlaceSearchViewModel
    private lateinit var locationViewModel: CurrentLocationViewModel
    private lateinit var cameraViewModel: MapCameraViewModel
    private lateinit var nearbyStopsViewModel: NearbyStopsViewModel
    private var pinTracker: StopTracker? = null
    private var stopMarkers: Map<Marker, StopItem> = emptyMap()

    fun setMapFragmentListener(listener: StopsAndStationsMapFragmentListener?) {
        this.listener = listener
    }

    fun moveTo(routeOptions: RouteOptions) {
        mapView.enqueueCameraUpdate(routeOptions)
        // The move is silent, so the map doesn't tell where its centre ends.
        nearbyStopsViewModel.setBoundingCircle(BoundingCircle(GeoUtils.toTransportPoint(routeOptions.firstTarget), NEARBY_RADIUS_METRES))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mapView = MapboxWrapperView(inflater.context)
        return mapView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView.createMap(savedInstanceState)
        val tracker = object : StopTracker(placeSearchViewModel, viewLifecycleOwner) {
            override fun onLocationChanged(location: Coordinate) {
                listener?.onMapLocationResolving(location)
            }

            override fun onStopChanged(stop: Stop2) {
                listener?.onMapLocationResolved(stop)
            }
        }
        pinTracker = tracker
        // As on the set-home map: a place the user dragged the map to is type 4, one the map was
        // moved to (a picked search result) type 5.
        mapView.setMapScrolledListener { coordinate, isGesture ->
            tracker.setLocation(Optional.of(coordinate), if (isGesture) DRAGGED_TO_TYPE else MOVED_TO_TYPE)
            nearbyStopsViewModel.setBoundingCircle(BoundingCircle(GeoUtils.toTransportPoint(coordinate), NEARBY_RADIUS_METRES))
        }
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.saveMapState(outState)
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        pinTracker = null
        stopMarkers = emptyMap()
        super.onDestroyView()
    }

    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        placeSearchViewModel = ViewModelProviders.of(activity).get(PlaceSearchViewModel::class.java)
        locationViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel::class.java)
        cameraViewModel = ViewModelProviders.of(activity).get(MapCameraViewModel::class.java)
        nearbyStopsViewModel = ViewModelProviders.of(this).get(NearbyStopsViewModel::class.java)
        nearbyStopsViewModel.setOnlyModes(MARKED_MODES)
    }

    // As the screen that holds this map.
    override fun getRequirementLevel(): LocationRequired = LocationRequired.TENTATIVELY

    override fun onContextAvailable(context: Context, owner: LifecycleOwner) {
        // The centre-on-me button goes to the user's latest location.
        locationViewModel.getLatestLatLong().observe(owner, Observer { mapView.setLastKnownLocation(it) })

        // The map starts at the position known (the user's, else the last known one), as the
        // choose-on-map screen does, and follows it until the user's location is known.
        cameraViewModel.getCameraPosition().observe(owner, object : Observer<Optional<RouteOptionsBuilder>> {
            override fun onChanged(position: Optional<RouteOptionsBuilder>) {
                if (position.isPresent) {
                    mapView.enqueueCameraUpdate(position.get().buildUpon().disableAnimation().build())
                    if (locationViewModel.getLatestLatLong().value?.isPresent == true) {
                        cameraViewModel.getCameraPosition().removeObserver(this)
                    }
                }
            }
        })

        // Each new circle is a new query; its stops replace the markers of the one before.
        nearbyStopsViewModel.stopQuery.observe(owner, Observer {
            if (it.isPresent) nearbyStopsViewModel.requestNearbyStops(it.get())
        })
        nearbyStopsViewModel.stopResult.observe(owner, Observer { result ->
            if (result.isPresent && (result.get().isSuccess || result.get().isNoResults)) {
                val stops = result.get().stops.or(ImmutableList.of()).map { StopItem(it) }
                mapView.enqueueMapAction(object : MapboxWrapperView.MapAction {
                    override fun execute(mapboxMap: MapboxMap) {
                        stopMarkers.keys.forEach { mapboxMap.removeMarker(it) }
                        stopMarkers = ItineraryMapHelper.addStopMarkers(requireContext(), stops, mapboxMap)
                    }
                })
            }
        })
    }

    companion object {
        val TAG: String = StopsAndStationsMapFragment::class.java.name

        private const val DRAGGED_TO_TYPE = Stop2.TYPE_CURRENT_LOCATION
        private const val MOVED_TO_TYPE = Stop2.TYPE_PICKED

        /** The stops marked are those within this many metres of the map's centre. */
        private const val NEARBY_RADIUS_METRES = 1000

        /** The modes the map has a marker for. */
        private val MARKED_MODES = ImmutableList.of(Mode.Bus, Mode.Rail, Mode.ShareTaxi)

        fun newInstance(): StopsAndStationsMapFragment = StopsAndStationsMapFragment()
    }
}
