/*
 * Base of all player guns. update ticks the cooldown and fires while player.shootPressed is set;
 * fire checks the cooldown, rate and ammo; and shoot builds one player bullet from the reusable
 * bulletData. Subclasses hook in by overriding fire or shoot. cachedStats is a shared static cache
 * cleared by unload, deallocateStatics and resetStatic.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A gun the player holds. While the trigger is held update fires it, and fire shoots only when
 * the cooldown of one shot (60 / fireRate frames) has run out, so the gun fires fireRate shots a
 * second. A secondary gun spends one ammo per shot and stops at zero.
 */
public abstract class Gun {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 7;

    /** The gun every inventory query gets before a gun is selected. */
    public static final Gun NONE = new Gun() {
    };

    /** Stats read for each gun name, dropped by unload so they are read again. */
    public static DictionaryKeyValue<String, float[]> cachedStats;

    public String name;
    public int id;
    public int type;
    public int ammo;
    public int maxAmmo;
    public float currentValue;
    public float defaultValue;
    public float fireRate = 6;
    public float damage = 1;
    public float bulletSpeed = 20;
    public float cooldown;
    public int shotsFired;
    public Player player;
    public BulletData bulletData = new BulletData();

    public void update(float deltaTime) {
        if (cooldown > 0)
            cooldown -= deltaTime;
        if (player != null && player.shootPressed)
            fire();
    }

    /** Shoots once if the gun is ready. */
    public void fire() {
        if (cooldown > 0 || fireRate <= 0)
            return;
        // Only secondary guns check or spend ammo; primary guns fire without limit.
        if (type == TYPE_SECONDARY && ammo <= 0)
            return;
        // Added rather than assigned, so the overshoot below zero carries into the next shot.
        // Example: fireRate 6 adds 10, and from -0.5 the cooldown becomes 9.5, which keeps the
        // average rate. A fireRate of zero or less returns earlier, so it never fires and never
        // divides by zero.
        cooldown += 60f / fireRate;
        if (type == TYPE_SECONDARY)
            ammo--;
        shotsFired++;
        shoot();
    }

    /** One bullet straight up from the player. */
    public void shoot() {
        if (player == null)
            return;
        // Direction (0, -1) with angle -90 sends the bullet up the screen. Damage is multiplied by
        // Player.damageBoostMultiplier while player.damageBoosted is set. The same bulletData is
        // refilled on every shot.
        bulletData.set(player.position.x, player.position.y, 0, -1, 1, 1, -90, damage * (player.damageBoosted ? Player.damageBoostMultiplier : 1), false, player.drawOrder + 1);
        bulletData.speed = bulletSpeed;
        bulletData.isPlayerBullet = true;
        Bullet bullet = PlayerTankMachineGunBullet.generateBullet(bulletData);
        // The bullet is tagged with the gun's id only when generateBullet returns one.
        if (bullet != null)
            bullet.gunType = id;
    }

    public void reset() {
        currentValue = defaultValue;
        // Clearing the cooldown lets the next trigger press fire at once.
        cooldown = 0;
    }

    public void onEquip(Gun previousGun) {
    }

    public void onUnequip(Gun nextGun) {
    }

    public void refillAmmo() {
        ammo = maxAmmo;
    }

    public void release() {
        // Without a player, update no longer fires and shoot makes nothing.
        player = null;
        cooldown = 0;
    }

    public static void unload() {
        if (cachedStats != null)
            cachedStats.clear();
        cachedStats = null;
    }

    public static void resetStatic() {
        cachedStats = null;
    }

    public static void deallocateStatics() {
        unload();
    }
}
