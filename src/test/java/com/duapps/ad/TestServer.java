package com.duapps.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Serves fixed answers on 127.0.0.1 and counts the requests, keyed by path and query. */
public final class TestServer {
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** When set, requests wait for it before they are answered. */
    public volatile CountDownLatch hold;
    public final String base;
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key includes the query, so "/mopub?id=u1" and "/mopub?id=u2" count apart.
            String key = exchange.getRequestURI().toString();
            // Counted before the hold, so a held request already shows up in hits.
            hits.merge(key, 1, Integer::sum);
            try {
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = answers.get(key);
            // A length of -1 sends no body, as used for the 404 answer.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int hits(String key) {
        return hits.getOrDefault(key, 0);
    }

    public void stop() {
        // Releases held handlers so that stopping does not leave them waiting.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms sleep come to about ten seconds, plus the looper time.
        for (int i = 0; i < 1000; i++) {
            // Each round runs the main looper, since work from background threads is posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
