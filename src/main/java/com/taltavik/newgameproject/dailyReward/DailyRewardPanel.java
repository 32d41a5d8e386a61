/*
 * One day's tile on the daily reward screen, animated by its own Spine skeleton. The constructor
 * fetches that day's rewards from DailyRewardManager, derives animation ids from the reward count,
 * and picks a past, today or future animation by comparing its day with the manager's current day.
 * Each frame, updateLayout follows an anchor bone of the parent screen and sets reward
 * attachments, then render draws the skeleton and text placed on named bones. When the open
 * animation completes, the screen shows its popup; when the tick animation completes, the tile
 * loops its ticked idle state and exits the screen.
 */
package com.taltavik.newgameproject.dailyReward;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.concurrent.TimeUnit;

public class DailyRewardPanel implements AnimationEventListener {

    public SpineSkeleton skeleton;

    /**
     * Hashed animation names, matched both against the id passed to the completion callback and
     * against the skeleton's currentAnimation.
     */
    public int todayAnimId;
    public int todayOpenAnimId;
    public int todayTickAnimId;
    public int todayTickIdleAnimId;

    public int previousDayAnimId;
    public int nextDayAnimId;

    public final ScreenDailyReward screen;
    public final Bone anchorBone;
    public Bone dayBone;
    public Bone dayNumberBone;
    /**
     * Bones rewardText1 to rewardText3, where reward i is drawn at bone i.
     */
    public Bone[] rewardBones;

    public int day;
    public ArrayList rewards;


    public DailyRewardPanel(ScreenDailyReward screenDailyReward, int day, Bone anchorBone, SkeletonResources rewardPanelSkeleton) {
        this.screen = screenDailyReward;
        skeleton = new SpineSkeleton(this, rewardPanelSkeleton);
        this.day = day;
        // The rewards have to be set before loadAnimationIds, because the animation names depend
        // on how many rewards there are.
        rewards = DailyRewardManager.getRewardsForDay(day);
        this.anchorBone = anchorBone;

        loadAnimationIds();
        setAnimationState();
        dayBone = skeleton.skeleton.findBone("day");
        dayNumberBone = skeleton.skeleton.findBone("dayNumber");

        rewardBones = new Bone[3];
        for(int i = 0; i < rewardBones.length; i++){
            rewardBones[i] = skeleton.skeleton.findBone("rewardText" + (i+1));
        }
    }

    private void loadAnimationIds() {
        // For example, two rewards give names such as "rewrd2_today" and "rewrd2_today_open".
        String baseAnimName = "rewrd" + rewards.size();
        todayAnimId = PlatformService.hashString(baseAnimName + "_today");
        todayOpenAnimId = PlatformService.hashString(baseAnimName + "_today_open");
        todayTickAnimId = PlatformService.hashString(baseAnimName + "_today_tick");
        todayTickIdleAnimId = PlatformService.hashString(baseAnimName + "_today_tickIdle");

        previousDayAnimId = PlatformService.hashString(baseAnimName + "_previousday");
        nextDayAnimId = PlatformService.hashString(baseAnimName + "_nextday");
    }

    public int getRewardCount(){
        return rewards.size();
    }

