/*
 * Overlay screen that pauses sounds and draws a tutorial panel and scene over the map's entities.
 * Both are held in static fields shared by every instance. Each frame updates the panel and the
 * scene. Once the scene has no current animation (-1), a touch or an animation-start callback
 * sends external event 12 to the scene and closes the overlay. reset resumes sounds and tops up
 * drones after the drone tutorial.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen {

    /**
     * Re-entrancy guard for releaseResources.
     */
    public boolean busy;
    public static TutorialPanel tutorialPanel;
    public static TutorialScene tutorialScene;

    /**
     * Frees both tutorial objects and then drops the references. clearTutorials only drops the
     * references, without calling _deallocateClass.
     */
    public static void deallocateTutorials() {
        if (tutorialPanel != null) tutorialPanel._deallocateClass();
        tutorialPanel = null;
        if (tutorialScene != null) tutorialScene._deallocateClass();
        tutorialScene = null;
    }

    public static void clearTutorials() {
        tutorialPanel = null;
        tutorialScene = null;
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int playerNum, int commandID, String[] commandValue) {

    }

    @Override
    public void releaseResources() {
        // A nested call made during super.releaseResources returns at once instead of recursing.
        if (busy) return;
        busy = true;
        super.releaseResources();
        busy = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void init() {

    }

    @Override
    public void load() {
        ControllerManager.reset();
        SoundManager.pauseAllSounds();
    }

    @Override
    public void reset() {
        ControllerManager.reset();
        SoundManager.resumeAllSounds();
        // Ensures the drone tutorial ends with at least one drone. A count of 0 adds one, and a
        // count of 1 or more adds nothing.
        if (tutorialScene.tutorialId == PlatformService.hashString("drone") && PlayerInventory.getCount("machineGunDrone", null) == 0)
            PlayerInventory.addMachineGunDrones(1, true, null);
    }

    @Override
    public void onAnimationStart(int animID) {
        // -1 means the scene has no running animation. Any reported animation start then ends the
        // tutorial the same way a tap does.
        if (tutorialScene.animation.currentAnimation == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onAnimationEnd(int animID) {

    }

    @Override
    public void checkAnimationWait(){

    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {
        // Draws the entities first, then the panel and the scene on top, both shifted by the
        // camera offset.
        PolygonMap.getInstance().paintEntities(g);
        tutorialPanel.paint(g, PolygonMap.getInstance().cameraOffset);
        tutorialScene.paint(g, PolygonMap.getInstance().cameraOffset);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {
        // Taps are ignored until the scene's animation is -1. After closing, the controllers are
        // reset again.
        if (tutorialScene.animation.currentAnimation == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.switchScreen(null);
            ControllerManager.reset();
        }
    }

    @Override
    public void onTouchUp(int x, int y, int pointerId) {

    }

    @Override
    public void updateFlow() {
        // The static fields are used without null checks, so tutorialPanel and tutorialScene must
        // be set before this screen updates, renders or resets.
        tutorialPanel.update();
        tutorialScene.update();
    }

    protected ScreenTutorial() {
        super(0, null);
    }
}
