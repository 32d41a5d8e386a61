/*
 * Counts frames in which the player stays within tolerance of a remembered anchor point, and
 * reports a stop once that count reaches stillFramesToStop.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Tells when the player has held still: after stillFramesToStop frames without moving more than
 * tolerance.
 */
public class PlayerStoppingDetector {
    public static int stillFramesToStop = 120;
    public static float tolerance = 2f;

    public float lastX;
    public float lastY;
    public int stillFrames;

    public boolean update(GameObject player) {
        // The anchor only moves on a jump beyond tolerance, so slow drift adds up: drifting 1 unit
        // per frame resets the count on the third frame.
        if (Math.abs(player.position.x - lastX) > tolerance || Math.abs(player.position.y - lastY) > tolerance) {
            stillFrames = 0;
            lastX = player.position.x;
            lastY = player.position.y;
        } else {
            stillFrames++;
        }
        return isStopped();
    }

    public boolean isStopped() {
        return stillFrames >= stillFramesToStop;
    }
}
