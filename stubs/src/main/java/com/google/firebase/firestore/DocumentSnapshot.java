// Stand-in for Firestore (not served here): a document's fields as read at one moment.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    @Nullable
    final Map<String, Object> data;

    DocumentSnapshot(String id, @Nullable Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document mapped onto a new T (public no-argument constructor, public fields); null if absent. */
    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(data, valueType);
    }

    @Nullable
    public GeoPoint getGeoPoint(@NonNull String field) {
        Object value = data == null ? null : data.get(field);
        return value instanceof GeoPoint ? (GeoPoint) value : null;
    }
}
