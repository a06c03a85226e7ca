/*
 * Fetches user attributes from the server only once a stored TTL has run out, and turns a full
 * response into Notification2 records. Three values in the key-value store link the calls: the
 * last-sync time, the TTL, and a hash that is sent back on the next request. fetch skips the
 * network until isExpired, passes the call through the throttle, and records the sync time on any
 * status below 400. Only on 200 does it store the hash, parse the body, update the TTL and emit
 * the list.
 */
package app.network.attributes;

import androidx.annotation.VisibleForTesting;

import app.network.RequestExecutor;
import app.data.prefs.KeyValueStore;
import app.data.sync.SyncTask;
import app.util.SessionHelper;
import app.util.TimeoutPolicy;
import app.storage.model.Notification2;
import app.storage.model.UserAttributesCache;

import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserAttributeSyncer extends SyncTask<List<Notification2>, Request> {
    public final RequestExecutor mExecutor;
    public final KeyValueStore mStore;

    /**
     * Holds two seconds expressed as 2000 milliseconds; fetch wraps every network call in it.
     */
    public final TimeoutPolicy throttle =
            new TimeoutPolicy(TimeUnit.SECONDS.toMillis(2));

    public UserAttributeSyncer(RequestExecutor executor, KeyValueStore store) {
        super();
        mStore = store;
        mExecutor = executor;
    }

    /* fetch data */
    public Observable<List<Notification2>> fetch(Request request) {
        // When executeRequest returns empty, the whole chain completes with no item, so callers
        // have nothing to cache.
        return throttle.applyTo(executeRequest(request))
                .filter(new Predicate<RequestResponse>() {
                    @Override
                    public boolean test(RequestResponse requestResponse) throws Exception {
                        // Any status below 400 counts as a completed sync, including 304, so the
                        // timestamp below is refreshed even when nothing is parsed.
                        return requestResponse.getResponseCode() < 400;
                    }
                })
                .doOnNext(new Consumer<RequestResponse>() {
                    @Override
                    public void accept(RequestResponse requestResponse) throws Exception {
                        setLastSync(SessionHelper.getCurrentTimeMillis());
                    }
                })
                .filter(new Predicate<RequestResponse>() {
                    @Override
                    public boolean test(RequestResponse requestResponse) throws Exception {
                        // Only 200 continues to parsing; a 304 stops here after the sync time was
                        // already saved, keeping the old hash and TTL.
                        return requestResponse.getResponseCode() == 200;
                    }
                })
                .doOnNext(new Consumer<RequestResponse>() {
                    @Override
                    public void accept(RequestResponse requestResponse) throws Exception {
                        // The value comes from the response's If-Match header and is saved for the
                        // next buildRequest; a missing header yields null.
                        String hash = (String) requestResponse.getHeaders().get("If-Match");
                        setHash(hash);
                    }
                })
                .map(new Function<RequestResponse, String>() {
                    @Override
                    public String apply(RequestResponse requestResponse) throws Exception {
                        return UserAttributeRequests.extractBody(requestResponse);
                    }
                })
                .map(new Function<String, UserAttributesCache>() {
                    @Override
                    public UserAttributesCache apply(String s) throws Exception {
                        return UserAttributeRequests.parseResponse(s);
                    }
                })
                .doOnNext(new Consumer<UserAttributesCache>() {
                    @Override
                    public void accept(UserAttributesCache userAttributes) throws Exception {
                        // getTtl is treated as seconds and stored in milliseconds to match
                        // currentTimeMillis, so 60 becomes 60000.
                        long millis = TimeUnit.SECONDS.toMillis(userAttributes.getTtl());
                        setTtl(millis);
                    }
                })
                .map(new Function<UserAttributesCache, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(UserAttributesCache userAttributes) throws Exception {
                        return userAttributes.getUserAttributes();
                    }
                })
                .map(new Function<Map<String, String>, List<Notification2>>() {
                    @Override
                    public List<Notification2> apply(Map<String, String> stringStringMap) throws Exception {
                        return UserAttributeRequests.toAttributeList(stringStringMap);
                    }
                });
    }

    @VisibleForTesting
    public Observable<RequestResponse> executeRequest(Request request) {
        // only hit the network once the stored attributes have outlived their TTL
        if (isExpired(SessionHelper.getCurrentTimeMillis())) {
            return mExecutor.doRequest(request);
        }

        return Observable.empty();
    }

    @VisibleForTesting
    public long getTtl() {
        return mStore.getLong("key_user_attrs_ttl");
    }

    @VisibleForTesting
    public String getHash() {
        return mStore.getString("key_user_attrs_hash");
    }

    @VisibleForTesting
    public boolean isExpired(long time) {
        // Strictly greater: with last sync 1000 and TTL 60000, time 61000 is not expired and 61001
        // is.
        return time - getLastSync() > getTtl();
    }

    @VisibleForTesting
    public long getLastSync() {
        return mStore.getLong("key_user_attrs_last_sync");
    }

    @VisibleForTesting
    public void setTtl(long ttl) {
        mStore.putLong("key_user_attrs_ttl", ttl);
    }

    public Request buildRequest(String appToken, String uuid, String email) {
        // Reads the hash saved by the last 200 response, so the request carries whatever was
        // stored at the moment this is called.
        return UserAttributeRequests.buildUserAttributesRequest(appToken, uuid, email, getHash());
    }

    @VisibleForTesting
    public void setLastSync(long timestamp) {
        mStore.putLong("key_user_attrs_last_sync", timestamp);
    }

    @VisibleForTesting
    public void setHash(String key) {
        mStore.putString("key_user_attrs_hash", key);
    }
}
