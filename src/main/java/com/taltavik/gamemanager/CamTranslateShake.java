/*
 * Produces a random camera offset each frame for a fixed number of frames. Camera2D creates one
 * per shake and calls update every frame until it returns false. The static isShaking flag is set
 * by the constructor and cleared when a shake ends, so all instances share it.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * A camera shake that moves the camera by a random offset each frame; the offset shrinks linearly
 * to zero over the duration (in frames).
 */
public class CamTranslateShake {
    public static boolean isShaking;

    public float duration;
    public float elapsed;
    public float intensity;
    public float offsetX;
    public float offsetY;

    public CamTranslateShake(float durationFrames, float intensity) {
        // The duration is at least one frame, which also keeps the division in update away from
        // zero.
        this.duration = Math.max(1, durationFrames);
        this.intensity = intensity;
        isShaking = true;
    }

    /**
     * Steps one frame; returns false once the shake is over.
     */
    public boolean update() {
        elapsed++;
        // On the last frame the offsets are zeroed, so the camera goes back to the centre before
        // the shake is dropped.
        if (elapsed >= duration) {
            offsetX = 0;
            offsetY = 0;
            isShaking = false;
            return false;
        }
        // Example: duration 30 and intensity 6 give a strength of 6 * (1 - 15/30) = 3 on frame 15,
        // so each offset lies in [-3, 3].
        float strength = intensity * (1 - elapsed / duration);
        offsetX = PlatformService.randomFloatRange(-strength, strength);
        offsetY = PlatformService.randomFloatRange(-strength, strength);
        return true;
    }
}
