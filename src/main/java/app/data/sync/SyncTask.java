package app.data.sync;

import io.reactivex.Completable;

import java.util.List;

/**
 * A task that syncs T with the server by way of R. Storing and clearing the local copy are no-ops
 * unless a task that keeps one overrides them.
 */
public class SyncTask<T, R> {
    public SyncTask() {
    }

    public Completable insertAll(List<T> data) {
        return Completable.complete();
    }

    public Completable clearAll() {
        return Completable.complete();
    }
}
