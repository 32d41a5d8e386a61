/*
 * Owns the two orthographic cameras and their fit viewports, plus the zoom, rotation and translate
 * shake applied to the game camera. Each frame, update recentres the game camera and updateShake
 * moves it by the current shake offset, so whichever of the two runs later decides where the
 * camera sits. paintShake then draws the shake's text. setScale and setZoom set the same value,
 * with zoom = 1/scale.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.platform.Bitmap;

/**
 * The cameras of the two paint passes, both y-down over the 720x1280 virtual screen. The game
 * camera draws the world and carries the zoom (scale), rotation and shake; the GUI camera draws
 * the GUI unscaled. GameGDX resizes the viewports and unprojects touches through gameViewport.
 */
public class Camera2D {
    public static final int VIRTUAL_WIDTH = 720;
    public static final int VIRTUAL_HEIGHT = 1280;

    public OrthographicCamera gameCamera;
    public OrthographicCamera guiCamera;
    public Viewport gameViewport;
    public Viewport screenViewport;

    public float scale = 1;
    public float rotation;
    public CamTranslateShake shake;
    public String shakeText;

    public Camera2D() {
        gameCamera = new OrthographicCamera();
        // Passing true puts y = 0 at the top, so both cameras use y-down coordinates from (0,0) to
        // (720,1280).
        gameCamera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        guiCamera = new OrthographicCamera();
        guiCamera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        // FitViewport keeps the 720x1280 aspect ratio on any screen and letterboxes the leftover
        // space.
        gameViewport = new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, gameCamera);
        screenViewport = new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, guiCamera);
    }

    /**
     * Resets the shake flags that all instances share.
     */
    public static void deallocateStatics() {
        CamTranslateShake.isShaking = false;
        CamShakeSpine.isShaking = false;
    }

    public float getScale() {
        return scale;
    }

    /**
     * World drawing is scaled by this about the screen centre: scale 2 shows half the world width.
     */
    public void setScale(float scale) {
        // A zero or negative scale is ignored, which also keeps 1/scale finite. Example: scale 2
        // sets the camera zoom to 0.5.
        if (scale <= 0) return;
        this.scale = scale;
        gameCamera.zoom = 1 / scale;
        gameCamera.update();
    }

    public float getZoom() {
        return gameCamera.zoom;
    }

    public void setZoom(float zoom) {
        // Example: zoom 0.5 becomes scale 2, which sets the camera zoom back to 0.5.
        if (zoom <= 0) return;
        setScale(1 / zoom);
    }

    public void setRotation(float degrees) {
        // OrthographicCamera.rotate is relative, so only the difference is applied: going from 10
        // to 30 degrees rotates by 20.
        gameCamera.rotate(degrees - rotation);
        rotation = degrees;
        gameCamera.update();
    }

    /**
     * Re-centres the game camera on the virtual screen and drops any shake offset.
     */
    public void update(int frame) {
        // Moving the camera back to the centre also undoes any shake offset that updateShake set
        // earlier in the same frame.
        gameCamera.position.set(VIRTUAL_WIDTH / 2f, VIRTUAL_HEIGHT / 2f, 0);
        gameCamera.update();
        guiCamera.update();
    }

    /**
     * Starts a translate shake; duration is in seconds, intensity the largest offset in world units.
     */
    public void playEffect(int type, float duration, int maxIntensity) {
        // The shake is counted at 60 updates per second, so 0.5 s becomes a 30-frame shake. A new
        // shake replaces any running one.
        shake = new CamTranslateShake(duration * 60, maxIntensity);
    }

    /**
     * Plays a shake of the given size (1 small, larger ids shake harder) and shows the text under
     * it while it lasts.
     */
    public void showText(int shakeSize, int duration, String text) {
        // Example: shakeSize 2 gives intensity 12, and sizes of 0 or below use 6. The text is
        // cleared together with the shake when it ends.
        playEffect(shakeSize, duration, 6 * Math.max(1, shakeSize));
        shakeText = text;
    }

    public void updateShake() {
        // With no shake running, the shared flag is cleared on every call.
        if (shake == null) {
            CamTranslateShake.isShaking = false;
            return;
        }
        boolean running = shake.update();
        // The offset is added to the screen centre, so any camera position set elsewhere is
        // replaced.
        gameCamera.position.set(VIRTUAL_WIDTH / 2f + shake.offsetX, VIRTUAL_HEIGHT / 2f + shake.offsetY, 0);
        gameCamera.update();
        // The final update left zero offsets, so the camera is already centred when the shake is
        // dropped.
        if (!running) {
            shake = null;
            shakeText = null;
        }
    }

    public void paintShake(PolygonSpriteBatch g) {
        // Drawn in red at x 20 and y 256 (0.2 of 1280), in the coordinates of whatever camera the
        // batch is using.
        if (shakeText != null)
            Bitmap.drawTextColored(g, shakeText, 20, VIRTUAL_HEIGHT * 0.2f, 255, 0, 0, 255);
    }
}
