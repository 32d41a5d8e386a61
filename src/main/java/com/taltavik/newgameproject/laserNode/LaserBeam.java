/*
 * An enemy-type object that is a straight beam from startPoint to endPoint. Its four-corner
 * CollisionPoly is filled from outside through setCollisionPoints, and updateObjectBounds turns it
 * into axis bounds. When another collider overlaps, handleCollision finds where that collider
 * crosses the beam's start x and may pull endPoint to that crossing and deal damage. It then
 * spawns or moves one impact effect at the end. Static fields gather, across all beams, whether
 * any hit happened inside the sound area and the largest such volume. Player beams register with
 * CustomBulletManager, and most methods do nothing while disabled.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy {

    public static long lastHitTime = 0;
    /**
     * Shared by all beams: set when any beam hits inside PolygonMap.soundRect, while minBeamVolume
     * keeps the largest volume of those beams. resetStaticState clears both.
     */
    public static boolean beamHitThisFrame = false;
    public static float minBeamVolume = 0.0f;

    public boolean hitSomething;
    public Point startPoint;
    public Point endPoint;
    public boolean flagged;
    public Bitmap beamBitmap;
    public boolean disabled = false;
    public int drawRotation = 0;
    public boolean deallocated = false;
    public Entity impactVFX = null;

    public VFXData impactVFXData;

    public static void clearStatic() {

    }

    public static void resetStaticState() {
        beamHitThisFrame = false;
        minBeamVolume = 0;
    }

    public void setHitSomething(boolean hit) {
        hitSomething = hit;
    }

    public boolean hasHit() {
        return hitSomething;
    }

    public void setEndpoints(Point startPoint, Point endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Writes into the existing CollisionPoly arrays; center needs two values and points needs four
     * pairs, since updateCollisionBounds reads all four.
     */
    public void setCollisionPoints( float[] center ,float[][] points) {
        if (disabled) return;
        CollisionPoly collPoly = (CollisionPoly) collision.collisionPoly;
        collPoly.center[0] = center[0];
        collPoly.center[1] = center[1];

        collPoly.points[0].x = points[0][0];
        collPoly.points[0].y = points[0][1];

        collPoly.points[1].x = points[1][0];
        collPoly.points[1].y = points[1][1];

        collPoly.points[2].x = points[2][0];
        collPoly.points[2].y = points[2][1];

        collPoly.points[3].x = points[3][0];
        collPoly.points[3].y = points[3][1];
    }

    public LaserBeam(int id, EntityMapInfo entityMapInfo, float damage, boolean isPlayerBeam, String animationID, String bitmapName, VFXData impactVFXData) {
        super(id, entityMapInfo);
        this.targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();

        this.beamBitmap = (Bitmap) BitmapCacher.laserBitmaps.get(bitmapName);
        this.beamBitmap.setWrap(1,0);

        // A damage of 0 falls back to 1.
        if (damage != 0) this.damage = damage;
        else this.damage = 1f;
        this.maxVolume = volume;
        float[] cp = {position.x, position.y, position.z};
        // Four corner points, filled in later through setCollisionPoints
        float[][] p = new float[4][2];
        // The four corners start at zero and the inherited bounds are passed as they stand, until
        // setCollisionPoints and updateObjectBounds run.
        collision = new CollisionPoly("laserCollider", cp, p, left, right, top, bottom, entityMapInfo.attributes);

        if (isPlayerBeam)
            this.collision.setLayer("playerBullet");
        else
            this.collision.setLayer("enemyBulletNonDestroyable");

        this.animation = (Animation) BitmapCacher.laserAnimations.get(animationID);
        this.impactVFXData = impactVFXData;

        // Only player beams are tracked in extraObjects, and setRemove takes them out.
        if (isPlayerBeam) CustomBulletManager.getInstance().extraObjects.add(this);
        disabled = false;
    }

    @Override
    public void _deallocateClass() {
        // The flag is true only while this body runs, so a call back into this method from
        // super._deallocateClass returns at once. Clearing it at the end lets a reused beam be
        // deallocated again.
        if (deallocated) return;
        deallocated = true;

        if (startPoint != null) startPoint._deallocateClass();
        startPoint = null;
        if (endPoint != null) endPoint._deallocateClass();
        endPoint = null;
        // The bitmap is BitmapCacher's, shared by every beam, so it is not disposed here.
        beamBitmap = null;
        super._deallocateClass();
        deallocated = false;

    }

    private void updateCollisionBounds(Point[] points) {
        if (disabled) return;

        // Bounds are the min and max corner offsets plus the centre, stored on both the entity and
        // the poly. Centre (100, 50) with x offsets -5 to 5 and y offsets 0 to 300 gives left 95,
        // right 105, top 50, bottom 350.
        right = ((CollisionPoly) collision.collisionPoly).center[0] + Utility.maxOfFloats(points[0].x, points[1].x, points[2].x,
                points[3].x);
        ((CollisionPoly) collision.collisionPoly).right = right;
        left = ((CollisionPoly) collision.collisionPoly).center[0] + Utility.minOfFloats(points[0].x, points[1].x, points[2].x,
                points[3].x);
        ((CollisionPoly) collision.collisionPoly).left = left;
        top = ((CollisionPoly) collision.collisionPoly).center[1] + Utility.minOfFloats(points[0].y, points[1].y, points[2].y,
                points[3].y);
        ((CollisionPoly) collision.collisionPoly).top = top;
        bottom = ((CollisionPoly) collision.collisionPoly).center[1] + Utility.maxOfFloats(points[0].y, points[1].y, points[2].y,
                points[3].y);
        ((CollisionPoly) collision.collisionPoly).bottom = bottom;

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return super.areObjectBoundsInsideRect(r);
    }

    public static void _deallocateStatic(){
        beamHitThisFrame = false;
    }

    public static void _initStatic(){
        lastHitTime = 0;
        beamHitThisFrame = false;
        minBeamVolume = 0;
    }

    @Override
    public void updateObjectBounds() {
        updateCollisionBounds(((CollisionPoly) collision.collisionPoly).points);
    }

    @Override
    public void updateFree() {
        if (disabled) return;

        animation.update();

        // hitSomething was set by handleCollision since the last update; it is cleared after the
        // check for the next frame.
        if (hitSomething && areObjectBoundsInsideRect(PolygonMap.soundRect)) {
            beamHitThisFrame = true;
            float volume = this.volume;
            // Keeps the greater of this beam's volume and the running value.
            minBeamVolume = volume > minBeamVolume ? volume : minBeamVolume;
        }
        hitSomething = false;
    }

    @Override
    public void onObjectCollide(GameObject thisObj) {

    }

    @Override
    public void onCreatedAllObjects() {

    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        super.onAdditiveVFXComplete(vfx, id);
        if (vfx.equals(impactVFX)) impactVFX = null;
    }

    @Override
    public void onVFXComplete(VFX vfx, int id) {
        super.onVFXComplete(vfx, id);
        if (vfx.equals(impactVFX)) impactVFX = null;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBater, Point drawPoint) {
        if (disabled) return;
        drawBounds(polygonSpriteBater, drawPoint);
    }

    public void playImpactVFX() {
        if (impactVFX == null) {
            // At most one impact effect exists per beam: the first hit spawns it at endPoint and
            // later hits only move it. The VFX completion callbacks clear it, so the next hit
            // spawns a fresh one.
            impactVFX = VFXData.spawn(impactVFXData, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        } else {

            impactVFX.position.x = endPoint.x;
            impactVFX.position.y = endPoint.y;
        }

    }

    @Override
    public void handleCollision(GameObject otherCollider) {
        // Immune, hidden or dead colliders are ignored. A collider with no crossing at the beam's
        // start x returns before any effect plays.
        if (disabled || otherCollider.isImmune || otherCollider.hide ) return;
        if(otherCollider.currentHP <= 0) return;

        float[] p;
        float y;
        if ((p = otherCollider.collision.getIntersectionsAtX(startPoint.x)) == null) return;
        // Of the crossings at that x, the one nearest the start y is used.
        y = Utility.nearestValue(p, startPoint.y);

        // The beam is cut short at the nearest hit point below its start
        if (y >= endPoint.y) {
            // With endPoint.y 100 and a hit at 400, endPoint.y becomes 400 and damage applies; a
            // hit at 50 only logs. The impact effect plays either way, and damage is dealt on
            // every call that passes this test.
            endPoint.y = y;
            hitSomething = true;
            otherCollider.takeDamage(this, damage);
        } else {
            Debug.logInfo("No Collision");
        }
        playImpactVFX();
    }

    @Override
    public void drawBody(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        if (disabled) return;

        Bitmap img = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;

        drawRotation = -1;
        // The source width is the beam length divided by scaleX, so drawing at scaleX restores the
        // length; a 300-long beam at scaleX 1.5 uses a 200-wide region. The origin is the left
        // middle, rotated by the angle from start to end.
        Bitmap.drawBitmapRegionOffset(polygonSpriteBatch, img, startPoint.x , startPoint.y - img.getHeight() / 2, drawRotation, -1, (int) (Utility.distance(startPoint, endPoint) * (1f / getScaleX())), img.getHeight(), 0f, img.getHeight() / 2, (float) Utility.angleBetweenPoints(startPoint, endPoint), getScaleX(), getScaleY(), drawPoint);
        collision.paint(polygonSpriteBatch, drawPoint);
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        // Removal from extraObjects runs only when remove is true and the list exists.
        if (CustomBulletManager.getInstance().extraObjects != null && remove) CustomBulletManager.getInstance().extraObjects.removeElement(this);
    }

    /** The beam's per-frame work is its updateFree (endpoints, bounds and collision). */
    @Override
    public void updateEnemy() {
        updateFree();
    }
}
