package app.network.attributes;

import b.b.x0;

import app.storage.model.Notification2;

import com.instabug.library.network.Request;

import f.d.b0;
import f.d.c_2;
import f.d.g0;
import f.d.i_2;
import f.d.x0.o_2;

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

    /**
     * Builds the request with the stored hash and fetches. Each attribute is then stamped, and the
     * cache is cleared and refilled with the result.
     */
    public c_2 syncAndCache(final String appToken, final String uuid, final String email) {
        return b0.n(syncer.buildRequest(appToken, uuid, email))
                .p(new o_2<Request, g0<List<Notification2>>>() {
                    @Override
                    public g0<List<Notification2>> apply(Request request) throws Exception {
                        return syncer.fetch(request);
                    }
                })
                .v(new o_2<List<Notification2>, List<Notification2>>() {
                    @Override
                    public List<Notification2> apply(List<Notification2> attributes) throws Exception {
                        // Every fetched attribute gets enabled false, priority 1 and the uuid as
                        // its message.
                        return applyAttributes(attributes, uuid, false, 1);
                    }
                })
                .q(new o_2<List<Notification2>, i_2>() {
                    @Override
                    public i_2 apply(List<Notification2> attributes) {
                        // The clear is passed ahead of the insert. The cache holds only the
                        // fetched list when they run in that order.
                        c_2 cs = cacheWriter.clearAll();
                        c_2 ci = cacheWriter.insertAll(attributes);
                        return c_2.b(cs, ci);
                    }
                });
    }

    @x0
    public List<Notification2> applyAttributes(List<Notification2> attributes,
                                              String uuid, boolean enabled, int priority) {
        List<Notification2> results = new ArrayList<>();

        for (Notification2 attr : attributes) {
            Notification2 n = attr.toBuilder()
                    .setEnabled(enabled)
                    .setMessage(uuid)
                    .setPriority(priority)
                    .build();

            results.add(n);
        }

        return results;
    }
}
