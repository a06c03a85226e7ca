package com.pellerex.kobold.views.mapbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.location.Coordinate;
import app.location.GeoUtils;
import app.map.MarkerDrawable;
import app.route.RouteOptions;
import app.route.RouteOptionsBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Optional;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.pellerex.kobold.R;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

/**
 * A wrapped MapBox view.
 * The view takes a sequence of {@link RouteOptions} to move the camera to.
 */
public final class MapboxWrapperView extends FrameLayout {

    /**
     * Zoom level used when centring the camera on the user's location.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 14F;

    /**
     * Separate handlers let removeCallbacksAndMessages(null) cancel one kind of work without
     * touching the others. All three post to the main looper.
     */
    public final Handler cameraUpdateHandler = new Handler(Looper.getMainLooper());
    public final Handler centerHandler = new Handler(Looper.getMainLooper());
    public final Handler actionHandler = new Handler(Looper.getMainLooper());
    /**
     * Plain LinkedLists without locking. The runners drain them on the main looper, so enqueue
     * from the main thread too.
     */
    public final Queue<RouteOptions> cameraUpdateQueue = new LinkedList<>();
    public final Queue<MapAction> mapActionQueue = new LinkedList<>();

    /**
     * When present, the centre button uses this location in preference to the map's location
     * component.
     */
    @NonNull
    public Optional<Coordinate> lastKnownLocation = Optional.absent();
    /**
     * Non-null means the listener is registered with the map; attach and detach use it as that
     * flag.
     */
    @Nullable
    public MapboxMap.OnMoveListener cameraListener;

    public MapView mapView;
    public ImageView centerPin;
    public FloatingActionButton centerLocationFab;

    @Nullable
    public MapboxMap mapboxMap;

    @Nullable
    public MapReadyListener mapReadyListener;
    @Nullable
    public MapClickedListener mapClickedListener;
    @Nullable
    public CenterOnMapClickedListener centerOnMapClickedListener;
    @Nullable
    public MapScrolledListener mapScrolledListener;

    // State that is applied to the map once it is ready.
    public boolean compassEnabled = false;
    public boolean rotateEnabled = false;
    public boolean scrollLocked = false;
    public boolean gesturesDisabled = false;

    public MapboxWrapperView(@NonNull final Context context) {
        super(context);
        this.initView(context, null, 0, 0);
    }

