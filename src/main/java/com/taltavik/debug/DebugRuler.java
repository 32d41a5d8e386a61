/*
 * Records a press as both ends of a line and moves the end while dragging. renderHud draws the
 * line in screen coordinates but measures it in world coordinates through Debug.worldX and
 * Debug.worldY.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * "Ruler": press and drag to measure; the line and its length in world units (and its dx, dy)
 * are drawn until the next press.
 */
public class DebugRuler extends DebugView {
    public static DebugRuler instance;
    public int startX, startY, endX, endY;
    public boolean measuring;

    public static DebugRuler getInstance() {
        if (instance == null)
            instance = new DebugRuler();
        return instance;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Both ends start at the press, so before any drag the drawn length is 0.
        startX = endX = x;
        startY = endY = y;
        measuring = true;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        endX = x;
        endY = y;
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        if (!measuring)
            return;
        // Converting each end and then subtracting gives the world distance, so the reading stays
        // correct at any zoom.
        float dx = Debug.worldX(endX) - Debug.worldX(startX);
        float dy = Debug.worldY(endY) - Debug.worldY(startY);
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // The line itself uses the raw screen coordinates, since renderHud draws on the GUI.
        Bitmap.drawLine(batch, startX, startY, endX, endY, 2, 255, 255, 0, 255);
        Bitmap.drawString(batch, (int) length + " (" + (int) dx + ", " + (int) dy + ")", endX + 10, endY, DebugScreenDisplay.textScale);
    }
}
