/*
 * Draws a lightning beam from a source object to an end point that slides toward a target on each
 * update, and plays impact effects at both ends. activate sets the endpoints and must run before
 * update or paint, since both read currentPoint and the endpoint objects. Once the end point is
 * within 75 units of the target, a life timer starts. When that timer expires, or when the target
 * turns immune or both ends are out of HP, the bolt marks itself for removal. onDestroy then
 * removes the effects and deals the bolt's damage to the target.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightingBoltWithLerp extends GameObject {

    public GameObject sourceObject;
    public GameObject targetObject;
    public Timer lifeTimer;
    /**
     * Per bolt; when set, this bolt stops painting and updating.
     */
    public boolean isDone;
    /**
     * Fraction of the remaining gap the end point covers on each update; it is clamped to 1 and
     * grows by 0.006 per update.
     */
    public float lerpProgress;
    public boolean isDeallocating = false;
    public VFXData impactVFX;
    public Point currentPoint;

    public Entity startEffect;
    public Entity endEffect;





    public LightingBoltWithLerp() {
        super(863);
        ID = 863;
        targetable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();
        lerpProgress = 0.1f;
        // Default life of 0.5; activate replaces it through setDuration.
        lifeTimer = new Timer(0.5f);
        damage = 999;
        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        impactVFX = VFXData.load("impact_blue1");
        collision = new CollisionAABB(this);
        collision.setLayer("ignoreCollisions");
        isDone = false;
        // Draw order is taken from the player's, minus 0.1, so a player must exist when a bolt is
        // built.
        drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder - 0.1f;
        setScale(0.5f);

    }

    public void setDamage(float damage)
    {
        this.damage = damage;
    }

    /**
     * Rearms the object for reuse: it clears isDone and the remove flag, swaps the animation,
     * effect and life, and starts the end point at the source position.
     */
    public void activate(GameObject source, GameObject target, String animName, VFXData vfx,  float life, float lerpX)
    {
        isDone = false;
        setRemove(false);
        animation = (Animation) BitmapCacher.laserAnimations.get(animName);
        impactVFX = vfx;
        lifeTimer.setDuration(life);

        sourceObject = source;
        targetObject = target;
        currentPoint = new Point(sourceObject.position);
        lerpProgress = lerpX;
    }


    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean onCollision(GameObject obj)
    {
        return false;
    }// no collision response

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // Blend functions are read before drawing and restored afterwards, because the draw call
        // may change them.
        int state = polygonSpriteBatch.getBlendDstFunc();

        int alpha = polygonSpriteBatch.getBlendSrcFunc();
        if(isDone)
        {
            return;
        }
        Point p1 = sourceObject.position;


        // Length is the source-to-end distance divided by scaleX, so it comes out right after
        // scaling: at scale 0.5 and distance 400 the region is 800 wide and is drawn as 400. The y
        // offset and pivot of half the height center the image on the line.
        Bitmap b = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;


        // stretch the bolt image from the source to the current lerped end point
        Bitmap.drawBitmapRegionOffsetTinted(polygonSpriteBatch, b, p1.x , p1.y - b.getHeight()/2.0f,0, -1, (int) (Utility.distance(p1, currentPoint) * (1f/getScaleX())), b.getHeight(), 0,b.getHeight()/2, (float) Utility.angleBetweenPoints(p1, currentPoint), getScaleX(), getScaleY(), point,  255, 255, 255, 255);
        polygonSpriteBatch.setBlendFunction(alpha, state);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(isDone)
        {
            return;
        }

        drawBounds(polygonSpriteBatch, point);
    }

    public void playImpactVFX()
    {
        // The start effect follows the source; the end effect spawns at the target but afterwards
        // follows currentPoint.
        if(sourceObject != null && targetObject != null){
        if(startEffect == null)
        {
            startEffect = VFXData.spawn(impactVFX,sourceObject.position.x, sourceObject.position.y, false, -1, 0, 2 * getScaleY(), false, this, false, null);
        }
        else
        {
            startEffect.position.x = sourceObject.position.x;
            startEffect.position.y = sourceObject.position.y;
        }


            if(endEffect == null)
            {
                endEffect = VFXData.spawn(impactVFX,targetObject.position.x , targetObject.position.y, false, -1, 0, 2 * getScaleY(), false, this, false, null);
            }
            else
            {
                endEffect.position.x = currentPoint.x;
                endEffect.position.y = currentPoint.y;
            }
        }
    }



    @Override
    public void update() {
        // The clamp runs before the increment, so the value peaks at 1.006.
        if(lerpProgress > 1)
        {
            lerpProgress = 1;
        }

        lerpProgress += 0.006f;

        // Each update closes lerpProgress of the remaining gap. Starting from 0.1, the first
        // update uses 0.106, so a 1000-unit gap shrinks by 106.
        currentPoint.x = Utility.lerp(currentPoint.x, targetObject.position.x, lerpProgress);
        currentPoint.y = Utility.lerp(currentPoint.y, targetObject.position.y, lerpProgress);


        // The isEnabled check means the life timer is started once, on first arrival.
        if(Utility.distance(currentPoint, targetObject.position) < 75 && !lifeTimer.isEnabled())
        {
            lifeTimer.activate();
        }

        if(lifeTimer.update())
        {
            lifeTimer.deactivate();
            setRemove(true);
        }


        if(sourceObject == null || targetObject == null)
        {
            isDone = true;
            setRemove(true);
        }

        // The bolt ends when both ends are out of HP or the target is immune; either path removes
        // it and skips the effects and animation.
        if(sourceObject.currentHP <= 0 && targetObject.currentHP <= 0)
        {
            isDone = true;
            setRemove(true);
        }
        else if(targetObject.isImmune)
        {
            isDone = true;
            setRemove(true);
        }

        if(isDone)
        {
            return;
        }

        playImpactVFX();
        animation.update();

    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void _deallocateClass() {
        // Guards against reentry while the parent deallocation runs.
        if (isDeallocating) {
            return;
        } else {
            isDeallocating = true;

            super._deallocateClass();
            isDeallocating = false;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy()
    {
        if(startEffect != null)
        {
            startEffect.setRemove(true);
        }

        if(endEffect != null)
        {
            endEffect.setRemove(true);
        }

        // Damage is 999 unless setDamage changed it.
        if(targetObject != null)
        {
            targetObject.takeDamage(this, damage);
        }


    }



    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }
}
