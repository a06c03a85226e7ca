/*
 * Lets the user pick an origin or destination by moving a map under its centred pin, then adds
 * that choice to the journey being planned. Which end is being chosen and the partly filled
 * Segment come from the arguments; Android lifecycle calls are forwarded to the map view. The map,
 * address tracking and finalise button are only wired once the map reports it is ready. Map
 * scrolls go into a StopTracker whose callbacks show a progress indicator while a new location
 * waits for its stop and the address afterwards, and finalising stores the stop, updates the
 * Segment and navigates on.
 */
package com.pellerex.kobold.ui.specifyLocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import app.journey.StopTracker;
import app.location.Coordinate;
import app.location.Place;
import app.location.Segment;
import app.location.Stop2;
import app.route.RouteOptionsBuilder;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.map.camera.MapCameraViewModel;
import app.reports.viewmodel.PlaceSearchViewModel;
import app.reports.viewmodel.ReportListViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.ui.itineraryList.JourneyFragment;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public final class ChooseOnMapFragment extends BaseLocationFragment {

    /**
     * Argument keys read in onCreateView and written by the two create*Arguments helpers.
     */
    public static final String EXTRA_CONFIGURATION = "extra_configuration";
    public static final String EXTRA_START_END_LOCATION = "extra_start_end_location";
    public static final String TAG = ChooseOnMapFragment.class.getName();

    /**
     * Limits configuration to the two constants below for static checks; SOURCE retention gives it
     * no run-time effect.
     */
    @IntDef(value = {CONFIGURATION_ORIGIN, CONFIGURATION_DESTINATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PinSource {}

    public static final int CONFIGURATION_ORIGIN = 0;
    public static final int CONFIGURATION_DESTINATION = 1;

    /**
     * Both trackers watch pinViewModel: addressObserver receives map scroll positions and drives
     * the address text, while pinLocationObserver only passes locations to the map. Both are
     * created in setupListeners, so they are null until the map is ready.
     */
    public StopTracker addressObserver;
    public StopTracker pinLocationObserver;

    public CurrentLocationViewModel searchViewModel;
    public PlaceSearchViewModel pinViewModel;
    public MapCameraViewModel addressViewModel;
    public ReportListViewModel selectionViewModel;

    public FloatingActionButton finaliseButton;
    public Toolbar toolbar;
    public MapboxWrapperView mapView;

    public TextView streetNameOnlyView;
    public TextView fullyQualifiedStreetNameView;
    public ViewGroup progressIndicatorContainer;

    public static final long FADE_DURATION_MS = 300;
    public static final long FADE_DELAY_MS = 0;

    /**
     * Which end of startEndLocation a finalise click fills; read from the arguments, where a
     * missing key gives 0, the origin.
     */
    public @PinSource int configuration;
    /**
     * Replaced by the result of withStart or withEnd on each finalise click.
     */
    public Segment startEndLocation;

    /** Told of clicks that need the user's location, so it can ask for it. */
    private app.location2.LocationRequirementsViewModel locationRequirementsViewModel;

    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        // All view models are activity-scoped, so saved places, camera position and location
        // requests are shared with the rest of the activity.
        locationRequirementsViewModel = ViewModelProviders.of(activity).get(app.location2.LocationRequirementsViewModel.class);
        searchViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
        pinViewModel = ViewModelProviders.of(activity).get(PlaceSearchViewModel.class);
        selectionViewModel = ViewModelProviders.of(activity).get(ReportListViewModel.class);
        addressViewModel = ViewModelProviders.of(activity).get(MapCameraViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner viewLifecycleOwner) {
        // Hand the first available position to the map once, then stop observing
        addressViewModel.getCameraPosition().observe(viewLifecycleOwner, new Observer<Optional<RouteOptionsBuilder>>() {
            @Override
            public void onChanged(Optional<RouteOptionsBuilder> waypoint) {
                // Empty values leave the observer attached; animation is turned off so the map
                // jumps straight to the position, and the self-removal keeps later camera changes
                // from moving this map.
                if (waypoint.isPresent()) {
                    mapView.enqueueCameraUpdate(waypoint.get().buildUpon()
                            .disableAnimation()
                            .build());

                    addressViewModel.getCameraPosition().removeObserver(this);
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_choose_on_map, container, false);

        toolbar = view.findViewById(R.id.chooseOnMap_toolbar);
        finaliseButton = view.findViewById(R.id.chooseOnMap_finaliseFab);
        // Disabled until setupListeners, because its click handler reads addressObserver, which
        // only exists once the map is ready.
        finaliseButton.setEnabled(false);

        streetNameOnlyView = view.findViewById(R.id.chooseOnMap_streetNameOnlyView);
        fullyQualifiedStreetNameView = view.findViewById(R.id.chooseOnMap_streetNameFullyQualifiedView);

        progressIndicatorContainer = view.findViewById(R.id.chooseOnMap_bottomBar_progressIndicator_container);

        // Starts visible since no address is known yet; the first stop delivered to
        // addressObserver fades it out.
        showProgressIndicator();

        setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
        toolbar.setNavigationOnClickListener(v -> {
            Navigation.findNavController(view).popBackStack();
        });

        mapView = view.findViewById(R.id.chooseOnMap_mapView);
        mapView.setCenterOnMapButtonClickedListener(latestLocation -> {
            locationRequirementsViewModel.onLocationRelatedClick();
        });

        // A missing Bundle or Segment throws NullPointerException here.
        Bundle arguments = Objects.requireNonNull(getArguments());
        configuration = arguments.getInt(EXTRA_CONFIGURATION);
        startEndLocation = Objects.requireNonNull(arguments.getParcelable(EXTRA_START_END_LOCATION));


        if (configuration == CONFIGURATION_ORIGIN) {
            toolbar.setTitle(R.string.chooseOnMapView_toolbar_chooseOriginTitle);
        } else if (configuration == CONFIGURATION_DESTINATION) {
            toolbar.setTitle(R.string.chooseOnMapView_toolbar_chooseDestinationTitle);
        }
        return view;
    }

    public static Bundle createDestinationArguments(@NonNull Segment startEndLocation) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CONFIGURATION, CONFIGURATION_DESTINATION);
        bundle.putParcelable(EXTRA_START_END_LOCATION, startEndLocation);
        return bundle;
    }

    public static Bundle createOriginArguments(@NonNull Segment startEndLocation) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CONFIGURATION, CONFIGURATION_ORIGIN);
        bundle.putParcelable(EXTRA_START_END_LOCATION, startEndLocation);
        return bundle;
    }

    /**
     * The overrides below forward each Android lifecycle callback to the map view so it can manage
     * its own resources.
     */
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
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check skips saving when mapView was never assigned.
        if (mapView != null) {
            mapView.saveMapState(outState);
        }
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map restores any saved state, and everything that needs a ready map waits for its
        // ready callback.
        mapView.createMap(savedInstanceState);
        mapView.setMapReadyListener(() -> {
            setupListeners();
        });
    }

    private void hideProgressIndicator() {
        // Only a fully opaque, visible indicator is faded, so a fade already under way (alpha
        // below 1) or a hidden indicator is left alone. On completion the view is hidden and alpha
        // reset to 1, so a later show starts opaque.
        if ((progressIndicatorContainer.getAlpha() == 1f) && (progressIndicatorContainer.getVisibility() == View.VISIBLE)) {
            ViewCompat.animate(progressIndicatorContainer)
                    .setStartDelay(FADE_DELAY_MS)
                    .setDuration(FADE_DURATION_MS)
                    .alpha(0.0f)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            progressIndicatorContainer.setVisibility(View.GONE);
                            progressIndicatorContainer.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    });
        }
    }

    private void showProgressIndicator() {
        // Cancelling first stops a running fade; visibility and alpha are then set directly, so
        // showing is immediate.
        ViewCompat.animate(progressIndicatorContainer).cancel();
        progressIndicatorContainer.setVisibility(View.VISIBLE);
        progressIndicatorContainer.setAlpha(1f);
    }

    private void setupListeners() {
        // A new location clears both text lines and shows the progress indicator; when its stop
        // arrives the text is filled and the indicator fades. With a place, line one gets its
        // display name and line two its address, falling back to the display name, which also
        // labels the pin; without one, only the stop name shows.
        addressObserver = new StopTracker(pinViewModel, getViewLifecycleOwner()) {
            @Override
            public void onStopChanged(@NonNull Stop2 stop) {
                if (stop.getPlace().isPresent()) {
                    Place place = stop.getPlace().get();
                    String address = place.getAddress().isPresent() ?
                            place.getAddress().get() : place.getDisplayName();

                    mapView.setMapCentredPinContentDescription(getString(
                            R.string.chooseOnMapView_contentDescription_mapPin_locationAddressLoaded,
                            address));

                    streetNameOnlyView.setText(place.getDisplayName());
                    fullyQualifiedStreetNameView.setText(address);
                } else {
                    streetNameOnlyView.setText(stop.getName());
                    fullyQualifiedStreetNameView.setText(null);
                }

                hideProgressIndicator();
            }

            @Override
            public void onLocationChanged(@NonNull Coordinate location) {
                streetNameOnlyView.setText(null);
                fullyQualifiedStreetNameView.setText(null);
                showProgressIndicator();
            }
        };

        pinLocationObserver = new StopTracker(pinViewModel, getViewLifecycleOwner()) {
            @Override
            public void onStopChanged(@NonNull Stop2 stop) {
            }

            @Override
            public void onLocationChanged(@NonNull Coordinate location) {
                mapView.setLastKnownLocation(Optional.of(location));
            }
        };

        // Each scrolled-to position goes to addressObserver, typed as current location for a user
        // gesture and as picked otherwise.
        mapView.setMapScrolledListener((location, isUserGesture) -> {
            addressObserver.setLocation(Optional.of(location),
                    isUserGesture ? Stop2.TYPE_CURRENT_LOCATION : Stop2.TYPE_PICKED);
        });

        finaliseButton.setEnabled(true);
        // Uses the resolved stop if there is one, else a stop built from the raw pin coordinate,
        // else returns without saving or navigating.
        finaliseButton.setOnClickListener(view -> {
            Stop2 stop;

            if (addressObserver.getStop().isPresent()) {
                stop = addressObserver.getStop().get();
            } else if (addressObserver.getLocation().isPresent()) {
                Coordinate latestPin = addressObserver.getLocation().get();
                stop = new Stop2(latestPin, Stop2.TYPE_CURRENT_LOCATION);
            } else {
                return;
            }

            selectionViewModel.savePlace(stop);

            // Only the end named by configuration changes; the other end keeps what came in the
            // arguments.
            if (configuration == CONFIGURATION_DESTINATION) {
                startEndLocation = startEndLocation.withEnd(stop);
            } else if (configuration == CONFIGURATION_ORIGIN) {
                startEndLocation = startEndLocation.withStart(stop);
            }

            View containerView = Objects.requireNonNull(getView());
            // With both ends set the journey results open; otherwise the selection screen asks for
            // the missing start or end. Each branch pops back to the main entry point, keeping it,
            // and launches single top, so the picker screens leave the back stack. If no branch
            // matches, the click only saves the stop.
            if (startEndLocation.isComplete()) {
                NavController controller = Navigation.findNavController(containerView);
                Bundle args = JourneyFragment.createArguments(startEndLocation);
                NavOptions navOptions = new NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.nav_mainAppEntryPoint, false)
                        .build();

                controller.navigate(R.id.nav_journeyFragment, args, navOptions);
            } else if (configuration == CONFIGURATION_DESTINATION && !startEndLocation.hasStart()) {
                NavController controller = Navigation.findNavController(containerView);
                Bundle args = ToFromSelectionFragment.createFromBundle(startEndLocation);
                NavOptions navOptions = new NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.nav_mainAppEntryPoint, false)
                        .build();

                controller.navigate(R.id.nav_toFromSelectionFragment, args, navOptions);

            } else if (configuration == CONFIGURATION_ORIGIN && !startEndLocation.hasEnd()) {
                NavController controller = Navigation.findNavController(containerView);
                Bundle args = ToFromSelectionFragment.createToBundle(startEndLocation);
                NavOptions navOptions = new NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setPopUpTo(R.id.nav_mainAppEntryPoint, false)
                        .build();

                controller.navigate(R.id.nav_toFromSelectionFragment, args, navOptions);
            }
        });
    }
}
