// Stand-in for Firestore (not served here): a small in-memory document store for this process.
// Collections hold documents (field maps) keyed by id. As Firestore does, a write or delete is
// applied after the caller's current work on the main thread, then every snapshot listener on the
// changed collection is told on the main thread, and then the write's task completes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path to its documents, each kept in id order, as Firestore orders a query. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<Runnable>> watchers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        if (collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Empty collection path");
        }
        return new CollectionReference(this, collectionPath);
    }

    /** Makes the change after what the main thread is running now; the task completes once it is made. */
    Task<Void> later(Runnable change) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            change.run();
            done.setResult(null);
        });
        return done.getTask();
    }

    synchronized void write(String path, String id, Map<String, Object> data, boolean merge) {
        TreeMap<String, Map<String, Object>> documents = collections.get(path);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(path, documents);
        }
        Map<String, Object> stored = documents.get(id);
        if (merge && stored != null) {
            DocumentMapper.merge(stored, data);
        } else {
            documents.put(id, data);
        }
        changed(path);
    }

    synchronized void delete(String path, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(path);
        if (documents != null && documents.remove(id) != null) {
            changed(path);
        }
    }

    /** A copy of the stored document, or null when there is none. */
    @Nullable
    synchronized Map<String, Object> read(String path, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(path);
        Map<String, Object> stored = documents == null ? null : documents.get(id);
        return stored == null ? null : DocumentMapper.copy(stored);
    }

    /** Copies of every document in the collection, in id order. */
    synchronized TreeMap<String, Map<String, Object>> readAll(String path) {
        TreeMap<String, Map<String, Object>> copies = new TreeMap<>();
        TreeMap<String, Map<String, Object>> documents = collections.get(path);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                copies.put(entry.getKey(), DocumentMapper.copy(entry.getValue()));
            }
        }
        return copies;
    }

    /** Runs the watcher on the main thread now and after every change to the collection. */
    synchronized ListenerRegistration watch(String path, Runnable watcher) {
        List<Runnable> list = watchers.get(path);
        if (list == null) {
            list = new ArrayList<>();
            watchers.put(path, list);
        }
        list.add(watcher);
        mainHandler.post(watcher);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                watchers.get(path).remove(watcher);
            }
            mainHandler.removeCallbacks(watcher);
        };
    }

    private void changed(String path) {
        List<Runnable> list = watchers.get(path);
        if (list != null) {
            for (Runnable watcher : list) {
                mainHandler.post(watcher);
            }
        }
    }
}
