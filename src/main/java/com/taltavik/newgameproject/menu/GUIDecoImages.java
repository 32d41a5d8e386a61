/*
 * Wraps a map decoration image so GUI code can change what it draws. initialize runs the
 * decoration's own setup and then the init hook. GUI events are passed on to onMessage. Painting
 * is skipped while visible is false or the decoration is hidden. Otherwise the world paint draws
 * the background, then the decoration through draw, then the overlay; the screen paint runs
 * paintScreen before the decoration's own GUI paint.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map image of the GUI whose look depends on game data; subclasses pick the image or hide it.
 * Drawing goes background, image with children, overlay; GUI events reach onMessage.
 */
public class GUIDecoImages extends DecorationImage {
    public EntityMapInfo info;
    public boolean visible = true;

    public GUIDecoImages(EntityMapInfo info) {
        super(info);
        this.info = info;
    }

    @Override
    public void initialize() {
        super.initialize();
        init();
    }

    public void init() {
    }

    public void onMessage(int message) {
    }

    @Override
    public void onGUIExternalEvent(int event) {
        onMessage(event);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (!visible || hidden) return;
        drawBackground(g);
        draw(g, cameraOffset);
        drawOverlay(g, cameraOffset);
    }

    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        // A subclass that overrides draw decides whether the decoration's own image is still
        // painted.
        super.paint(g, cameraOffset);
    }

    public void drawBackground(PolygonSpriteBatch g) {
    }

    public void drawOverlay(PolygonSpriteBatch g, Point cameraOffset) {
        paintOverlay(g, cameraOffset);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
        if (!visible || hidden) return;
        paintScreen(g);
        super.paintOnGUI(g);
    }

    public void paintScreen(PolygonSpriteBatch g) {
    }
}
