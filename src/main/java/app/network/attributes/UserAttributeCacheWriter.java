/*
 * Writes fetched attribute records into the local user-attribute database and empties it, each
 * wrapped as a Completable whose database work runs only when subscribed. The repository
 * concatenates them so clearing runs before inserting.
 */
package app.network.attributes;

import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;

import app.data.sync.SyncTask;
import app.storage.model.Notification2;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class UserAttributeCacheWriter extends SyncTask<Notification2, String> {

    @Override
    public Completable insertAll(List<Notification2> data) {
        // Wrapping the list in just defers the insert until subscription, so insertAll can be
        // built ahead of time and still run after clearAll finishes.
        return Observable.just(data)
                .flatMapCompletable(new Function<List<Notification2>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Notification2> persistents) throws Exception {
                        // The list is handed over whole in one call, so an empty list still
                        // reaches insertBulk once.
                        UserAttributesDbHelper.insertBulk(persistents);
                        return Completable.complete();
                    }
                });
    }

    @Override
    public Completable clearAll() {
        // The rows are deleted inside deleteAll. Completion is signalled only after deleteAll
        // returns, so a throw there skips onComplete.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter subscribers) {
                UserAttributeCacheManager.deleteAll(1);
                subscribers.onComplete();
            }
        });
    }
}
