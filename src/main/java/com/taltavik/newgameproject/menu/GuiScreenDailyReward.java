/*
 * Screen that shows the daily reward through a GuiDailyRewardManager and lets keys move a
 * ButtonSelector over the reward buttons. Pointer presses and releases go straight to the manager.
 * Key events go to the selector, and key code 118 is also turned into a pointer press and release
 * at the selected button's centre. activate enables the selector and loads
 * GuiDailyRewardManager.buttons into it, and deactivate disables it again.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.SidePacksManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GuiScreenDailyReward extends GuiScreens {
    public ButtonSelector buttonSelector;
    public GuiDailyRewardManager dailyRewardManager;

    public boolean disposing = false;

    public GuiScreenDailyReward(int animLoad, String[] animNames, GUIGameView guiGameView) {
        super(animLoad, animNames, guiGameView);
        // The static prepare call runs before the manager is built.
        GuiDailyRewardManager.prepare();
        dailyRewardManager = new GuiDailyRewardManager();
        buttonSelector = new ButtonSelector();
    }

    /**
     * Switches the current view to its default screen when SidePacksManager.showPacks returns
     * false. The current view must be a GUIGameView, since it is cast before the null check.
     */
    public static void closeIfNoSidePacks() {
        if (!SidePacksManager.showPacks((GUIGameView) GameManager.currentView)) {

            if(GameManager.currentView != null) ((GUIGameView) GameManager.currentView).switchToDefaultScreen();
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (buttonSelector != null) buttonSelector.disable();
        if (dailyRewardManager != null) dailyRewardManager.deactivate();
    }

    /**
     * Releases the manager and the selector before the base class and nulls both, so the null
     * checks in the other methods skip them afterwards.
     */
    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (dailyRewardManager != null) dailyRewardManager.dispose();
        dailyRewardManager = null;
        if (buttonSelector != null) buttonSelector.deallocate();
        buttonSelector = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void deallocate(boolean saveCurrentGUIView) {
        // Frees only the manager here; the selector stays until dispose.
        if (dailyRewardManager != null) dailyRewardManager.deallocate();
        super.deallocate(saveCurrentGUIView);
    }

    @Override
    public void activate() {
        super.activate();
        if(dailyRewardManager!=null)dailyRewardManager.activate();

        if(buttonSelector != null){
            // Activates this screen's own selector and sets the buttons on it.
            buttonSelector.enable();
            buttonSelector.setButtons(GuiDailyRewardManager.buttons);
        }
    }

    @Override
    public void update() {
        if (buttonSelector != null) buttonSelector.update();
    }

    @Override
    public void keyPressed(int keyCode) {
        if(buttonSelector != null){
            buttonSelector.keyPressed(keyCode);
            // The key first reaches the selector; for 118 a press is then simulated at the
            // selected button, and the selection is set back to
            // GuiDailyRewardManager.currentButton.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getSelectionX(), (int) buttonSelector.getSelectedButton().getSelectionY());
                    buttonSelector.select(GuiDailyRewardManager.currentButton, false);
                }
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if(buttonSelector != null){
            buttonSelector.keyReleased(keyCode);
            // The matching release uses the selected button's point again and goes to the manager
            // through pointerReleased.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getSelectionX(), (int) buttonSelector.getSelectedButton().getSelectionY());
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        if(dailyRewardManager != null) dailyRewardManager.paint(g);
        if(buttonSelector != null) buttonSelector.paint(g);
    }

    @Override
    public boolean pointerReleased(int id, int x, int y) {
        // Always reports false after passing the release to the manager.
        if(dailyRewardManager != null) dailyRewardManager.pointerReleased(x, y);
        return false;
    }

    /**
     * Drags and animation callbacks are ignored on this screen.
     */
    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int id, float x, String y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        if(dailyRewardManager != null) dailyRewardManager.pointerPressed(x, y);
    }
}
