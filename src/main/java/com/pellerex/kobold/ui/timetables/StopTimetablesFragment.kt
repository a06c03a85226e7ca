/*
 * Shows the departures timetable for one transit stop, with a small fixed map centred on the stop
 * above a paged list. The Stop arrives as a Serializable in the fragment arguments built by
 * createArguments, and the view model receives its id and a time range picked by the user. Results
 * flow back through LiveData observers registered in onContextAvailable, which switch between the
 * list, a loading screen and error or empty feedback in one shared container. The list grows by
 * page: a scroll-to-bottom listener or a pull on the refresh layout passes the adapter's item
 * count to the view model as an offset. onFragmentReady must run before onContextAvailable,
 * because the observers use both view models it creates.
 */
package com.pellerex.kobold.ui.timetables

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.pellerex.kobold.R
import app.analytics.ButtonClickEventBuilder
import app.location.Coordinate
import app.modeconfig.ModeConfigViewModel as RemoteConfigViewModel
import app.route.RouteOptionsBuilder
import feedback.FeedbackConfig as ActionableFeedback
import feedback.ActionableFeedbackFragment
import feedback.LoadingFeedbackFragment
import app.location2.BaseLocationFragment as LocationFragment
import app.timetable.timepicker.DateRange as TimetableRange
import app.timetable.timepicker.TimetableTimeDialog
import app.timetables.StopTimetablesViewModel
import app.timetable.stoptimetable.TimetableAdapter as StopTimetableRecyclerViewAdapter
import app.map.ConnectivityUtils
import app.map.KeyboardUtils
import app.map2.ItineraryMapHelper
import app.map2.StopItem
import com.pellerex.kobold.views.mapbox.MapboxWrapperView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import pellerex.transportapi.domain.Stop
import java.util.Objects

class StopTimetablesFragment : LocationFragment() {

    private lateinit var stop: Stop
    private lateinit var mapboxWrapperView: MapboxWrapperView
    private lateinit var feedbackFragmentContainer: ViewGroup
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewLinearLayoutManager: LinearLayoutManager
    private lateinit var stopTimetableRecyclerViewAdapter: StopTimetableRecyclerViewAdapter
    private lateinit var timetableTimeView: TextView
    private lateinit var timetableRange: TimetableRange
    private lateinit var swipyRefreshLayout: SwipyRefreshLayout

    private lateinit var stopTimetablesViewModel: StopTimetablesViewModel
    private lateinit var remoteConfigViewModel: RemoteConfigViewModel

    private lateinit var toolbar: Toolbar

