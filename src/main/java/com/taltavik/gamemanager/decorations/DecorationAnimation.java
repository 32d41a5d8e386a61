/*
 * Builds a looping Spine decoration from a map record. Each update advances the skeleton, poses it
 * at the position with the record's scale and rotation, and refreshes its bounding-box collision.
 * Bounds come from the collision boxes when they have width, otherwise from the skeleton's size
 * about the position. Disabled decorations skip both update and paint, while hidden ones skip only
 * paint.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine decoration of the map, placed, scaled and turned as the record says. It loops the
 * animation named by the "animToSet" property (or the skeleton's first animation) and hit-tests
 * with the skeleton's bounding boxes.
 */
public class DecorationAnimation extends Entity implements AnimationEventListener {
    public SkeletonResources skeletonResources;
    public SkeletonAnimation skeletonAnimation;
    public SkeletonAnimation animation;
    public CollisionSpine collision;
    public boolean enabled = true;

    public DecorationAnimation(SkeletonResources skeletonResources, EntityMapInfo info) {
        entityMapInfo = info;
        mapInfo = info;
        name = info.name;
        // A third coordinate, when present, is the depth and also the draw order; without one it
        // is 0.
        position = new Point(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
        drawOrder = position.z;
        if (info.scale != null) setScale(info.scale[0], info.scale[1]);
        if (info.rotation != null) rotation = info.rotation[0];
        this.skeletonResources = skeletonResources;
        loadAnimation(skeletonResources);
        // This field and the inherited animation field hold the same SkeletonAnimation, so code
        // reading either one sees it.
        animation = skeletonAnimation;
        super.animation = skeletonAnimation;
        playIdleAnimation(skeletonResources, info);
        updateSkeleton();
        // The skeleton is posed before CollisionSpine takes it and before the first bounds are
        // read.
        collision = new CollisionSpine(skeletonAnimation.spineSkeleton.skeleton);
        updateObjectBounds();
    }

    public void loadAnimation(SkeletonResources resources) {
        skeletonAnimation = new SkeletonAnimation(this, resources);
    }

    public void playIdleAnimation(SkeletonResources resources, EntityMapInfo info) {
        // The animToSet property wins, then the first animation in the skeleton data; with
        // neither, nothing plays.
        String idle = info.properties != null ? info.properties.get("animToSet") : null;
        if (idle == null && resources.skeletonData.getAnimations().size > 0)
            idle = resources.skeletonData.getAnimations().first().getName();
        // The animation is looked up by its hashed name and looped.
        if (idle != null) skeletonAnimation.setAnimation(PlatformService.hashString(idle), true, -1);
    }

    /**
     * Puts the skeleton at the position with this decoration's scale and rotation on its root bone
     * and poses it.
     */
    public void updateSkeleton() {
        Skeleton skeleton = skeletonAnimation.spineSkeleton.skeleton;
        skeleton.setPosition(position.x, position.y);
        Bone root = skeleton.getRootBone();
        if (root != null) {
            // The decoration's scale multiplies the root bone's setup scale and its rotation adds
            // to the setup rotation, so repeating this every frame never compounds. Example: a
            // setup scale of 2 and a decoration scale of -1 give -2 on every frame.
            root.setScale(root.getData().getScaleX() * getScaleX(), root.getData().getScaleY() * getScaleY());
            root.setRotation(root.getData().getRotation() + rotation);
        }
        // Bones and boxes follow the new root only after the world transform is recomputed.
        skeleton.updateWorldTransform();
    }

    @Override
    public void update() {
        if (!enabled) return;
        skeletonAnimation.spineSkeleton.updateState();
        updateSkeleton();
        collision.update();
    }

    @Override
    public void updateObjectBounds() {
        // Collision boxes give the bounds only when they have width. Otherwise half the skeleton
        // size times the absolute scale is used about the position; for example, a width of 100 at
        // scale -2 gives x-100 to x+100.
        if (collision != null && collision.getWidth() > 0) {
            left = collision.left;
            right = collision.right;
            top = collision.top;
            bottom = collision.bottom;
        } else if (skeletonAnimation != null) {
            float halfWidth = skeletonAnimation.getWidth() * Math.abs(getScaleX()) / 2;
            float halfHeight = skeletonAnimation.getHeight() * Math.abs(getScaleY()) / 2;
            left = position.x - halfWidth;
            right = position.x + halfWidth;
            top = position.y - halfHeight;
            bottom = position.y + halfHeight;
        }
    }

    public boolean isVisibleIn(Rect rect) {
        return areObjectBoundsInsideRect(rect);
    }

    public boolean isTouchable(Rect rect) {
        return enabled && !hidden && isVisibleIn(rect);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Global entities update wherever they are.
        return isGlobalEntity || isVisibleIn(rect);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch g, Point cameraOffset) {
        // The decoration is skipped when a paint rect exists and its bounds lie outside it.
        if (PolygonMap.paintRect != null && !isVisibleIn(PolygonMap.paintRect)) return;
        super.paintEntity(g, cameraOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (!enabled || hidden) return;
        draw(g, cameraOffset);
    }

    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.render(g, skeletonAnimation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void animationEventOfSkeleton(int animId, float time, String data) {
        animationEvent(animId, time, data);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        animationStateComplete(animId);
    }

    /**
     * Interruptions are ignored.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {
    }

    /**
     * Map messages; the decorations that react to one override this.
     */
    public void onMessage(int message) {
    }

    @Override
    public void deallocate() {
        // The animation and collision are freed before the Entity's own cleanup, and their fields
        // are nulled so a second call frees nothing again.
        if (skeletonAnimation != null) skeletonAnimation.deallocate();
        skeletonAnimation = null;
        animation = null;
        if (collision != null) collision.deallocate();
        collision = null;
        skeletonResources = null;
        super.deallocate();
    }
}
