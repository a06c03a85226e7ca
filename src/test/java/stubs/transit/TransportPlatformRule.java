package stubs.transit;

import org.junit.rules.ExternalResource;

/**
 * Runs the transport stand-in for each test on its default port, the one the app's settings
 * (platform_url, identity_url) name.
 */
public final class TransportPlatformRule extends ExternalResource {
    private TransitServer server;

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Starts the stand-in (again, after stop()). */
    public void start() throws java.io.IOException {
        server = new TransitServer(TransitServer.DEFAULT_PORT);
    }

    /** Stops the stand-in before the test ends, so that the app meets a platform that can't answer. */
    public void stop() {
        if (server != null) {
            server.close();
            server = null;
        }
    }
}
