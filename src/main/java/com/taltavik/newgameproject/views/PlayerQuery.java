/*
 * Keeps the level's player objects and answers gameplay questions about them. Every query goes
 * through getPlayers, which first prunes players whose shouldRemove is true. The single-player
 * helpers then act on the first player left.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The player objects of the level: the map's entity creator registers each one it makes. Gameplay
 * asks it where the player is, whether a hit can hurt it, and to lock its controls.
 */
public class PlayerQuery {
    public ArrayList<Player> players = new ArrayList<>();

    public void addPlayer(Player player) {
        // Null and already registered players are ignored, so the list never holds duplicates.
        if (player != null && !players.contains(player)) players.add(player);
    }

    /**
     * The registered players, less those removed from the map since.
     */
    public ArrayList<Player> getPlayers() {
        // Walks backwards so that removing by index skips no entry; the live list itself is
        // returned, not a copy.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).shouldRemove()) players.remove(i);
        }
        return players;
    }

    public Player getPlayer() {
        ArrayList<Player> list = getPlayers();
        return list.size() > 0 ? list.get(0) : null;
    }

    public Point getPosition() {
        Player player = getPlayer();
        // With no player, the shared Point.ZERO is returned; otherwise the player's own position
        // object, not a copy.
        return player == null ? Point.ZERO : player.position;
    }

    public float getDrawOrder() {
        Player player = getPlayer();
        return player == null ? 0 : player.drawOrder;
    }

    /**
     * A player that is immune takes no hit.
     */
    public boolean isProtected(GameObject object) {
        return object instanceof Player && object.isImmune;
    }

    public boolean canBeDamaged(GameObject object) {
        // Non-players are never damageable here; a player must be alive, above 0 HP and not
        // immune.
        return object instanceof Player && !object.isDead && object.currentHP > 0 && !object.isImmune;
    }

    public void lockControls() {
        Player player = getPlayer();
        if (player != null) player.setControlsEnabled(false);
    }

    public void unlockControls() {
        Player player = getPlayer();
        if (player != null) player.setControlsEnabled(true);
    }

    public void clear() {
        players.clear();
    }

    public void deallocate() {
        clear();
    }
}
