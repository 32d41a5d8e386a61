/*
 * Reads the back buffer into a numbered PNG each time captureFrame is called between
 * startRecording and stopRecording. All state is static, so only one recording runs at a time.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.util.zip.Deflater;

/**
 * Saves every rendered frame as a PNG while recording, under gameplayRecordings/<start time>/ in
 * local storage.
 */
public class GameplayRecorder {
    public static boolean recording;
    public static String folder;
    public static int frameIndex;

    public static void startRecording() {
        // The start time gives each recording its own folder, so a second recording never
        // overwrites the first one's frames.
        folder = "gameplayRecordings/" + System.currentTimeMillis() + "/";
        frameIndex = 0;
        recording = true;
    }

    public static void stopRecording() {
        recording = false;
    }

    public static void captureFrame() {
        if (!recording)
            return;
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        try {
            // Five-digit zero-padded names keep frames in order when sorted by name; the final
            // true flips the rows, since a frame buffer is read bottom-up.
            PixmapIO.writePNG(Gdx.files.local(folder + String.format("frame_%05d.png", frameIndex++)), pixmap, Deflater.DEFAULT_COMPRESSION, true);
        } finally {
            // Disposed in finally so the Pixmap's native memory is freed even when writing the PNG
            // throws.
            pixmap.dispose();
        }
    }
}
