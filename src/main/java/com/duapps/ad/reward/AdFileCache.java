package com.duapps.ad.reward;

import com.duapps.ad.base.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The video files, downloaded over HTTP into the app's cache folder, each named after the hash of its URL.
 */
public class AdFileCache {
    /**
     * Eager singleton; it keeps no state of its own, so one instance serves every caller.
     */
    private static final AdFileCache instance = new AdFileCache();

    public interface DownloadCallback {
        void onProgress(int percent);

        void onSuccess(String path, int length, boolean hadCacheContent);

        void onError(Object error);
    }

    public static AdFileCache getInstance() {
        return instance;
    }

    public File getFile(String fileName) {
        // AdConfig's application context must already be set, or this call throws.
        File dir = new File(AdConfig.getContext().getCacheDir(), "du_video");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /** The cached file's path, empty when the key is not cached. */
    public String getCachedPath(String cacheKey) {
        File file = getFile(new KeyHasher().generate(cacheKey));
        // A missing file has length 0 too, so empty and absent both count as not cached.
        return file.length() > 0 ? file.getPath() : "";
    }

    /** Answers at once from a file already there, or downloads it in the background. */
    public void prepare(final String cacheKey, final DownloadCallback callback) {
        final File file = getFile(new KeyHasher().generate(cacheKey));
        if (file.length() > 0) {
            // Here the callback runs on the caller's thread; downloads answer on the background
            // task.
            callback.onSuccess(file.getPath(), (int) file.length(), true);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Writing to a .part file and renaming it at the end keeps a half-downloaded file
                // from passing the length check above.
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(cacheKey).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + cacheKey);
                    }
                    // -1 when the server sends no length; progress is then not reported.
                    int total = connection.getContentLength();
                    int length = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            length += n;
                            if (total > 0) {
                                // 100L keeps the product in long: 30,000,000 bytes of 60,000,000
                                // gives 50, where an int product would overflow past 21,474,836
                                // bytes.
                                callback.onProgress((int) (100L * length / total));
                            }
                        }
                    }
                    // Reached only after the try block has closed both streams, so the file holds
                    // every byte read.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot keep " + file);
                    }
                    callback.onSuccess(file.getPath(), length, false);
                } catch (IOException | RuntimeException e) {
                    // Dropping the partial file makes the next prepare start over.
                    part.delete();
                    callback.onError(e);
                }
            }
        });
    }
}
