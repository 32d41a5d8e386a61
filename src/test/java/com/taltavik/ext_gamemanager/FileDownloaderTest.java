/*
 * Runs a local JDK HTTP server and checks two things: FileDownloader saves a served file whole and
 * reports 100% progress, and a 404 gives false and leaves no file.
 */
package com.taltavik.ext_gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    /**
     * 300 KiB, filled from a seeded Random so every run serves the same bytes.
     */
    byte[] bundle = new byte[300 * 1024];
    String base;

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(bundle);
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/bundle.zip")) {
                // The exact length is announced, so the response is sent with a fixed
                // Content-Length rather than chunked.
                exchange.sendResponseHeaders(200, bundle.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bundle);
                }
            } else {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with a delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void servedFileArrivesWhole() throws Exception {
        // The assets_bundles folder does not exist yet, so the download has to create it for the
        // file to be read back.
        File target = new File(folder.getRoot(), "assets_bundles/bundle.zip");
        FileDownloader downloader = new FileDownloader(1);

        assertTrue(downloader.download("bundle", base + "/bundle.zip", new FileHandle(target), bundle.length, false));
        assertArrayEquals(bundle, Files.readAllBytes(target.toPath()));
        assertEquals(100, downloader.getProgress());
    }

    @Test
    public void missingFileReportsFailureAndLeavesNoFile() {
        File target = new File(folder.getRoot(), "missing.zip");
        FileDownloader downloader = new FileDownloader(3);

        // A 404 must produce false and no file at the target path.
        assertFalse(downloader.download("missing", base + "/missing.zip", new FileHandle(target), 1000, true));
        assertFalse(target.exists());
    }
}
