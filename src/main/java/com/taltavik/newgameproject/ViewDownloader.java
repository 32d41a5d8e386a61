/*
 * Draws a centred download bar whose fill paintGUI reads each frame from a static percentage that
 * setProgress clamps to 0 through 100.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

/**
 * View 999, shown while the level's asset bundle downloads: a progress bar the extension layer
 * moves through setProgress. The extension closes it to the level map when done.
 */
public class ViewDownloader extends GameView {
    /**
     * Static, so it can be set without a reference to the view; the value outlives any one view
     * instance.
     */
    public static int progress;

    public ViewDownloader() {
        super("ViewDownloader");
        viewId = 999;
        id = 999;
    }

    public static void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
    }

    @Override
    public void paintGUI(PolygonSpriteBatch batch) {
        float width = GameManager.virtualWidth * 0.6f;
        float x = (GameManager.virtualWidth - width) / 2;
        float y = GameManager.virtualHeight * 0.75f;
        Bitmap.drawPixelRect(batch, x, y, width, 24, 40, 40, 40, 255);
        // The fill is the inner width scaled by the percentage: on a 1000-wide screen at 50%, (600
        // - 4) * 0.5 = 298.
        Bitmap.drawPixelRect(batch, x + 2, y + 2, (width - 4) * progress / 100f, 20, 80, 200, 255, 255);
        Bitmap.drawTextColored(batch, "DOWNLOADING " + progress + "%", x, y - 40, 255, 255, 255, 255);
    }
}
