/*
 * Keeps an arrow on screen for an off-screen target. The target is looked up by name once all map
 * objects exist. Each update clamps the arrow inside the viewport inset by edgeMargin and turns
 * its root bone toward the target, and paint draws it only while the target lies outside the
 * viewport. The pointer removes itself once the target is missing or marked for removal. It
 * updates regardless of the update rect so the tracking never pauses.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * An arrow at the edge of the screen pointing at the entity its "target" attribute names while
 * that entity is off screen.
 */
public class DirectionPointer extends GameObject {
    public static final int POINT = PlatformService.hashString("point");
    public static float edgeMargin = 60;

    public Entity target;
    public boolean targetVisible;

    public DirectionPointer(EntityMapInfo entityMapInfo) {
        super(442, entityMapInfo);
        BitmapCacher.loadDirectionSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton);
        animation.setAnimation(POINT, true, -1);
        isGlobalEntity = true;
    }

    public static void _initStatic() {
        edgeMargin = 60;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void onCreatedAllObjects() {
        // Looked up here rather than in the constructor so a target created later in the same map
        // load is found; if the lookup yields null, the first update removes the pointer.
        target = (Entity) PolygonMap.decorationsByName.get(entityMapInfo.attributes.getOrDefault("target", ""));
    }

    @Override
    public void update() {
        if (target == null || target.shouldRemove()) {
            setRemove(true);
            return;
        }
        Rect view = PolygonMap.viewportRect;
        // A null viewport counts as visible, which also keeps the clamping below from reading a
        // null rect.
        targetVisible = view == null || view.containsPoint(target.position);
        if (!targetVisible) {
            // Example: view left 0, right 800 and margin 60 limit x to 60..740, so a target at x =
            // 1000 puts the arrow at x = 740.
            position.x = Utility.clamp(view.left + edgeMargin, view.right - edgeMargin, target.position.x);
            position.y = Utility.clamp(view.top + edgeMargin, view.bottom - edgeMargin, target.position.y);
            // The angle runs from the arrow toward the target; it is only recomputed while the
            // target is off screen, so it keeps its last value otherwise.
            rotation = Utility.atan2Degrees(target.position.x - position.x, target.position.y - position.y);
            animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        }
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (!targetVisible) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always updated, so the removal check and tracking run even when the arrow lies outside
        // the update rect.
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        // Dropping the reference keeps a deallocated pointer from holding on to its target.
        target = null;
        super._deallocateClass();
    }
}
