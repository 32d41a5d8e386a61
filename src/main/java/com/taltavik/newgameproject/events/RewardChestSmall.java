/*
 * Shows a compact reward popup that follows an anchor bone of another skeleton and closes without
 * any touch. load parses the same reward JSON format as the full-screen chest, picks an animation
 * set from the reward count and plays the enter animation. The completion callbacks then chain
 * enter, idle and exit, and set done at the end. Each frame the caller runs applyAttachments,
 * which moves the skeleton to the anchor and returns done. render prints the coin amount, ability
 * hours and skin name at named bones.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class RewardChestSmall implements AnimationEventListener
{
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean done;
    public int enterAnim,idleAnim,exitAnim;
    public int coins;
    public String skin;
    public int abilityHours;
    public int rewardCount = 0;
    public ArrayList abilities;
    public Bone coinsBone;
    public Bone eventSkinBone;
    public Bone abilityBone;
    public Bone anchor;
    public JsonValue rewardData;

    public RewardChestSmall()
    {
        // Skeleton data comes from the current event bundle's folder and is loaded at scale 0.8
        // for each new chest.
        SkeletonResources skeletonResources = new SkeletonResources(GalaxyEventsManager.getCurrentBundle()+"/chestRewardPopup_skelton",0.8f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        coinsBone = skeleton.skeleton.findBone("coins");
        eventSkinBone = skeleton.skeleton.findBone("eventSkin");
        abilityBone = skeleton.skeleton.findBone("ability");
    }

    /**
     * Starts exit only if it isn't already playing, so repeated calls don't restart it.
     */
    public void playExitAnimation()
    {
        if(skeleton.currentAnimation!=exitAnim) skeleton.setAnimation(exitAnim,1);
    }

    public void deallocate()
    {
        if(skeleton!= null) skeleton.deallocate();
        skeleton = null;
        if(collision!=null) collision.deallocate();
        collision = null;
    }

    public boolean applyAttachments()
    {
        // anchor is set by load, so load must come before the first applyAttachments; reading the
        // anchor every frame keeps the popup attached to a moving bone.
        skeleton.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());
        skeleton.updateFrame();
        collision.update();
        skeleton.skeleton.setAttachment("reward1", "reward/coin");
        if(skin!=null) skeleton.skeleton.setAttachment("reward2", "reward/"+skin.split("\\|")[0]);
        else skeleton.skeleton.setAttachment("reward2", null);
        for(int i = 0; i < Math.min(abilities.size(), 3); i++)
        {
            skeleton.skeleton.setAttachment("reward"+(i+3), "reward/"+abilities.get(i));
        }
        return done;
    }

    /**
     * Names carry only the count, for example "reward3_enter"; there is no slot-specific variant
     * and no click or travel animation.
     */
    public final void loadAnimations(int rewardCount)
    {
        String prefix = ""+rewardCount;
        enterAnim = PlatformService.hashString("reward"+prefix+"_enter");
        idleAnim = PlatformService.hashString("reward"+prefix+"_idle");
        exitAnim = PlatformService.hashString("reward"+prefix+"_exit");
    }

    public void load(JsonValue rewardData, Bone anchor)
    {
        this.rewardData = rewardData;
        this.anchor = anchor;
        resetRewards();
        rewardCount = 0;
        for(int i=0;i<rewardData.size;i++)
        {
            String key = rewardData.get(i).name;
            switch (key)
            {
                case "coins":
                    rewardCount ++;
                    coins = rewardData.getInt(key);
                    break;
                case "abilities":
                    // comma-separated "name|hours" entries
                    String abilitiesStr = rewardData.getString(key);
                    String[] abilities = abilitiesStr.split(",");
                    for(int j = 0; j < abilities.length;j++)
                    {
                        rewardCount ++;
                        String[] parts = abilities[j].split("\\|");
                        abilityHours = Integer.parseInt(parts[1]);
                        this.abilities.add(parts[0]);
                    }
                    break;
                case "skin":
                    rewardCount ++;
                    skin = rewardData.getString(key);
                    break;
            }
        }
        // done is reset only after parsing, so a parse exception leaves done as it was.
        done = false;
        // Same mapping as the full-screen chest: counts up to 2 become 2, 3 and 4 become 3, 5 or
        // more become 5.
        if(rewardCount <=2) rewardCount = 2;
        if(rewardCount==3) rewardCount = 3;
        else if(rewardCount==4) rewardCount = 3;
        else if(rewardCount>5) rewardCount = 5;
        loadAnimations(rewardCount);
        skeleton.setAnimation(enterAnim, 1);
        skeleton.updateFrame();
    }

    private void resetRewards()
    {
        coins = 0;
        skin = null;
        abilities = new ArrayList();
        abilityHours = 0;
    }

    public void render(PolygonSpriteBatch ps)
    {
        SpineSkeleton.drawSkeleton(ps, skeleton.skeleton);
        // Coins and hours are drawn every frame even when zero; only the skin text depends on a
        // skin being present.
        String s = "~"+coins;
        ScreenEvents.timerFont.drawCenteredScaled(ps, s, coinsBone.getWorldX(), coinsBone.getWorldY(), coinsBone.getScaleX());
        s = "`"+abilityHours+"h";
        ScreenEvents.timerFont.drawCenteredScaled(ps, s, abilityBone.getWorldX(), abilityBone.getWorldY(), abilityBone.getScaleX());
        if(skin!=null)
        {
            s = skin.split("\\|")[1];
            ScreenEvents.timerFont.drawCenteredScaled(ps, s, eventSkinBone.getWorldX(), eventSkinBone.getWorldY(), eventSkinBone.getScaleX());
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if(i== enterAnim)
        {
            // Idle is played once here, so its completion starts exit and the popup closes by
            // itself.
            skeleton.setAnimation(idleAnim, 1);
        }
        else if(i==idleAnim)
        {
            skeleton.setAnimation(exitAnim,1);
        }
        else if(i== exitAnim)
        {
            done = true;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }
}
