/*
 * Places one skin-reward panel at a fixed point and lends it a SkinRewardPanelAnimation from a
 * shared static pool of 25, only while its y position is near the screen. update shows or hides
 * the panel. show binds the borrowed animation to either a coin reward index or an event reward,
 * and hide resets the animation and returns it. The pool is created on the first construction and
 * lasts until releasePool. Methods that forward to the animation need the panel to be showing.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.events.EventSkinRewardManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;

public class SkinRewardPanelPooled implements AnimationEventListener ,GUIObjectEventListener {
    public SkinRewardPanelAnimation animation;
    public Point position;

    /**
     * Shared by every panel, it holds the animations that are not currently lent out.
     */
    public static ArrayList pool;

    public int rewardIndex;
    public final ScreenPlayerSelect screen;
    public boolean eventMode;
    public JsonValue eventReward;

    public boolean isShowing;
    public boolean inView;

    /**
     * Coin reward panel, bound by index into SkinRewardManager.rewards.
     */
    public SkinRewardPanelPooled(ScreenPlayerSelect screen, int index, Point point) {
        // The pool is built once and shared by all panels until it is released.
        if (SkinRewardPanelPooled.pool == null) {
            SkinRewardPanelPooled.initPool();
        }
        position = point;
        rewardIndex = index;
        this.screen = screen;
        eventMode = false;
    }

    public SkinRewardPanelPooled(ScreenPlayerSelect screen, JsonValue eventSkinReward, Point point) {
        if (SkinRewardPanelPooled.pool == null) {
            SkinRewardPanelPooled.initPool();
        }
        position = point;
        // -999 marks that no coin reward index applies.
        rewardIndex = -999;
        eventReward = eventSkinReward;
        this.screen = screen;
        eventMode = true;
    }

    /**
     * Exceptions, such as the pool already being null, are swallowed, and the pool ends null
     * either way. The next panel constructor then rebuilds it.
     */
    public static void releasePool() {
        try {
            for (int i = 0; i < SkinRewardPanelPooled.pool.size(); i++) {
                ((SkinRewardPanelAnimation) SkinRewardPanelPooled.pool.get(i)).deallocate();
            }
            SkinRewardPanelPooled.pool.clear();
        } catch (Exception e) {
        }
        SkinRewardPanelPooled.pool = null;

    }

    public static void initPool() {
        // The skeleton resources must be loaded before the animations are built from them.
        BitmapCacher.loadCoinRewardPanelSkeleton();
        SkinRewardPanelPooled.pool = null;
        SkinRewardPanelPooled.pool = new ArrayList<SkinRewardPanelAnimation>();
        for (int i = 0; i < 25; i++) {
            SkinRewardPanelAnimation coinRewardAnimation = new SkinRewardPanelAnimation(BitmapCacher.coinRewardPanelSkeleton);
            SkinRewardPanelPooled.pool.add(coinRewardAnimation);
        }
    }

    /**
     * The visible band is the virtual height with a 200-unit margin on each side, shifted by
     * GameGDX.xOffset. Example: height 1280 and offset 0 keep panels with y between -200 and 1480.
     */
    private boolean isInView(Point point) {
        float res = point.y;
        return res > GameGDX.xOffset - 200.0f &&
                res < GameManager.virtualHeight - GameGDX.xOffset + 200.0f;
    }

    /**
     * Binding comes before the first update, so the state, animation set and player attachment are
     * ready before draw.
     */
    private void configureAnimation() {
        if(!eventMode){
            animation.bindReward(rewardIndex, screen);
        } else {
            animation.bindEventReward(eventReward,screen);
        }
        animation.setPosition(position.x, position.y);
        animation.update();
    }

    public void setState(SkinRewardPanelAnimation.states state){
        animation.setState(state);
    }
    /**
     * Exceptions are ignored, including the one from touching a panel that is not showing.
     */
    public void forwardTouch(int x,int y) {
        try{
            animation.onTouch(x,y);
        }catch (Exception e){}
    }
    /**
     * undefined means the panel is hidden and holds no animation.
     */
    public SkinRewardPanelAnimation.states getState() {
        if(animation == null){
            return SkinRewardPanelAnimation.states.undefined;
        }
        return animation.state;
    }

    public void deallocate() {
        try{
            if (animation != null) {
                animation.deallocate();
            }
            animation = null;
            position = null;
        }catch (Exception e){}
    }

    public boolean hasEventFired() {
        if (animation == null) {
            return false;
        }
        return animation.isEventFired();
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {

    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        return false;
    }

    public boolean isSequenceDone() {
        return animation != null && animation.isSequenceDone();
    }
    public boolean isUnlockSequenceShown(){
        return eventReward.getBoolean("unlockSequenceShown");
    }

    /**
     * Takes the first pooled animation and removes it from the pool, so each showing panel owns
     * one instance.
     */
    public void show() {
        isShowing = true;
        animation =(SkinRewardPanelAnimation) pool.get(0);
        pool.remove(0);
        configureAnimation();
    }

    public void hide() {

        inView = false;
        isShowing = false;
            if (animation != null) {
                animation.reset();
                // The contains check keeps an animation from entering the pool twice.
                if (!pool.contains(animation)) {
                    pool.add(animation);
                }
            }
        animation = null;
    }

    /**
     * Sets the flag inside the shared JSON, so later bindEventReward calls treat the skin as
     * unlocked, and also records it in EventSkinRewardManager.
     */
    public void markUnlockSequenceShown() {
        eventReward.get("unlockSequenceShown").set(true);
        EventSkinRewardManager.markUnlockSequenceShown(eventReward.getString("reward"));
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        animation.draw(polygonSpriteBatch, Game.barFont);
    }

    public void reset() {
        if(animation != null) {
            animation.reset();
        }
    }

    /**
     * Called each frame. A position crossing the band's edge borrows or returns an animation.
     */
    public void update() {
        if (isInView(position)) {
            if (!isShowing) {
                show();
            }
            inView = true;
            animation.setPosition(position.x, position.y);
            animation.update();
        } else {
            if (isShowing) {
                hide();
            }
            inView = false;
        }
    }
}
