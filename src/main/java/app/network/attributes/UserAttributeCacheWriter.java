package app.network.attributes;

import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;

import app.data.sync.SyncTask;
import app.storage.model.Notification2;

import f.d.b0;
import f.d.c_2;
import f.d.e_2;
import f.d.g_2;
import f.d.i_2;
import f.d.x0.o_2;

import java.util.List;

public class UserAttributeCacheWriter extends SyncTask<Notification2, String> {

    @Override
    public c_2 insertAll(List<Notification2> data) {
        // The bulk insert runs inside apply, not in insertAll itself.
        return b0.n(data)
                .q(new o_2<List<Notification2>, i_2>() {
                    @Override
                    public i_2 apply(List<Notification2> persistents) throws Exception {
                        UserAttributesDbHelper.insertBulk(persistents);
                        return c_2.r();
                    }
                });
    }

    @Override
    public c_2 clearAll() {
        // The rows are deleted inside a(...). Completion is signalled only after deleteAll
        // returns, so a throw there skips onComplete.
        return c_2.a(new g_2() {
            @Override
            public void a(e_2 subscribers) {
                UserAttributeCacheManager.deleteAll(1);
                subscribers.onComplete();
            }
        });
    }
}
