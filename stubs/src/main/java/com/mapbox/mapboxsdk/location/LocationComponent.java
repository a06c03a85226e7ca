// Stand-in for the Mapbox map SDK (renderer not available here): the user's location on the map.
// Once activated and enabled it reads the platform's last known location (GPS first, then
// network) when the app holds the location permission; forceLocationUpdate sets it directly.
package com.mapbox.mapboxsdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponent {
    private Context context;
    private boolean activated;
    private boolean enabled;
    private int renderMode = RenderMode.NORMAL;
    private Location forcedLocation;

    public LocationComponent() {
    }

    public void activateLocationComponent(Context context, Style style) {
        if (style == null || !style.isFullyLoaded()) {
            throw new IllegalStateException("Style is invalid, provide the most recently loaded one.");
        }
        this.context = context.getApplicationContext();
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    private void checkActivated() {
        if (!activated) {
            // IllegalStateException here; the SDK throws its own
            // LocationComponentNotInitializedException, a RuntimeException, so catching
            // IllegalStateException works only with this stub.
            throw new IllegalStateException("The LocationComponent has to be activated with one of the "
                    + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
    }

    public void setLocationComponentEnabled(boolean enabled) {
        checkActivated();
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void forceLocationUpdate(Location location) {
        checkActivated();
        forcedLocation = location;
    }

    public Location getLastKnownLocation() {
        checkActivated();
        if (!enabled) {
            return null;
        }
        if (forcedLocation != null) {
            return forcedLocation;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location permission not granted");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
