// Stand-in for the Mapbox map SDK, whose MapView renders through a native library (libmapbox-gl)
// that does not exist for this JVM. This view keeps the map's state (MapboxMap), follows the
// lifecycle calls the SDK's view takes, saves and restores the camera, hands the map to
// getMapAsync callers on the main thread, and turns a tap into a map click and a one-finger drag
// (while scroll gestures are on) into a camera move. It draws a plain background instead of tiles.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_LAT = "mapbox_cameraLatitude";
    private static final String STATE_LON = "mapbox_cameraLongitude";
    private static final String STATE_ZOOM = "mapbox_cameraZoom";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private boolean created;
    private boolean destroyed;
    private boolean started;
    private boolean resumed;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE1));
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mapboxMap.setCameraPosition(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LON)),
                    savedInstanceState.getDouble(STATE_ZOOM), 0, 0));
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDouble(STATE_LAT, camera.target.getLatitude());
        outState.putDouble(STATE_LON, camera.target.getLongitude());
        outState.putDouble(STATE_ZOOM, camera.zoom);
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onLowMemory() {
        // Nothing cached to free.
    }

    public void onDestroy() {
        destroyed = true;
        mapboxMap.cancelTransitions();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * As Mapbox's: a finger that moves further than the touch slop while it is the only one drags
     * the map (the camera follows the finger and the move listeners are told); one that lifts
     * without having dragged clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging && (event.getPointerCount() > 1 || !mapboxMap.getUiSettings().isScrollGesturesEnabled()
                        || Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    return true;
                }
                if (!dragging) {
                    dragging = true;
                    mapboxMap.onMoveBegin();
                }
                lastX = event.getX();
                lastY = event.getY();
                mapboxMap.onMove(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    mapboxMap.onMoveEnd();
                    return true;
                }
                return mapboxMap.onTap(event.getX(), event.getY()) || super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    mapboxMap.onMoveEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
