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
import app.location.Stop2
import app.location2.BaseLocationFragment
import app.location2.CurrentLocationViewModel
import app.reports.viewmodel.PlaceSearchViewModel
import app.route.RouteOptions
import com.google.common.base.Optional
import com.pellerex.kobold.views.mapbox.MapboxWrapperView

/**
 * The map of the stops-and-stations screen. When the map comes to rest, the place under its centre
 * pin is looked up and handed to the listener: first the coordinate while it resolves, then the
 * resolved place. The screen moves the map with [moveTo].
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
    private var pinTracker: StopTracker? = null

    fun setMapFragmentListener(listener: StopsAndStationsMapFragmentListener?) {
        this.listener = listener
    }

    fun moveTo(routeOptions: RouteOptions) {
        mapView.enqueueCameraUpdate(routeOptions)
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
        super.onDestroyView()
    }

    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        placeSearchViewModel = ViewModelProviders.of(activity).get(PlaceSearchViewModel::class.java)
        locationViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel::class.java)
    }

    override fun onContextAvailable(context: Context, owner: LifecycleOwner) {
        // The centre-on-me button goes to the user's latest location.
        locationViewModel.getLatestLatLong().observe(owner, Observer { mapView.setLastKnownLocation(it) })
    }

    companion object {
        val TAG: String = StopsAndStationsMapFragment::class.java.name

        private const val DRAGGED_TO_TYPE = 4
        private const val MOVED_TO_TYPE = 5

        fun newInstance(): StopsAndStationsMapFragment = StopsAndStationsMapFragment()
    }
}
