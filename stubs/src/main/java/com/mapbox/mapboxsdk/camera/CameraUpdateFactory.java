// Stand-in for the Mapbox map SDK (renderer not available here): builds camera changes. A change
// keeps what it does not set (a negative zoom, tilt or bearing means unchanged); bounds are fitted
// into the map view less the padding with web-mercator maths.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return map -> merge(map.getCameraPosition(), position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> merge(map.getCameraPosition(), new CameraPosition(latLng, -1, -1, -1));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return map -> merge(map.getCameraPosition(), new CameraPosition(latLng, zoom, -1, -1));
    }

    public static CameraUpdate zoomTo(final double zoom) {
        return map -> merge(map.getCameraPosition(), new CameraPosition(map.getCameraPosition().target, zoom, -1, -1));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return map -> {
            double width = Math.max(1, map.getWidth() - paddingLeft - paddingRight);
            double height = Math.max(1, map.getHeight() - paddingTop - paddingBottom);
            double dx = Math.max(1e-9, (bounds.getLonEast() - bounds.getLonWest()) / 360.0);
            double dy = Math.max(1e-9, Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth())));
            double scale = Math.min(width / dx, height / dy) / map.getTileSize();
            double zoom = Math.max(0, Math.min(25.5, Math.log(scale) / Math.log(2)));
            return merge(map.getCameraPosition(), new CameraPosition(bounds.getCenter(), zoom, -1, -1));
        };
    }

    /** y of a latitude on the unit web-mercator square (0 north edge, 1 south edge). */
    public static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static CameraPosition merge(CameraPosition current, CameraPosition update) {
        return new CameraPosition(
                update.target != null ? update.target : current.target,
                update.zoom >= 0 ? update.zoom : current.zoom,
                update.tilt >= 0 ? update.tilt : current.tilt,
                update.bearing >= 0 ? update.bearing : current.bearing);
    }
}
