/*
 * Category tab button for the shop view. Each instance adds itself to ViewShop.categoryButtons.
 * When the click animation finishes, the button closes the shop, clears views 517 to 519 from the
 * entered-view stack, pushes the current screen with its own id, and selects that category in the
 * scrolling button manager. When the exit animation finishes, it sets the static exitRequested
 * flag and exitTimer instead, and update counts the timer down before opening the stack's top
 * view.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.PlatformService;

public class ShopCategoriesButton extends GUIButtonAnimated {
    /**
     * Static, so it is shared by all instances; -1 means no exit is pending, and any new button
     * resets it to that.
     */
    public static int exitTimer;
    /**
     * Set once per exit; later exit animations return early until hideAll or resetExitRequest
     * clears it.
     */
    public static boolean exitRequested;
    public boolean disposing3 = false;

    public ShopCategoriesButton(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo, int playerNum, int id) {
        super(skeletonResources, entityMapInfo, playerNum, id);
        ViewShop.categoryButtons.add(this);
        pressedPaletteIndex = PlatformService.hashString("main_idle");
        releasedPaletteIndex = PlatformService.hashString("main_clicked");
        hoverPaletteIndex = PlatformService.hashString("main_exit");
        exitTimer = -1;
    }

    public static void resetStatic(){

    }

    public static void resetExitRequest() {
        exitRequested = false;
    }

    @Override
    public void dispose() {
        // Re-entry guard in case super.dispose calls back into dispose; it is cleared afterwards
        // so a later dispose runs again.
        if (disposing3) {
            return;
        }
        disposing3 = true;
        super.dispose();

        disposing3 = false;
    }

    @Override
    public void runActions(ButtonAction[] buttonActions) {
        SoundManager.playSound(157, false);
        for (int i = 0; i < ViewShop.categoryButtons.size(); i++) {
            ViewShop.categoryButtons.get(i).visible = true;
            ViewShop.categoryButtons.get(i).showAll();
        }
        ViewShop.closeShop();
        if (StackOfViewsEntered.instance.contains(517)) {
            StackOfViewsEntered.instance.remove(517);
        }
        if (StackOfViewsEntered.instance.contains(518)) {
            StackOfViewsEntered.instance.remove(518);
        }
        if (StackOfViewsEntered.instance.contains(519)) {
            StackOfViewsEntered.instance.remove(519);
        }
        // buttonId must parse as an integer, and the current view must be a GUIGameView for the
        // cast on the next line.
        StackOfViewsEntered.push(GameManager.currentView.currentScreen, Integer.parseInt(buttonId));
        ((GUIGameView) GameManager.currentView).scrollingButtonManager.selectCategory(Integer.parseInt(buttonId));
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // The category switch runs only when the released palette finishes, not when the touch
        // happens.
        if (animationId == releasedPaletteIndex) {
            playPalette(pressedPaletteIndex, -1);
            runActions(actions);
        } else if (animationId == hoverPaletteIndex) {
            ViewShop.closeShop();
            showAll();
            if (exitRequested) {
                return;
            } else {
                exitRequested = true;
                // the top view is opened a few updates later
                exitTimer = 3;
            }
        } else {
            playPalette(pressedPaletteIndex, -1);
        }
    }

    @Override
    public void init() {
        super.init();
    }

    public void showAll() {
        visible = true;
        for (int i = 0; i < children.size(); i++) {
            ((GUIEntity) children.get(i)).visible = true;
        }
    }

    public void requestExit() {
        playPalette(hoverPaletteIndex, 1);
    }

    public void hideAll() {
        // Clearing the shared flag lets a later exit animation start the countdown again.
        exitRequested = false;
        visible = false;
        for (int i = 0; i < children.size(); i++) {
            ((GUIEntity) children.get(i)).visible = false;
        }
    }

    @Override
    public void update() {
        super.update();
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            // Children take the X scale of the skeleton's "main" bone, so they scale along with
            // the animated button.
            children.get(i).setScale(animation.skeletonAnimation.skeletonState.skeleton.findBone("main").getScaleX());
        }

        // The check uses the value before the decrement: from 3 it reads 3, 2, 1 and then matches
        // 0, so the view opens on the fourth decrement. Every instance's update decrements the
        // same static counter.
        if (exitTimer-- == 0) {
            Game.setView(StackOfViewsEntered.getTopView());
        }
    }
}
