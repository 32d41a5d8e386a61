/*
 * Binds a list of spawned bullets to pattern offsets, giving each bullet a back-reference and its
 * slot index. getX/getY give a slot's position: the offset is turned by angle and scaled by scale
 * around 0,0, then added to the centre. update moves the centre, grows the scale, turns the angle,
 * frees slots of removed bullets and releases everything when a hold timer ends. FormationManager
 * is a lazily made singleton that advances every formation with a step of 1 per call and drops the
 * empty ones. bulletsLeft counts the slots still held, and isEmpty depends on it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;

/**
 * One bullet formation: bullets keep the shape of a pattern around a centre that moves, grows
 * and turns. A held formation stays where it was fired until holdTime passes, then lets its
 * bullets fly on their own.
 */
public class FormationBulletSpawner {
    /**
     * This value is read when a held formation is spawned, so changing it affects only later
     * formations.
     */
    public static float holdTime = 0.5f;

    public Point[] offsets;
    public Bullet[] bullets;
    public float centerX;
    public float centerY;
    public float velocityX;
    public float velocityY;
    public float scale = 1;
    public float scaleSpeed;
    public float angle;
    public float angularVelocity;
    // How fast bullets close on their slot (1 keeps them exactly in place)
    public float speed = 1;
    public Timer holdTimer;
    /**
     * The number of non-null entries in bullets.
     */
    public int bulletsLeft;

    public FormationBulletSpawner(ArrayList pattern, ArrayList spawnedBullets, float centerX, float centerY) {
        // Extra points or extra bullets are ignored: 8 points with 6 bullets give 6 slots.
        int count = Math.min(pattern.size(), spawnedBullets.size());
        offsets = new Point[count];
        bullets = new Bullet[count];
        this.centerX = centerX;
        this.centerY = centerY;
        for (int i = 0; i < count; i++) {
            // The point is copied, so later changes to the pattern do not move the slot.
            offsets[i] = new Point((Point) pattern.get(i));
            bullets[i] = (Bullet) spawnedBullets.get(i);
            bullets[i].formation = this;
            bullets[i].indexInFormation = i;
            bulletsLeft++;
        }
    }

    public float getX(int index) {
        Point p = offsets[index];
        return centerX + Utility.scaledRotateX(0, 0, p.x, p.y, angle, scale, scale);
    }

    public float getY(int index) {
        Point p = offsets[index];
        return centerY + Utility.scaledRotateY(0, 0, p.x, p.y, angle, scale, scale);
    }

    /**
     * The bullet at index leaves the formation.
     */
    public void release(int index) {
        // The null check keeps a second release of the same slot from lowering the count twice.
        if (index >= 0 && index < bullets.length && bullets[index] != null) {
            // Only the slot is cleared here; the bullet's own formation field is cleared by
            // releaseAll, not by release.
            bullets[index] = null;
            bulletsLeft--;
        }
    }

    public final void releaseAll() {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                bullets[i].formation = null;
                release(i);
            }
        }
    }

    public boolean isEmpty() {
        return bulletsLeft <= 0;
    }

    public void update(float deltaTime) {
        // Every rate is multiplied by deltaTime; under FormationManager that is 1, so velocityX 3
        // moves the centre 3 units per manager update.
        centerX += velocityX * deltaTime;
        centerY += velocityY * deltaTime;
        scale += scaleSpeed * deltaTime;
        angle += angularVelocity * deltaTime;
        for (int i = 0; i < bullets.length; i++) {
            // A removed bullet frees its slot, which is how a formation without a hold timer ever
            // becomes empty.
            if (bullets[i] != null && bullets[i].shouldRemove()) {
                release(i);
            }
        }
        // Only formations made by spawnFormation have a timer; when it reports its end, all
        // bullets go free at once and the formation empties.
        if (holdTimer != null && holdTimer.advance(deltaTime)) {
            releaseAll();
        }
    }

    /**
     * Keeps every live formation moving; bullet spawners hand their fired patterns to it.
     */
    public static class FormationManager {
        public static FormationManager instance;

        public ArrayList formations = new ArrayList();

        public static FormationManager getInstance() {
            if (instance == null) {
                instance = new FormationManager();
            }
            return instance;
        }

        /**
         * Bullets are released before the list is cleared, so they fly on their own instead of
         * pointing at a dropped formation; the instance itself is kept.
         */
        public static void reset() {
            if (instance != null) {
                for (int i = 0; i < instance.formations.size(); i++) {
                    ((FormationBulletSpawner) instance.formations.get(i)).releaseAll();
                }
                instance.formations.clear();
            }
        }

        /**
         * This drops the instance without releasing any bullets.
         */
        public static void resetStatic() {
            instance = null;
        }

        public static void deallocate() {
            reset();
            instance = null;
        }

        /**
         * The pattern's bullets hold their shape at the spawner for holdTime, then fly.
         */
        public FormationBulletSpawner spawnFormation(ArrayList pattern, ArrayList spawnedBullets, BulletSpawner spawner) {
            FormationBulletSpawner formation = new FormationBulletSpawner(pattern, spawnedBullets, spawner.position.x, spawner.position.y);
            // A new timer of holdTime is started at spawn.
            formation.holdTimer = new Timer(holdTime);
            formation.holdTimer.startIfSet();
            formations.add(formation);
            return formation;
        }

        /**
         * The pattern's bullets move as one body at velX, velY, growing by scaleSpeed and turning
         * by angularVelocity each frame.
         */
        public FormationBulletSpawner spawnDynamicFormation(ArrayList pattern, float scaleSpeed, float angularVelocity, BulletSpawner spawner,
                                                            ArrayList spawnedBullets, float velX, float velY) {
            FormationBulletSpawner formation = new FormationBulletSpawner(pattern, spawnedBullets, spawner.position.x, spawner.position.y);
            formation.scaleSpeed = scaleSpeed;
            formation.angularVelocity = angularVelocity;
            formation.velocityX = velX;
            formation.velocityY = velY;
            // A dynamic formation has no hold timer, so it lasts until every bullet in it is
            // removed.
            formations.add(formation);
            return formation;
        }

        public void update() {
            // The loop walks backwards so that removing an empty formation does not skip the next
            // one.
            for (int i = formations.size() - 1; i >= 0; i--) {
                FormationBulletSpawner formation = (FormationBulletSpawner) formations.get(i);
                // The step is a fixed 1 per call rather than a frame time, so all formation rates
                // are amounts per manager update.
                formation.update(1);
                if (formation.isEmpty()) {
                    formations.remove(i);
                }
            }
        }
    }
}
