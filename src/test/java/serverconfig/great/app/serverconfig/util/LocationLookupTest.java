/*
 * Tests LocationLookup.fetchLocation against one MockWebServer, whose responses are served in the
 * order they are queued, so each test's queue decides which provider answers and how. Expected
 * request paths run /geo.json?ip=, then /json, then /, and a provider is asked only when the one
 * before it failed. The lookup answers on OkHttp threads, so tests poll with await, and teardown
 * waits for those threads to end.
 */
package serverconfig.great.app.serverconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.ServerConfigTestBase;
import serverconfig.great.app.serverconfig.model.CachedLocation;

/** The three providers are told apart by their paths on one local server. */
public class LocationLookupTest extends ServerConfigTestBase {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        server.start();
        // Set before each test so the lookup's requests reach this server; teardown clears it.
        System.setProperty(HttpClient.BASE_PROPERTY, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        awaitCallsDone(); // so no callback of this test runs into the next one
        System.clearProperty(HttpClient.BASE_PROPERTY);
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /** OkHttp names a dispatcher thread after its call while the call and its callback run. */
    private static void awaitCallsDone() throws InterruptedException {
        // Scans every live thread; true once no thread name starts with "OkHttp http".
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
    }

    private String takePath() throws InterruptedException {
        // takeRequest returns null after five seconds with no request, and getPath then throws,
        // failing the test.
        return server.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void twoIpAnswerBecomesTheCachedLocation() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"country\":\"Ukraine\",\"city\":\"Kyiv\"}")
                .setBodyDelay(300, TimeUnit.MILLISECONDS));
        LocationLookup.fetchLocation();
        assertTrue(LocationLookup.lookupInProgress);

        await(() -> !LocationLookup.lookupInProgress);
        CachedLocation location = ConfigPreferences.getCachedLocation();
        assertEquals("Ukraine Kyiv", location.country + " " + location.city);
        assertTrue(location.time > 0);
        assertEquals("/geo.json?ip=", takePath());
        // Only one request: a good first answer ends the chain.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void ipApiAnswersWhenTwoIpSendsNoJson() throws Exception {
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"country\":\"Poland\",\"city\":\"Warsaw\"}"));
        LocationLookup.fetchLocation();

        // Waits on the stored city rather than the flag, since the second request finishes the
        // lookup.
        await(() -> "Warsaw".equals(ConfigPreferences.getCachedLocation().city));
        assertEquals("Poland", ConfigPreferences.getCachedLocation().country);
        assertEquals("/geo.json?ip=", takePath());
        assertEquals("/json", takePath());
    }

    @Test
    public void allThreeFailingLeaveTheLocationAndClearTheFlag() throws Exception {
        // A known city is stored first, so the test can show three failures leave it unchanged.
        CachedLocation before = ConfigPreferences.getCachedLocation();
        before.city = "Madrid";
        ConfigPreferences.saveCachedLocation(before);
        // 500, a non-JSON body and 401: one failure for each provider, in request order.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>"));
        server.enqueue(new MockResponse().setResponseCode(401));
        LocationLookup.fetchLocation();

        assertEquals("/geo.json?ip=", takePath());
        assertEquals("/json", takePath());
        assertEquals("/", takePath());
        // Waits for the callbacks to finish before checking the stored city and the flag.
        awaitCallsDone();
        assertEquals("Madrid", ConfigPreferences.getCachedLocation().city);
        assertFalse(LocationLookup.lookupInProgress);
    }
}
