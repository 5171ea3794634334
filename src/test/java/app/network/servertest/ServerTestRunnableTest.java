/*
 * Checks ServerTestRunnable against a local HttpServer whose one handler answers 204 and counts a
 * latch down, so the test can wait for the request without a real network. Only the remote config
 * values differ between the two runs.
 */
package app.network.servertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The server response test the app runs at start: a GET of rc_servertest_url while rc_servertest_enabled. */
@RunWith(RobolectricTestRunner.class)
public class ServerTestRunnableTest {

    @Test
    public void theServerTestGetsTheConfiguredUrlOnlyWhileEnabled() throws Exception {
        CountDownLatch requests = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below for the configured URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            requests.countDown();
        });
        server.start();
        try {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            config.values.put("rc_servertest_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/test");
            config.values.put("rc_servertest_enabled", "false");
            ServerTestRunnable.Companion.getInstance().run();
            // While disabled, no request may arrive within half a second; once enabled, one must
            // arrive within five.
            assertFalse(requests.await(500, TimeUnit.MILLISECONDS));

            config.values.put("rc_servertest_enabled", "true");
            ServerTestRunnable.Companion.getInstance().run();
            assertTrue(requests.await(5, TimeUnit.SECONDS));
            assertEquals(0, requests.getCount());
        } finally {
            // Stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }
}
