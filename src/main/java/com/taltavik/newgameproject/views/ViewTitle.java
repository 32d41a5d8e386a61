/*
 * Shows the title image and leaves on the first tap: the constructor loads the bitmap, paint draws
 * it, pointerReleased switches views and deallocate disposes the image.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * The title picture (view 540); a tap goes on to the level map.
 */
public class ViewTitle extends GameView {
    public Bitmap titleImage;

    public ViewTitle() {
        super("ViewTitle");
        viewId = 540;
        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Scales to the screen width: a 720-wide image on a 1440-wide virtual screen is drawn at
        // factor 2 from the origin, and its height scales alike.
        if (titleImage != null)
            Bitmap.drawBitmapScaled(g, titleImage, 0, 0, (float) GameManager.virtualWidth / titleImage.getWidth());
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // A release of any pointer, wherever it lands, leaves the title.
        Game.setView(505);
    }

    @Override
    public void deallocate() {
        if (titleImage != null) titleImage.dispose();
        titleImage = null;
    }
}
