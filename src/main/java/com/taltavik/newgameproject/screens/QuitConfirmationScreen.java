/*
 * Runs a quit-confirmation popup drawn over the gameplay world behind a dimming rectangle. Loading
 * plays enter, which chains into idle. Touching the cancel or confirm box plays its pressed
 * animation; when that completes, the choice is recorded in pendingAction and exit plays. When
 * exit completes, pause reopens the pause screen and quit exits to the menu through the gameplay
 * view's pause screen. A streak reward panel is drawn on top and repositioned from the skeleton's
 * streak bone on each update.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.abilities.StreakRewardPanelSimplified;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuitConfirmationScreen extends Screen {
    public static final int exitAnimation;
    public static final int enterAnimation;
    public static final int idleAnimation;
    public static final int cancelPressedAnimation;
    public static final int confirmPressedAnimation;
    static{
        exitAnimation = PlatformService.hashString("exit");
        enterAnimation = PlatformService.hashString("enter");
        idleAnimation = PlatformService.hashString("idle");
        cancelPressedAnimation = PlatformService.hashString("cancelPressed");
        confirmPressedAnimation = PlatformService.hashString("confirmPressed");
    }
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Set to pause or quit just before exit starts and read when exit completes; in this class,
     * exit is only started after it has been set.
     */
    public String pendingAction;
    public StreakRewardPanelSimplified rewardPanel;
    public final Bone streakBone;
    public QuitConfirmationScreen (GameView parentView) {
        super(426, parentView);
        // The cached popup skeleton data is loaded before the SpineSkeleton is built from it.
        BitmapCacher.loadQuitPopUpSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.quitPopUpSkeleton);
        // Hit boxes come from the skeleton, so touches are tested against the pose left by the
        // last collision.update.
        collision=new CollisionSpine(skeleton.skeleton);
        rewardPanel = new StreakRewardPanelSimplified();
        rewardPanel.update();
        streakBone = skeleton.skeleton.findBone("streak");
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
        if(animID == enterAnimation){
            // Idle is started with the flag true once enter finishes; every other animation here
            // is started with false.
            skeleton.setAnimation(idleAnimation,true);
        }
        else if(animID == cancelPressedAnimation){
            pendingAction = "pause";
            skeleton.setAnimation(exitAnimation,false);
        }
        else if(animID == confirmPressedAnimation){
            pendingAction = "quit";
            skeleton.setAnimation(exitAnimation,false);
        }
        else if(animID == exitAnimation){
            // Any other pendingAction value does nothing.
            switch(pendingAction){
                case "pause":{
                    ViewGameplay.showPauseScreen();
                    break;
                }
                case "quit":{
                    ((ScreenPause)ViewGameplay.pauseScreen).exitToMenu();
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public void load() {
        skeleton.setAnimation(enterAnimation,false);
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
        ViewGameplay.getInstance().drawWorld(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // The rectangle extends 20% past each edge: with a virtualWidth of 1000 it spans x from
        // -200 to 1200.
        Bitmap.drawPixelRect(spriteBatch,(-0.2f * GameManager.virtualWidth), (-0.2f * GameManager.virtualHeight),(1.4f * GameManager.virtualWidth), (1.4f * GameManager.virtualHeight),0,0,0,200);
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        rewardPanel.draw(spriteBatch);
    }

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY){
    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY){
        String button = collision.getCollidedBoxName(touchX, touchY);
        // Comparing with currentAnimation ignores repeat taps on a box while its pressed animation
        // is already playing, so the animation is not restarted.
        if(button.equals("cancelBox") && skeleton.currentAnimation!=cancelPressedAnimation){
            skeleton.setAnimation(cancelPressedAnimation,false);
            return;
        }
        if(button.equals("confirmBox") && skeleton.currentAnimation!=this.confirmPressedAnimation){
            skeleton.setAnimation(this.confirmPressedAnimation,false);
            return;
        }
    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY) {

    }

    @Override
    public void updateFlow() {
        // Centring on every update keeps the popup in the middle if the virtual size changes.
        skeleton.skeleton.setPosition(GameManager.virtualWidth / 2f,GameManager.virtualHeight/ 2f);
        skeleton.updateFrame();
        // The skeleton is advanced first, so the hit boxes and the streak bone reflect this
        // update's pose.
        collision.update();
        rewardPanel.updateWithBone(streakBone);
    }

    @Override
    public void deallocate() {

    }
}
