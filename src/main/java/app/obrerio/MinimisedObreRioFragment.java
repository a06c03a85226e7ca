/*
 * Shows a compact live-directions card: a small map centred on the user's position and a condensed
 * itinerary, both fed by the activity-scoped ObreRioViewModel. onFragmentReady fetches the view
 * model. onCreateView wires taps on the card, itinerary and map to open the full live directions
 * screen, and wires the dismiss button to viewModel.dismiss(). onViewCreated creates the map, and
 * observation of progress and step begins only in observeRoute, once the map reports it is ready.
 * Each lifecycle callback is forwarded to the map view, and routeSegments keeps the drawn route
 * lines from the first step update until onDestroyView.
 */
package app.obrerio;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import app.analytics.ButtonClickEventBuilder;
import app.prefs.AppPreferences;
import app.location.Coordinate;
import app.location.GeoUtils;
import app.map2.ItineraryMapHelper;
import app.route.RouteOptions;
import app.route.RouteOptionsBuilder;
import app.obreRio.navigation.ItineraryNavigationState;
import app.location2.BaseLocationFragment;
import app.location2.LocationRequirementsViewModel;

import com.pellerex.algoa.R;
import com.pellerex.kobold.MainActivity;
import com.pellerex.kobold.views.CondensedItineraryView;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MinimisedObreRioFragment extends BaseLocationFragment {
    public static final String FRAGMENT_TAG = MinimisedObreRioFragment.class.getName();

    /**
     * Passed as the zoom of every camera update this fragment enqueues.
     */
    public static final float MAP_ZOOM = 14.0f;

    public static MinimisedObreRioFragment newInstance() {
        return new MinimisedObreRioFragment();
    }

    public ObreRioViewModel viewModel;

    public CondensedItineraryView itineraryView;

    public MapboxWrapperView mapView;

    /**
     * Route lines returned when the itinerary is drawn on the map. A non-empty list means the
     * route is already drawn, so later step updates skip drawing; onDestroyView empties it so a
     * recreated view draws again.
     */
    public final List<List<Coordinate>> routeSegments = new ArrayList<>();

    @Override
    @NonNull
    public LocationRequirementsViewModel.LocationRequired getRequirementLevel() {
        return LocationRequirementsViewModel.LocationRequired.ABSOLUTELY;
    }

    @Override
    public void onContextAvailable(
            @NonNull final Context context,
            @NonNull final LifecycleOwner permissions) {
        // n/a
    }

    @Override
    public void onFragmentReady(
            @NonNull final FragmentActivity activity,
            @Nullable final Bundle savedInstanceState) {
        // Scoped to the activity, so this fragment shares one instance with every other fragment
        // that asks the same activity for ObreRioViewModel, including the step detail sheets.
        viewModel = ViewModelProviders.of(activity).get(ObreRioViewModel.class);
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_minimised_live_directions,
                container,
                false);

        // Shared by the card and the itinerary view: records a click event, then navigates to the
        // full screen through MainActivity's nav controller, which means the host activity must be
        // a MainActivity.
        final View.OnClickListener backToObreRioTapListener = v -> {
            track(ButtonClickEventBuilder.create(requireContext())
                    .named("Back to Live Directions")
                    .onResource(R.string.nav_label_minimised_live_directions_screen));

            ((MainActivity) Objects.requireNonNull(getActivity()))
                    .getNavController()
                    .navigate(R.id.action_global_nav_obreRioFragment);
        };

        final CardView cardView = view.findViewById(R.id.minimisedObreRio_cardView);
        cardView.setOnClickListener(backToObreRioTapListener);

        mapView = view.findViewById(R.id.minimisedObreRio_mapView);
        // Map taps navigate to the same destination but record no click event.
        mapView.setMapClickedListener((map, point, coordinate) -> {
            ((MainActivity) Objects.requireNonNull(getActivity()))
                    .getNavController()
                    .navigate(R.id.action_global_nav_obreRioFragment);
        });

        itineraryView = view.findViewById(R.id.minimisedObreRio_condensedItinerary);
        itineraryView.setOnClickListener(backToObreRioTapListener);

        final ImageButton dismissObreRioButton = view.findViewById(R.id.minimisedObreRio_dismissButton);
        // Records the event, then calls dismiss(), which sets the shared dismissed flag to true
        // and resets the journey store, so every observer of getDismissed sees the change.
        dismissObreRioButton.setOnClickListener(v1 -> {
            track(ButtonClickEventBuilder.create(requireContext())
                    .named("Quit Navigation")
                    .onResource(R.string.nav_label_minimised_live_directions_screen));

            viewModel.dismiss();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passes the saved state so the map can restore what onSaveInstanceState stored through
        // saveMapState.
        mapView.createMap(savedInstanceState);

        // Observers are attached only after the map is ready, so every camera update and route
        // drawing targets a map that exists.
        mapView.setMapReadyListener(this::observeRoute);
    }

    private void observeRoute() {
        // Seeds the camera with the stored last location, without animation, so the map does not
        // sit at a default spot until the first progress value arrives; this is skipped when no
        // location is stored.
        final Location lastKnownLocation = AppPreferences.getLastKnownLocation();
        if (null != lastKnownLocation) {
            final RouteOptions routeOptions = RouteOptionsBuilder
                    .fromCoordinate(GeoUtils.fromLocation(lastKnownLocation))
                    .disableAnimation()
                    .setZoom(MAP_ZOOM)
                    .build();

            mapView.enqueueCameraUpdate(routeOptions);
        }

        // Every progress coordinate re-centres the map at MAP_ZOOM; these updates do not call
        // disableAnimation, unlike the seed above.
        viewModel.getProgress().observe(
                getViewLifecycleOwner(),
                nextProgress -> {
                    final RouteOptions routeOptions = RouteOptionsBuilder
                            .fromCoordinate(nextProgress)
                            .setZoom(MAP_ZOOM)
                            .build();

                    mapView.enqueueCameraUpdate(routeOptions);
                });

        // An absent state is ignored; a present one refreshes the condensed itinerary every time,
        // but the route is drawn only while routeSegments is still empty.
        viewModel.getStep().observe(
                getViewLifecycleOwner(),
                optionalNavigationState -> {
                    if (optionalNavigationState.isPresent()) {
                        final ItineraryNavigationState navigationState = optionalNavigationState.get();
                        itineraryView.setItinerary(navigationState.getCurrent());

                        if (routeSegments.size() == 0) {
                            // The drawing runs inside the map's action queue, and the segments it
                            // returns are what make routeSegments non-empty.
                            mapView.enqueueMapAction(map ->
                                    routeSegments.addAll(ItineraryMapHelper.addItineraryRoutes(
                                            Objects.requireNonNull(getContext()),
                                            navigationState.getCurrent(),
                                            map)));
                        }
                    }
                });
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
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // mapView is assigned in onCreateView, so the null check covers a save that happens when
        // no view has been created.
        if (null != mapView) {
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
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();

        // Emptied so the route is drawn again on the new map when the view is recreated.
        routeSegments.clear();
    }
}
