/*
 * Shows one itinerary as a detail screen: a map of the route, a condensed summary, a list of its
 * legs, the total duration and fare, and a button to start live directions. createArguments packs
 * the itinerary and its start and end stops into the fragment arguments. onCreateView reads them
 * back, binds the views and fills them. onFragmentReady fetches the view models from the activity,
 * and onContextAvailable then observes them, so it needs both the views from onCreateView and the
 * view models set first. The map is drawn once it reports ready, and each lifecycle callback is
 * passed on to the map view.
 */
package com.pellerex.kobold.ui.itineraryDetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ButtonClickEventBuilder;
import app.location.Segment;
import app.location.Stop2;
import app.map2.ItineraryMapHelper;
import app.modeconfig.ModeConfigViewModel;
import app.route.RouteOptionsBuilder;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import journey.list.JourneyAdapter;
import app.obrerio.ObreRioViewModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.helpers.TapiHelper;
import com.pellerex.kobold.ui.timetables.StopTimetablesFragment;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.TouchDeferringCoordinatorLayout;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;

import java.util.Locale;
import java.util.Objects;

import org.joda.time.Duration;

import pellerex.transportapi.domain.Itinerary;
import pellerex.transportapi.domain.Leg;

public final class ItineraryDetailsFragment extends BaseLocationFragment {
	public static final String TAG = ItineraryDetailsFragment.class.getName();
	
	public static final String EXTRA_ITINERARY = "extra_itinerary";
	public static final String EXTRA_ORIGIN_DESTINATION = "extra_origin_destination";
	
