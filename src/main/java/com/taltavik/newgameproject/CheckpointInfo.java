/*
 * Value object for a checkpoint; musicName is set apart from the constructor, through setMusic.
 */
package com.taltavik.newgameproject;

/**
 * What a reached checkpoint restores on respawn: the spawn point, the music node playing when it
 * was reached, and the switches to activate again.
 */
public class CheckpointInfo {
    public String[] switchNames;
    public float x;
    public float y;
    public String musicName;

    public CheckpointInfo(String[] switchNames, float x, float y) {
        this.switchNames = switchNames;
        this.x = x;
        this.y = y;
    }

    /**
     * Copy constructor: clones the switch-name array so the copy can change without touching the
     * original, while the strings themselves are shared; other must have non-null switchNames.
     */
    public CheckpointInfo(CheckpointInfo other) {
        this(other.switchNames.clone(), other.x, other.y);
        this.musicName = other.musicName;
    }

    public String[] getSwitchNames() {
        return switchNames;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusic(String musicName) {
        this.musicName = musicName;
    }
}
