package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * An on-screen button: a circle (screen units) that holds its action pressed while a pointer is on
 * it. Its place can be moved in the layout editor; defaultX/defaultY is the place it was made with.
 */
public class Controller {
    public static final int NO_POINTER = -999;
    public static Vector2 center = new Vector2();

    public AG2Action action;
    public String label;
    public float x;
    public float y;
    public float radius;
    public float defaultX;
    public float defaultY;
    public int pointer = NO_POINTER;

    public Controller(AG2Action action, String label, float x, float y, float radius) {
        this.action = action;
        this.label = label;
        this.x = defaultX = x;
        this.y = defaultY = y;
        this.radius = radius;
    }

    public boolean contains(float px, float py) {
        return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
    }

    public boolean isPressed() {
        return pointer != NO_POINTER;
    }

    public void paint(PolygonSpriteBatch batch, boolean editing) {
        int alpha = isPressed() ? 255 : 150;
        center.set(x, y);
        Bitmap.drawCircle(batch, center, radius, 3, 24, 255, editing ? 200 : 255, editing ? 0 : 255, alpha);
        Bitmap.drawTextColored(batch, label, x - Bitmap.measureText(label) / 2f, y, 255, 255, 255, alpha);
    }

    public static void deallocateStatics() {
        center = new Vector2();
    }
}
