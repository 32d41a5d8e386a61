/*
 * One callback for a cancelled touch, given its position, pointer and button.
 */
package com.taltavik.platform;

public interface RIWindowListener {
    boolean touchCancelled(int x, int y, int pointer, int button);
}
