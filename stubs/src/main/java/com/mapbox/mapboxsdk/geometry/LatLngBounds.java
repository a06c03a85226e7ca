// Stand-in for the Mapbox map SDK (renderer not available here): the box around some points.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Mapbox's LatLngBounds, this stub keeps equals and hashCode from Object, so two boxes with
 * the same edges are not equal.
 */
public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public boolean contains(LatLng point) {
        return point.getLatitude() <= latNorth && point.getLatitude() >= latSouth
                && point.getLongitude() <= lonEast && point.getLongitude() >= lonWest;
    }

    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            points.addAll(latLngs);
            return this;
        }

        /** Needs at least two points, as the SDK's does. */
        public LatLngBounds build() {
            // Mapbox's builder throws InvalidLatLngBoundsException here instead.
            if (points.size() < 2) {
                throw new IllegalArgumentException("Cannot create a LatLngBounds from " + points.size() + " items");
            }
            double n = -90, s = 90, e = -180, w = 180;
            for (LatLng p : points) {
                n = Math.max(n, p.getLatitude());
                s = Math.min(s, p.getLatitude());
                e = Math.max(e, p.getLongitude());
                w = Math.min(w, p.getLongitude());
            }
            return new LatLngBounds(n, e, s, w);
        }
    }
}
