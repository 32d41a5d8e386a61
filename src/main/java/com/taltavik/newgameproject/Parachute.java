/*
 * Drops a rider under a looping parachute animation, then lets the parachute fly off after
 * release. The constructor loads the shared skeleton once, places itself at the rider and draws
 * behind it. It also sets a downward speed, takes the rider as a child and adds itself to the map,
 * so building one is enough to show it. update() moves the parachute by its velocity every frame
 * with no gravity. release() detaches the rider, reverses the speed and plays the release
 * animation, and when that animation completes the parachute removes itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The parachute an enemy drops in with (object id 111). It carries its rider down at a slow
 * fall speed until the rider is released, then drifts away and is removed.
 */
public class Parachute extends GameObject {
    public static final int OPEN = PlatformService.hashString("open");
    public static final int RELEASE = PlatformService.hashString("release");
    /**
     * Shared by every parachute and loaded only when first needed.
     */
    public static SkeletonResources cachedResources;
    /**
     * This speed is applied per unit of deltaTime, downward while the rider is carried and upward
     * after release.
     */
    public static float fallSpeed = 2f;

    public boolean released;

    /**
     * Opens a parachute at the rider and makes it the rider's parent.
     */
    public Parachute(Entity rider) {
        super(Constants.PARACHUTE_ID);
        name = "Parachute";
        // The skeleton is loaded only once per static lifetime; _initStatic and _deallocateStatic
        // clear it so it loads again.
        if (cachedResources == null) {
            BitmapCacher.loadParachuteSkeleton();
            cachedResources = BitmapCacher.parachuteSkeleton;
        }
        animation = new SkeletonAnimation(this, cachedResources);
        animation.setAnimation(OPEN, true, -1);
        position.set(rider.position.x, rider.position.y, rider.position.z);
        // One step below the rider, so the parachute draws behind it.
        drawOrder = rider.drawOrder - 1;
        velocity.set(0, fallSpeed);
        addChild(rider);
        // The parachute registers itself with the map, so callers need not add it.
        PolygonMap.getInstance().addEntity(this);
    }

    public static void _initStatic() {
        cachedResources = null;
        fallSpeed = 2f;
    }

    public static void _deallocateStatic() {
        cachedResources = null;
    }

    /**
     * Lets the rider go; the parachute floats up and away.
     */
    public void release() {
        // The guard makes a second release do nothing, so the animation is not restarted.
        if (released) return;
        released = true;
        removeAllChildren();
        // The same speed as the fall, in the opposite direction.
        velocity.set(0, -fallSpeed);
        animation.setAnimation(RELEASE, false, 1);
    }

    @Override
    public void update() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        animation.update();
    }

    @Override
    public void animationStateComplete(int animId) {
        // The looping open animation may report completion, but nothing happens until the
        // parachute has been released.
        if (released) {
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public boolean onCollision(GameObject other) {
        // A parachute never takes part in collisions.
        return false;
    }
}
