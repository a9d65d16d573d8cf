/*
 * Drives HttpContentFileHandler against a local HttpServer that serves a 3000-byte body and varies
 * the response by request path: /gzip and /compress send the body gzip-compressed and name that
 * path as Content-Encoding, /partial answers 206, and every other path answers 200. Each download
 * calls prepareContent and then handleContent on one connection, in that order, writing to a file
 * in a new temp directory. The last test checks the static Content-Range length parser and the
 * encoding check directly.
 */
package com.netease.npsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpContentFileHandlerTest {
    /**
     * All zeros; only the length matters, so every size asserted below is 3000.
     */
    private static final byte[] BODY = new byte[3000];
    private HttpServer server;
    private String base;
    private File target;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] reply = BODY;
            // Both paths get identical gzip bytes and differ only in the header, so the tests
            // isolate how the handler treats the encoding name.
            if (path.equals("/gzip") || path.equals("/compress")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(BODY);
                }
                reply = zipped.toByteArray();
                // substring(1) drops the leading slash, giving gzip or compress as the header
                // value.
                exchange.getResponseHeaders().add("Content-Encoding", path.substring(1));
            }
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            // The announced length is the length actually sent, so for the two encoded paths it is
            // the compressed size.
            exchange.sendResponseHeaders(path.equals("/partial") ? 206 : 200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A new temp directory per test means the target file is absent unless a test writes it.
        target = new File(Files.createTempDirectory("dl").toFile(), "pack.bin");
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * prepareContent must run before handleContent; the definition's listener is null because
     * these tests need no status callbacks.
     */
    private HttpContentFileHandler download(String path) throws Exception {
        URL url = new URL(base + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        HttpContentFileHandler handler = new HttpContentFileHandler(target);
        handler.prepareContent(connection, new DownloadTaskDefinition(url.toString(), target, null), url);
        handler.handleContent(connection);
        return handler;
    }

    @Test
    public void fullResponseIsWrittenThroughAndSized() throws Exception {
        HttpContentFileHandler handler = download("/full");
        // On a 200 answer the total comes from Content-Length and matches the bytes written.
        assertEquals(3000, handler.getTotalSize());
        assertEquals(3000, handler.getCurrentSize());
    }

    @Test
    public void gzipIsDecompressedAndCompressIsRefused() throws Exception {
        // The current size counts the 3000 decompressed bytes, while the total is reported as -1
        // for encoded content, whose header length counts compressed bytes.
        HttpContentFileHandler handler = download("/gzip");
        assertEquals(3000, handler.getCurrentSize());
        assertEquals(-1, handler.getTotalSize());
        // The same gzip bytes labelled compress are refused with an IOException instead of being
        // decoded.
        assertThrows(IOException.class, () -> download("/compress"));
    }

    @Test
    public void partialResponseNeedsAFileToAppendTo() throws Exception {
        Files.write(target.toPath(), new byte[] {1, 2, 3, 4});
        // No resume was asked for, so the old data goes before the request.
        URL url = new URL(base + "/partial");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        HttpContentFileHandler handler = new HttpContentFileHandler(target);
        handler.prepareContent(connection, new DownloadTaskDefinition(url.toString(), target, null), url);
        assertFalse(target.exists());
        // A 206 answer with no existing file to append to makes handleContent throw.
        assertThrows(IOException.class, () -> handler.handleContent(connection));
    }

    @Test
    public void contentRangeAndEncodingRules() {
        // The total after the slash is returned: bytes 0-99/1000 gives 1000.
        assertEquals(1000, HttpContentFileHandler.parseLengthInContentRange("bytes 0-99/1000"));
        // The unit matches regardless of case and the surrounding spaces are trimmed, so Bytes
        // with a padded total still yields 5.
        assertEquals(5, HttpContentFileHandler.parseLengthInContentRange("  Bytes 0-1/ 5 "));
        // Null, a unit other than bytes, a missing slash, an empty total and the unknown-total
        // star all give -1.
        assertEquals(-1, HttpContentFileHandler.parseLengthInContentRange(null));
        assertEquals(-1, HttpContentFileHandler.parseLengthInContentRange("items 0-1/5"));
        assertEquals(-1, HttpContentFileHandler.parseLengthInContentRange("bytes 0-1"));
        assertEquals(-1, HttpContentFileHandler.parseLengthInContentRange("bytes 0-1/"));
        assertEquals(-1, HttpContentFileHandler.parseLengthInContentRange("bytes 0-1/*"));

        HttpContentFileHandler handler = new HttpContentFileHandler(target);
        // Null and identity count as unencoded; every named compression does not.
        assertTrue(handler.isIdentifyContent(null));
        assertTrue(handler.isIdentifyContent("identity"));
        assertFalse(handler.isIdentifyContent("gzip"));
        assertFalse(handler.isIdentifyContent("deflate"));
        assertFalse(handler.isIdentifyContent("compress"));
    }
}
