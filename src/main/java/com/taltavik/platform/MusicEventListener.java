/*
 * A single callback telling the listener that a music track has finished.
 */
package com.taltavik.platform;

public interface MusicEventListener {
    void onMusicComplete();
}
