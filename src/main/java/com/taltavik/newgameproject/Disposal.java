/*
 * Wraps SpriteFrame.disposeFrames and counts how many frame sets were freed; resetStatic and
 * deallocateStatics both zero that count.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;

/**
 * Frees frame sets that were loaded outside a package.
 */
public class Disposal {
    public static int disposedFrameSets;

    public static void disposeFrames(SpriteFrame[] frames) {
        SpriteFrame.disposeFrames(frames);
        disposedFrameSets++;
    }

    public static void resetStatic() {
        disposedFrameSets = 0;
    }

    public static void deallocateStatics() {
        disposedFrameSets = 0;
    }
}