	/**
	 * Builds the arguments that onCreateView expects. The stops are checked here even though they
	 * are annotated non-null, but the itinerary is not checked. The two stops are stored together
	 * as one Segment.
	 */
	public static Bundle createArguments(@NonNull final Itinerary itinerary, @NonNull final Stop2 startStop, @NonNull final Stop2 endStop) {
		if (startStop == null || endStop == null)
			throw new IllegalArgumentException("Both a start and end must be provided!");
		
		final Segment originDestination = Segment.of(startStop, endStop);
		
		final Bundle args = new Bundle();
		args.putSerializable(EXTRA_ITINERARY, itinerary);
		args.putParcelable(EXTRA_ORIGIN_DESTINATION, originDestination);
		return args;
	}
	
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater,
	                         @Nullable final ViewGroup container,
	                         @Nullable final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_itinerary_details, container, false);
		
		toolbar = root.findViewById(R.id.itineraryDetails_toolbar);
		appBarLayout = root.findViewById(R.id.itineraryDetails_appBarLayout);
		collapsingToolbar = root.findViewById(R.id.itineraryDetails_collapsingToolbar);
		coordinatorLayout = root.findViewById(R.id.itineraryDetails_coordinatorLayout);
		mapView = root.findViewById(R.id.itineraryDetails_mapView);
		condensedItineraryView = root.findViewById(R.id.itineraryDetails_condensedItineraryView);
		recyclerView = root.findViewById(R.id.itineraryDetails_recyclerView);
		fareView = root.findViewById(R.id.itineraryDetails_fareView);
		startObreRioButton = root.findViewById(R.id.itineraryDetails_startObreRioButton);
		
		// Prepare the toolbar icon
		setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
		
		// Clicks on the map's centre button go to the location requirements view model so it can
		// ask for location; the location value passed to the listener is ignored.
		mapView.setCenterOnMapButtonClickedListener(optionalLatLong -> locationRequirementsViewModel.onLocationRelatedClick());
		
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new JourneyAdapter(this);
		// Tapping a stop in the leg list records an analytics event and opens the timetables for
		// that stop.
		adapter.setStopListener(stop -> {
			track(ButtonClickEventBuilder.create(root.getContext())
					                         .named("View Timetables for Stop")
					                         .onResource(R.string.nav_label_itinerary_details));
			
			final Bundle args = StopTimetablesFragment.Companion.createArguments(stop);
			
			Navigation.findNavController(root).navigate(R.id.action_nav_itineraryDetailsFragment_to_nav_stopTimetableFragment, args);
		});
		recyclerView.setAdapter(adapter);
		
		// Each requireNonNull throws if the arguments do not match what createArguments builds,
		// and the isComplete check applies the same start-and-end rule on the reading side.
		final Bundle args = Objects.requireNonNull(getArguments());
		final Itinerary itinerary = Objects.requireNonNull((Itinerary) args.getSerializable(EXTRA_ITINERARY));
		final Segment originDestination = Objects.requireNonNull(args.getParcelable(EXTRA_ORIGIN_DESTINATION));
		if (!originDestination.isComplete())
			throw new IllegalArgumentException("Both a start and end must be provided!");
		
		condensedItineraryView.setItinerary(itinerary);
		
		toolbar.setNavigationOnClickListener(view -> {
			track(ButtonClickEventBuilder.create(view.getContext())
					                         .named("App Bar Up Navigation")
					                         .onResource(R.string.nav_label_itinerary_details));
			
			Navigation.findNavController(root).popBackStack();
		});
		
		// Set toolbar subtitle
		toolbar.setSubtitle(formatDuration(getResources(), itinerary.getDuration()));
		
		toolbar.inflateMenu(R.menu.menu_itinerary_details);
		// Only the commuter reports item is handled, and returning false leaves other items
		// unhandled. The visibility of that item is set later by the DaldeZo observer in
		// onContextAvailable.
		toolbar.setOnMenuItemClickListener(item -> {
			if (item.getItemId() == R.id.menu_action_commuter_reports) {
				track(ButtonClickEventBuilder.create(root.getContext())
						                         .named("Create New Report")
						                         .onResource(R.string.nav_label_itinerary_details));
				
				Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_global_nav_reportsFragment);
				
				return true;
			} else
				return false;
		});
		
		hoursValueView = root.findViewById(R.id.itineraryDetails_durationContainer_hoursValueView);
		minutesValueView = root.findViewById(R.id.itineraryDetails_durationContainer_minutesValueView);
		hoursColumnContainer = root.findViewById(R.id.itineraryDetails_hoursColumnContainer);
		durationContainer = root.findViewById(R.id.itineraryDetails_durationContainer);
		dividingLine = root.findViewById(R.id.itineraryDetails_durationContainer_dividingLine);
		
		updateDurationViews(itinerary.getDuration());
		
		durationContainer.setContentDescription(getString(
				R.string.itineraryDetailsView_contentDescription_totalTravelTime, formatDuration(getResources(), itinerary.getDuration())));
		
		// formatTotalFare may return no value, and then orNull passes null, which clears the fare
		// text.
		final Optional<String> fare = TapiHelper.formatTotalFare(itinerary, Locale.getDefault());
		fareView.setText(fare.orNull());
		
		// Both optionals hold a stop here because isComplete was checked above.
		adapter.setItinerary(itinerary, Objects.requireNonNull(originDestination.getStartOptional().get()), Objects.requireNonNull(originDestination.getEndOptional().get()));
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int currentHeight = displayMetrics.heightPixels;
		ViewGroup.LayoutParams lp1 = appBarLayout.getLayoutParams();
		// Sets the app bar to half the display height. For example, a display 1920 pixels tall
		// gives 960 pixels.
		lp1.height = currentHeight / 2;
		appBarLayout.setLayoutParams(lp1);
		
		// Kept for drawItineraryOnMap and the start-button click listeners, which run after
		// onCreateView returns.
		this.itinerary = itinerary;
		
		// Defer touches that land within the collapsing toolbar's visible area
		coordinatorLayout.setTouchDefermentAreaProvider(() -> {
			// The rectangle is built inside the lambda, so it is measured again on each call and
			// follows the collapsing toolbar as it moves. It starts empty, and
			// getGlobalVisibleRect fills it with the toolbar's visible area in screen coordinates.
			Rect areaAboveCollapsingToolbar = new Rect(0, 0, 0, 0);
			collapsingToolbar.getGlobalVisibleRect(areaAboveCollapsingToolbar);
			
			return areaAboveCollapsingToolbar;
		});
		
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		
		// The field is cleared before the listener is unregistered, so a later call of the ObreRio
		// observer does not try to remove the same listener again.
		final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this.globalLayoutListener;
		this.globalLayoutListener = null;
		if (globalLayoutListener != null)
			startObreRioButton.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		// mapView can be null if state is saved before onCreateView has run.
		if (mapView != null)
			mapView.saveMapState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}
	
	@Override
	public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// createMap receives the bundle that saveMapState wrote into. Drawing waits for the map
		// ready callback.
		mapView.createMap(savedInstanceState);
		mapView.setMapReadyListener(this::drawItineraryOnMap);
	}
	
	/** Told of clicks that need the user's location, so it can ask for it. */
	private app.location2.LocationRequirementsViewModel locationRequirementsViewModel;

	@Override
	public void onFragmentReady(@NonNull final androidx.fragment.app.FragmentActivity activity, @Nullable final Bundle savedInstanceState) {
		// All four view models are scoped to the activity, so they are shared with other fragments
		// of that same activity.
		locationRequirementsViewModel = ViewModelProviders.of(activity).get(app.location2.LocationRequirementsViewModel.class);
		viewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
		obreRioViewModel = ViewModelProviders.of(activity).get(ObreRioViewModel.class);
		appViewModel = ViewModelProviders.of(activity).get(ModeConfigViewModel.class);
	}
	
	@Override
	public void onContextAvailable(@NonNull final Context context, @NonNull final LifecycleOwner lifecycleOwner) {
		// Each observer is tied to the given lifecycle owner. The timetables setting expands or
		// collapses the leg list, and the DaldeZo setting shows or hides the reports menu item.
		appViewModel.getTimetablesEnabled().observe(lifecycleOwner, isEnabled -> adapter.setExpanded(isEnabled));
		appViewModel.getDaldeZoEnabled().observe(lifecycleOwner, isEnabled -> {
			toolbar.getMenu().findItem(R.id.menu_action_commuter_reports).setVisible(isEnabled);
		});
		appViewModel.getObreRioEnabled().observe(lifecycleOwner, isEnabled -> {
			startObreRioButton.setVisibility(isEnabled ? TextView.VISIBLE : TextView.GONE);
			
			if (isEnabled) {
				// Removes any earlier listener before replacing the reference, so only one stays
				// registered. onPause removes the one held at that time.
				if (globalLayoutListener != null)
					startObreRioButton.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
				// On every layout pass, this measures how far the start button's top sits from the
				// display height. It passes that distance to the adapter's setCurrentStep only
				// when the distance is positive and has changed, so repeated layouts do not reset
				// the adapter. For example, a display 1920 pixels tall and a button top of 1700
				// give 220.
				globalLayoutListener = () -> {
					final int startObreRioTop = startObreRioButton.getTop();
					final DisplayMetrics m = new DisplayMetrics();
					requireActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
					final int height = m.heightPixels;
					
					final int bottomInset = height - startObreRioTop;
					if (bottomInset > 0 && bottomInset != adapter.getCurrentStep())
						adapter.setCurrentStep(bottomInset);
				};
				startObreRioButton.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			} else {
				// With the button hidden, the adapter gets the fixed standard double dimension
				// instead.
				adapter.setCurrentStep(getResources().getDimensionPixelSize(R.dimen.appWide_standard_double));
			}
		});
		
		// When the view model already holds a step, the click first shows a confirmation dialog
		// whose strings speak of replacing the current journey. Otherwise the click starts the
		// itinerary and navigates at once. Both paths record the same analytics event.
		obreRioViewModel.getStep().observe(lifecycleOwner, optionalStep -> {
			if (optionalStep.isPresent()) {
				startObreRioButton.setOnClickListener(view -> {
					track(ButtonClickEventBuilder.create(view.getContext())
							                         .named("Start Live Directions")
							                         .onResource(R.string.nav_label_itinerary_details));
					
					
					final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Objects.requireNonNull(getContext()));
					builder
							.setTitle(R.string.itineraryDetailsView_replaceCurrentJourneyConfirmation_title)
							.setMessage(R.string.itineraryDetailsView_replaceCurrentJourneyConfirmation_message)
							.setCancelable(true)
							.setOnCancelListener((DialogInterface.OnCancelListener) null)
							.setPositiveButton(android.R.string.ok, (dialog, which) -> {
								obreRioViewModel.startItinerary(itinerary);
								
								Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_global_nav_obreRioFragment);
								
							})
							.setNegativeButton(android.R.string.cancel, null);
					
					builder.show();
				});
				
			} else {
				startObreRioButton.setOnClickListener(view -> {
					track(ButtonClickEventBuilder.create(view.getContext())
							                         .named("Start Live Directions")
							                         .onResource(R.string.nav_label_itinerary_details));
					
					obreRioViewModel.startItinerary(itinerary);
					
					Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_global_nav_obreRioFragment);
				});
			}
		});
	}
	
	/**
	 * Run by the map ready listener. It adds the itinerary to the map, then frames the camera on
	 * the points of every leg that has geometry, with standard double padding.
	 */
	private void drawItineraryOnMap() {
		mapView.enqueueMapAction(map -> ItineraryMapHelper.addItineraryAndGetBounds(requireContext(), itinerary, map));
		
		final RouteOptionsBuilder routeOptions = RouteOptionsBuilder.empty()
				                                         .disableAnimation()
				                                         .setPadding(getResources().getDimensionPixelSize(R.dimen.appWide_standard_double));
		
		// Legs without geometry add no targets to frame. Animation is disabled for this
		// route.
		for (final Leg<?, ?> leg : itinerary.getLegs()) {
			if (leg.getGeometry().isPresent()) {
				routeOptions.addTargets(TapiHelper.toLatLngs(leg.getGeometry().get()));
			}
		}
		
		mapView.enqueueCameraUpdate(routeOptions.build());
		// Observed with the view lifecycle owner, so location updates stop reaching the map when
		// the view is destroyed.
		viewModel.getLatestLatLong().observe(getViewLifecycleOwner(), mapView::setLastKnownLocation);
	}
	
	/**
	 * The duration is first cut down to whole seconds, then one of three formats is picked. Hours
	 * and minutes are used only from 61 minutes up: 90 minutes is 5,400,000 ms, which gives 1 hour
	 * and 30 minutes. Exactly 60 minutes fails that test and shows as 60 minutes, and 45 minutes
	 * shows as 45. Anything under one minute, including zero or a negative duration, shows as 1
	 * minute.
	 */
	public static String formatDuration(@NonNull final Resources res, final Duration duration) {
		long durationInMillis = duration.getStandardSeconds() * 1000L;
		
		if (durationInMillis - 3600000L >= 60000L) {
			long hours = durationInMillis / 3600000L;
			long minutes = durationInMillis % 3600000L / 60000L;
			return res.getString(
					R.string.itineraryDetailsView_toolbar_hoursAndMinutesShort,
					hours,
					minutes);
		} else if (durationInMillis >= 60000L) {
			long minutes = durationInMillis / 60000L;
			return res.getString(
					R.string.itineraryDetailsView_toolbar_minutesShort,
					minutes);
		} else {
			return res.getString(
					R.string.itineraryDetailsView_toolbar_minutesShort,
					1);
		}
	}
	
	/**
	 * Fills the separate hours and minutes views. Below the hours threshold, the hours column and
	 * the dividing line are hidden so that only minutes show.
	 */
	private void updateDurationViews(Duration duration) {
		long durationInMillis = duration.getStandardSeconds() * 1000L;
		
		// Uses the same 61-minute threshold as formatDuration, so the toolbar subtitle and the
		// duration views agree. Under 60 s the minutes view shows 1, as the toolbar does.
		if (durationInMillis - 3600000L >= 60000L) {
			long hours = durationInMillis / 3600000L;
			long minutes = durationInMillis % 3600000L / 60000L;
			
			hoursValueView.setText(String.valueOf(hours));
			minutesValueView.setText(String.valueOf(minutes));
		} else if (durationInMillis >= 60000L) {
			long minutes = durationInMillis / 60000L;
			
			minutesValueView.setText(String.valueOf(minutes));
			hoursColumnContainer.setVisibility(View.GONE);
			dividingLine.setVisibility(View.GONE);
		} else {
			minutesValueView.setText(String.valueOf(1));
			hoursColumnContainer.setVisibility(View.GONE);
			dividingLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Views bound in onCreateView. The observers and lifecycle callbacks use them after that
	 * method returns.
	 */
	public AppBarLayout appBarLayout;
	public TouchDeferringCoordinatorLayout coordinatorLayout;
	public CollapsingToolbarLayout collapsingToolbar;
	public MapboxWrapperView mapView;
	public TextView fareView;
	public Button startObreRioButton;
	
	public CondensedItineraryView condensedItineraryView;
	public RecyclerView recyclerView;
	
	/**
	 * Created in onCreateView. The observers in onContextAvailable later change its expansion and
	 * its current step.
	 */
	public JourneyAdapter adapter;
	public CurrentLocationViewModel viewModel;
	public ObreRioViewModel obreRioViewModel;
	public ModeConfigViewModel appViewModel;
	
	public Itinerary itinerary;
	
	public Toolbar toolbar;
	// The TextViews of the hours and the minutes of the duration, and the view that holds the duration text for accessibility
	public TextView hoursValueView;
	public TextView minutesValueView;
	public ViewGroup hoursColumnContainer;
	public ViewGroup durationContainer;
	public View dividingLine;
	
	/**
	 * Held so that onPause and the ObreRio observer can unregister it. It is null when none is
	 * registered.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
