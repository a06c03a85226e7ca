// Stand-in for Firestore (not served here): a filtered view of a collection of the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final List<String> fields;
    private final List<Object> values;

    Query(FirebaseFirestore firestore, String path, List<String> fields, List<Object> values) {
        this.firestore = firestore;
        this.path = path;
        this.fields = fields;
        this.values = values;
    }

    /** Keeps the documents whose field equals the value. */
    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<Object> newValues = new ArrayList<>(values);
        // The name is kept as one top-level key, whereas Firestore reads a dotted name such as a.b
        // as a path into nested maps.
        newFields.add(field);
        newValues.add(DocumentMapper.encode(value, false));
        return new Query(firestore, path, newFields, newValues);
    }

    /**
     * Sends the matching documents at once (all as added), then a new snapshot whenever the set of
     * matching documents or any of them changes, each with the changes since the one before.
     */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        final TreeMap<String, Map<String, Object>> last = new TreeMap<>();
        final boolean[] first = {true};
        final boolean[] removed = {false};
        Runnable watcher = () -> {
            if (removed[0]) {
                return;
            }
            TreeMap<String, Map<String, Object>> now = new TreeMap<>();
            for (Map.Entry<String, Map<String, Object>> entry : firestore.readAll(path).entrySet()) {
                if (matches(entry.getValue())) {
                    now.put(entry.getKey(), entry.getValue());
                }
            }
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : last.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                            new QueryDocumentSnapshot(entry.getKey(), entry.getValue())));
                }
            }
            for (Map.Entry<String, Map<String, Object>> entry : now.entrySet()) {
                Map<String, Object> before = last.get(entry.getKey());
                if (before == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED,
                            new QueryDocumentSnapshot(entry.getKey(), entry.getValue())));
                } else if (!before.equals(entry.getValue())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED,
                            new QueryDocumentSnapshot(entry.getKey(), entry.getValue())));
                }
            }
            if (!first[0] && changes.isEmpty()) {
                return;
            }
            first[0] = false;
            last.clear();
            last.putAll(now);
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : now.entrySet()) {
                documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
            listener.onEvent(new QuerySnapshot(documents, changes), null);
        };
        ListenerRegistration registration = firestore.watch(path, watcher);
        return () -> {
            removed[0] = true;
            registration.remove();
        };
    }

    private boolean matches(Map<String, Object> document) {
        for (int i = 0; i < fields.size(); i++) {
            // Numbers match only when both are stored as Long or both as Double, whereas an
            // equality filter in Firestore finds 1 equal to 1.0.
            if (!document.containsKey(fields.get(i)) || !Objects.equals(document.get(fields.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
