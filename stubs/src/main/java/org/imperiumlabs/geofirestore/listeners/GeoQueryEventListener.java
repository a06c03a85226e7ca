// Stand-in for geofirestore (not served here): told of documents entering, leaving or moving
// within a geo query's circle.
package org.imperiumlabs.geofirestore.listeners;

import com.google.firebase.firestore.GeoPoint;

public interface GeoQueryEventListener {
    void onKeyEntered(String documentID, GeoPoint location);

    void onKeyExited(String documentID);

    void onKeyMoved(String documentID, GeoPoint location);

    /** All documents inside the circle have been told after the query started or changed. */
    void onGeoQueryReady();

    void onGeoQueryError(Exception exception);
}
