/*
 * A map object that idles until the player touches its player-layer box, then plays its explosion
 * once and flags itself for removal when that animation ends. The done flag keeps a second touch
 * from counting again. The static sitesDone tally, reset by _initStatic and _deallocateStatic,
 * counts the sites triggered so far.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A marked ground target. The player flying over it plants the bomb: it explodes once, damaging
 * what stands on it, and counts as done.
 */
public class BombSite extends GameObject {
    public static final int IDLE = PlatformService.hashString("idle");
    public static final int EXPLODE = PlatformService.hashString("explode");
    public static int sitesDone;

    public boolean done;

    public BombSite(EntityMapInfo entityMapInfo) {
        super(443, entityMapInfo);
        BitmapCacher.loadBombSiteSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.bombSiteSkeleton);
        animation.setAnimation(IDLE, true, -1);
        collision = new CollisionAABB(this);
        collision.setLayer("playerLayer");
    }

    public static void _initStatic() {
        sitesDone = 0;
    }

    public static void _deallocateStatic() {
        sitesDone = 0;
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Other objects touching the box are ignored; only the player id triggers it.
        if (!done && other.ID == Constants.PLAYER_ID) {
            done = true;
            sitesDone++;
            animation.setAnimation(EXPLODE, false, 1);
        }
        return false;
    }

    @Override
    public void animationStateComplete(int animId) {
        // IDLE was started looping, so only the finished explosion leads to removal.
        if (animId == EXPLODE) {
            setRemove(true);
        }
    }

    @Override
    public void update() {
        // The collision box is updated each frame so it follows the object.
        animation.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }
}
