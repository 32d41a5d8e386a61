/*
 * Keeps one HomingGun per player in a static map, created lazily by getInstance, which also links
 * the gun to its player. Every new gun starts with the homing bullet defaults set in its
 * constructor.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One homing gun per player. The drones copy its bullet speed, type, lifetime and homing strength
 * for their own homing shots.
 */
public class HomingGun extends Gun {
    public static DictionaryKeyValue<Player, HomingGun> guns;

    public HomingGun() {
        // These run after the base field initializers, so they override BulletData's own values
        // for speed, lifetime and homing strength.
        bulletData.speed = 12;
        bulletData.lifeTime = 3;
        bulletData.homingStrength = 5;
    }

    public static HomingGun getInstance(Player player) {
        if (guns == null)
            guns = new DictionaryKeyValue<>();
        HomingGun gun = guns.get(player);
        if (gun == null) {
            gun = new HomingGun();
            gun.player = player;
            guns.put(player, gun);
        }
        return gun;
    }

    public static void resetStatic() {
        guns = null;
    }

    public static void deallocateStatics() {
        if (guns != null)
            guns.clear();
        guns = null;
    }
}
