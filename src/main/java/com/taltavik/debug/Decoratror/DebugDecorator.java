/*
 * Builds three decorator modules when shown, initialising each with the current level's map path,
 * and relays message codes to all of them. The update key sends 113 and the clear key 167;
 * onMessage forwards any type unchanged. A press and drag mark a selection rectangle in screen
 * coordinates, drawn as an orange box. On hide it sends 167 before releasing the modules and
 * dropping them.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;

/**
 * "Decorator": drives the path, vertical and mid-background decorators on the current map. A
 * drag marks the selection rectangle (screen coordinates) the decorators clip to while an entity
 * is selected in the editor; the update key (or message 113) rebuilds the decorations, the clear
 * key (or message 167) removes them.
 */
public class DebugDecorator extends DebugView {
    public static DebugDecorator instance;
    public static int updateKey = Input.Keys.F7;
    public static int clearKey = Input.Keys.F8;

    /**
     * Screen coordinates of the selection; left and top are set by a press, right and bottom
     * follow the drag, so right may be less than left.
     */
    public float selectionLeft, selectionTop, selectionRight, selectionBottom;
    /**
     * Null before the first onShow and after onHide; sendToModules checks for this.
     */
    public DecoratorModules[] modules;

    public static DebugDecorator getInstance() {
        if (instance == null)
            instance = new DebugDecorator();
        return instance;
    }

    @Override
    public void onShow() {
        // VerticalDecorator is shared through its getInstance, while the path and mid-background
        // modules are built new each time the panel is shown.
        modules = new DecoratorModules[]{new PathDecorator(), VerticalDecorator.getInstance(), new midBackgroundDecorator()};
        // Falls back to an empty root when no level is current, and each module is initialised
        // with that root.
        String root = LevelInfo.getCurrentLevel() != null ? LevelInfo.getCurrentLevel().getMapPath() : "";
        for (int i = 0; i < modules.length; i++)
            modules[i].initDecorator(root);
    }

    @Override
    public void onHide() {
        // Sent before release, so the modules clear their decorations while they are still set up.
        sendToModules(167);
        if (modules != null) {
            for (int i = 0; i < modules.length; i++)
                modules[i].release();
        }
        modules = null;
    }

    public void sendToModules(int message) {
        if (modules == null)
            return;
        for (int i = 0; i < modules.length; i++)
            modules[i].onMessage(message);
    }

    @Override
    public void onMessage(int type, String msg) {
        // Forwards the type only; msg is not passed to the modules.
        sendToModules(type);
    }

    @Override
    public void onKeyDown(int keyCode, int source) {
        if (keyCode == updateKey)
            sendToModules(113);
        else if (keyCode == clearKey)
            sendToModules(167);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // A press starts a new rectangle of size zero, which renderHud skips.
        selectionLeft = selectionRight = x;
        selectionTop = selectionBottom = y;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        selectionRight = x;
        selectionBottom = y;
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        // Absolute values let a drag up or left still give a positive size.
        float w = Math.abs(selectionRight - selectionLeft);
        float h = Math.abs(selectionBottom - selectionTop);
        // Drawn only when both sides are non-zero; the centre is the midpoint of the two corners.
        if (w > 0 && h > 0)
            Bitmap.drawRect(batch, (selectionLeft + selectionRight) / 2, (selectionTop + selectionBottom) / 2, w, h, 255, 160, 0, 255, 2);
    }
}
