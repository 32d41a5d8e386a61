/*
 * Holds a basket at its map position until its linked switch reports triggered; each update after
 * that moves it a fixed fraction of the way to targetPosition. Both positions start as copies of
 * the map position, and nothing here sets the switch or the target. Until targetPosition is
 * changed, a triggered switch leaves the basket where it is.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.SpineSkeleton;

/**
 * A map basket (object id 113) that a switch moves: when its linked switch is triggered it glides
 * to the target position the switch rules give.
 */
public class RewardBasket extends GameObject {
    /**
     * Fraction of the remaining distance covered per update, independent of deltaTime: with a
     * standard lerp a 100-unit gap becomes 90, then 81, easing in without landing exactly.
     */
    public static float moveLerp = 0.1f;

    public Switch_v2 linkedSwitch;
    public Point targetPosition;
    public Point startPosition;

    public RewardBasket(EntityMapInfo entityMapInfo) {
        super(Constants.REWARD_BASKET_ID, entityMapInfo);
        startPosition = new Point(position);
        targetPosition = new Point(position);
        if (entityMapInfo.skeletonName != null) {
            // Without a skeletonName the basket has no animation, and update and paint skip it.
            animation = new SkeletonAnimation(this, PolygonMap.getInstance().loadSkeletonResources(entityMapInfo.skeletonName, entityMapInfo.mapPath));
        }
    }

    @Override
    public void update() {
        if (linkedSwitch != null && linkedSwitch.triggered) {
            position.x = Utility.lerp(position.x, targetPosition.x, moveLerp);
            position.y = Utility.lerp(position.y, targetPosition.y, moveLerp);
        }
        if (animation != null) {
            animation.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        linkedSwitch = null;
        super._deallocateClass();
    }
}
