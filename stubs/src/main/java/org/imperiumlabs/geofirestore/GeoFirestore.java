// Stand-in for geofirestore (not served here): keeps a location per document id in a Firestore
// collection (field "l") and answers circle queries over it.
package org.imperiumlabs.geofirestore;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;

public class GeoFirestore {
    static final String LOCATION_FIELD = "l";

    final CollectionReference collectionReference;

    public GeoFirestore(@NonNull CollectionReference collectionReference) {
        this.collectionReference = collectionReference;
    }

    public void setLocation(@NonNull String documentID, @NonNull GeoPoint location) {
        collectionReference.document(documentID)
                .set(Collections.singletonMap(LOCATION_FIELD, location), SetOptions.merge());
    }

    public void removeLocation(@NonNull String documentID) {
        collectionReference.document(documentID).delete();
    }

    /** Documents within radius kilometres of center. */
    @NonNull
    public GeoQuery queryAtLocation(@NonNull GeoPoint center, double radius) {
        return new GeoQuery(this, center, radius);
    }
}
