/*
 * Base for player drones. Spawning adds the drone to the map and to the player's list; then a
 * subclass calls followPlayer or chaseTarget to move it and reads or spends ammo. The drone eases
 * toward a slot beside the player chosen by its index in player.drones, so the order in which
 * drones were added decides which side each takes. The three follow settings are static and shared
 * by every drone, and resetStatic restores them.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;

/**
 * A drone flying beside the player. It follows the player at an offset, turns to face a target
 * it attacks, spends ammo on its shots and shows its ammo above itself.
 */
public abstract class Drone extends GameObject {
    /**
     * Sideways distance from the player to a drone's slot; the sign comes from the drone's index.
     */
    public static float followOffsetX = 90;
    public static float followOffsetY = 40;
    /**
     * Fraction passed to Utility.lerp on each follow step.
     */
    public static float followLerp = 0.1f;

    public Player player;
    public BulletData bulletData = new BulletData();
    public int ammo;
    public int maxAmmo;
    public DieExplosions dieExplosions;

    public Drone(Player player, int id, float x, float y) {
        super(id);
        this.player = player;
        position.x = x;
        position.y = y;
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        createAnimation();
    }

    /** Adds the drone to the map under the name and gives it to the player. */
    public static void _spawn(Player player, Drone drone, String name) {
        drone.name = name;
        // One above the player's draw order, so the drone is drawn over the player.
        drone.drawOrder = player.drawOrder + 1;
        PolygonMap.getInstance().addEntity(drone);
        // Adding the drone to the player's list fixes its index and so its follow side.
        player.addDrone(drone);
        drone.playStandAnimation();
    }

    public void createAnimation() {
    }

    public void playStandAnimation() {
    }

    public void resetAnimation() {
    }

    /** Eases toward a point behind and beside the player and faces the player's way. */
    public void followPlayer() {
        if (player == null)
            return;
        // Even indices go left and odd ones right. A drone not in the list gets -1, and -1 % 2 is
        // -1, so it goes right. Example: with the player at x 500, the first drone targets x 410
        // and the second x 590, both at the player's y plus 40.
        int side = player.drones.indexOf(this) % 2 == 0 ? -1 : 1;
        float tx = player.position.x + side * followOffsetX;
        float ty = player.position.y + followOffsetY;
        position.x = Utility.lerp(position.x, tx, followLerp);
        position.y = Utility.lerp(position.y, ty, followLerp);
        facingDirection = player.facingDirection;
    }

    /** Keeps following the player while facing the target. */
    public void chaseTarget(Entity target) {
        followPlayer();
        if (target != null && target.position != null)
            facingDirection = target.position.x >= position.x ? 1 : -1;
    }

    /** True while the attack animation plays. */
    public boolean isBusy() {
        return animation != null && animation.currentAnimation == Constants.PlayerDrone.ATTACK;
    }

    public int readAttribute(ConfigrationAttributes attributes, String key) {
        // Returns -1 when the config, its map or the key is missing. A present value must be a
        // numeric String, or parsing throws.
        if (attributes == null || attributes.attributeMap == null || !attributes.attributeMap.containsKey(key))
            return -1;
        return Integer.parseInt((String) attributes.attributeMap.get(key));
    }

    /** Speed and follow offsets from the drone's config, where given. */
    public void applyAttributes(ConfigrationAttributes attributes) {
        if (attributes == null)
            return;
        // A speed of zero or less keeps the current movementSpeed.
        if (attributes.speed > 0)
            movementSpeed = attributes.speed;
    }

    /** The ammo count above the drone. */
    public void paintHud(PolygonSpriteBatch batch, Point cameraPoint) {
        // Ten units above the drone's top edge.
        paintAmmoCount(batch, cameraPoint, top - 10, position.x);
    }

    public void paintAmmoCount(PolygonSpriteBatch batch, Point cameraPoint, float y, float x) {
        // Subtracting the camera point turns world coordinates into screen coordinates. Note that
        // the arguments take y before x.
        HUDManager.font.drawTinted("" + ammo, batch, x - cameraPoint.x, y - cameraPoint.y, 255, 255, 255, 255, 1f);
    }

    @Override
    public void _deallocateClass() {
        player = null;
        // The drone owns bulletData and dieExplosions, so they are released here before the base
        // class cleans up.
        if (bulletData != null)
            bulletData.deallocate();
        bulletData = null;
        if (dieExplosions != null)
            dieExplosions.deallocate();
        dieExplosions = null;
        super._deallocateClass();
    }

    public static void resetStatic() {
        followOffsetX = 90;
        followOffsetY = 40;
        followLerp = 0.1f;
    }

    public static void _deallocateStatic() {
    }
}
