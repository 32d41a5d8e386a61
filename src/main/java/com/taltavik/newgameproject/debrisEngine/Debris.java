/*
 * Runs a pooled piece of falling debris. generate takes a Debris from the static pool, loads its
 * image, copies position, velocity, scale and rotation from a BulletData, and adds it to the
 * polygon map's object list. initDebrisPool must have built the pool of 100 objects first. Each
 * update applies gravity and velocity, then snaps the piece onto the collision polygon under it.
 * Once a grounded piece's remove timer runs out, it marks itself for removal, and onDestroy hands
 * it back to the pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject
{
    /**
     * Null until initDebrisPool runs and null again after _deallocateStatic, so generate only
     * works between those two calls.
     */
    public static ObjectPool pool;
    private Bitmap image;
    /**
     * Created with a duration of 2, but initialize sets it to 5 each time the object is reused.
     */
    private Timer removeTimer;

    public Debris() {
        super(555);
        this.name = getClass().getSimpleName() + this.getUID();
        this.removeTimer = new Timer(2f);
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Each value in pool.lists is an ArrayList of pooled objects, and lists.size() bounds
            // the walk over that values array.
            Object[] pageEntities = pool.lists.values();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList pArr = (ArrayList) pageEntities[i];
                for (int j = 0; j < pArr.size(); ++j) {
                    if (pArr.get(j) != null) {
                        ((Debris)(pArr.get(j)))._deallocateClass();
                    }
                }
                pArr.clear();
            }

            pool.clear();
        }
        // Cleared even when the pool was already null, so a later initDebrisPool always builds a
        // new pool.
        pool = null;
    }

    @Override
    public void resetGameObject() {

    }

    public static void _initStatic() {
        pool = null;
    }

    public static Debris generate(String imageName, BulletData bulletData) {

        // getObject gives null when every pooled object is in use; the null goes back to the
        // caller and nothing is spawned.
        Debris debris = (Debris) pool.getObject(Debris.class);

        if(debris == null)
        {
            Debug.log("Debris Pool Empty", (short)2);
            return debris;
        }

        debris.initialize(imageName, bulletData);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), debris, debris.name, null);

        return debris;
    }

    public void initialize() {

    }

    public static void initDebrisPool() {
        if (pool == null) {
            try {
                // pool is assigned before createPool runs, so if createPool throws, later calls
                // see a non-null pool and do not try again.
                pool = new ObjectPool();
                pool.createPool(Debris.class, 100);
            } catch (Exception e) {
                Debug.logInfo("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    private void readDebrisData(BulletData bulletData)
    {
        // Every piece gets these fixed fall limits; only position, velocity, scale and rotation
        // come from BulletData.
        maxVelocityY = 10f;
        gravity = 0.2f;

        position.setValue(bulletData.posX, bulletData.posY);
        velocity.setValue(bulletData.velocityX, bulletData.velocityY);

        setScale( bulletData.scaleX, bulletData.scaleY);
        rotation = bulletData.rotation;
    }

    @Override
    public void onDestroy()
    {
        // resetGameObject is empty, so initialize must reset all per-use state before a returned
        // object is handed out again.
        pool.returnObject(this);
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)  {
        Bitmap.drawBitmapCentered(polygonSpriteBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(),point);
    }

    public void setOnGround()
    {
        float posX = position.x;
        // Probes the bottom edge, the centre plus half the image height, so y grows downward: with
        // position.y 100 and a height of 20 the probe is at 110.
        float posY = position.y + image.getHeight() / 2;

        // The polygon found on the previous frame is passed as the search hint.
        CollisionPoly poly = PolygonMap.getInstance().getPolyAtHint(posX, posY, belowCollisionPoly);

        if (poly != null)
        {
            // Takes the crossing of the polygon at posX nearest the probe, then places the centre
            // half an image above it, rounded up: a crossing at 112 with height 20 gives ceil(102)
            // = 102.
            float intersection = Utility.nearestValue(poly.getYIntersections(posX), posY);
            posY = (float) Math.ceil(intersection - image.getHeight() / 2);

            position.y = posY;

            isOnGround = true;
            belowCollisionPoly = poly;
        }
        else
        {
            // With no polygon under the probe the piece keeps falling, and belowCollisionPoly
            // keeps its last value as the hint.
            isOnGround = false;
        }

    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.applyVelocity(this);
        // The ground check runs after movement, so the snap corrects any overshoot from this
        // frame's step.
        setOnGround();

        if(isOnGround)
        {
            velocity.setZero();
            // The timer advances only on grounded frames, so its duration of 5 counts only time
            // spent resting.
            if(removeTimer.advance(deltaTime))
            {
                removeTimer.stop();
                setRemove(true);
            }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    private void initialize(String imageName, BulletData data)
    {
        // Packing is set to NONE only around this single Bitmap load.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(imageName);
        Bitmap.clearPacking();
        removeTimer.setDuration(5f);
        removeTimer.startIfSet();
        isOnGround = false;

        // A pooled object comes back flagged for removal; clearing the flag keeps the reused piece
        // in the scene.
        setRemove(false);

        readDebrisData(data);
    }

}
