package storage.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.network.attributes.UserAttributeRequests;

import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import com.instabug.library.model.NetworkLog;
import com.instabug.library.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLogStoreTest {

    @Test
    public void eachRequestIsLoggedAndTheNewestHundredKept() throws Exception {
        // The app's start identifies the user, and its attribute sync's request is logged (with no
        // server on the default port here, as failed).
        for (long end = System.currentTimeMillis() + 10_000;
             count() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // A thread left by an earlier test's app may log its exchange into this app's store: it
        // waits while this test holds the store's lock (its methods are synchronized static) and
        // makes its request on this thread.
        long rows;
        JSONArray logs;
        synchronized (NetworkLogStore.class) {
            for (int i = 0; i < 100; i++) {
                NetworkLog old = new NetworkLog();
                old.setUrl("old " + i);
                old.setDate(String.valueOf(1_000_000_000_000L + i));
                NetworkLogStore.insertLog(old);
            }

            try (FeedbackServer server = FeedbackServer.start()) {
                NetworkManager.baseUrl = server.apiUrl();
                RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
                new NetworkManager().doRequest(UserAttributeRequests.buildUserAttributesRequest(
                        Instabug.getAppToken(), "u-1", "a@example.org", null)).blockingFirst();
            } finally {
                NetworkManager.baseUrl = null;
                RxJavaPlugins.setIoSchedulerHandler(null);
            }
            rows = count();
            logs = new JSONArray(NetworkLogStore.getLogsAsJson());
        }

        // Past 100 rows, the oldest by date go.
        assertEquals(100, rows);
        List<String> urls = new ArrayList<>();
        JSONObject sent = null;
        for (int i = 0; i < logs.length(); i++) {
            urls.add(logs.getJSONObject(i).getString("url"));
            sent = urls.get(i).contains("/users/attributes?application_token=") && urls.get(i).contains("uuid=u-1")
                    ? logs.getJSONObject(i) : sent;
        }
        assertEquals(200, sent.getInt("status"));
        assertTrue(sent.getString("response").contains("a@example.org"));
        assertFalse(urls.contains("old 0"));
        assertTrue(urls.contains("old 99"));
    }

    private static long count() {
        SQLiteDatabaseWrapper database = DatabaseManager.getInstance().openDatabase();
        try {
            return database.queryNumEntries("network_logs");
        } finally {
            database.close();
        }
    }
}