    @Override
    public void animationEventOfSkeleton(int trackNo, float arg1, String animationEvent) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackNo) {

        // The completed animation's hashed id arrives as trackNo and is compared with the ids
        // stored above.
        if(trackNo == todayOpenAnimId){
            screen.showRewardPopup();

        } else if(trackNo == todayTickAnimId){
            // Switching to the looping ticked idle before exiting keeps the tile in its claimed
            // look.
            skeleton.setAnimation(todayTickIdleAnimId, true);
            screen.exitScreen();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackNo, int animationCount) {

    }

    public ArrayList getRewards() {
        return rewards;
    }

    public void onWatchAdClicked() {
        // Records the ad against the manager's current streak day, not against this panel's day.
        DailyRewardManager.markAdWatched();
    }

    public void playTickAnimation() {
        skeleton.setAnimation(todayTickAnimId, false);
    }

    public void playOpenAnimation() {
        skeleton.setAnimation(todayOpenAnimId, false);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch){
        SpineSkeleton.paint(polygonSpriteBatch, skeleton.skeleton);
        // The labels follow the bones' world positions and X scale, so they move and scale with
        // the animation.
        Game.whiteFont.drawScaled(polygonSpriteBatch, "Day", dayBone.getWorldX(), dayBone.getWorldY(), dayBone.getScaleX());
        Game.whiteFont.drawScaled(polygonSpriteBatch, day + "", dayNumberBone.getWorldX(), dayNumberBone.getWorldY(), dayNumberBone.getScaleX());

        // Rewards are drawn only in the claimed states (tick, tick idle and previous day), so
        // unclaimed today and future tiles keep them hidden.
        if(skeleton.currentAnimation == todayTickIdleAnimId || skeleton.currentAnimation == previousDayAnimId || skeleton.currentAnimation == todayTickAnimId){
            for(int i=0; i < rewards.size(); i++){
                String rwrd = (String) rewards.get(i);
                if(rwrd.contains("coins")){
                    // "coins-130" is drawn as "~130", and the coin image is capped at day 7; day
                    // 9, for example, uses "reward/coin7".
                    Game.whiteFont.drawScaled(polygonSpriteBatch, "~" + rwrd.replace("coins-",""), rewardBones[i].getWorldX(), rewardBones[i].getWorldY(), rewardBones[i].getScaleX());
                    skeleton.skeleton.setAttachment("reward" + (i + 1), "reward/coin" + Math.min(day, 7));
                } else {
                    if (Debug.topLevelDebug) {
                        Bitmap.drawTextRgbaScaled(polygonSpriteBatch, rwrd + "", rewardBones[i].getWorldX() - 100, rewardBones[i].getWorldY() - 50, ColorRGBA.debugColor, 0.6f);
                    }
                    // Ability rewards show the ability duration in whole minutes, so 300000 ms is
                    // drawn as "^5m". The attachment is named after the reward string itself.
                    Game.whiteFont.drawScaled(polygonSpriteBatch, "^" + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + "m", rewardBones[i].getWorldX(), rewardBones[i].getWorldY(), rewardBones[i].getScaleX());
                    skeleton.skeleton.setAttachment("reward" + (i + 1), "reward/" + rwrd);
                }

            }
        }

    }

    public void setAnimationState() {
        int currentDay = DailyRewardManager.getCurrentDay();

        // Future days loop nextday, and past days loop previousday. The current day loops ticked
        // idle if already claimed, or the today animation if it is still waiting to be opened.
        if(currentDay < day){
            skeleton.setAnimation(nextDayAnimId, true);
        } else if(currentDay > day){
            skeleton.setAnimation(previousDayAnimId, true);
        } else {

            if(!DailyRewardManager.isNewDay()){
                skeleton.setAnimation(todayTickIdleAnimId, true);
            } else {
                skeleton.setAnimation(todayAnimId, true);
            }
        }
    }

    public void updateLayout() {
        // The panel takes the anchor bone's position and scale every frame, then updates the
        // skeleton so the pose reflects them before render.
        skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX());
        skeleton.update();

        // These are the same attachments render sets, so they are already in place when the
        // skeleton is drawn.
        if(skeleton.currentAnimation == todayTickIdleAnimId || skeleton.currentAnimation == previousDayAnimId || skeleton.currentAnimation == todayTickAnimId) {
            for (int i = 0; i < rewards.size(); i++) {
                String rwrd = (String) rewards.get(i);
                if (rwrd.contains("coins")) {
                    skeleton.skeleton.setAttachment("reward" + (i + 1), "reward/coin" + Math.min(day, 7));
                } else {
                    skeleton.skeleton.setAttachment("reward" + (i + 1), "reward/" + rwrd);
                }
            }
        }

        // The 2x attachment appears once an ad is recorded for this day, and nothing here removes
        // it again.
        if(DailyRewardManager.isAdWatched(day)){
            skeleton.skeleton.setAttachment("2x", "2x");
        }
    }
}
