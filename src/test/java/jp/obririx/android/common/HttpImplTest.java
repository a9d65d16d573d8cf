/*
 * Tests HttpImpl against a JDK HttpServer bound to a free loopback port. The handler stores the
 * request's method, query, User-Agent, Cookie and Content-Encoding headers and body in seen, then
 * answers with 1000 'x' bytes: status 404 for /missing, 503 for /broken and 200 otherwise.
 * Requests run on HttpImpl's own thread, so each test waits on IsEnd through await before it reads
 * the results.
 */
package jp.obririx.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpImplTest {
    private HttpServer server;
    private String base;
    /**
     * The handler thread writes this map and the test thread reads it, so it has to be a
     * concurrent map.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put("method", exchange.getRequestMethod());
            // ConcurrentHashMap rejects null values, so an absent query or header is stored as the
            // string "null", and the tests compare against that string.
            seen.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
            seen.put("agent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            seen.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            seen.put("encoding", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Encoding")));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            seen.put("body", body.toString("UTF-8"));
            byte[] reply = new byte[1000];
            Arrays.fill(reply, (byte) 'x');
            int status = path.startsWith("/missing") ? 404 : path.startsWith("/broken") ? 503 : 200;
            // The identity header gives GetContentEncoding a known value to report.
            exchange.getResponseHeaders().add("Content-Encoding", "identity");
            // A fixed length of 1000 is what GetContentLength is expected to report.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Waits up to 500 × 10 ms, about 5 seconds, and then fails the test if the request still has
     * not ended.
     */
    private HttpImpl await(HttpImpl http) throws InterruptedException {
        for (int i = 0; i < 500 && !http.IsEnd(); i++) {
            Thread.sleep(10);
        }
        assertTrue(http.IsEnd());
        return http;
    }

    @Test
    public void getSendsTheDataAsQueryAndReceivesTheBody() throws Exception {
        HttpImpl http = new HttpImpl(true);
        // For a GET the data bytes become the query string, and a request that starts returns 0.
        assertEquals(0, http.SendRequest(base + "/list", false, "sid=1", "page=2&n=10".getBytes(), false));
        await(http);
        assertFalse(http.IsError());
        assertEquals("GET", seen.get("method"));
        assertEquals("page=2&n=10", seen.get("query"));
        assertEquals("PESAM", seen.get("agent"));
        assertEquals("null", seen.get("cookie"));
        assertEquals(200, http.GetStatusCode());
        assertEquals(1000, http.GetContentLength());
        assertEquals("identity", http.GetContentEncoding());
        assertEquals(1000, http.GetReceivedDataLength());
        byte[] expected = new byte[1000];
        Arrays.fill(expected, (byte) 'x');
        // Only the first GetReceivedDataLength bytes are compared, since the returned buffer can
        // be longer than the data.
        assertArrayEquals(expected, Arrays.copyOf(http.GetReceivedData(), http.GetReceivedDataLength()));
        // A thread runs once: a second request on the same object fails.
        assertEquals(-1, http.SendRequest(base + "/list", false, null, null, false));
        http.Close();
        // After Close the content length reads -1.
        assertEquals(-1, http.GetContentLength());
    }

    @Test
    public void postSendsBodyCookieGzipLabelAndUserAgent() throws Exception {
        HttpImpl http = new HttpImpl(false);
        http.SetUserAgent("Game/1.0");
        // The last argument only labels the body: the server sees the plain JSON together with a
        // Content-Encoding of gzip.
        http.SendRequest(base + "/save", true, "sid=abc", "{\"a\":1}".getBytes(), true);
        await(http);
        assertFalse(http.IsError());
        assertEquals("POST", seen.get("method"));
        assertEquals("{\"a\":1}", seen.get("body"));
        assertEquals("sid=abc", seen.get("cookie"));
        assertEquals("gzip", seen.get("encoding"));
        assertEquals("Game/1.0", seen.get("agent"));
        // A POST carries its data in the body, so no query is sent.
        assertEquals("null", seen.get("query"));
    }

    @Test
    public void clientAndServerErrorsAreErrors() throws Exception {
        // A 404 counts as an error, and none of the server's 1000 bytes are kept.
        HttpImpl missing = await(startGet("/missing"));
        assertTrue(missing.IsError());
        assertEquals(404, missing.GetStatusCode());
        assertEquals(0, missing.GetReceivedDataLength());
        assertTrue(await(startGet("/broken")).IsError());
    }

    @Test
    public void cancelStopsTheReceiveAndBadUrlsFailAtOnce() throws Exception {
        HttpImpl http = new HttpImpl(false);
        // Cancel called before SendRequest still makes the request end in error.
        http.Cancel();
        http.SendRequest(base + "/list", false, null, null, false);
        assertTrue(await(http).IsError());

        HttpImpl bad = new HttpImpl(false);
        // A URL with no scheme fails at once with -1, so the request never ends and no buffer is
        // created.
        assertEquals(-1, bad.SendRequest("no-scheme", false, null, null, false));
        assertFalse(bad.IsEnd());
        assertNull(bad.GetReceivedData());
    }

    private HttpImpl startGet(String path) {
        HttpImpl http = new HttpImpl(false);
        http.SendRequest(base + path, false, null, null, false);
        return http;
    }
}
