package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingUploadWorkerTest {

    // A loopback server whose /upload hands the first request body to received.
    static HttpServer startUploadServer(CompletableFuture<String> received) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.complete(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void enqueuedUploadWorkerSendsTheRecordingToTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "recorderData");
        folder.mkdirs();
        String recording = "frame;1;touch;100;200\nframe;2;key;150\n";
        Files.write(new File(folder, "rec-session-3-1-data.txt").toPath(), recording.getBytes(StandardCharsets.UTF_8));

        CompletableFuture<String> received = new CompletableFuture<>();
        HttpServer server = startUploadServer(received);
        try {
            // The request as PlatformUtilitiesAndroid.recordEvent builds it, due at once.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class)
                    .setInputData(new Data.Builder()
                            .putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload")
                            .putString("requestParams", "sessionId=42")
                            .putLong("max_upload_bytes", 5000000)
                            .build())
                    .addTag("RECORDER_WORKER")
                    .setInitialDelay(0, TimeUnit.SECONDS)
                    .build();
            WorkManager.getInstance(context).enqueue(request);

            String body = received.get(20, TimeUnit.SECONDS);
            assertTrue(body.contains("filename=\"rec-session-3-1-data.txt\""));
            assertTrue(body.contains(recording));
            assertTrue(body.contains("name=\"sessionId\"\r\nContent-Type: text/plain;charset=UTF-8\r\n\r\n42"));
            assertTrue(body.contains("name=\"requestSource\""));

            long end = System.currentTimeMillis() + 5000;
            WorkInfo.State state;
            do {
                List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag("RECORDER_WORKER").get();
                state = infos.get(infos.size() - 1).getState();
            } while (!state.isFinished() && System.currentTimeMillis() < end);
            assertEquals(WorkInfo.State.SUCCEEDED, state);
        } finally {
            server.stop(0);
        }
    }
}
