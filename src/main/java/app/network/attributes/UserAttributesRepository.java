/*
 * Runs one sync cycle: it builds the request, fetches attribute records, stamps each with the
 * user's uuid and fixed values, and replaces the cached set with them. If fetch emits nothing, for
 * example because the TTL has not expired or the status was not 200, the cache is left untouched.
 */
package app.network.attributes;

import androidx.annotation.VisibleForTesting;

import app.storage.model.Notification2;

import com.instabug.library.network.Request;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.ObservableSource;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class UserAttributesRepository {
    public final UserAttributeSyncer syncer;
    public final UserAttributeCacheWriter cacheWriter;

    public UserAttributesRepository(
            UserAttributeSyncer syncer,
            UserAttributeCacheWriter cacheWriter) {
        this.syncer = syncer;
        this.cacheWriter = cacheWriter;
    }

    public Completable syncAndCache(final String appToken, final String uuid, final String email) {
        // buildRequest runs as soon as syncAndCache is called, not at subscription, so the hash
        // read then is the one sent.
        return Observable.just(syncer.buildRequest(appToken, uuid, email))
                .flatMap(new Function<Request, ObservableSource<List<Notification2>>>() {
                    @Override
                    public ObservableSource<List<Notification2>> apply(Request request) throws Exception {
                        return syncer.fetch(request);
                    }
                })
                .map(new Function<List<Notification2>, List<Notification2>>() {
                    @Override
                    public List<Notification2> apply(List<Notification2> attributes) throws Exception {
                        // Every record gets enabled false and priority 1, with the uuid as its
                        // message, before caching.
                        return applyAttributes(attributes, uuid, false, 1);
                    }
                })
                .flatMapCompletable(new Function<List<Notification2>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Notification2> attributes) {
                        Completable cs = cacheWriter.clearAll();
                        Completable ci = cacheWriter.insertAll(attributes);
                        // concatArray subscribes ci only after cs completes, so old rows are
                        // deleted before new ones are inserted, and a failure in clearAll skips
                        // the insert.
                        return Completable.concatArray(cs, ci);
                    }
                });
    }

    @VisibleForTesting
    public List<Notification2> applyAttributes(List<Notification2> attributes,
                                              String uuid, boolean isAnonymous, int type) {
        List<Notification2> results = new ArrayList<>();

        for (Notification2 attr : attributes) {
            // A new record is built from each one's builder, with isAnonymous going to enabled,
            // uuid to message and type to priority.
            Notification2 stamped = attr.toBuilder()
                    .setEnabled(isAnonymous)
                    .setMessage(uuid)
                    .setPriority(type)
                    .build();

            results.add(stamped);
        }

        return results;
    }
}