    // Loads the next page once the list can no longer scroll down
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (!recyclerView.canScrollVertically(1)) {
                recyclerView.removeOnScrollListener(this)
                stopTimetablesViewModel.setOffset(stopTimetableRecyclerViewAdapter.itemCount)
            }
        }
    }

    /**
     * A pull from either direction asks for the same next page as the scroll listener, using the
     * current item count as the offset. The spinner it starts is stopped by the result observers,
     * never here.
     */
    private val swipyRefreshListener =
        { _: SwipyRefreshLayoutDirection ->
            stopTimetablesViewModel.setOffset(stopTimetableRecyclerViewAdapter.itemCount)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_stop_timetables,
            container,
            false
        )

        // requireNonNull throws if the fragment is not attached, so the rest of view setup always
        // has a context.
        val context = Objects.requireNonNull<Context>(this.context)

        // This throws if the fragment was built without the Bundle from createArguments, or with a
        // different key.
        stop = arguments!!.getSerializable(extraStop) as Stop
        // Until the picker is used, the timetable covers the next 24 hours. This field is what
        // onResume formats and what the picker opens with.
        timetableRange = TimetableRange.next24Hours()

        toolbar = view.findViewById(R.id.stopTimetables_appBar_toolbar)!!
        setNavigationIconTinted(
            toolbar, R.drawable.ic_baseline_arrow_back_24px,
            R.color.onPrimaryColorPrimary
        )
        toolbar.setNavigationOnClickListener {
            track(
                ButtonClickEventBuilder.create(view.context)
                    .named("App Bar Up Navigation")
                    .onResource(R.string.nav_label_stop_timetables)
            )
            Navigation.findNavController(view)
                .navigateUp()
        }
        toolbar.title = stop.name
        toolbar.subtitle = stop.agency.name
        toolbar.inflateMenu(R.menu.menu_stop_timetables)
        // Only the reports item is handled. Returning false for any other id leaves the click
        // unconsumed. The item's visibility is driven later by the remote config observer.
        toolbar.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener when (it.itemId) {
                R.id.menu_action_commuter_reports -> {
                    track(
                        ButtonClickEventBuilder.create(view.context)
                            .named("Create New Report")
                            .onResource(R.string.nav_label_stop_timetables)
                    )
                    Navigation.findNavController(Objects.requireNonNull<View>(this.view))
                        .navigate(R.id.action_global_nav_reportsFragment)
                    true
                }
                else -> false
            }
        }

        mapboxWrapperView =
            view.findViewById(R.id.stopTimetables_collapsingMapAppBar_collapsingToolbar_collapsingMapView)!!
        // The map here is only a static picture of the stop, so the location and centre-pin
        // controls are removed.
        mapboxWrapperView.hideLocationFab()
        mapboxWrapperView.hideCenterPin()

        feedbackFragmentContainer = view.findViewById(R.id.stopTimetables_feedbackContainer)!!

        recyclerView = view.findViewById(R.id.stopTimetables_recyclerView)!!
        // A vertical linear manager is kept in a field because the result observer reads its item
        // count to find where appended rows begin and to drive smooth scrolling.
        recyclerViewLinearLayoutManager = LinearLayoutManager(context)
        recyclerViewLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = recyclerViewLinearLayoutManager

        val dividerItemDecoration = DividerItemDecoration(
            context,
            recyclerViewLinearLayoutManager.orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        stopTimetableRecyclerViewAdapter =
            StopTimetableRecyclerViewAdapter()
        recyclerView.adapter = stopTimetableRecyclerViewAdapter

        val timetableTimeButtonView =
            view.findViewById<ViewGroup>(R.id.stopTimetables_appBar_timeButtonLayout)!!
        timetableTimeView = view.findViewById(R.id.stopTimetables_appBar_timetableTimeTextView)!!
        timetableTimeButtonView.setOnClickListener {
            track(
                ButtonClickEventBuilder.create(this.context!!)
                    .named("Timetables, Set Earliest Arrival Time")
                    .onResource(R.string.nav_label_stop_timetables)
            )
            // The picker opens at the current range's earliest arrival time.
            // showTimetablePickerFragment ignores the click if a picker is already open.
            showTimetablePickerFragment(Optional.of(timetableRange.earliestArrivalTime))
        }

        swipyRefreshLayout = view.findViewById(R.id.stopTimetables_swipe_refresh_layout)!!
        swipyRefreshLayout.setOnRefreshListener(swipyRefreshListener)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is created before the ready listener is set, and onMapReady places the camera
        // and marker once the map can take them.
        mapboxWrapperView.createMap(savedInstanceState)
        mapboxWrapperView.setMapReadyListener(object : MapboxWrapperView.MapReadyListener {
            override fun onMapReady() {
                this@StopTimetablesFragment.onMapReady()
            }
        })
    }

    /**
     * The map view does not follow the fragment lifecycle itself, so every lifecycle callback here
     * forwards to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapboxWrapperView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapboxWrapperView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapboxWrapperView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapboxWrapperView.onResume()
        // The label is rebuilt on every resume because its today, yesterday or tomorrow wording
        // depends on the current date. A range picked yesterday can need a different label now.
        setTimetableForTimeText(timetableRange)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapboxWrapperView != null) {
            mapboxWrapperView.saveMapState(outState)
        }
    }

    override fun onStart() {
        super.onStart()
        mapboxWrapperView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapboxWrapperView.onStop()
    }

    private fun onMapReady() {
        // Gestures are turned off so the map stays fixed on the stop while the list scrolls.
        mapboxWrapperView.disableGestures()
        val stopCoordinate = Coordinate(
            stop.geometry.latitude,
            stop.geometry.longitude
        )
        // Centres the camera on the stop with a zoom of 15.
        mapboxWrapperView.enqueueCameraUpdate(
            RouteOptionsBuilder
                .centeredOn(stopCoordinate)
                .disableAnimation()
                .setZoom(15.0f)
                .silent()
                .build()
        )

        // Both the camera update and the marker go through queues on the wrapper, which hands the
        // MapboxMap to the action when it runs.
        val marker = StopItem(stop)
        mapboxWrapperView.enqueueMapAction(object : MapboxWrapperView.MapAction {
            override fun execute(mapboxMap: MapboxMap) {
                ItineraryMapHelper.addStopMarkers(
                    requireContext(),
                    listOf(marker),
                    mapboxMap
                )
            }
        })
    }

    /**
     * The feedback container and the list are shown one at a time. Every feedback path hides the
     * list, and showTimetables hides the feedback.
     */
    private fun showFeedbackContainer() {
        feedbackFragmentContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showTimetables() {
        hideFeedbackContainer()
        recyclerView.visibility = View.VISIBLE
    }

    private fun hideFeedbackContainer() {
        feedbackFragmentContainer.visibility = View.GONE
    }

    private fun showLoadingFragment() {
        showFeedbackContainer()
        // If a loading fragment is already in the container, nothing is replaced, so repeated
        // loading states do not restart it.
        if (childFragmentManager.findFragmentByTag(LoadingFeedbackFragment.TAG) != null) {
            return
        }

        val loadingTitle: String =
            getString(R.string.feedback_loading_title_stopTimetables_loadingTimetables)

        // replace swaps out any error fragment left in the container. Keeping it off the back
        // stack means Back leaves the screen instead of undoing a feedback change.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.stopTimetables_feedbackContainer,
                LoadingFeedbackFragment.newInstance(Optional.of(loadingTitle)),
                LoadingFeedbackFragment.TAG
            )
            .disallowAddToBackStack()
            .commit()
    }

    private fun showErrorFeedback(
        feedback: ActionableFeedback,
        listener: ActionableFeedbackFragment.ActionListener?
    ) {
        KeyboardUtils.hideSoftInput(Objects.requireNonNull<FragmentActivity>(activity), 0)
        showFeedbackContainer()

        // An existing error fragment is rebound and given the new listener rather than replaced. A
        // stale retry action is never kept, and a connectivity error can turn into a timetable
        // error in place.
        val errorFragment = childFragmentManager.findFragmentByTag(ActionableFeedbackFragment.TAG)
                as ActionableFeedbackFragment?
        if (errorFragment != null) {
            errorFragment.bind(feedback)
            errorFragment.setActionListener(listener)
            return
        }

        val newErrorFragment = ActionableFeedbackFragment.newInstance(feedback)
        newErrorFragment.setActionListener(listener)
        childFragmentManager.beginTransaction()
            .replace(
                R.id.stopTimetables_feedbackContainer,
                newErrorFragment,
                ActionableFeedbackFragment.TAG
            )
            .disallowAddToBackStack()
            .commit()
    }

    /**
     * Example: an earliest arrival of 14:05 on a 24-hour device formats as "14:05", and on a
     * 12-hour device as "02:05 PM". That string fills the today, yesterday or tomorrow resource.
     * Any other day shows weekday plus time, such as "Tue 14:05".
     */
    private fun setTimetableForTimeText(time: TimetableRange) {
        val time24HourFormatter = if (DateFormat.is24HourFormat(context))
            DateTimeFormat.forPattern("HH:mm")
        else
            DateTimeFormat.forPattern("hh:mm a")

        val start = time.earliestArrivalTime.toString(time24HourFormatter)

        when {
            time.isToday -> timetableTimeView.text =
                    getString(R.string.stopTimetables_appBar_timetableTime_today, start)
            time.isYesterday -> timetableTimeView.text =
                    getString(R.string.stopTimetables_appBar_timetableTime_yesterday, start)
            time.isTomorrow -> timetableTimeView.text =
                    getString(R.string.stopTimetables_appBar_timetableTime_tomorrow, start)
            else -> {
                val dayTimeFormat =
                    if (DateFormat.is24HourFormat(context))
                        DateTimeFormat.forPattern("EEE HH:mm")
                    else
                        DateTimeFormat.forPattern("EEE hh:mm a")

                val startDayTime = time.earliestArrivalTime.toString(dayTimeFormat)
                timetableTimeView.text = startDayTime
            }
        }
    }

    private fun showTimetablePickerFragment(timeToViewFor: Optional<DateTime>) {
        val timetableTimeDialogFragment =
            childFragmentManager.findFragmentByTag(TimetableTimeDialog.TAG)

        // A dialog already found under the tag means the picker is open, so a second tap does
        // nothing.
        if (timetableTimeDialogFragment != null)
            return

        val fragment = TimetableTimeDialog.newInstance(timeToViewFor)
        fragment.show(childFragmentManager, TimetableTimeDialog.TAG)
        // On selection the range is stored in three places: the field, so later picker openings
        // and onResume use it; the view model, so it can refetch; and the label.
        fragment.setOnTimeSelectedListener(object : TimetableTimeDialog.OnTimeSelectedListener {
            override fun onTimeSelected(time: TimetableRange) {
                timetableRange = time
                stopTimetablesViewModel.setTimetableTimeRange(time)
                setTimetableForTimeText(time)
            }
        })
    }

    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        // The timetable view model is scoped to this fragment. The remote config one is scoped to
        // the activity and shared with other screens.
        stopTimetablesViewModel = ViewModelProviders.of(this).get(
            StopTimetablesViewModel::class.java
        )

        remoteConfigViewModel = ViewModelProviders.of(activity).get(
            RemoteConfigViewModel::class.java
        )
    }

    override fun onContextAvailable(context: Context, lifecycleOwner: LifecycleOwner) {
        // The reports menu item appears only while the remote config flag is on.
        remoteConfigViewModel.daldeZoEnabled.observe(lifecycleOwner, Observer {
            toolbar.menu.findItem(R.id.menu_action_commuter_reports).isVisible = it
        })

        stopTimetablesViewModel.assumeMorePagesToLoad.observe(
            lifecycleOwner,
            Observer {
                // A null value is ignored. True re-arms the scroll listener, removing it first so
                // it is never registered twice. False stops the refresh spinner and leaves paging
                // off until a later true or a completed page.
                when {
                    it == null -> return@Observer
                    it -> {
                        recyclerView.removeOnScrollListener(onScrollListener)
                        recyclerView.addOnScrollListener(onScrollListener)
                    }
                    else -> {
                        swipyRefreshLayout.isRefreshing = false
                        recyclerView.removeOnScrollListener(onScrollListener)
                    }
                }
            })

        stopTimetablesViewModel.stopTimetablesResult.observe(
            lifecycleOwner,
            Observer { optional ->
                if (!ConnectivityUtils.isConnected(requireContext())) {
                    swipyRefreshLayout.isRefreshing = false
                    stopTimetableRecyclerViewAdapter.clearTimetables()
                    val feedback = ActionableFeedback.Builder()
                        .setTitle(
                            getString(R.string.feedback_error_genericConnectivity_title)
                        )
                        .setBody(
                            getString(R.string.feedback_error_genericConnectivity_message)
                        )
                        .setButton(
                            0,
                            getString(R.string.feedback_error_genericConnectivity_actionButton)
                        )
                        .build()
                    showErrorFeedback(feedback, object : ActionableFeedbackFragment.ActionListener {
                        override fun onAction(buttonType: Int) {
                            // value!! throws if the query LiveData has never been set. The retry
                            // depends on the query existing by the time the button is pressed.
                            if (stopTimetablesViewModel.stopTimetablesQuery.value!!.isPresent) {
                                val query = stopTimetablesViewModel.stopTimetablesQuery.value!!.get()
                                stopTimetablesViewModel.setStopTimetablesQuery(query)
                            }
                        }
                    })
                    return@Observer
                }

                // An absent result is handled as an initial load: the list is emptied and the
                // loading screen shown.
                if (!optional.isPresent) {
                    swipyRefreshLayout.isRefreshing = false
                    stopTimetableRecyclerViewAdapter.clearTimetables()
                    showLoadingFragment()
                    return@Observer
                }

                val state = optional.get()

                // The checks run in order: loading, error, empty, complete. The first matching
                // flag decides what is shown.
                when {
                    state.isLoading() -> {
                        when {
                            // With new data pending, the rows stay visible and only the spinner
                            // runs. Otherwise, the list is cleared behind the full loading screen.
                            state.hasNewData() -> swipyRefreshLayout.isRefreshing = true
                            else -> {
                                swipyRefreshLayout.isRefreshing = false
                                stopTimetableRecyclerViewAdapter.clearTimetables()
                                showLoadingFragment()
                            }
                        }
                    }
                    // A failed fetch clears the rows and offers a retry that submits the current
                    // query again, like the connectivity error.
                    state.hasError() -> {
                        swipyRefreshLayout.isRefreshing = false
                        stopTimetableRecyclerViewAdapter.clearTimetables()
                        val feedback = ActionableFeedback.Builder()
                            .setTitle(
                                getString(R.string.feedback_error_timetables_unknown_title)
                            )
                            .setBody(
                                getString(R.string.feedback_error_timetables_unknown_message)
                            )
                            .setButton(
                                0,
                                getString(R.string.feedback_error_timetables_unknown_actionButton)
                            )
                            .build()

                        showErrorFeedback(feedback, object : ActionableFeedbackFragment.ActionListener {
                            override fun onAction(buttonType: Int) {
                                if (stopTimetablesViewModel.stopTimetablesQuery.value!!.isPresent) {
                                    val query =
                                        stopTimetablesViewModel.stopTimetablesQuery.value!!.get()
                                    stopTimetablesViewModel.setStopTimetablesQuery(query)
                                }
                            }
                        })

                        return@Observer
                    }
                    state.isEmpty() -> {
                        swipyRefreshLayout.isRefreshing = false

                        // An empty page after earlier results only shows a toast and keeps the
                        // rows shown. An empty first result clears the list and shows feedback
                        // with no button, since the listener is null.
                        if (state.hasNewData()) {
                            Toast.makeText(
                                requireContext(),
                                R.string.feedback_error_timetables_noFurtherResults_title,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            stopTimetableRecyclerViewAdapter.clearTimetables()
                            val feedback = ActionableFeedback.Builder()
                                .setTitle(
                                    getString(R.string.feedback_error_timetables_emptyResult_title)
                                )
                                .setBody(
                                    getString(R.string.feedback_error_timetables_emptyResult_message)
                                )
                                .build()

                            showErrorFeedback(feedback, null)
                        }

                        return@Observer
                    }
                    state.isComplete() -> {
                        // The count is read before the adapter is updated, so it marks the first
                        // new row. Example: 20 rows shown and a state holding 35 gives a scroll
                        // target of 20.
                        val startingAppendPos = recyclerViewLinearLayoutManager.itemCount
                        swipyRefreshLayout.isRefreshing = false
                        // setTimetables gets the full list held by the state, so the count
                        // afterwards is the total, not only the new page.
                        stopTimetableRecyclerViewAdapter.setTimetables(
                            state.stopTimetables.get().asList()
                        )
                        showTimetables()
                        // Remove-then-add keeps exactly one registration while re-arming the
                        // listener that removed itself at the bottom.
                        recyclerView.removeOnScrollListener(onScrollListener)
                        recyclerView.addOnScrollListener(onScrollListener)

                        // Scroll to the first newly appended item
                        if (state.hasNewData() && recyclerViewLinearLayoutManager.itemCount > startingAppendPos) {
                            val smoothScroller =
                                object : LinearSmoothScroller(requireContext()) {
                                    override fun getVerticalSnapPreference(): Int {
                                        // SNAP_TO_END stops the scroll when the first new row's
                                        // bottom meets the list's bottom edge, so the new row
                                        // comes just into view.
                                        return LinearSmoothScroller.SNAP_TO_END
                                    }

                                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                                        // This is milliseconds per pixel, so a 300-pixel scroll
                                        // takes about 1.2 seconds, slow enough to follow.
                                        return 4.0f
                                    }
                                }
                            smoothScroller.targetPosition = startingAppendPos
                            recyclerViewLinearLayoutManager.startSmoothScroll(smoothScroller)
                        }
                    }
                }
            })

        // Whenever a query value is present, it is handed back to setStopTimetablesQuery.
        stopTimetablesViewModel.stopTimetablesQuery.observe(
            lifecycleOwner,
            Observer { optional ->
                if (optional.isPresent)
                    stopTimetablesViewModel.setStopTimetablesQuery(optional.get())
            })

        // Stop id and range are sent only after all observers are in place, so no result state is
        // missed.
        stopTimetablesViewModel.setStopId(stop.id)
        stopTimetablesViewModel.setTimetableTimeRange(timetableRange)
    }

    companion object {
        val TAG: String = StopTimetablesFragment::class.java.name
        /**
         * createArguments and onCreateView both use this key, so a Bundle built elsewhere with
         * another key makes onCreateView throw.
         */
        private var extraStop = "extra_stop"

        fun createArguments(stop: Stop): Bundle {
            val arguments = Bundle()
            arguments.putSerializable(extraStop, stop)
            return arguments
        }
    }
}
