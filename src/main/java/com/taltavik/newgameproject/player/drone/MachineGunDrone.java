package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.player.Player;

/**
 * The machine gun drone; a respawned player gets its ammo back. Nothing in this game spawns one,
 * so getDrone finds none.
 */
public abstract class MachineGunDrone extends Drone {

    protected MachineGunDrone(Player player, int id, float x, float y) {
        super(player, id, x, y);
    }

    /** The player's machine gun drone, or null. */
    public static Drone getDrone(Player player) {
        for (int i = 0; i < player.drones.size(); i++) {
            if (player.drones.get(i) instanceof MachineGunDrone)
                return player.drones.get(i);
        }
        return null;
    }

    public void recharge(int amount) {
        ammo = Math.min(maxAmmo, ammo + amount);
    }
}
