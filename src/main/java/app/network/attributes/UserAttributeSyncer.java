package app.network.attributes;

import b.b.x0;

import app.network.RequestExecutor;
import app.data.prefs.KeyValueStore;
import app.data.sync.SyncTask;
import app.util.SessionHelper;
import app.util.TimeoutPolicy;
import app.storage.model.Notification2;
import app.storage.model.UserAttributesCache;

import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;

import f.d.b0;
import f.d.x0.g_2;
import f.d.x0.o_2;
import f.d.x0.r;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps three values in the key-value store between runs: the TTL in milliseconds, the last sync
 * time and the response hash.
 */
public class UserAttributeSyncer extends SyncTask<List<Notification2>, Request> {
    public final RequestExecutor mExecutor;
    public final KeyValueStore mStore;

    public final TimeoutPolicy throttle =
            new TimeoutPolicy(TimeUnit.SECONDS.toMillis(2));

    public UserAttributeSyncer(RequestExecutor executor, KeyValueStore store) {
        super();
        mStore = store;
        mExecutor = executor;
    }

    /* fetch data */
    public b0<List<Notification2>> fetch(Request request) {
        // There are two response-code checks. Any code below 400 refreshes the last sync time, but
        // only 200 goes on to hash, body, TTL and list. A 304, for example, passes the first check
        // but not the second.
        return throttle.applyTo(executeRequest(request))
                .c(new r<RequestResponse>() {
                    @Override
                    public boolean b(RequestResponse requestResponse) throws Exception {
                        return requestResponse.getResponseCode() < 400;
                    }
                })
                .f(new g_2<RequestResponse>() {
                    @Override
                    public void c(RequestResponse requestResponse) throws Exception {
                        setLastSync(SessionHelper.getCurrentTimeMillis());
                    }
                })
                .c(new r<RequestResponse>() {
                    @Override
                    public boolean b(RequestResponse requestResponse) throws Exception {
                        return requestResponse.getResponseCode() == 200;
                    }
                })
                .f(new g_2<RequestResponse>() {
                    @Override
                    public void c(RequestResponse requestResponse) throws Exception {
                        // The hash comes from a response header named "If-Match", the same name
                        // buildRequest sends it under.
                        String hash = (String) requestResponse.getHeaders().get("If-Match");
                        setHash(hash);
                    }
                })
                .v(new o_2<RequestResponse, String>() {
                    @Override
                    public String apply(RequestResponse requestResponse) throws Exception {
                        return UserAttributeRequests.extractBody(requestResponse);
                    }
                })
                .v(new o_2<String, UserAttributesCache>() {
                    @Override
                    public UserAttributesCache apply(String s) throws Exception {
                        return UserAttributeRequests.parseResponse(s);
                    }
                })
                .f(new g_2<UserAttributesCache>() {
                    @Override
                    public void c(UserAttributesCache userAttributes) throws Exception {
                        // The server TTL is in seconds and is stored in milliseconds. For example,
                        // 60 becomes 60000.
                        long millis = TimeUnit.SECONDS.toMillis(userAttributes.getTtl());
                        setTtl(millis);
                    }
                })
                .v(new o_2<UserAttributesCache, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(UserAttributesCache userAttributes) throws Exception {
                        return userAttributes.getUserAttributes();
                    }
                })
                .v(new o_2<Map<String, String>, List<Notification2>>() {
                    @Override
                    public List<Notification2> apply(Map<String, String> stringStringMap) throws Exception {
                        return UserAttributeRequests.toAttributeList(stringStringMap);
                    }
                });
    }

    @x0
    public b0<RequestResponse> executeRequest(Request request) {
        // only hit the network once the stored attributes have outlived their TTL
        if (isExpired(SessionHelper.getCurrentTimeMillis())) {
            return mExecutor.doRequest(request);
        }

        return b0.N();
    }

    @x0
    public long getTtl() {
        return mStore.getLong("key_user_attrs_ttl");
    }

    @x0
    public String getHash() {
        return mStore.getString("key_user_attrs_hash");
    }

    @x0
    public boolean isExpired(long time) {
        // The comparison is strict, so exactly TTL elapsed is not yet expired. With last sync
        // 1,000,000 and TTL 60,000, time 1,060,000 is not expired and 1,060,001 is.
        return time - getLastSync() > getTtl();
    }

    @x0
    public long getLastSync() {
        return mStore.getLong("key_user_attrs_last_sync");
    }

    @x0
    public void setTtl(long ttl) {
        mStore.putLong("key_user_attrs_ttl", ttl);
    }

    public Request buildRequest(String appToken, String uuid, String email) {
        // The hash stored from the last 200 response is sent back as If-Match.
        return UserAttributeRequests.buildUserAttributesRequest(appToken, uuid, email, getHash());
    }

    @x0
    public void setLastSync(long timestamp) {
        mStore.putLong("key_user_attrs_last_sync", timestamp);
    }

    @x0
    public void setHash(String key) {
        mStore.putString("key_user_attrs_hash", key);
    }
}
