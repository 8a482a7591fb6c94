// Stand-in for MoPub's request queue: performs each request's HTTP GET on a background thread.
package com.mopub.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final String TAG = "MoPubRequestQueue";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Requests run one at a time on a single daemon thread, with no cache or retry, unlike
     * Volley's queue, on which MoPub's is built, with its pool of network threads.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mopub-request-queue");
        thread.setDaemon(true);
        return thread;
    });

    RequestQueue() {
    }

    public void add(AdRequest request) {
        executor.execute(() -> perform(request));
    }

    private void perform(AdRequest request) {
        AdRequest.Listener listener = request.getListener();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            Log.d(TAG, "GET " + request.getUrl() + " -> " + status);
            if (status >= 200 && status < 300) {
                AdResponse response = new AdResponse(status, body);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                });
            } else {
                VolleyError error = new VolleyError("HTTP status " + status + " for " + request.getUrl());
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) {
                        listener.onErrorResponse(error);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "GET " + request.getUrl() + " failed: " + e);
            VolleyError error = new VolleyError("Request failed for " + request.getUrl(), e);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
