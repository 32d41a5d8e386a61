/*
 * A diagnostic screen. Key events store the last codes, update polls the controller count each
 * frame, and paint prints the three values as white text at x 40 in rows 50 apart.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

/**
 * Controller test screen: lists the connected controllers and the last key pressed and
 * released, so a pad's mapping can be checked.
 */
public class ScreenControllerConfig extends Screen {
    /**
     * -1 means no key has been pressed since initialize.
     */
    public int lastPressed = -1;
    public int lastReleased = -1;
    public int controllerCount;

    public ScreenControllerConfig(int id, GameView gameView) {
        super(id, gameView);
    }

    @Override
    public void initialize() {
        lastPressed = -1;
        lastReleased = -1;
    }

    @Override
    public void update() {
        try {
            // Any failure from the controller library, including errors, counts as zero
            // controllers instead of stopping the screen.
            controllerCount = Controllers.getControllers().size;
        } catch (Throwable e) {
            controllerCount = 0;
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        lastPressed = keyCode;
    }

    @Override
    public void keyReleased(int keyCode) {
        lastReleased = keyCode;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawTextColored(batch, "Controllers: " + controllerCount, 40, 80, 255, 255, 255, 255);
        Bitmap.drawTextColored(batch, "Pressed: " + lastPressed, 40, 130, 255, 255, 255, 255);
        Bitmap.drawTextColored(batch, "Released: " + lastReleased, 40, 180, 255, 255, 255, 255);
    }
}
