/*
 * Pans the camera by hand: a press records the pointer, and each drag step moves the map's camera
 * offset by the pointer movement divided by the camera scale. Showing and hiding set the static
 * active and enabled flags together.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;

/**
 * "Free Scroller": while it is on the camera stops following the game and a drag pans it.
 */
public class DebugFreeScroller extends DebugView {
    public static DebugFreeScroller instance;
    /**
     * Both flags are set and cleared together in onShow and onHide.
     */
    public static boolean active;
    public static boolean enabled;
    public int lastX, lastY;

    public static DebugFreeScroller getInstance() {
        if (instance == null)
            instance = new DebugFreeScroller();
        return instance;
    }

    @Override
    public void onShow() {
        active = true;
        enabled = true;
    }

    @Override
    public void onHide() {
        active = false;
        enabled = false;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Records the press so the first drag step measures from here rather than from an older
        // pointer position.
        lastX = x;
        lastY = y;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.cameraOffset == null)
            return;
        float scale = GameManager.camera.getScale();
        // Subtracting makes the view follow the pointer; at scale 0.5, a 10 pixel drag right moves
        // the offset 20 units left.
        map.cameraOffset.x -= (x - lastX) / scale;
        map.cameraOffset.y -= (y - lastY) / scale;
        lastX = x;
        lastY = y;
    }
}