    public MapboxWrapperView(@NonNull final Context context, @Nullable final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context, attributeSet, 0, 0);
    }

    public MapboxWrapperView(
            @NonNull final Context context,
            @Nullable final AttributeSet attributeSet,
            final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context, attributeSet, defStyleAttr, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21.
     */
    @android.annotation.TargetApi(21)
    public MapboxWrapperView(
            @NonNull final Context context,
            @Nullable final AttributeSet attributeSet,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.initView(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void attachCameraListener() {
        if (this.cameraListener != null || this.mapboxMap == null) {
            return;
        }

        this.cameraListener = new CameraMoveListener();
        this.mapboxMap.addOnMoveListener(this.cameraListener);

        // Attaching also drops any centre notification still pending.
        this.centerHandler.removeCallbacksAndMessages(null); // Remove pending runners.
    }

    private void detachCameraListener() {
        if (this.cameraListener == null || this.mapboxMap == null) {
            return;
        }

        this.mapboxMap.removeOnMoveListener(this.cameraListener);
        this.cameraListener = null;

        this.centerHandler.removeCallbacksAndMessages(null); // Remove pending runners.
    }

    private void onMapReady() {
        Preconditions.checkNotNull(this.mapboxMap);

        this.centerLocationFab.setEnabled(true);
        // Compass and rotate are applied before enableGestures, which reads both fields again.
        if (this.compassEnabled) {
            this.setCompassEnabled(true);
        }

        if (this.rotateEnabled) {
            this.setRotateEnabled(true);
        }

        if (this.scrollLocked) {
            this.lockScroll();
        } else {
            this.unlockScroll();
        }

        if (this.gesturesDisabled) {
            this.disableGestures();
        } else {
            this.enableGestures();
        }

        // Returns true only when a listener received the click. With no listener, or after
        // onDestroy cleared the map, it returns false.
        this.mapboxMap.addOnMapClickListener((MapboxMap.OnMapClickListener) point -> {
            final MapClickedListener mapClickedListener = this.mapClickedListener;
            if (mapClickedListener == null) {
                return false;
            }

            final MapboxMap mapboxMap = this.mapboxMap;
            if (mapboxMap == null) {
                return false;
            }

            final PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);
            mapClickedListener.onMapClicked(mapboxMap, GeoUtils.fromLatLng(point), screenPoint);
            return true;
        });

        this.attachCameraListener();

        // Let the workers pick up any work queued before the map was ready.
        this.cameraUpdateHandler.post(new CameraUpdateRunner());
        this.actionHandler.post(new MapActionRunner());

        // Called last so the listener sees the stored settings and the click and camera handling
        // already in place.
        final MapReadyListener mapReadyListener = this.mapReadyListener;
        if (mapReadyListener != null) {
            mapReadyListener.onMapReady();
        }
    }

    /**
     * Shows the "show my location" FAB on the map.
     */
    public void showLocationFab() {
        this.centerLocationFab.setFocusable(true);
        this.centerLocationFab.setEnabled(true);
        this.centerLocationFab.show();
        this.centerLocationFab.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Removes scroll lock so the user can pan/scroll the MapBox view.
     */
    public void unlockScroll() {
        // The flag is kept so that onMapReady reapplies it when the map is not ready yet.
        this.scrollLocked = false;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    /**
     * Shows the location pin in the center of the map.
     */
    public void showCenterPin() {
        this.centerPin.setFocusable(true);
        this.centerPin.setEnabled(true);
        this.centerPin.setVisibility(VISIBLE);
        this.centerPin.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Allows the user to directly interact with the map view (i.e. scroll).
     */
    public void enableGestures() {
        this.gesturesDisabled = false;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setZoomGesturesEnabled(true);
            mapboxMap.getUiSettings().setTiltGesturesEnabled(true);
            mapboxMap.getUiSettings().setScrollGesturesEnabled(!this.scrollLocked);
            mapboxMap.getUiSettings().setCompassEnabled(this.compassEnabled);
            mapboxMap.getUiSettings().setRotateGesturesEnabled(this.rotateEnabled);
        }
    }

    public void setCenterOnMapButtonClickedListener(@Nullable CenterOnMapClickedListener listener) {
        this.centerOnMapClickedListener = listener;
    }

    /**
     * Sets the content description for the map-centred pin.
     *
     * @param description the new content description to set.
     */
    public void setMapCentredPinContentDescription(@Nullable CharSequence description) {
        this.centerPin.setContentDescription(description);
    }

    public void setMapClickedListener(@Nullable MapClickedListener mapClickedListener) {
        this.mapClickedListener = mapClickedListener;
    }

    public void setMapReadyListener(@Nullable MapReadyListener listener) {
        this.mapReadyListener = listener;

        // A listener set after the map style has loaded is called immediately.
        if (this.mapReadyListener != null && this.mapboxMap != null && this.mapboxMap.getStyle() != null) {
            this.mapReadyListener.onMapReady();
        }
    }

    public void setMapScrolledListener(@Nullable MapScrolledListener listener) {
        this.mapScrolledListener = listener;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setRotateGesturesEnabled(rotateEnabled);
        }
    }

    /**
     * Hides the pin in the center of the map.
     */
    public void hideCenterPin() {
        // Hiding also removes the pin from focus and accessibility, mirroring showCenterPin.
        this.centerPin.setFocusable(false);
        this.centerPin.setEnabled(false);
        // INVISIBLE, unlike GONE, keeps the pin's measured size.
        this.centerPin.setVisibility(INVISIBLE);
        this.centerPin.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Prevents the user from directly interacting with the map view (i.e. scroll).
     */
    public void disableGestures() {
        // The flag is kept so that onMapReady reapplies it when the map is not ready yet.
        this.gesturesDisabled = true;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Destroys the map.
     * <p>
     * This should be called when the activity or fragment that contains this view is destroyed.
     */
    public void onDestroy() {
        // A second call returns here.
        if (this.mapView == null) {
            return;
        }

        // Nulling both fields turns later lifecycle calls, createMap and the runners into no-ops.
        // Anything still queued is never run.
        this.mapView.onDestroy();
        this.mapView = null;
        this.mapboxMap = null;
    }

    /**
     * Starts the map.
     * <p>
     * This should be called when the activity or fragment that contains this view is started.
     */
    public void onStart() {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onStart();
    }

    /**
     * Resumes the map.
     * <p>
     * This should be called when the activity or fragment that contains this view is resumed.
     */
    public void onResume() {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onResume();
    }

    /**
     * Pauses the map view.
     * <p>
     * This should be called when the activity or fragment that contains this view is paused.
     */
    public void onPause() {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onPause();
    }

    /**
     * Stops the map view.
     * <p>
     * This should be called when the activity or fragment that contains this view is stopped.
     */
    public void onStop() {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onStop();
    }

    /**
     * Notifies the map view of low-memory conditions so that it can free up some resources.
     * <p>
     * This should be called when the activity or fragment that contains this view receives the
     * onLowMemory() callback.
     */
    public void onLowMemory() {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onLowMemory();

        // Clear out all pending work.
        this.centerHandler.removeCallbacksAndMessages(null);
        // Queued camera updates and map actions are discarded, not postponed.
        this.cameraUpdateHandler.removeCallbacksAndMessages(null);
        this.actionHandler.removeCallbacksAndMessages(null);
        this.cameraUpdateQueue.clear();
        this.mapActionQueue.clear();
    }

    /**
     * Shared setup for all constructors.
     */
    private void initView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // Obtain our variables from the styled attributes.
        final TypedArray mapTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MapboxWrapperView,
                defStyleAttr,
                defStyleRes);

        // Read defaults if values are not set.
        boolean hideLocationButton = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_hideLocationButton, false);
        boolean hideCenterPin = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_hideCenterPin, false);

        this.compassEnabled = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_compass, false);
        this.rotateEnabled = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_rotate, false);
        this.scrollLocked = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_scrollLocked, false);
        this.gesturesDisabled = mapTypedArray.getBoolean(R.styleable.MapboxWrapperView_mapboxWrapper_gesturesDisabled, false);

        // Recycled only after every read. The array must not be used afterwards.
        mapTypedArray.recycle();

        FrameLayout.inflate(this.getContext(), R.layout.view_mapbox, this);
        this.mapView = findViewById(R.id.view_mapboxView_map);
        this.centerPin = findViewById(R.id.view_mapboxView_centerPin);
        this.centerLocationFab = findViewById(R.id.view_mapboxView_centerLocationFab);

        // The map does not exist yet, so these calls only store the flags; onMapReady applies
        // them.
        if (this.compassEnabled) {
            this.setCompassEnabled(compassEnabled);
        }

        if (this.rotateEnabled) {
            this.setRotateEnabled(rotateEnabled);
        }

        // Apply states if values were set.
        if (hideLocationButton) {
            this.hideLocationFab();
        } else {
            this.showLocationFab();
        }

        if (hideCenterPin) {
            this.hideCenterPin();
        } else {
            this.showCenterPin();
        }

        this.centerPin
                .setImageDrawable(new MarkerDrawable(this.getContext(),
                        this.getResources().getDimensionPixelSize(R.dimen.user_map_marker_width)));
        // This must follow showLocationFab, which enables the button. The button stays disabled
        // until onMapReady enables it.
        this.centerLocationFab.setEnabled(false);

        this.centerLocationFab.setOnClickListener(view -> {
            // Cancels queued camera moves and pending centre notifications so that older work does
            // not override the centring.
            this.centerHandler.removeCallbacksAndMessages(null);
            this.cameraUpdateHandler.removeCallbacksAndMessages(null);
            this.cameraUpdateQueue.clear();

            final CenterOnMapClickedListener centerOnMapRequester = this.centerOnMapClickedListener;
            Coordinate location = null;

            // Fall back to the map's location component when no location was provided.
            if (this.lastKnownLocation.isPresent()) {
                location = this.lastKnownLocation.get();
            } else if (this.mapboxMap != null) {
                try {
                    // Mapbox may not have a location for us.
                    final Location lastKnownLocation = this.mapboxMap.getLocationComponent().getLastKnownLocation();
                    if (lastKnownLocation != null) {
                        location = GeoUtils.fromLocation(lastKnownLocation);
                    }
                } catch (SecurityException ex) {
                    // Without location permission there is no location to centre on.
                }
            }

            // Null here means neither source had a location, or location permission was missing.
            if (location == null) {
                Toast.makeText(this.getContext(),
                        R.string.reusableMapView_currentLocationNotFound,
                        Toast.LENGTH_LONG).show();

                // Let the listener know we ended up without a location.
                if (centerOnMapRequester != null) {
                    centerOnMapRequester.onCenterOnMapClicked(Optional.absent());
                }
                return;
            }

            // Re-position the camera, let the workers do the rest.
            this.enqueueCameraUpdate(RouteOptionsBuilder.fromCoordinate(location)
                    .setZoom(DEFAULT_ZOOM_LEVEL).build());

            // Let the listener know we have moved the camera.
            if (centerOnMapRequester != null) {
                centerOnMapRequester.onCenterOnMapClicked(Optional.of(location));
            }
        });
    }

    /**
     * Locks the scrollable property, so the user cannot scroll the MapBox view.
     */
    public void lockScroll() {
        // The flag is kept so that onMapReady reapplies it when the map is not ready yet.
        this.scrollLocked = true;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    /**
     * Basic map settings and components should be set up in this method.
     *
     * @param bundle An optional {@link Bundle} containing the state of the map.
     */
    public void createMap(@Nullable Bundle bundle) {
        if (this.mapView == null) {
            return;
        }

        this.mapView.onCreate(bundle);
        this.mapView.getMapAsync((OnMapReadyCallback) mapboxMap -> {
            // Ignores any repeat callback, so setup runs once per view.
            if (this.mapboxMap != null) {
                return;
            }

            this.mapboxMap = mapboxMap;
            // mapboxMap is assigned here, but onMapReady runs only once the style below has
            // loaded.
            this.mapboxMap.setStyle(getResources().getString(R.string.mapbox_style_url), style -> {

                this.onMapReady();

                // Map is set up and the style has loaded.
                final Context context = this.getContext();
                Preconditions.checkNotNull(context);

                try {
                    // Runs after onMapReady and needs the loaded style.
                    this.initLocationComponent(context, style);
                } catch (SecurityException ex) {
                    // Without location permission the location component stays disabled.
                }
            });
        });
    }

    /**
     * Sets whether the compass is enabled.
     *
     * @param enabled true to show the compass widget
     */
    public void setCompassEnabled(boolean enabled) {
        // Stored and passed on as given; true enables the compass.
        this.compassEnabled = enabled;

        if (this.mapboxMap != null) {
            mapboxMap.getUiSettings().setCompassEnabled(enabled);
        }
    }

    /**
     * Hides the "show my location" FAB on the map.
     */
    public void hideLocationFab() {
        // Mirrors showLocationFab, so a hidden button cannot be focused or reached by
        // accessibility services.
        this.centerLocationFab.setFocusable(false);
        this.centerLocationFab.setEnabled(false);
        this.centerLocationFab.hide();
        this.centerLocationFab.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Sets the last known location for the center-on-location FAB.
     *
     * @param lastKnownLocation the last known location.
     */
    public void setLastKnownLocation(@NonNull Optional<Coordinate> lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    /**
     * Enqueues a {@link MapAction} and starts the action runner.
     * <p>
     * Actions enqueued before the map is ready are run once it is.
     * <p>
     * Returns immediately.
     */
    public void enqueueMapAction(@NonNull MapAction mapAction) {
        // Each call posts its own runner. A runner that finds the queue empty returns at once. One
        // that runs before the map exists leaves the action queued, and onMapReady resumes the
        // queue.
        this.mapActionQueue.add(mapAction);

        // Start the map action executor.
        this.actionHandler.post(new MapActionRunner());
    }

    /**
     * Enqueues a {@link RouteOptions} to {@link CameraUpdateRunner} which would re-position the
     * camera.
     * <p>
     * Returns immediately.
     */
    public void enqueueCameraUpdate(@NonNull RouteOptions cameraUpdate) {
        // Each call posts its own runner. An empty queue makes a runner return at once. Before the
        // map exists the update waits for onMapReady to resume the queue.
        this.cameraUpdateQueue.add(cameraUpdate);

        // Start the camera runner.
        this.cameraUpdateHandler.post(new CameraUpdateRunner());
    }

    /**
     * Sets up and enables the Mapbox location component when location permission is granted.
     *
     * @throws SecurityException thrown when the location component cannot access the device location.
     */
    private void initLocationComponent(@NonNull Context context, @NonNull Style style) throws SecurityException {
        if (com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(context)) {
            // Get an instance of the component.
            final com.mapbox.mapboxsdk.location.LocationComponent locationComponent = Objects.requireNonNull(this.mapboxMap).getLocationComponent();

            // Activate
            locationComponent.activateLocationComponent(context, style);
            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);

            // Set the component's render mode
            locationComponent.setRenderMode(RenderMode.COMPASS);
        }
    }

    public void saveMapState(@NonNull Bundle data) {
        // Does nothing after onDestroy.
        if (this.mapView == null || this.mapView.isDestroyed()) {
            return;
        }

        this.mapView.onSaveInstanceState(data);
    }

    private void notifyMapScrolled(@NonNull LatLng target, boolean isGesture) {
        final Coordinate coordinate = new Coordinate(target.getLatitude(), target.getLongitude());

        if (this.mapScrolledListener != null) {
            this.mapScrolledListener.onMapScrolled(coordinate, isGesture);
        }
    }

    /**
     * Notifies the MapScrolledListener of the coordinate at the center of the MapBox view.
     * This runs after the map stops moving or after a camera update was applied.
     * <p>
     * Ran on the UI Thread.
     */
    public final class CenterScrollRunner implements Runnable {

        public final boolean isGesture;

        public CenterScrollRunner(boolean isGesture) {
            this.isGesture = isGesture;
        }

        @Override
        public void run() {
            // Defensive null-checking.
            if (mapView == null || mapboxMap == null || centerPin == null) {
                return;
            }

            final int width = mapView.getWidth();
            final int height = mapView.getHeight();

            // A zero width or height means the view has not been laid out yet, so no centre can be
            // projected.
            if (width <= 0 || height <= 0) {
                return;
            }

            // Get the screen-point of where the map-pin resides
            final PointF centredMapPoint = new PointF(width / 2F, height / 2F);
            final LatLng latLng = mapboxMap.getProjection().fromScreenLocation(centredMapPoint);
            notifyMapScrolled(latLng, isGesture);
        }
    }

    /**
     * A single instance of this class is held in field {@link #cameraListener}.
     * It cancels pending center notifications while the map moves and schedules one when it stops.
     */
    public class CameraMoveListener implements MapboxMap.OnMoveListener {

        @Override
        public void onMoveBegin(@NonNull com.mapbox.android.gestures.MoveGestureDetector detector) {
            centerHandler.removeCallbacksAndMessages(null); // Remove pending runners.
        }

        @Override
        public void onMove(@NonNull com.mapbox.android.gestures.MoveGestureDetector detector) {
            centerHandler.removeCallbacksAndMessages(null); // Remove pending runners.
        }

        @Override
        public void onMoveEnd(@NonNull com.mapbox.android.gestures.MoveGestureDetector detector) {
            // Each call schedules a notification 500 ms later. A call to onMoveBegin or onMove within that window
            // clears it, so only a call here followed by 500 quiet ms reaches the listener.
            centerHandler.postDelayed(new CenterScrollRunner(false), 500);
        }
    }

    /**
     * This worker picks up a queued {@link #cameraUpdateQueue} and applies the camera update on the map,
     * then schedules itself again once the camera has been set.
     * <p>
     * Ran on the UI Thread.
     */
    public final class CameraUpdateRunner implements Runnable {

        /**
         * Handles one update per message. While mapboxMap is null it returns with the queue
         * intact.
         */
        @Override
        public void run() {
            // Defensive null-checking.
            if (mapboxMap == null) {
                return;
            }

            // There is no work to be done - return immediately.
            final RouteOptions cameraOptions = cameraUpdateQueue.poll();
            if (cameraOptions == null) {
                return;
            }

            // Stop taking camera changes.
            detachCameraListener();

            // Only two or more targets build bounds. Any other count, zero included, takes
            // the single-target branch, which reads getFirstTarget.
            if (cameraOptions.getTargets().size() > 1) {

                // Include all targets into the camera bounds.
                final LatLngBounds.Builder latLngBound = new LatLngBounds.Builder();
                for (final Coordinate destination : cameraOptions.getTargets()) {
                    latLngBound.include(GeoUtils.toLatLng(destination));
                }

                final com.mapbox.mapboxsdk.camera.CameraUpdate cameraUpdate = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(latLngBound.build(),
                        cameraOptions.getPaddingLeft(),
                        cameraOptions.getPaddingTop(),
                        cameraOptions.getPaddingRight(),
                        cameraOptions.getPaddingBottom());

                // Set the camera instantly, or animate it and continue when done or cancelled.
                mapboxMap.cancelTransitions();
                if (!cameraOptions.isAnimated()) {
                    mapboxMap.moveCamera(cameraUpdate);
                    attachCameraListener();

                    // Continue if there is work available.
                    cameraUpdateHandler.post(this);
                } else {
                    // Both completion and cancellation reattach the listener and repost this
                    // runner, so the queue keeps draining even when an animation is interrupted.
                    mapboxMap.easeCamera(cameraUpdate, cameraOptions.getAnimationDuration(), new MapboxMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            attachCameraListener();
                            if (!cameraOptions.isSilent()) {
                                centerHandler.postDelayed(new CenterScrollRunner(cameraOptions.isUserGesture()), 500);
                            }
                            cameraUpdateHandler.post(CameraUpdateRunner.this);
                        }

                        @Override
                        public void onCancel() {
                            attachCameraListener();
                            cameraUpdateHandler.post(CameraUpdateRunner.this);
                        }
                    });
                }

            } else {
                // Only the center and zoom of the camera are changed.
                final LatLng destination = new LatLng(
                        cameraOptions.getFirstTarget().getLatitude().getValue(),
                        cameraOptions.getFirstTarget().getLongitude().getValue());

                // The zoom of the options goes into the camera position builder, so
                // DEFAULT_ZOOM_LEVEL, set as zoom by the centre button, arrives here.
                final com.mapbox.mapboxsdk.camera.CameraUpdate cameraUpdate = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(destination)
                        .zoom(cameraOptions.getZoom())
                        .build());

                // Set the camera instantly, or animate it and continue when done or cancelled.
                mapboxMap.cancelTransitions();
                if (!cameraOptions.isAnimated()) {
                    mapboxMap.moveCamera(cameraUpdate);
                    attachCameraListener();

                    // Continue if there is work available.
                    cameraUpdateHandler.post(this);
                } else {
                    // As in the bounds branch, either outcome reattaches the listener and resumes
                    // the queue.
                    mapboxMap.animateCamera(cameraUpdate, cameraOptions.getAnimationDuration(), new MapboxMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            attachCameraListener();
                            if (!cameraOptions.isSilent()) {
                                centerHandler.postDelayed(new CenterScrollRunner(cameraOptions.isUserGesture()), 500);
                            }
                            cameraUpdateHandler.post(CameraUpdateRunner.this);
                        }

                        @Override
                        public void onCancel() {
                            attachCameraListener();
                            cameraUpdateHandler.post(CameraUpdateRunner.this);
                        }
                    });
                }
            }

            // Let our other runner handle the rest.
            if (!cameraOptions.isSilent() && !cameraOptions.isAnimated()) {
                // Posted 500 ms after an instant update; an animated one posts it from onFinish,
                // once the camera is where it ends. Passes isUserGesture on as the gesture flag;
                // silent updates send no notification.
                centerHandler.postDelayed(new CenterScrollRunner(cameraOptions.isUserGesture()), 500);
            }
        }
    }

    /**
     * This worker picks up a queued {@link #mapActionQueue} and applies the action on the map.
     * <p>
     * Ran on the UI Thread.
     */
    public final class MapActionRunner implements Runnable {

        /**
         * Handles one action per message. Reposting lets other main-thread work run between
         * actions, and a null map leaves the queue intact.
         */
        @Override
        public void run() {
            // Defensive null-checking.
            if (mapboxMap == null) {
                return;
            }

            // There is no work for the runner.
            final MapAction mapAction = mapActionQueue.poll();
            if (mapAction == null) {
                return;
            }

            // Delegate work to the action.
            mapAction.execute(mapboxMap);

            // Continue if there is work available.
            actionHandler.post(this);
        }
    }

    public interface MapClickedListener {

        void onMapClicked(
                @NonNull MapboxMap mapBoxMap,
                @NonNull Coordinate coordinate,
                @NonNull PointF location);
    }

    /**
     * An action to be ran on {@link MapboxWrapperView}.
     */
    public interface MapAction {

        /**
         * Implementer should apply the action on the provided map.
         * The action is only performed once the map is available.
         * <p>
         * This method is ran on the UI thread, careful with lengthy operations.
         */
        void execute(@NonNull MapboxMap mapboxMap);
    }

    /**
     * Allows classes to listen for map initialisation.
     */
    public interface MapReadyListener {

        /**
         * Ran on UI thread.
         */
        void onMapReady();
    }

    public interface CenterOnMapClickedListener {

        void onCenterOnMapClicked(@NonNull Optional<Coordinate> centeredCoordinate);
    }

    public interface MapScrolledListener {

        void onMapScrolled(@NonNull Coordinate coordinate, boolean isGesture);
    }
}
