/*
 * Hosts a RankUpObject: it forwards touches, keys, updates and painting to it and moves keyboard
 * selection onto the overlay's claim box while the screen is shown. On enter the game view's own
 * selector is disabled and the pending ranks are loaded; on the next update the previous selection
 * is saved and "boundingbox" is selected; on exit the game view's selector is re-enabled and the
 * saved button selected again.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenRankUp extends GuiScreens {
    public boolean isReleasing = false;
    public RankUpObject rankUpObject;
    public SelectableButton savedSelection;
    public ButtonSelector buttonSelector;
    public boolean selectionPending;

    public ScreenRankUp(int screenId, String[] propertyFileNames, GUIGameView gameView) {
        super(screenId, propertyFileNames, gameView);
        rankUpObject = new RankUpObject(gameView);
        buttonSelector = new ButtonSelector();

    }

    @Override
    public void pointerPressed(int btnId, int panelId, int buttonId) {
        // The second and third arguments are passed on as the touch x and y.
        rankUpObject.onTouchDown(panelId, buttonId);

    }

    @Override
    public void pointerDragged(int a, int i, int j) {

    }

    @Override
    public void mouseMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(x, y);
        }
    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        super.update();
        // Runs on the first update after onEnter, once super.update has run.
        if (selectionPending) {
            savedSelection = gameView.buttonSelector.getSelectedButton();
            buttonSelector.select("boundingbox");
            selectionPending = false;
        }
        rankUpObject.update();
    }

    @Override
    public boolean pointerReleased(int btnId, int panelId, int buttonId) {
        rankUpObject.onTouchUp(panelId, buttonId);
        return false;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        rankUpObject.gameView = gameView;
        rankUpObject.loadPendingRanks();
        if (buttonSelector != null) {
            gameView.buttonSelector.disable();

            buttonSelector.addCollision(rankUpObject.collisionSpine, true);
            selectionPending = true;
        }
    }

    @Override
    public void onExit() {
        if (gameView.buttonSelector != null) {
            gameView.buttonSelector.enable();
            gameView.buttonSelector.select(savedSelection);
        }
    }

    @Override
    public void deallocate(boolean fullCleanup) {
        rankUpObject.deallocate();
        super.deallocate(fullCleanup);
    }

    /**
     * isReleasing blocks re-entry during release; the RankUpObject's resources are released before
     * the base screen's.
     */
    @Override
    public void release() {
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        if (rankUpObject != null) {
            rankUpObject.releaseResources();
        }
        rankUpObject = null;
        if (buttonSelector != null) {
            buttonSelector.deallocate();
        }
        buttonSelector = null;
        super.release();
        isReleasing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        rankUpObject.paintOverlay(g);

        if (buttonSelector != null) {
            // The selector highlight is drawn only while the claim waits or is being pressed.
            if (RankUpObject.rankUpSkeleton.currentAnimation == RankUpObject.CLAIM_IDLE_ANIM || RankUpObject.rankUpSkeleton.currentAnimation == RankUpObject.CLAIM_PRESS_ANIM) {
                buttonSelector.paint(g);
            }
        }

    }

    @Override
    public void keyPressed(int x) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(x);
            // Key code 118 on a selected button becomes a press at that button's position, so
            // keyboard activation goes through the same onTouchDown hit test as touch.
            if (x == 118 && buttonSelector.getSelectedButton() != null) {
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void keyReleased(int x) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(x);
            if (x == 118 && buttonSelector.getSelectedButton() != null) {
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onAnimationEvent(int panelId, float percent, String percentBasedPanelId) {
    }

    @Override
    public void onAnimationComplete(int strId) {
    }
}
