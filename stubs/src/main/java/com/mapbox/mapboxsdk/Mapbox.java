// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs a native library
// (libmapbox-gl) that does not exist for this JVM: the entry point the app calls. It keeps the
// access token and the application context; nothing is fetched from Mapbox's servers.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    public static synchronized String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }

    public static synchronized Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }

    /** True once getInstance has run. */
    public static synchronized boolean hasInstance() {
        return instance != null;
    }
}
