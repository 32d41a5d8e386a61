/*
 * A view for trying out a particle effect. Each update ticks the timer and updates the view's own
 * effect and every effect held by ParticleEffectManager. paint fills a grey background, then
 * renders all managed effects. A pointer press moves and restarts the effect, a drag moves it, and
 * one key code stops it. particleEffect and timer must be assigned before update runs, since they
 * are used without null checks.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

public class ViewParticleTest extends GameView implements ParticleEffectEventListener {

    public ParticleEffect particleEffect;
    public Timer timer;
    public float angle;
    @Override
    public void initialize() {
    }

    @Override
    public void update() {
        // When the timer completes, angle is set to 180, and paint then adds 0.1 to it each frame.
        if(timer.tick()){
            angle=180;
        }
        particleEffect.update();
        ParticleEffectManager.updateAll();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float gameTime) {
        // Fills the background dark grey, using virtualWidth and virtualHeight as the rectangle size.
        Bitmap.drawPixelRect(polygonSpriteBatch,0,0,GameManager.virtualWidth,GameManager.virtualHeight,63,63,63,255);
        angle+=0.1f;
        // Point.ZERO is passed as the offset for all managed effects.
        ParticleEffectManager.renderAll(polygonSpriteBatch,Point.ZERO);
    }


    @Override
    public void keyPressed(int iKeyCode, int stateOfKey) {
        if(iKeyCode==168)
            particleEffect.stop();
    }
    public void keyRepeated(int screenX, int screenY) {
    }

    public void keyReleased(int screenX, int screenY) {
    }

    public void pointerDragged(int id, int x, int y) {
        particleEffect.setPosition(x,y);
    }

    public void pointerPressed(int id, int x, int y) {
        particleEffect.setPosition(x,y);
        // reset runs after setPosition, so the effect restarts only after it has moved to the
        // press point.
        particleEffect.reset();
    }

    public void onStringEvent(int id, String data) {
    }
    public void onStringListEvent(int id, int index, String[] data) {
    }

    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void paintModels(ModelBatch batch) {}

    public void deallocate() {
    }

    public void pause() {
    }

    public void pointerReleased(int id, int x, int y) {
    }

    public void resume() {
    }
}
