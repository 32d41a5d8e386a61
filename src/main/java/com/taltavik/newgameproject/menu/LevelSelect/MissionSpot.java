/*
 * Shows one Level on the level-select map as a Spine skeleton whose animation depends on the spot
 * type and on whether the level is a boss level. The constructor loads shared assets, places the
 * spot, picks the first animation through updateAnimation and only then builds a CollisionSpine
 * from the skeleton. Each frame updateObject scales the root bone, ticks the animation and updates
 * the collision. onActivated changes the animation and hands activation to the LevelSelectArea
 * given through setSelectArea.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MissionSpot extends GameObject {
    public static final int bossLockIcon = PlatformService.hashString("bossLockIcon");
    public static final int bossOpened = PlatformService.hashString("bossOpened");

    static {
        // the id is registered but not kept
        PlatformService.hashString("bossOpened1");
    }

    public static final int bossRunningWheel = PlatformService.hashString("bossRunningWeel");
    public static final int levelOpened = PlatformService.hashString("levelOpened");
    public static final int popUp = PlatformService.hashString("popUp");
    public static final int levelRunningWheel = PlatformService.hashString("levelRunningWeel");
    public static final int levelOpened1 = PlatformService.hashString("levelOpened1");
    public static final int lockIcon = PlatformService.hashString("lockIcon");
    public boolean isDeallocating = false;
    public LevelSelectArea selectArea;
    /**
     * Passed to animation.tick on every frame; showPopUp clears it and updateAnimation sets it
     * again.
     */
    public boolean isAnimating = true;
    public float scale = 1f;
    /**
     * Set from the constructor's entranceIndex: 0 shows an opened spot, 1 a lock icon and any
     * other value a third animation, each with a boss and a normal variant.
     */
    public int spotType;
    public Level level;

    public MissionSpot(int id, EntityMapInfo entityMapInfo, int entranceIndex, Level _level) {
        super(id, entityMapInfo);
        BitmapCacher.loadLevelSelectAssets();
        position = new Point(entityMapInfo.position[0], entityMapInfo.position[1]);
        // Must be assigned before updateAnimation runs, because that method reads
        // level.isBossLevel.
        level = _level;
        animation = new SkeletonAnimation(this, BitmapCacher.missionSpotResources);
        spotType = entranceIndex;
        updateAnimation(entranceIndex);
        resetSkeleton();
        animation.refresh();
        animation.refresh();
        animation.refresh();
        // The collision wraps the skeleton owned by the animation, so it follows the pose that
        // updateObject advances.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    public void dispose() {
        // A nested call made while the body runs, such as one reached through
        // selectArea.dispose(), returns here instead of tearing down twice; the flag is cleared at
        // the end so a later call works again.
        if (isDeallocating)
            return;
        isDeallocating = true;
        level = null;
        if (selectArea != null) {
            selectArea.dispose();
        }
        selectArea = null;
        super.dispose();
        isDeallocating = false;
    }

    public void onActivated(int pID) {
        // A level locked by configuration ignores activation, leaving the animation and the select
        // area untouched.
        if (level.lockedByConfig)
            return;
        // Example: a non-boss spot of type 2 shows levelOpened while idle and switches to
        // levelRunningWheel when activated; a type 1 spot just replays its lock animation.
        if (spotType != 1) {
            if (level.isBossLevel) animation.setAnimation(bossOpened, false, -1);
            else animation.setAnimation(levelRunningWheel, false, -1);
        } else {
            updateAnimation(spotType);
        }
        selectArea.activateLevel();
    }

    public boolean collidesWith(GameObject gameObject) {
        return false;
    }

    public void onRemoved() {

    }

    public void onAnimationEvent(int a, float b, String c) {

    }

    public void setSelectArea(LevelSelectArea _selectArea) {
        selectArea = _selectArea;
    }

    public void resetSkeleton() {
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.skeleton.getRootBone();
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void updateAnimation(int _spotType) {
        isAnimating = true;
        if (_spotType == 0) {
            if (level.isBossLevel) {
                animation.setAnimation(bossOpened, false, -1);
            } else
                animation.setAnimation(levelOpened1, false, -1);
        } else if (_spotType == 1) {
            if (level.isBossLevel) {
                animation.setAnimation(bossLockIcon, false, -1);
            } else {
                animation.setAnimation(lockIcon, false, -1);
            }
        } else {
            if (level.isBossLevel) animation.setAnimation(bossRunningWheel, false, -1);
            else animation.setAnimation(levelOpened, false, -1);
        }
    }

    public void showPopUp() {
        isAnimating = false;
        animation.setAnimation(popUp, true, 1);
    }

    public void reset(int pID) {
        super.reset(pID);
        updateAnimation(spotType);
    }

    public void onInitialize() {

    }

    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawSkeleton(g, animation.spineSkeleton.skeleton, cameraPos);
    }

    public void updateObject() {
        // Scale is reapplied to the root bone every frame before tick, so a value from setScale
        // takes effect on the next update; collision is updated last so it matches this frame's
        // pose.
        animation.spineSkeleton.skeleton.getRootBone().setScale(scale);
        animation.tick(isAnimating);
        collision.update();
    }

    public void deallocate() {

    }


    /**
     * The spot pops when it is tapped.
     */
    public void playTapAnimation() {
        // Unlike showPopUp, this passes false as the second setAnimation argument and leaves
        // isAnimating unchanged.
        animation.setAnimation(popUp, false, 1);
    }
}
