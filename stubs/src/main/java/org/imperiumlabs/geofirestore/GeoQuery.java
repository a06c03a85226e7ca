// Stand-in for geofirestore (not served here): a circle (center, radius in km) over a GeoFirestore
// collection. While it has listeners it follows the collection and tells them of documents whose
// great-circle distance from the center comes within, moves within, or leaves the radius.
package org.imperiumlabs.geofirestore;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import org.imperiumlabs.geofirestore.listeners.GeoQueryEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final GeoFirestore geoFirestore;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    /** Every located document of the collection. */
    private final Map<String, GeoPoint> locations = new LinkedHashMap<>();
    /** The documents inside the circle, as last told. */
    private final Map<String, GeoPoint> inside = new HashMap<>();
    private GeoPoint center;
    private double radius;
    private ListenerRegistration registration;
    private boolean ready;

    GeoQuery(GeoFirestore geoFirestore, GeoPoint center, double radius) {
        this.geoFirestore = geoFirestore;
        this.center = center;
        this.radius = radius;
    }

    @NonNull
    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(@NonNull GeoPoint center) {
        this.center = center;
        requery();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        requery();
    }

    /**
     * A listener added twice is kept twice and told of each event twice in this stub, unlike
     * geofirestore, which throws IllegalArgumentException for a repeated listener.
     */
    public void addGeoQueryEventListener(@NonNull GeoQueryEventListener listener) {
        listeners.add(listener);
        if (registration == null) {
            // Follows every document of the collection and filters by distance in update, unlike
            // geofirestore, which queries ranges of the geohash field "g" around the center.
            registration = geoFirestore.collectionReference.addSnapshotListener(this::onSnapshot);
        } else if (ready) {
            for (Map.Entry<String, GeoPoint> entry : inside.entrySet()) {
                listener.onKeyEntered(entry.getKey(), entry.getValue());
            }
            listener.onGeoQueryReady();
        }
    }

    public void removeAllListeners() {
        listeners.clear();
        if (registration != null) {
            registration.remove();
            registration = null;
        }
        locations.clear();
        inside.clear();
        ready = false;
    }

    private void onSnapshot(QuerySnapshot snapshot, FirebaseFirestoreException error) {
        if (error != null) {
            for (GeoQueryEventListener listener : new ArrayList<>(listeners)) {
                listener.onGeoQueryError(error);
            }
            return;
        }
        for (DocumentChange change : snapshot.getDocumentChanges()) {
            String id = change.getDocument().getId();
            GeoPoint location = change.getDocument().getGeoPoint(GeoFirestore.LOCATION_FIELD);
            if (change.getType() == DocumentChange.Type.REMOVED || location == null) {
                locations.remove(id);
            } else {
                locations.put(id, location);
            }
        }
        update(!ready);
        ready = true;
    }

    private void requery() {
        if (registration != null && ready) {
            update(true);
        }
    }

    /** Tells the listeners of what entered, moved and left since last told; then, if asked, ready. */
    private void update(boolean tellReady) {
        List<GeoQueryEventListener> current = new ArrayList<>(listeners);
        for (String id : new ArrayList<>(inside.keySet())) {
            GeoPoint location = locations.get(id);
            if (location == null || !contains(location)) {
                inside.remove(id);
                for (GeoQueryEventListener listener : current) {
                    listener.onKeyExited(id);
                }
            }
        }
        for (Map.Entry<String, GeoPoint> entry : locations.entrySet()) {
            if (!contains(entry.getValue())) {
                continue;
            }
            GeoPoint before = inside.put(entry.getKey(), entry.getValue());
            for (GeoQueryEventListener listener : current) {
                if (before == null) {
                    listener.onKeyEntered(entry.getKey(), entry.getValue());
                } else if (before.getLatitude() != entry.getValue().getLatitude()
                        || before.getLongitude() != entry.getValue().getLongitude()) {
                    listener.onKeyMoved(entry.getKey(), entry.getValue());
                }
            }
        }
        if (tellReady) {
            for (GeoQueryEventListener listener : current) {
                listener.onGeoQueryReady();
            }
        }
    }

    private boolean contains(GeoPoint location) {
        return distanceKm(center, location) <= radius;
    }

    /** Great-circle (haversine) distance in kilometres. */
    static double distanceKm(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
