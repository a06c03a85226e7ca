// Stand-in for the Mapbox map SDK (renderer not available here): the map's state, which the app
// reads and changes: camera, style, gesture settings, markers, lines and listeners. Nothing is
// drawn; camera animations end after their duration on the main thread; a drag on the map view
// moves the camera and tells the move listeners.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {
    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final MoveGestureDetector moveDetector;

    private CameraPosition cameraPosition = CameraPosition.DEFAULT;
    private Style style;
    private Runnable pendingTransition;
    private CancelableCallback pendingCallback;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        // The detector handed to the move listeners gets no touch events from this map; in the SDK
        // it is the detector that tracks the drag.
        this.moveDetector = new AndroidGesturesManager(mapView.getContext()).getMoveGestureDetector();
    }

    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    /** Pixels of one 512-point tile at zoom 0. */
    public double getTileSize() {
        return 512.0 * mapView.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style newStyle = new Style(uri);
        style = newStyle;
        handler.post(() -> {
            if (style == newStyle && !mapView.isDestroyed()) {
                newStyle.setLoaded();
                if (callback != null) {
                    callback.onStyleLoaded(newStyle);
                }
            }
        });
    }

    /** The style once it has loaded, null while it loads. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        moveCamera(map -> position);
    }

    public void moveCamera(CameraUpdate update) {
        cancelTransitions();
        cameraPosition = update.getCameraPosition(this);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        transition(update, durationMs, callback);
    }

    public void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        transition(update, durationMs, callback);
    }

    private void transition(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelTransitions();
        final CameraPosition target = update.getCameraPosition(this);
        pendingCallback = callback;
        pendingTransition = () -> {
            CancelableCallback done = pendingCallback;
            pendingTransition = null;
            pendingCallback = null;
            cameraPosition = target;
            if (done != null) {
                done.onFinish();
            }
        };
        // A zero or negative duration here applies the change on the next main-thread turn; the
        // SDK's animateCamera throws IllegalArgumentException for a duration of zero or less.
        handler.postDelayed(pendingTransition, Math.max(0, durationMs));
    }

    /** Stops a running camera animation where it is; its callback is told it was cancelled. */
    public void cancelTransitions() {
        // Here the camera keeps the position it had before the animation, because the stub sets
        // the target only when the duration ends; the SDK's camera stops partway.
        if (pendingTransition != null) {
            handler.removeCallbacks(pendingTransition);
            CancelableCallback cancelled = pendingCallback;
            pendingTransition = null;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void removeAnnotations() {
        markers.clear();
        polylines.clear();
    }

    public void clear() {
        removeAnnotations();
    }

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnMoveListener(OnMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap on the map view at this screen point: the click listeners get its coordinate. */
    boolean onTap(float x, float y) {
        LatLng point = projection.fromScreenLocation(new android.graphics.PointF(x, y));
        for (OnMapClickListener listener : clickListeners) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    /** A drag on the map view begins: a running camera animation stops there. */
    void onMoveBegin() {
        cancelTransitions();
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveBegin(moveDetector);
        }
    }

    /** The finger moved by dx, dy screen pixels: the map moves with it. */
    void onMove(float dx, float dy) {
        moveCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(new PointF(getWidth() / 2f - dx, getHeight() / 2f - dy))));
        for (OnMoveListener listener : moveListeners) {
            listener.onMove(moveDetector);
        }
    }

    void onMoveEnd() {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveEnd(moveDetector);
        }
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
