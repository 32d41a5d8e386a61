/*
 * Builds a looping skeleton effect from a map record, then each frame copies the object's scale
 * and rotation onto the skeleton's root bone before it advances the animation. Because of that
 * order, the drawn skeleton follows any transform applied to the object. paint only draws the
 * skeleton at the camera offset. A static counter tallies constructions, and both static hooks
 * zero it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * An effect placed in a map: the skeleton of its record playing the animation its "animation"
 * attribute names (default "idle"), looping. It keeps updating while the entity editor is open.
 */
public class CustomVFX extends GameObject {
    /**
     * Counts constructions since the last _initStatic or _deallocateStatic; removing an effect
     * does not lower it.
     */
    public static int createdCount;

    public CustomVFX(EntityMapInfo entityMapInfo) {
        super(440, entityMapInfo);
        SkeletonResources resources = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo.skeletonName, entityMapInfo.mapPath);
        animation = new SkeletonAnimation(this, resources);
        // setAnimation takes a hashed id, so the attribute text is hashed first; true requests
        // looping.
        animation.setAnimation(PlatformService.hashString(entityMapInfo.attributes.getOrDefault("animation", "idle")), true, -1);
        createdCount++;
    }

    public static void _initStatic() {
        createdCount = 0;
    }

    public static void _deallocateStatic() {
        createdCount = 0;
    }

    @Override
    public void update() {
        // The root bone is set before animation.update so this frame's pose already uses the
        // current scale and rotation.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
