package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.player.Player;

/**
 * The heavy drone. Nothing in this game spawns it; only the inherited static hooks are called.
 */
public abstract class HeavyDrone extends Drone {

    protected HeavyDrone(Player player, int id, float x, float y) {
        super(player, id, x, y);
    }
}
