/*
 * Tracks a video file and a play state without decoding any frames. load checks the file, play and
 * resume report playing only while a file is loaded, frame and size queries return null or 0, and
 * release clears everything before calling back.
 */
package com.taltavik.riextensions.utilities.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;

/**
 * Stand-in for the gdx-video player: it checks that the file exists and tracks the play state,
 * but decodes nothing, so there is never a frame (the house ad and promo widget then draw their
 * thumbnail instead).
 */
public class VideoPlayer {
    public FileHandle file;
    public boolean playing;
    public boolean looping;
    public int volume = 1;

    public void load(FileHandle file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            // The message names the missing path, or says that no file was given when the argument
            // is null.
            throw new FileNotFoundException(file == null ? "no video file" : file.path());
        }
        this.file = file;
    }

    public void play() {
        // Calling play before a successful load, or after release, leaves playing false.
        playing = file != null;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = file != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void update() {
    }

    public Texture getTexture() {
        return null;
    }

    public Texture getFrameTexture() {
        return null;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /**
     * Stops playback; onReleased runs once the player is released.
     */
    public void release(Runnable onReleased) {
        playing = false;
        file = null;
        // The callback runs synchronously on the caller's thread, after the state is cleared.
        if (onReleased != null) onReleased.run();
    }
}
