/*
 * Shows a level-complete popup as a Spine skeleton drawn on top of the gameplay world. The
 * constructor loads the skeleton, centres it and starts its idle animation. Each updateFlow
 * advances the skeleton and the map's entities. When the skeleton reports a completed animation,
 * the gameplay view moves on to its end ad and results. Loading the screen stops the music.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class ApprciationScreen extends Screen {
    public SpineSkeleton skeleton;
    public ApprciationScreen(GameView parentView) {
        super(435, parentView,"AppreciationScreen");
        SkeletonResources  resource = new SkeletonResources("Images\\GUI\\levelCompletePopup", 0.67f);
        skeleton=new SpineSkeleton(this,resource);
        // Places the skeleton root at half of virtualWidth and virtualHeight; this is done once here,
        // so the skeleton does not follow later changes to those values.
        skeleton.skeleton.setPosition(GameManager.virtualWidth/2f, GameManager.virtualHeight/2f);
        skeleton.setAnimationByName("idle",false);
        // Advances the skeleton once at construction, so it is already posed on idle before
        // updateFlow first runs.
        skeleton.updateFrame();
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int command, int value, String[] args) {

    }

    @Override
    public void onSkeletonComplete(int animID) {
        super.onSkeletonComplete(animID);
        // Any completed animation, whatever its animID, hands control to the end ad and results;
        // idle is the only animation this screen starts.
        ViewGameplay.getInstance().showEndAdThenResults();
    }

    @Override
    public void load() {
        MusicManager.stopMusic();
    }

    @Override
    public void reset() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int entityID) {

    }

    @Override
    public void onAnimationEnd(int entityID) {

    }

    @Override
    public void checkAnimationWait() {

    }


    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay world is drawn as the background so the popup appears over the level.
        ViewGameplay.getInstance().drawWorld(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY){
    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY){

    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY) {

    }

    @Override
    public void updateFlow() {
        skeleton.updateFrame();
        // Map entities keep updating while the popup is shown, so the world drawn behind it keeps
        // changing.
        PolygonMap.getInstance().updateEntities();
    }

    @Override
    public void deallocate() {

    }
}
