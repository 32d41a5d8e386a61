/*
 * Runs a control-style picker whose Spine skeleton animates in, waits on an idle animation and
 * lets the player tap one of three bound boxes. The tap starts a matching animation, and
 * onAnimationComplete acts when that animation ends. The two button styles store
 * controllerPreference as 3 or 2 and leave, while the custom style enters an edit mode in which
 * pointer input goes to ControllerManager. Leaving returns to the pause screen when fromPauseMenu
 * is set, or else plays the out animation. When that animation ends, the screen goes to the menu's
 * default screen or clears the gameplay screen, depending on whether the current view's id is 500.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenAdjustControll extends Screen {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Static and reset in hide, so whoever opens this screen must set it again before show for the
     * pause-menu path to apply.
     */
    public static boolean fromPauseMenu;
    /**
     * Shared static reference: deallocate disposes it, disposeResources disposes and clears it,
     * and resetStatics only clears it.
     */
    public static SkeletonResources skeletonResources;
    public GUIObject doneButton;
    public GUIObject adjustToggleButton;
    public Point buttonPosition;
    /**
     * True while in custom layout edit mode; it decides what paint draws and whether pointer
     * events reach ControllerManager.
     */
    public boolean adjusting;


    public ScreenAdjustControll(int id, GameView gameView) {
        super(id, gameView);
        initialize();
    }

    @Override
    public void paintBehind(PolygonSpriteBatch g) {
        // The game world is drawn behind this screen, and paint then covers it with the menu
        // background unless the current view's id is 500.
        ViewGameplay.getInstance().drawWorld(g);
    }


    @Override
    public void paint(PolygonSpriteBatch g) {
        if (GameManager.currentView.id != 500) {
            Bitmap.drawStretched(g, BitmapCacher.menuBackground, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }

        if (!adjusting) {
            SpineSkeleton.render(g, skeleton.skeleton);
            // The marker shows only during the idle animation, offset from the bone chosen in
            // update: a bone at (640, 400) puts it at (510, 120).
            if (skeleton.currentAnimation == Constants.pauseAnimConstants.idle) {
                Bitmap.drawBitmapRotated(g, BitmapCacher.selectedIndicator, (int) buttonPosition.x - 130, (int) buttonPosition.y - 280, 0, 0, 0, 1, 1);
            }
        } else {
            ControllerManager.paint(g);
            doneButton.draw(g);
        }
        adjustToggleButton.draw(g);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        if (adjusting) {
            ControllerManager.pointerPressed(id, x, y);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // In edit mode the toggle leaves edit mode. Otherwise it leaves the screen, going straight
        // back to the pause screen or through the out animation.
        if (adjustToggleButton.isInside(x, y)) {
            SoundManager.playSound(156, false);
            if (adjusting) {
                adjusting = false;
                adjustToggleButton.selected = false;

                ControllerManager.exitEditMode();
            } else {
                if (fromPauseMenu) {
                    ScreenPause.isResuming = true;
                    ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
                } else {
                    skeleton.setAnimation(Constants.pauseAnimConstants.animOut, 1);
                }
            }
        }

        // In edit mode every release goes to ControllerManager, the done button resets the layout,
        // and the bound checks below are skipped.
        if (adjusting) {
            ControllerManager.pointerReleased(id, x, y);
            if (doneButton.isInside(x, y)) {
                ControllerManager.resetLayout();
                SoundManager.playSound(157, false);
            }
            return;
        }


        // Only starts an animation here; the choice takes effect in onAnimationComplete once that
        // animation ends. A name that matches none of the three bounds leaves the skeleton as it
        // is.
        String collidedBound = collision.getCollidedBoxName(x, y);
        if (collidedBound.contains("button1Bound")) {
            skeleton.setAnimation(Constants.pauseAnimConstants.buttonStyle1, 1);
        } else if (collidedBound.contains("button2Bound")) {
            skeleton.setAnimation(Constants.pauseAnimConstants.buttonStyle2, 1);
        } else if (collidedBound.contains("customBound")) {
            skeleton.setAnimation(Constants.pauseAnimConstants.customStyle, 1);
        }

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (adjusting) {
            ControllerManager.pointerDragged(id, x, y);
        }
    }


    @Override
    public void update() {
        // Re-centred every frame, so the skeleton follows the screen size before its bones and
        // collision boxes are updated.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();

        // Preference 3 tracks bone rcINRButton1 and any other value tracks rcINRButton2; a new
        // Point is created every frame.
        if (PlayerProfile.controllerPreference == 3) {
            buttonPosition = new Point(skeleton.skeleton.findBone("rcINRButton1").getWorldX(), skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            buttonPosition = new Point(skeleton.skeleton.findBone("rcINRButton2").getWorldX(), skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    @Override
    public void onControlSelected(String controlID) {

    }

    @Override
    public void onDialogButtonClicked(int dialogueCode, int btnPressed, String[] btnName) {

    }

    public final GUIObject createToggleButton() {
        // The toggle sits at 90% of the width and 10% of the height, for example (1152, 72) on a
        // 1280x720 screen.
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.toggleButtonBitmap);
    }

    public final GUIObject createBackButton() {
        // Used for doneButton, at 10% of the width and 10% of the height, for example (128, 72) on
        // a 1280x720 screen.
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.backButtonBitmap);
    }

    @Override
    public void deallocate() {
        // Disposes the static skeleton resources, not only this instance's skeleton.
        skeletonResources.dispose();
        doneButton.deallocate();
        adjustToggleButton.deallocate();
        Deallocator.deallocateFields(this, null, false);
    }

    public static void disposeResources() {
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
    }

    public static void resetStatics() {
        fromPauseMenu = false;
        skeletonResources = null;
    }

    public boolean disposing = false;

    @Override
    public void disposeMembers() {
        // The flag makes a nested call during disposal return at once; each member is released and
        // then set to null, so a later call skips it.
        if (disposing) return;
        disposing = true;
        if (doneButton != null) {
            doneButton.disposeImages();
        }
        doneButton = null;
        if (adjustToggleButton != null) {
            adjustToggleButton.disposeImages();
        }
        adjustToggleButton = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        if (buttonPosition != null) {
            buttonPosition.disposeMembers();
        }
        buttonPosition = null;
        super.disposeMembers();
        disposing = false;
    }

    @Override
    public void onAnimationEvent(int animationID, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        // Both entry animations settle into the idle animation, during which paint shows the
        // selection marker.
        if (animID == Constants.pauseAnimConstants.animIn || animID == Constants.pauseAnimConstants.animInFromPause) {
            skeleton.setAnimation(Constants.pauseAnimConstants.idle, -1);
        }

        if (animID == Constants.pauseAnimConstants.animOut) {
            // An id of 500 clears the gameplay screen; any other current view is cast to
            // GUIGameView and goes to its default screen.
            if (GameManager.currentView.id != 500) {
                ((GUIGameView) GameManager.currentView).switchToDefaultScreen();
            } else {
                ViewGameplay.switchScreen(null);
            }
        } else if (animID == Constants.pauseAnimConstants.buttonStyle1) {
            // Style 1 maps to preference 3, which update uses to track rcINRButton1; the
            // preference is saved before the screen leaves.
            PlayerProfile.controllerPreference = 3;
            PlayerProfile.save();
            if (!fromPauseMenu) {
                skeleton.setAnimation(Constants.pauseAnimConstants.animOut, 1);
            } else {
                ScreenPause.isResuming = true;
                ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
            }
        } else if (animID == Constants.pauseAnimConstants.buttonStyle2) {
            // Style 2 maps to preference 2, which makes update track rcINRButton2.
            PlayerProfile.controllerPreference = 2;
            PlayerProfile.save();
            if (GameManager.currentView != null) {
                if (GameManager.currentView instanceof GUIGameView) {
                }
            }
            if (!fromPauseMenu) {
                skeleton.setAnimation(Constants.pauseAnimConstants.animOut, 1);
            } else {
                ScreenPause.isResuming = true;
                ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
            }
        } else if (animID == Constants.pauseAnimConstants.customStyle) {
            // Custom style enters edit mode: controls are reset and reloaded before edit mode
            // starts, and the toggle is drawn as selected.
            adjusting = true;
            adjustToggleButton.selected = true;

            ControllerManager.reset();
            ControllerManager.reloadControls();
            ControllerManager.enterEditMode();
        }
    }

    @Override
    public void show() {
        // Rebuilds the buttons, skeleton and collision on every show, then picks the entry
        // animation from fromPauseMenu.
        initialize();
        if (fromPauseMenu) {
            skeleton.setAnimation(Constants.pauseAnimConstants.animInFromPause, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.animIn, 1);
        }
        adjustToggleButton.selected = false;
        skeleton.update();
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void hide() {
        fromPauseMenu = false;

    }

    @Override
    public void initialize() {
        doneButton = createBackButton();
        adjustToggleButton = createToggleButton();
        // Assets are loaded before the static resources are read from BitmapCacher, and the
        // collision is built from the new skeleton, so this order must hold.
        BitmapCacher.loadAdjustControlsAssets();
        skeletonResources = BitmapCacher.adjustControlsSkeleton;
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
    }

    @Override
    public void keyPressed(int id) {

    }

    @Override
    public void keyReleased(int id) {

    }

    @Override
    public void onPause() {

    }


}
