/*
 * Tests HttpRequest against a local HttpServer, and once against a raw socket, with a started
 * GameActivity present. The handler stores the URI, the method, each request header under its
 * lower-cased name, and the body in seen. It replies "not here" with status 404 for /missing,
 * sends no body for /empty and "payload" otherwise, writing half of the reply, pausing 50 ms, then
 * writing the rest. Requests run on their own thread and report progress through GetState, so
 * await polls until S_COMPLETE or S_ERROR.
 */
package jp.obririx.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void serve() throws Exception {
        // withoutAnActivityTheRequestFails shows a request fails once ActivityHelper's activity is
        // cleared, so every test starts the activity here.
        Robolectric.buildActivity(GameActivity.class).setup();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("method", exchange.getRequestMethod());
            // Only the first value of each header is kept, and its name is lower-cased so lookups
            // do not depend on the header's capitalization.
            exchange.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            // Without this removal a signature from an earlier request would stay in the map, and
            // the one-shot check at the signature test could not fail.
            if (!exchange.getRequestHeaders().containsKey("knm-jsonrpc-signature")) {
                seen.remove("knm-jsonrpc-signature");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            seen.put("body", body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            byte[] reply = (path.startsWith("/missing") ? "not here" : path.startsWith("/empty") ? "" : "payload").getBytes();
            // In HttpServer a length of -1 means no body is sent, while 0 would start a chunked
            // body.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                // The second half comes later, so one read cannot take the whole body.
                os.write(reply, 0, reply.length / 2);
                os.flush();
                // The 50 ms pause makes the reader wait for the second half of the body.
                LockSupport.parkNanos(50_000_000L);
                os.write(reply, reply.length / 2, reply.length - reply.length / 2);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private HttpRequest await(HttpRequest http) throws InterruptedException {
        // Polls up to 500 × 10 ms; unlike HttpImplTest it makes no assertion on timeout, and
        // callers check the state themselves.
        for (int i = 0; i < 500 && (http.GetState() != HttpRequest.S_COMPLETE && http.GetState() != HttpRequest.S_ERROR); i++) {
            Thread.sleep(10);
        }
        return http;
    }

    /**
     * Decodes only the first GetReceiveDataLength bytes, with the platform's default charset.
     */
    private String text(HttpRequest http) {
        byte[] data = http.GetReceiveData();
        return new String(Arrays.copyOf(data, http.GetReceiveDataLength()));
    }

    @Test
    public void getSendsTheKnmHeadersAndSignsOnce() throws Exception {
        HttpRequest http = new HttpRequest();
        http.SetRequestHeaderAppName("powertc");
        http.SetRequestHeaderAppVersion("1.2.0");
        http.SetRequestHeaderAppVersionAdd("3");
        http.SetRequestHeaderDataVersion("77");
        http.SetRequestHeaderTimestamp("1700000000");
        http.SetRequestHeaderSignature("sig-abc");
        assertEquals(0, http.SendRequest(base + "/api", "id=5", false));
        await(http);
        assertEquals(HttpRequest.S_COMPLETE, http.GetState());
        assertEquals(200, http.GetStatusCode());
        assertEquals("/api?id=5", seen.get("uri"));
        assertEquals("GET", seen.get("method"));
        assertEquals("powertc", seen.get("knm-app-name"));
        assertEquals("1.2.0", seen.get("knm-app-version"));
        assertEquals("3", seen.get("knm-app-version-add"));
        assertEquals("77", seen.get("knm-app-data-version"));
        // The channel and OS-name headers come from HttpRequest itself, since no setter here
        // supplies them.
        assertEquals("sub001", seen.get("knm-app-channel"));
        assertEquals("android", seen.get("knm-device-os-name"));
        assertEquals("1700000000", seen.get("knm-jsonrpc-timestamp"));
        assertEquals("sig-abc", seen.get("knm-jsonrpc-signature"));
        // 7 is the length of "payload": the whole body arrives even though it was written in two
        // parts.
        assertEquals(7, http.GetCurrentReceiveDataLength());
        assertEquals("payload", text(http));

        // The signature goes with one request only.
        http.SendRequestThread();
        assertFalse(seen.containsKey("knm-jsonrpc-signature"));
        // A thread starts once: a second SendRequest fails.
        assertEquals(-1, http.SendRequest(base + "/api", null, false));
        // The failed second SendRequest leaves the state at S_ERROR until Clear sets it back to
        // S_DORMANT.
        assertEquals(HttpRequest.S_ERROR, http.GetState());
        http.Clear();
        assertEquals(HttpRequest.S_DORMANT, http.GetState());
    }

    @Test
    public void postSendsTheBody() throws Exception {
        HttpRequest http = await(send("/rpc", "{\"m\":1}", true));
        assertEquals("POST", seen.get("method"));
        // A POST keeps its data out of the URI and sends it as the body.
        assertEquals("/rpc", seen.get("uri"));
        assertEquals("{\"m\":1}", seen.get("body"));
        assertEquals("payload", text(http));
    }

    @Test
    public void errorStatusKeepsTheErrorBodyAndEmptyBodiesGiveNull() throws Exception {
        HttpRequest http = await(send("/missing", null, false));
        // A 404 gives S_ERROR, but the error body is still kept and can be read.
        assertEquals(HttpRequest.S_ERROR, http.GetState());
        assertEquals(404, http.GetStatusCode());
        assertEquals("not here", text(http));


        HttpRequest empty = await(send("/empty", null, false));
        assertEquals(HttpRequest.S_COMPLETE, empty.GetState());
        // A reply with no body completes with null data rather than an empty array.
        assertNull(empty.GetReceiveData());
    }

    @Test
    public void aBodyThatEndsWithTheConnectionIsRead() throws Exception {
        // The raw server sends no Content-Length, only Connection: close, so the body ends when
        // the socket closes; it reads the request once before it answers.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = raw.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\npayload".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            HttpRequest http = new HttpRequest();
            http.SendRequest("http://127.0.0.1:" + raw.getLocalPort() + "/stream", null, false);
            assertEquals("payload", text(await(http)));
        }
    }

    @Test
    public void withoutAnActivityTheRequestFails() throws Exception {
        ActivityHelper.getInstance().setActivity(null);
        assertEquals(HttpRequest.S_ERROR, await(send("/api", null, false)).GetState());
    }

    @Test
    public void proxyCarriesTheRequest() throws Exception {
        HttpRequest http = new HttpRequest();
        // 70000 is above the largest TCP port, 65535, so the proxy is refused.
        assertFalse(http.SetProxy("127.0.0.1", 70000));
        assertTrue(http.SetProxy("127.0.0.1", server.getAddress().getPort()));
        // The .invalid name is reserved and never resolves, so the request can only reach the
        // local server as a proxy, which sees the absolute URI.
        http.SendRequest("http://game.invalid/proxied", null, false);
        await(http);
        assertEquals(HttpRequest.S_COMPLETE, http.GetState());
        assertEquals("http://game.invalid/proxied", seen.get("uri"));
    }

    @Test
    public void fileModeSavesWithoutTheVersionSuffix() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        HttpRequest http = new HttpRequest();
        http.SetFilePath(dir.getPath() + "/img/");
        // SetFilePath creates the directory straight away, before any request is sent.
        assertTrue(new File(dir, "img").isDirectory());
        http.SendRequest(base + "/files/MIG_CO_1-v0000000A.png", null, false);
        await(http);
        assertEquals(HttpRequest.S_COMPLETE, http.GetState());
        // MIG_CO_1-v0000000A.png is saved as MIG_CO_1.png, with the -v suffix dropped, and no
        // download.dat is left in the directory.
        assertArrayEquals("payload".getBytes(), Files.readAllBytes(new File(dir, "img/MIG_CO_1.png").toPath()));
        assertFalse(new File(dir, "img/download.dat").exists());
        // In file mode the received length still reports the 7 bytes.
        assertEquals(7, http.GetReceiveDataLength());

        HttpRequest plain = new HttpRequest();
        plain.SetFilePath(dir.getPath() + "/img/");
        plain.SendRequest(base + "/files/banner.png", null, false);
        await(plain);
        assertTrue(new File(dir, "img/banner.png").exists());

        HttpRequest query = new HttpRequest();
        query.SetFilePath(dir.getPath() + "/img/");
        // The "-v2" in the directory name and the slash in the query do not change the name: it
        // comes from the last path segment, so logo-v0000000B.png becomes logo.png.
        assertEquals(0, query.SendRequest(base + "/cdn-v2/logo-v0000000B.png", "t=1/2", false));
        await(query);
        assertTrue(new File(dir, "img/logo.png").exists());
    }

    private HttpRequest send(String path, String data, boolean post) {
        HttpRequest http = new HttpRequest();
        http.SendRequest(base + path, data, post);
        return http;
    }
}
