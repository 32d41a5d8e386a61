/*
 * A concrete bar that draws a frame, a fill stretched to displayRatio and an overlay, in that
 * order, all centred on its position. In compact mode a stamina bar starts hidden here as well as
 * in the parent's initialize.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIDataBarNonUpgradable extends GUIDataBarAbstract {

    public GUIDataBarNonUpgradable(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        if(Game.compactMode)
            if(dataKey.contains("stamina") || dataKey.contains("Stamina")){
                hidden = true;

            }
    }

    @Override
    public void paintGui(PolygonSpriteBatch graphics, Point cameraPos) {
        super.paintGui(graphics, cameraPos);
    }

    @Override
    public void paintContent(PolygonSpriteBatch graphics, Point cameraPos) {
        if(hidden)
            return;

        float scaleX = getScaleX(),scaleY = getScaleY();
        // The frame is centred on position and rotates about its own centre.
        Bitmap.drawBitmapRotated(graphics, frameBitmap, position.x - cameraPos.x + (-frameBitmap.getWidth() / 2), position.y - cameraPos.y + (-frameBitmap.getHeight() / 2),
                frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, rotation, scaleX, scaleY);
        // This scale stretches the fill to displayRatio of the scaled frame width. Example: frame
        // 200, fill 20, ratio 0.5 and scale 1 give 5.
        float fillScaleX = (frameBitmap.getWidth() * displayRatio*scaleX) / fillBitmap.getWidth();

        // the fill width is reduced by the bitmap's inset so the bar stays inside the frame
        float p = (fillBitmap.getWidth() * 2f / 3) * fillScaleX;
        // newScaleX works out to 1 - insetWidth / fill width, because the 2/3 and fillScaleX
        // factors cancel. Example: a fill 20 wide with inset 4 gives 0.8.
        float y = (fillBitmap.insetWidth* 2f / 3)*fillScaleX;
        float newScaleX = (p - y) / p;

        // The fill starts at the frame's scaled left edge and uses pivot 0,0, so it grows
        // rightward. The overlay is drawn after it, on top.
        Bitmap.drawBitmapRotated(graphics, fillBitmap, position.x - cameraPos.x - frameBitmap.getWidth() / 2 * scaleX, position.y - cameraPos.y - fillBitmap.getHeight() / 2 * getScaleY(), 0, 0,
                rotation, newScaleX * fillScaleX, getScaleY());
        Bitmap.drawBitmapRotated(graphics, overlayBitmap, position.x - cameraPos.x + (-overlayBitmap.getWidth() / 2), position.y - cameraPos.y + (-overlayBitmap.getHeight() / 2),
                overlayBitmap.getWidth() / 2, overlayBitmap.getHeight() / 2, rotation, scaleX, getScaleY());
    }

}
