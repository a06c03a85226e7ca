// Stand-in for the Mapbox map SDK (renderer not available here): a line on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    /**
     * Final here; the SDK's Polyline has setColor and setWidth.
     */
    private final int color;
    private final float width;
    private final float alpha;

    Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        alpha = options.getAlpha();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getAlpha() {
        return alpha;
    }
}
