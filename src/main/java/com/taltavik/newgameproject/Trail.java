/*
 * Keeps a Spine trail on an entity: each update copies the target's position and places the trail
 * one draw step behind it. The trail removes itself once the target is gone or flagged for
 * removal. Every trail joins the static activeTrails list on creation and leaves it in onDestroy,
 * which lets deallocateVFXPool drop all targets at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine trail that follows the entity it was made for, from the shared trail skeleton.
 */
public class Trail extends GameObject {
    public static ArrayList activeTrails = new ArrayList();

    public Entity target;

    public Trail(Entity target, String trailName) {
        super(441);
        this.target = target;
        BitmapCacher.loadTrailSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.trailSkeleton);
        // Loops the animation whose name hash matches trailName.
        animation.setAnimation(PlatformService.hashString(trailName), true, -1);
        activeTrails.add(this);
    }

    public static void deallocateVFXPool() {
        // With its target cleared, every live trail removes itself on its next update.
        for (int i = 0; i < activeTrails.size(); i++) {
            ((Trail) activeTrails.get(i)).target = null;
        }
        activeTrails = new ArrayList();
    }

    @Override
    public void update() {
        if (target == null || target.shouldRemove()) {
            setRemove(true);
            return;
        }
        position.set(target.position.x, target.position.y);
        // One below the target, so the trail is painted beneath it.
        drawOrder = target.drawOrder - 1;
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

    @Override
    public void onDestroy() {
        activeTrails.remove(this);
        target = null;
    }
}
