/*
 * Starts a stub feedback server, points NetworkManager.baseUrl at it before the app is created,
 * and checks that app start sends the user attributes exactly once. The attributes are a single
 * "uuid" entry holding a name-based UUID of the device id. A later sync with unchanged attributes
 * sends nothing.
 */
package app.network.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.data.prefs.KeyValueStore;

import com.instabug.library.network.NetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellerex.transportapi.providers.DeviceIdProvider;
import stubs.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class UserAttributesSyncTest {
    private static FeedbackServer server;

    /** Before Robolectric creates the app, so that the app's start reaches this server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = FeedbackServer.start();
        // baseUrl is static, so it is set once for the class and cleared in stopServer, keeping
        // later test classes away from a closed server.
        NetworkManager.baseUrl = server.apiUrl();
    }

    @AfterClass
    public static void stopServer() {
        NetworkManager.baseUrl = null;
        server.close();
    }

    @Test
    public void identifyingTheDeviceSyncsItsAttributesOnce() throws Exception {
        // KoboldApp looks the device id up on its own thread and names the user by it (no email).
        Application app = RuntimeEnvironment.getApplication();
        // Reads the same device id the app uses, blocking until it is available.
        String deviceId = new DeviceIdProvider(app).asSingle().blockingGet().getUnderlyingValue();
        Map<String, String> attributes = Collections.singletonMap("uuid",
                UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString());
        KeyValueStore store = new KeyValueStore(app, "instabug");
        // Polls for up to 10 s until the app's sync has stored a nonzero time to live under
        // key_user_attrs_ttl, which the test takes as the sign the first sync finished.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && store.getLong("key_user_attrs_ttl") == 0; ) {
            Thread.sleep(20);
        }
        assertNotNull(store.getString("key_user_attrs_hash"));
        // frequency counts received maps equal to this one, so a duplicate send would fail here.
        assertEquals(1, Collections.frequency(server.userAttributes.received(), attributes));

        // Unchanged and within its time to live: nothing is sent.
        assertNull(UserAttributesSyncManager.create(app).sync().blockingGet());
        assertEquals(1, Collections.frequency(server.userAttributes.received(), attributes));
    }
}
