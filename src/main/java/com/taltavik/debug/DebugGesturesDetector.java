/*
 * Tracks the pointer through the four-argument touch callbacks and remembers the last swipe passed
 * through the two-argument onTouchUp. renderHud then draws a box while a press is held and a text
 * line for the last swipe.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * "Gestures": marks where the pointer is held and shows the last swipe.
 */
public class DebugGesturesDetector extends DebugView {
    public static DebugGesturesDetector instance;
    public boolean pressed;
    public int pointerX, pointerY;
    public int swipeX, swipeY;
    /**
     * Once set, this stays true, so the last swipe keeps showing until the panel object is
     * rebuilt.
     */
    public boolean swiped;

    public static DebugGesturesDetector getInstance() {
        if (instance == null)
            instance = new DebugGesturesDetector();
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        pressed = true;
        pointerX = x;
        pointerY = y;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        pressed = false;
    }

    /**
     * The two-argument overload is the swipe path; the press state is handled by the
     * three-argument one above.
     */
    @Override
    public void onTouchUp(int x, int y) {
        swipeX = x;
        swipeY = y;
        swiped = true;
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        // A 40 by 40 box with a line width of 3 in magenta, at the pointer's GUI position.
        if (pressed)
            Bitmap.drawRect(batch, pointerX, pointerY, 40, 40, 255, 0, 255, 255, 3);
        // Placed on the twelfth HUD line, so it does not overlap lines drawn by other panels at
        // fixed rows.
        if (swiped)
            Bitmap.drawString(batch, "swipe: " + swipeX + ", " + swipeY, 10, DebugScreenDisplay.lineHeight * 12, DebugScreenDisplay.textScale);
    }
}
