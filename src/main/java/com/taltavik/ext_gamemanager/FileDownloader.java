/*
 * Copies an HTTP response into a FileHandle chunk by chunk on the calling thread, while other
 * threads may read the volatile progress fields or change active and background. download runs
 * downloadOnce up to maxAttempts times, and each attempt rewrites the file from its first byte. If
 * no attempt succeeds, download deletes whatever is left.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a local file, as AssetsBundleManager fetches its bundle zips. A background
 * download pauses between chunks so it leaves the bandwidth to the game; setBackground(.., false)
 * lifts that while it runs. A failed attempt is retried up to maxAttempts times.
 */
public class FileDownloader {
    /**
     * Set to stop every download at its next chunk.
     */
    public static boolean stopAll;
    public static int chunkSize = 16 * 1024;
    public static int backgroundPauseMs = 5;
    public static int timeoutMs = 15000;

    public int maxAttempts;
    public volatile boolean active = true;
    public volatile boolean background;
    public volatile long bytesDone;
    public volatile long totalBytes;

    public FileDownloader(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Blocks until the file is whole in target (true), or every attempt failed or the download
     * was stopped (false, and no partial file is left).
     */
    public boolean download(String name, String url, FileHandle target, long totalSize, boolean background) {
        this.background = background;
        this.totalBytes = totalSize;
        // At least one attempt runs even when maxAttempts is 0 or negative.
        for (int attempt = 0; attempt < Math.max(1, maxAttempts); attempt++) {
            if (!active || stopAll)
                break;
            if (downloadOnce(url, target))
                return true;
        }
        if (target.exists())
            target.delete();
        return false;
    }

    public boolean downloadOnce(String url, FileHandle target) {
        HttpURLConnection connection = null;
        // Reset per attempt, since the file is rewritten from the start rather than resumed.
        bytesDone = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            long length = connection.getContentLengthLong();
            // The caller's size wins when given; otherwise the server's Content-Length is used,
            // which is -1 when the server sends none.
            if (totalBytes <= 0)
                totalBytes = length;
            byte[] buffer = new byte[chunkSize];
            try (InputStream in = connection.getInputStream(); OutputStream out = target.write(false)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (!active || stopAll)
                        return false;
                    out.write(buffer, 0, n);
                    bytesDone += n;
                    // With the defaults, this waits 5 ms after each chunk of up to 16 KiB.
                    if (background)
                        Thread.sleep(backgroundPauseMs);
                }
            }
            // An unknown length accepts whatever arrived; a known one needs every byte, so a
            // stream cut short counts as a failed attempt.
            return length < 0 || bytesDone == length;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Percent done, 0 to 100.
     */
    public int getProgress() {
        if (totalBytes <= 0)
            return 0;
        // Example: 8192 of 16384 bytes gives 50; more bytes than the stated total still reads 100.
        return (int) Math.min(100, bytesDone * 100 / totalBytes);
    }

    /**
     * false stops the download at its next chunk.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBackground(String name, boolean background) {
        this.background = background;
    }
}
