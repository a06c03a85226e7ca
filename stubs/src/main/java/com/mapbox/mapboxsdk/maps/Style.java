// Stand-in for the Mapbox map SDK (renderer not available here): the map style, named by its URI.
// Nothing is downloaded: the style counts as loaded once the map has called back.
package com.mapbox.mapboxsdk.maps;

public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";

    private final String uri;
    private boolean fullyLoaded;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setLoaded() {
        fullyLoaded = true;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
