/*
 * CamNode reads scale and rectOrigin to build its target rect, and paint draws that same rect for
 * debugging.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Where a camera node puts the camera: a rect whose top-left is rectOrigin and whose width is the
 * screen width divided by scale. directionX/directionY tell which way the node's scrolling runs.
 */
public class NodeConfiguration {
    public int id;
    public Point rectOrigin;
    public float scale = 1;
    public float directionX;
    public float directionY;
    public TeleportNode exitNode;

    public NodeConfiguration(int id) {
        this.id = id;
    }

    /**
     * Scale 2 on a 1280-wide virtual screen gives 640, so a larger scale means a narrower view.
     */
    public float getWidth() {
        return GameManager.virtualWidth / scale;
    }

    /**
     * Outlines the rect, moved by -offset and then by shift.
     */
    public void paint(PolygonSpriteBatch batch, Point offset, Point shift, int r, int g, int b, int a) {
        // Nothing is drawn until an origin is assigned.
        if (rectOrigin == null) return;
        float width = getWidth();
        // Height keeps the screen's proportion: width 640 on 1280×720 gives 360. With a zero
        // virtual height, the rect is drawn square.
        float height = GameManager.virtualHeight == 0 ? width : width * GameManager.virtualHeight / GameManager.virtualWidth;
        Bitmap.drawRect(batch, rectOrigin.x - offset.x + shift.x, rectOrigin.y - offset.y + shift.y, width, height, r, g, b, a, 2);
    }

    public void deallocate() {
        rectOrigin = null;
        exitNode = null;
    }
}
