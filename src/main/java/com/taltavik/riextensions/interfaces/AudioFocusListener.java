/*
 * A single callback that receives an integer audio-focus change value.
 */
package com.taltavik.riextensions.interfaces;

public interface AudioFocusListener {
    void onAudioFocusChange(int focusChange);
}
