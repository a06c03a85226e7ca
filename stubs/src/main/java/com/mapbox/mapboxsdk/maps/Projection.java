// Stand-in for the Mapbox map SDK (renderer not available here): converts between screen points of
// the map view and coordinates, with web-mercator maths around the camera (bearing and tilt 0).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    private double worldSize() {
        return map.getTileSize() * Math.pow(2, Math.max(0, map.getCameraPosition().zoom));
    }

    /**
     * A camera with a tilt or bearing still projects as if both were 0 here, whereas Mapbox's
     * projection applies them.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize();
        double x = (latLng.getLongitude() - camera.target.getLongitude()) / 360.0 * world + map.getWidth() / 2.0;
        double y = (CameraUpdateFactory.mercatorY(latLng.getLatitude())
                - CameraUpdateFactory.mercatorY(camera.target.getLatitude())) * world + map.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize();
        double longitude = camera.target.getLongitude() + (point.x - map.getWidth() / 2.0) / world * 360.0;
        double mercY = CameraUpdateFactory.mercatorY(camera.target.getLatitude()) + (point.y - map.getHeight() / 2.0) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercY))));
        return new LatLng(latitude, longitude);
    }
}
