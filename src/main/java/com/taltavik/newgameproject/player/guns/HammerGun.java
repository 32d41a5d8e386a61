/*
 * Keeps one HammerGun per Player in a lazily made static map, and empties the gun's hit list at
 * the start of every shot so it holds only what the latest shot hit.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One hammer per player; targets holds what its last swing hit, which the accuracy count reads.
 */
public class HammerGun extends Gun {
    public static DictionaryKeyValue<Player, HammerGun> guns;

    public ArrayList<Entity> targets = new ArrayList<>();

    /**
     * Makes the map on first use and a gun on the first request for a player; later calls for that
     * player return the same gun.
     */
    public static HammerGun getGun(Player player) {
        if (guns == null)
            guns = new DictionaryKeyValue<>();
        HammerGun gun = guns.get(player);
        if (gun == null) {
            gun = new HammerGun();
            gun.player = player;
            guns.put(player, gun);
        }
        return gun;
    }

    @Override
    public void shoot() {
        // The list is cleared before super.shoot, so the new shot starts empty.
        targets.clear();
        super.shoot();
    }

    public static void resetStatic() {
        guns = null;
    }

    /**
     * Unlike resetStatic, which only drops the map, this empties it first.
     */
    public static void deallocateStatics() {
        if (guns != null)
            guns.clear();
        guns = null;
    }
}
