/*
 * Runs a power-up drop on the map and the gun level shared by all drops. Each drop moves itself
 * every frame, falling or flying sideways, and is removed below the screen or when its life timer
 * ends. Touching the player calls collect, which raises the static powerUpLevel once, records the
 * pickup and removes the drop; the player then applies the new level. spawn builds a drop from
 * code through the same constructor as map-placed ones. _initStatic and _deallocateStatic reset
 * the shared counters.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A power-up drop. Picking it up raises the player's gun level (powerUpLevel) by multiplier, up
 * to maxPowerUpLevel; the level goes back to 1 when a level starts or ends. A drop falls (or,
 * with "isFlying", crosses the screen at "flySpeed"); with "removeOnTimer" it vanishes after
 * lifeTime seconds.
 */
public class PowerUps extends GameObject {
    public static final int IDLE = PlatformService.hashString("idle");
    public static int powerUpLevel = 1;
    public static int maxPowerUpLevel = 5;
    public static int multiplier = 1;
    public static int selectionState;
    public static int collectedCount;
    public static float fallSpeed = 2;
    public static float lifeTime = 8;

    /**
     * Counter key passed to ScoreManager on pickup: the base of the map name, or "powerUp" when
     * the name is empty.
     */
    public String type;
    public boolean collected;
    public boolean isFlying;
    public boolean moveInScreen;
    public boolean removeOnTimer;
    public Timer lifeTimer;

    public PowerUps(EntityMapInfo entityMapInfo) {
        super(Constants.POWER_UP_ID, entityMapInfo);
        type = entityMapInfo.name == null || entityMapInfo.name.length() == 0 ? "powerUp" : EntityMapInfo.baseName(entityMapInfo.name);
        if (entityMapInfo.initialPosition != null) {
            position.set(entityMapInfo.initialPosition[0], entityMapInfo.initialPosition[1]);
            // The third coordinate of the map position is the draw order.
            drawOrder = entityMapInfo.initialPosition[2];
        }
        isFlying = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("isFlying", "false"));
        moveInScreen = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("moveInScreen", "false"));
        removeOnTimer = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("removeOnTimer", "false"));
        if (isFlying) {
            // Flying drops move sideways at flySpeed (3 when unset) with no vertical speed.
            velocity.set(Float.parseFloat(entityMapInfo.properties.getOrDefault("flySpeed", "3")), 0);
        } else {
            // Positive y points down here: bounds put bottom at y + 30, and update removes drops
            // that pass below the view.
            velocity.set(0, fallSpeed);
        }
        lifeTimer = new Timer(lifeTime);
        // Map drops expire by time only when removeOnTimer is set; otherwise the timer is made but
        // not started.
        if (removeOnTimer) {
            lifeTimer.startIfSet();
        }
        BitmapCacher.loadPowerUpSkeleton();
        if (BitmapCacher.powerUpSkeleton != null) {
            animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
            animation.setAnimation(IDLE, true, -1);
        }
        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");
    }

    public static void _initStatic() {
        powerUpLevel = 1;
        multiplier = 1;
        // Only this reset clears selectionState; _deallocateStatic leaves it as it is.
        selectionState = 0;
        collectedCount = 0;
    }

    public static void _deallocateStatic() {
        powerUpLevel = 1;
        multiplier = 1;
        collectedCount = 0;
    }

    /**
     * Drops a power-up of the given kind ("" for the gun power-up) at the point.
     */
    public static PowerUps spawn(String name, Point at) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = name;
        info.initialPosition = new float[]{at.x, at.y, at.z};
        // Drops spawned from code always get the lifeTime countdown.
        info.properties.put("removeOnTimer", "true");
        PowerUps powerUp = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, null, null);
        return powerUp;
    }

    /**
     * One pickup: the gun level goes up by the multiplier and stops at the maximum.
     */
    public static void raiseLevel() {
        // Example: level 4 with multiplier 2 gives min(5, 6) = 5.
        powerUpLevel = Math.min(maxPowerUpLevel, powerUpLevel + multiplier);
        collectedCount++;
    }

    public final void collect() {
        // Stops a second collision, in the same or a later frame, from counting the pickup twice.
        if (collected) return;
        collected = true;
        raiseLevel();
        ScoreManager.incrementCounter(type);
        ScoreManager.addPowerUpCollected();
        SoundManager.playSound(222, 1, false);
        setRemove(true);
    }

    @Override
    public boolean onCollision(GameObject other) {
        if (other.ID == Constants.PLAYER_ID && !collected) {
            collect();
            // Only an actual Player instance applies the level, and only after it has been raised.
            if (other instanceof com.taltavik.newgameproject.player.Player)
                ((com.taltavik.newgameproject.player.Player) other).applyPowerUpLevel();
        }
        return false;
    }

    @Override
    public void update() {
        // A tossed power-up (negative vertical speed) slows and turns back to its fall speed.
        if (!isFlying && velocity.y < fallSpeed) {
            // A drop tossed upward with velocity.y = -3 gains 0.3 per unit of deltaTime until it
            // reaches fallSpeed (2), then keeps falling at that speed.
            velocity.y = Math.min(fallSpeed, velocity.y + 0.3f * deltaTime);
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        Rect view = PolygonMap.viewportRect;
        if (moveInScreen && view != null) {
            // Kept inside the screen sideways; it bounces off the edges.
            if (position.x < view.left || position.x > view.right) {
                // The sign flips while the drop is past an edge, turning it back toward the
                // screen.
                velocity.x = -velocity.x;
            }
        } else if (view != null && !view.containsPoint(position) && position.y > view.bottom) {
            setRemove(true);
        }
        if (lifeTimer.advance(deltaTime)) {
            setRemove(true);
        }
        if (animation != null) {
            animation.update();
        }
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 60 by 60 box around the position.
        left = position.x - 30;
        right = position.x + 30;
        top = position.y - 30;
        bottom = position.y + 30;
    }
}
