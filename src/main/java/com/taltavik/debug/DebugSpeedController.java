/*
 * Changes the static gameplay time scale with the plus, equals and minus keys, each press by step,
 * within fixed limits. Hiding puts the scale back to 1, and renderHud shows the speed on the
 * eleventh HUD row only when it differs from 1.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * "Speed Controller": the plus and minus keys speed the gameplay up or slow it down (its time
 * scale, in steps of 0.25 between 0.25 and 4); turning it off sets it back to 1.
 */
public class DebugSpeedController extends DebugView {
    public static DebugSpeedController instance;
    public static float step = 0.25f;

    public static DebugSpeedController getInstance() {
        if (instance == null)
            instance = new DebugSpeedController();
        return instance;
    }

    @Override
    public void onKeyDown(int keyCode, int source) {
        // EQUALS is accepted too, as it shares a key with plus on many keyboards; for example 3.75
        // + 0.25 gives 4, and a further press stays at 4.
        if (keyCode == Input.Keys.PLUS || keyCode == Input.Keys.EQUALS)
            ViewGameplay.timeScale = Math.min(4, ViewGameplay.timeScale + step);
        else if (keyCode == Input.Keys.MINUS)
            ViewGameplay.timeScale = Math.max(step, ViewGameplay.timeScale - step);
    }

    @Override
    public void onHide() {
        // Resets on hide, so gameplay does not keep running at a changed speed after the panel is
        // off.
        ViewGameplay.timeScale = 1;
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        if (ViewGameplay.timeScale != 1)
            Bitmap.drawString(batch, "speed x" + ViewGameplay.timeScale, 10, DebugScreenDisplay.lineHeight * 11, DebugScreenDisplay.textScale);
    }
}
