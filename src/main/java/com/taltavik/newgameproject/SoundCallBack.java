/*
 * Callback that receives a sound id, its play handle or -1, and a volume value.
 */
package com.taltavik.newgameproject;

public interface SoundCallBack {

    public void onSoundPlayed(int soundId, long channel, float oldVolume);
}
