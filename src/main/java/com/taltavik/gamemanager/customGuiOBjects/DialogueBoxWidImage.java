/*
 * Shows a DialogBoxView variant that draws an image in the middle of the box with the message
 * below it, and no dimming layer. Closing it also counts declined offers: when packName is one of
 * a set of names and the current view has viewId 500, a stored counter is increased. release frees
 * the image before the base cleanup.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWidImage extends DialogBoxView{
    public Bitmap image;
    /**
     * Creates the dialog with id 0 and no title, message or buttons.
     */
    protected DialogueBoxWidImage(){
        super(0, null,null,null,null,null);
    }
    public boolean disposing;
    public String packName;  // for cancelled the popUp sale
    @Override
    public void closeView() {
        super.closeView();
        // Runs after the base close, so the result has been reported and the view removed before
        // the counter changes. Names are compared ignoring case.
        if(packName != null && GameManager.currentView != null && GameManager.currentView.viewId == 500 ){
            if(packName.equalsIgnoreCase("smallPack")|| packName.equalsIgnoreCase("GoldPack1")|| packName.equalsIgnoreCase("smallPackGold") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("CashPack1")){
                // The counter is stored as a string that defaults to "0"; a stored "2" becomes
                // "3".
                Storage.setValue("key_cancelled_gold_cash_small_pack",""+(Integer.parseInt(Storage.getValue("key_cancelled_gold_cash_small_pack","0"))+1));
            }
        }
    }

    @Override
    public void release() {
        // The same re-entry guard as the base release, reset when it finishes.
        if(disposing)
            return;
        disposing=true;

        if(image!=null)
            image.dispose();
        image=null;
        super.release();
        disposing=false;
    }

    @Override
    public void render2D(PolygonSpriteBatch polyBatch) {
        tint.a = alpha / 255f;
        backgroundDrawable.tint(tint).draw(polyBatch, GameManager.virtualWidth /2 - boxWidth / 2, GameManager.virtualHeight /2 - boxHeight / 2, boxWidth, boxHeight);

        titleBox.render(polyBatch, GameManager.virtualWidth /2, GameManager.virtualHeight /2 - boxHeight / 2 + paddingTop + titleBox.height/2, 1, 255, 201, 14, (int) alpha);

        for (DialogBoxButton b : buttons) {
            b.paint(polyBatch);
        }

        if (Debug.collisionsAndPaths) {
            Bitmap.drawPixelRect(polyBatch, GameManager.virtualWidth /2 - boxWidth / 2, GameManager.virtualHeight /2 - boxHeight / 2, boxWidth, boxHeight , 195, 0, 195, 150);
            Bitmap.drawString(polyBatch, "DialogBoxView", GameManager.virtualWidth / 2 - boxWidth / 2, GameManager.virtualHeight  / 2 - boxHeight / 2);
        }

        if(closeButton != null)
            closeButton.draw(polyBatch);

        if(closeTimer != null)
            GuiViewAssetCacher.font.drawAt("Close in: " +(int)(closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds())+" seconds"  , polyBatch, GameManager.virtualWidth * 0.5f - GuiViewAssetCacher.font.measureWidth("Close in: " +(closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds())+"seconds")/2, GameManager.virtualHeight  * 0.5f + boxHeight * 0.38f);
        // The image is drawn after the buttons and close icon, so it appears above them. image
        // must be set before render2D runs, because its size is read without a null check; the
        // message centre sits 0.7 of the image height from the screen centre.
        Bitmap.drawBitmap(polyBatch,image, GameManager.virtualWidth/2 - image.getWidth()/2, GameManager.virtualHeight/2 - image.getHeight()/2);
        messageBox.render(polyBatch, GameManager.virtualWidth /2, GameManager.virtualHeight /2 + image.getHeight() * 0.7f, 1, 255, 255, 255, (int) alpha);
    }
}
