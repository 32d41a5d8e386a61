package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TetherPowerUp extends GameObject {
    public static ArrayList activeTargets;
    public final int range;
    public final float damagePerSecond;
    public final BulletSpawner spawner;
    public Point tetherPosition = new Point();
    public Point anchorPoint;
    public types targetType;
    public SpineSkeleton skeleton;
    public FrameAnimation animation;
    public boolean released;
    public float lerpSpeed;
    public GameObject target;
    public Timer cooldownTimer;
    public Timer activeTimer;

    /**
     * Initializes a TetherPowerUp instance.
     *
     * @param spawner Spawner associated with this tether.
     * @param range Max tether range.
     * @param damagePerSecond Damage applied per second to the tethered target.
     * @param animationName Name of the tether visual animation.
     * @param skeletonName Name of the animation played on the Spine skeleton at the tether's end.
     * @param targetType Determines how targets are selected (unique or shared).
     * @param cooldownSeconds Cooldown before the tether can reconnect to another target.
     * @param durationSeconds Duration the tether remains attached to a target.
     */
    public TetherPowerUp(BulletSpawner spawner, int range, float damagePerSecond, String animationName, String skeletonName, types targetType, float cooldownSeconds, float durationSeconds) {
        super(Constants.ObjectID.tetherPowerUp);
        this.range = range;
        this.damagePerSecond = damagePerSecond;
        this.targetType = targetType;
        this.lerpSpeed = 1.0f;


        skeleton = new SpineSkeleton(this, BitmapCacher.enemyBulletsSkeleton);
        skeleton.setAnimation(PlatformService.hashString(skeletonName), -1);
        animation = (FrameAnimation) BitmapCacher.laserAnimations.get(animationName);
        // Draw just behind the player so the beam and its end skeleton sit under the player
        // sprite.
        drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder - 0.1f;
        this.spawner = spawner;
        anchorPoint = new Point();
        // activeTimer runs for cooldownSeconds and blocks new target acquisition while running;
        // cooldownTimer runs for durationSeconds and limits how long one target stays attached.
        activeTimer = new Timer(cooldownSeconds);
        cooldownTimer = new Timer(durationSeconds);


    }

    /**
     * Initializes the static target tracking list.
     */
    public static void initTargets() {
        // Must run before any tether updates, because update and manualShoot use activeTargets
        // without a null check.
        activeTargets = new ArrayList();
    }

    /**
     * Requests that the tether disconnect from its current target on the next update.
     */
    public void disconnect() {
        released = true;
    }

    /**
     * Detaches the tether from its current target and starts the wait
     * before a new target can be acquired.
     */
    public final void manualShoot() {
        // This does nothing while the wait is running, so repeated calls (every frame while
        // released) do not restart it.
        if (!activeTimer.isRunning()) {
            cooldownTimer.stop();
            // The tether end starts from a slow 0.3 speed on its way back to the owner.
            lerpSpeed = 0.3f;
            // Removing the UID makes this target available again to uniqueTarget tethers.
            if (target != null) activeTargets.remove(target.UID);
            activeTimer.startIfSet();
            target = null;
        }
    }

    public void onAwake() {
        activeTimer.startIfSet();
    }


    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        anchorPoint.x = (ViewGameplay.playerQuery.getPlayer().tetherBone.getWorldX());
        anchorPoint.y = (ViewGameplay.playerQuery.getPlayer().tetherBone.getWorldY());
        // The beam is stretched from the player's tether bone to the tether end. Its length is
        // divided by scale because paintRegion multiplies it back by getScaleX().
        Bitmap bitmap = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;
        Bitmap.drawBitmapRegionOffset(polygonSpriteBatch, bitmap,
                anchorPoint.x, anchorPoint.y - bitmap.getHeight() / 2, 0, -1, (int) (Utility.distance(anchorPoint, tetherPosition) * (1 / getScaleX())), bitmap.getHeight(), 0, bitmap.getHeight() / 2, (float) Utility.angleBetweenPoints(anchorPoint, tetherPosition), getScaleX(), getScaleY(), cameraOffset);

        if (!spawner.parent.hide) {
            SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton, cameraOffset);
        }
    }

    public boolean areObjectBoundsInsideRect(Rect rect2) {
        return true;
    }

    public void update() {

        if (spawner != null) {
            position.x = spawner.position.x;
            position.y = spawner.position.y;
            setScale(spawner.getScaleX());
        }

        // Look for a target only when none is held, the post-release wait is over and the spawner
        // is firing.
        if (target == null && !activeTimer.isRunning() && spawner.spawnTimer.isRunning()) {
            if (targetType == types.nonUniqueTarget) {
                target = PolygonMap.getInstance().findNearestTarget(position, range, null);
            } else {
                // uniqueTarget passes the shared UID list so targets held by other tethers are
                // skipped.
                target = PolygonMap.getInstance().findNearestTarget(position, range, activeTargets);
            }

            if (target != null) {
                cooldownTimer.startIfSet();
                lerpSpeed = 0.1f;
                // The contains check keeps each UID at most once, so a single remove in
                // manualShoot frees it.
                if (!activeTargets.contains(target.UID)) activeTargets.add(target.UID);
            }

        }



        // The speed grows by 0.006 per update. After locking on at 0.1 it reaches 1 in about 150
        // updates, so the end eases in and then snaps.
        lerpSpeed = Utility.clamp(0.1f, 1, lerpSpeed) + 0.006f;

        if (target != null) {
            tetherPosition.x = (Utility.lerp(tetherPosition.x, target.position.x, lerpSpeed));
            tetherPosition.y = (Utility.lerp(tetherPosition.y, target.position.y, lerpSpeed));
        } else {
            tetherPosition.x = (Utility.lerp(tetherPosition.x, position.x, lerpSpeed));
            tetherPosition.y = (Utility.lerp(tetherPosition.y, position.y, lerpSpeed));
        }
        if (target != null) {
            float distanceToTarget = Utility.distance(tetherPosition, target.position);
            // Damage is only applied once the end has nearly reached the target. Dividing by 60
            // assumes 60 updates per second, so 120 per second gives 2 per update.
            if (distanceToTarget < 50) target.takeDamage(this, (damagePerSecond / 60));

            // The owner has moved out of range while the tether end is on the target
            boolean shouldBreakTether = Utility.distance(position, target.position) > range && distanceToTarget < 50;
            // The tether is dropped on death, immunity, an expired attach time, the owner moving
            // out of range, or the target leaving the visible area.
            if (target.currentHP <= 0 || target.isImmune || cooldownTimer.tick() || shouldBreakTether || !target.isPositionInsideRect(PolygonMap.paintRect))
                manualShoot();
        } else {

            // Once it is back within 50 units of the owner, the end follows the owner rigidly.
            if (Utility.distance(tetherPosition, position) < 50) lerpSpeed = 1;
        }


        // released is only cleared by resetTether, so until then the tether re-detaches whenever
        // the wait is not running.
        if (released) manualShoot();

        animation.update();
        skeleton.skeleton.setPosition(tetherPosition.x, tetherPosition.y);
        skeleton.updateFrame();


        playImpactVFX();
        if (spawner.shouldRemove()) setRemove(true);

        // Once the wait ends, the next update with a firing spawner can acquire again.
        if (activeTimer.tick()) {
            activeTimer.stop();
        }
    }


    public void playImpactVFX() {
    }

    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    public void delayedUpdate() {
    }

    public boolean shouldUpdateObject(Rect paintRect2) {
        return true;
    }

    public void resetGameObject() {

    }

    public void resetTether() {
        released = false;
        activeTimer.stop();
    }

    /**
     * Defines the target search mode for the tether.
     *
     * <ul>
     *   <li><code>nonUniqueTarget</code>: Multiple tethers can target the same entity.</li>
     *   <li><code>uniqueTarget</code>: Each tether targets a unique entity.</li>
     * </ul>
     */
    public enum types {
        /**
         * Allows the same target to be chosen by multiple tethers.
         */
        nonUniqueTarget,
        /**
         * Prevents multiple tethers from selecting the same target.
         */
        uniqueTarget;

        public static types[] allTypes() {
            return new types[]{nonUniqueTarget, uniqueTarget};
        }
    }
}
