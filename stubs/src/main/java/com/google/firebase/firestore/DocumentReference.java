// Stand-in for Firestore (not served here): one document of the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path, String id) {
        this.firestore = firestore;
        this.path = path;
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    /** Writes the object's fields (a map's entries, or a class's public fields by @PropertyName). */
    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        Map<String, Object> fields;
        try {
            fields = DocumentMapper.toMap(data);
        } catch (RuntimeException e) {
            // Data the mapper rejects fails the task here, whereas Firestore throws the error from
            // set itself.
            return Tasks.forException(e);
        }
        // This task completes once the change is applied in memory, whereas Firestore's completes
        // only when the backend has committed the write.
        return firestore.later(() -> firestore.write(path, id, fields, options.merge));
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.later(() -> firestore.delete(path, id));
    }

    /** Sends the document (or its absence) at once, then again whenever it changes. */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        final boolean[] first = {true};
        final Object[] last = {null};
        final boolean[] removed = {false};
        Runnable watcher = () -> {
            if (removed[0]) {
                return;
            }
            Map<String, Object> now = firestore.read(path, id);
            if (!first[0] && (now == null ? last[0] == null : now.equals(last[0]))) {
                return;
            }
            first[0] = false;
            last[0] = now;
            listener.onEvent(new DocumentSnapshot(id, now), null);
        };
        ListenerRegistration registration = firestore.watch(path, watcher);
        return () -> {
            removed[0] = true;
            registration.remove();
        };
    }
}
