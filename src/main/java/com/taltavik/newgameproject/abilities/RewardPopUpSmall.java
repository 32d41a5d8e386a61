/*
 * A small streak reward marker drawn at a bone of a StreakRewardPanel. It picks a plain idle or a
 * ticked idle by comparing its value plus the current bonus against the streak from BoostersSF2.
 * popIfMatches queues the pop animation when the suffix matches; when that pop completes, the
 * marker switches to the ticked idle and asks the panel to claim its pending reward. syncToAnchor
 * copies the anchor bone's position and scale and applies the streak attachment, so it needs to
 * run before paint for the pose to be current.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RewardPopUpSmall implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public int value;
    public String streakSuffix;
    public StreakRewardPanel panel;
    public final Bone anchorBone;
    public float scaleFactor = 1;
    //animation IDs
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_IDLE_POP = PlatformService.hashString("idle_pop");
    public static final int ANIM_IDLE_TICK = PlatformService.hashString("idle_tick");


    /**
     * Loads the shared skeleton data before building the instance. The tick idle is chosen when
     * value plus bonus is below the streak: bonus 2, value 3 and streak 6 give 5 < 6, so tick;
     * value 4 gives 6, so plain idle.
     */
    public RewardPopUpSmall(Bone bone, StreakRewardPanel panelTxt, int value, String streakSuffix){
        BitmapCacher.loadRewardPopUpSmallSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.rewardPopUpSmallSkeleton);

        if(BoostersSF2.getBonus() + value < BoostersSF2.getStreak()){
            skeleton.setAnimation(ANIM_IDLE_TICK, true);
        }else{
            skeleton.setAnimation(ANIM_IDLE, true);
        }
        this.value = value;
        this.streakSuffix = streakSuffix;
        this.panel = panelTxt;
        this.anchorBone = bone;
    }

    //returns true if pop-up matches passed reward suffix, then plays the pop animation
    public boolean popIfMatches(String sufix){
        if(this.streakSuffix.equals(sufix)){
            // Queued on track 1; its completion is handled in animationStateCompleteOfSkeleton.
            skeleton.queueAnimation(ANIM_IDLE_POP, 1);
            return true;
        }
        return false;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // trackIndex holds the completed animation's hash here, so the panel's reward is claimed
        // only after the pop finishes.
        if(trackIndex == ANIM_IDLE_POP){
            skeleton.setAnimation(ANIM_IDLE_TICK, true);
            panel.claimPendingReward();
        }
    }

    public void paint(PolygonSpriteBatch polybatch) {
        //render skeleton
        SpineSkeleton.render(polybatch, skeleton.skeleton);
    }
    //updates the idle state according to the level type
    public void updateIdleState() {

        //a normal level
        if(!JSONLevelInfoReader.hasUsedBossLevel(LevelInfo.getCurrentLevel().getIndex()) ) {
            // Normal levels use a strict comparison and refresh the skeleton; when value plus
            // bonus equals the streak, this shows the plain idle.
            if(value+BoostersSF2.getBonus() < BoostersSF2.getStreak()){
                skeleton.setAnimation(ANIM_IDLE_TICK, true);
            }else{
                skeleton.setAnimation(ANIM_IDLE,true);
            }
            skeleton.refresh();

        }
        //a boss level
        else{
            // Boss levels also tick on equality, for example value 3 plus bonus 2 against streak
            // 5, and do not refresh here.
            if(value + BoostersSF2.getBonus() <= BoostersSF2.getStreak()){
                skeleton.setAnimation(ANIM_IDLE_TICK, true);
            }else{
                skeleton.setAnimation(ANIM_IDLE, true);
            }
        }
    }

    public void syncToAnchor() {
        skeleton.skeleton.setPosition(anchorBone.getWorldX() , anchorBone.getWorldY());
        // The root scale follows only the anchor's X scale, times scaleFactor, and the
        // single-argument setScale applies it to both axes.
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX() * scaleFactor);
        //show the streak attachment in the normal idle
        if(skeleton.currentAnimation == ANIM_IDLE){
            // Swaps the attachment in slot streak/streak1 for the one named by streakSuffix, only
            // while the plain idle is playing.
            skeleton.skeleton.setAttachment("streak/streak1", "streak/" +  streakSuffix);
        }
        skeleton.refresh();
    }
}
