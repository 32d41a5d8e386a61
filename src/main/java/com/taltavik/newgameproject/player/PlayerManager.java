/*
 * Tracks the player object and the object currently under control, and carries out control
 * transfers one update late. transfer only records the ride in the shared TransferInfo and raises
 * a flag. Each update first checks the level for completion, then, if a transfer is pending, moves
 * the player to the exit point, clears its mount, passes the TransferInfo to onTransferIn and
 * points the camera at it. getPlayer prefers the controlled object and falls back to the player.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Knows which object the player controls. A ride that gives control back fills the shared
 * TransferInfo and calls transfer; the next update hands control to the player at the exit
 * point.
 */
public class PlayerManager {
    public Player player;
    public Player controlled;
    public TransferInfo transferInfo = new TransferInfo();
    public boolean transferPending;
    public boolean levelEnded;

    public PlayerManager() {
        if (ViewGameplay.playerQuery != null)
            player = ViewGameplay.playerQuery.getPlayer();
        controlled = player;
    }

    /** The shared record a ride fills before calling transfer. */
    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    /** The ride stops being controlled; the player takes over on the next update. */
    public void transfer(Player ride) {
        transferInfo.ride = ride;
        ride.playerControlled = false;
        transferPending = true;
    }

    public void update() {
        // The level map marks the level complete when its last wave ends (and turns the controls
        // off); the plane then enters its victory state (24), once per level, which shows the
        // results when its timer is done.
        if (!levelEnded && ViewGameplay.levelMap != null && ViewGameplay.levelMap.isLevelComplete()) {
            levelEnded = true;
            if (player != null)
                player.stateManager.changeState(player.stateManager.getState(24));
        }
        // A pending transfer waits, with its flag still set, until a player exists.
        if (!transferPending || player == null)
            return;
        // Cleared before applying, so a transfer started from onTransferIn stays pending for the
        // next update.
        transferPending = false;
        Point exit = transferInfo.exitPoint;
        if (exit != null) {
            player.position.x = exit.x;
            player.position.y = exit.y;
            // The target is moved with the position so both agree at the exit point.
            player.targetPosition.set(exit.x, exit.y);
        }
        player.hidden = false;
        player.mount = null;
        player.isDismounted = true;
        player.onTransferIn(transferInfo);
        controlled = player;
        CameraController.setTarget(player);
    }

    public Player getPlayer() {
        // After release both are null, so this returns null.
        return controlled != null ? controlled : player;
    }

    public boolean isPlayer(GameObject object) {
        return object != null && (object == player || object == controlled);
    }

    public void release() {
        player = null;
        controlled = null;
        // The TransferInfo object itself is kept and reused, so earlier references to it stay
        // valid.
        transferInfo.release();
        transferPending = false;
    }

    /**
     * A hand-over from a ride: which ride and its type, whether the rider was ejected (the ride
     * was destroyed) or leaves at once, where the rider comes out, and the map record of the
     * player to come back as.
     */
    public static class TransferInfo {
        public Player ride;
        public int rideType;
        public boolean ejected;
        public boolean instant;
        public boolean isDestroyed;
        public Point exitPoint;
        public EntityMapInfo mapInfo;

        /**
         * Only the object references are cleared; rideType and the flags keep their last values
         * until the next ride sets them.
         */
        public void release() {
            ride = null;
            exitPoint = null;
            mapInfo = null;
        }
    }
}
