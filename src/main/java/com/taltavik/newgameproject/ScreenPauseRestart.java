/*
 * A popup that offers to spend stamina on a recharge, to watch a reward ad, or to close. The
 * constructor loads the bitmaps and places three buttons relative to the screen and panel size.
 * paint draws the shared popup background, the centred panel and the buttons. Pointer presses only
 * animate the buttons, while releases run the action and may remove the popup from the current
 * view. destroy and deallocate both dispose the bitmaps and drop the references.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ScreenPauseRestart extends GuiSubGameView {

    /**
     * Guards destroy against being re-entered while it runs. destroy sets it back to false when it
     * finishes.
     */
    public boolean disposed = false;
    public Bitmap backgroundImage;

    public GUIObject closeButton;
    public GUIObject rechargeButton;
    public GUIObject adRewardButton;
    public Bitmap rechargePanelImage;
    public GameFont font;

    public Bitmap closeButtonImage;
    public Bitmap closePressedImage;

    public Bitmap energyButtonImage;
    public Bitmap energyButtonPressedImage;

    public Bitmap adImage;

    public ScreenPauseRestart() {
        rechargePanelImage = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        font = Game.defaultFont;

        closeButtonImage = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedImage = new Bitmap("Images/GUI/gameOverPopUp/closePressed");

        energyButtonImage = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressedImage = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");

        // The ad image is loaded only when ads are on, so adImage can be null and both release
        // paths check it.
        if (!Game.noAds) {
            adImage = new Bitmap("Images/GUI/gameOverPopUp/ad");
        }

        // Places the close button away from screen centre by 0.7 of the panel's width and height.
        closeButton = GUIObject.createAnimation(2223, (int) (GameManager.screenWidth / 2 + rechargePanelImage.getWidth() * 0.7f), (int) (GameManager.screenHeight / 2 - rechargePanelImage.getHeight() * 0.7f), new Bitmap[]{closeButtonImage, closePressedImage});

        // The recharge and ad buttons use the same energy images, scaled by 1.5, at 40% and 60% of
        // screen width and 60% of screen height.
        rechargeButton = GUIObject.createScaledButton(2223, (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.6f), new Bitmap[]{energyButtonImage, energyButtonPressedImage}, 1.5f);
        adRewardButton = GUIObject.createScaledButton(2223, (int) (GameManager.screenWidth * 0.6f), (int) (GameManager.screenHeight * 0.6f), new Bitmap[]{energyButtonImage, energyButtonPressedImage}, 1.5f);

    }

    @Override
    public void pause() {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, float c) {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // The shared popup background, then the panel centred on the screen and the three buttons.
        Bitmap.drawStretched(g, BitmapCacher.popupBackground, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        // Centres the panel: with a 1280 by 720 screen and a 400 by 300 panel it is drawn at (440,
        // 210).
        Bitmap.drawBitmap(g, rechargePanelImage, GameManager.screenWidth / 2 - rechargePanelImage.getWidth() / 2, GameManager.screenHeight / 2 - rechargePanelImage.getHeight() / 2);
        closeButton.draw(g);
        rechargeButton.draw(g);
        adRewardButton.draw(g);
    }

    @Override
    public void update() {
    }

    @Override
    public void onExternalEvent(int code, String id) {

    }

    @Override
    public void onDialogEvent(int id, int type, String[] extraData) {

    }

    @Override
    public void keyHeld(int x, int y) {
    }

    @Override
    public void render(ModelBatch event) {

    }

    @Override
    public void keyPressed(int x, int y) {
    }

    @Override
    public void keyReleased(int x, int y) {
    }

    @Override
    public boolean handleKeyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean handleKeyReleased(int id) {
        return false;
    }

    @Override
    public void handlePointerMoved(int x, int y) {
    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        return false;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void resume() {
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        return false;
    }

    @Override
    public boolean handlePointerReleased(int pointerId, int x, int y) {
        // Buttons are tested in the order recharge, ad, close, and the first one containing the
        // point handles the release.
        if (rechargeButton.isInside(x, y)) {
            rechargeButton.animatePress();
            // Clears any pending purchase listener before stamina is spent.
            PlayerProfile.setPurchaseListener(null);
            if (LevelInfo.currentGameMode != null) {
                if (1001 == LevelInfo.currentGameMode.id) {
                    // The popup closes only when the stamina cost could be paid. In modes that are
                    // neither 1001 nor area modes nothing is spent and the popup stays open, but
                    // the release is still reported as handled.
                    if (PlayerProfile.consumeStamina(LevelInfo.getCurrentLevel().getStaminaCost())) {
                        closePopup();
                    }
                } else if (LevelInfo.currentGameMode.areaMode) {
                    if (PlayerProfile.consumeStamina(AreaInfo.currentArea.settings.staminaCost)) {
                        closePopup();
                    }
                }
            }
            return true;
        }
        if (adRewardButton.isInside(x, y)) {
            adRewardButton.animatePress();
            // The popup stays open while the reward ad is requested.
            Game.showRewardAd(StoreConstants.RewardsOnAdReturn.staminaKey, null, "pauseStamina");
            return true;
        }
        if (closeButton.isInside(x, y)) {
            closePopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePointerPressed(int pointerId, int x, int y) {
        // Presses only animate the buttons. The close button has no pressed handling here.
        if (adRewardButton.isInside(x, y)) {
            adRewardButton.animatePress();
            return true;
        }
        if (rechargeButton.isInside(x, y)) {
            rechargeButton.animatePress();

            return true;
        }
        return false;
    }


    public void closePopup() {
        // Detaches from whatever view is current, so that view must be the one hosting this popup.
        GameManager.currentView.removeGuiSubView(this);
    }

    @Override
    public void destroy() {
        // Every field is null-checked and then set to null, so a later call, made after disposed
        // is cleared at the end, finds nothing left to dispose.
        if (disposed) return;
        disposed = true;
        if (closeButtonImage != null) {
            closeButtonImage.dispose();
        }
        closeButtonImage = null;
        if (closePressedImage != null) {
            closePressedImage.dispose();
        }
        closePressedImage = null;
        if (energyButtonImage != null) {
            energyButtonImage.dispose();
        }
        energyButtonImage = null;
        if (energyButtonPressedImage != null) {
            energyButtonPressedImage.dispose();
        }
        energyButtonPressedImage = null;
        if (adImage != null) {
            adImage.dispose();
        }
        adImage = null;
        if (backgroundImage != null) {
            backgroundImage.dispose();
        }
        backgroundImage = null;
        if (rechargePanelImage != null) {
            rechargePanelImage.dispose();
        }
        rechargePanelImage = null;
        if (closeButton != null) {
            closeButton.deallocate();
        }
        closeButton = null;
        if (rechargeButton != null) {
            rechargeButton.deallocate();
        }
        rechargeButton = null;
        if (adRewardButton != null) {
            adRewardButton.deallocate();
        }
        adRewardButton = null;
        disposed = false;
    }

    /**
     * Unlike destroy, this also drops the font reference, which comes from Game.defaultFont and stays live. It expects
     * the images to be non-null, so calling it after destroy fails.
     */
    @Override
    public void deallocate() {
        rechargePanelImage.dispose();
        font = null;
        closeButtonImage.dispose();
        closePressedImage.dispose();
        energyButtonImage.dispose();
        energyButtonPressedImage.dispose();

        rechargePanelImage = null;
        closeButtonImage = null;
        closePressedImage = null;
        energyButtonImage = null;
        energyButtonPressedImage = null;
        // adImage is null when ads are off, which is why only this image is checked.
        if (adImage != null) {
            adImage.dispose();
            adImage = null;
        }
    }
}
