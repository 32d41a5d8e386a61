/*
 * Chooses where a dead player reappears: the coordinates of ViewGameplay.activeCheckpoint when one
 * is set, else the player's own position at the time of the call. No state is held here, so reset
 * and deallocateStatics do nothing.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Where a dead player comes back: the last checkpoint reached (or the one the level was loaded at),
 * else the place it died.
 */
public class Respawner {
    public static Point getRespawnPoint(Player player) {
        CheckpointInfo checkpoint = ViewGameplay.activeCheckpoint;
        if (checkpoint != null) return new Point(checkpoint.getX(), checkpoint.getY());
        return new Point(player.position.x, player.position.y);
    }

    /**
     * Nothing is kept between levels: the checkpoints live in ViewGameplay.
     */
    public static void reset() {
    }

    public static void deallocateStatics() {
    }
}
