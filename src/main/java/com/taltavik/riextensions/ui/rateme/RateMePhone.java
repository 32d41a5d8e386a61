/*
 * A GameView that does nothing: update, paint and deallocate are empty, and the key, back and
 * pointer handlers all return false. The protected constructor passes null, 0 and null to
 * GameView.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.GameView;

public class RateMePhone extends GameView {
    protected RateMePhone() {
        super(null, 0, null);
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    @Override
    public boolean pointerPressed(int pointerID, float screenX, float screenY) {
        return false;
    }

    @Override
    public boolean pointerReleased(int pointerID, float screenX, float screenY) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
