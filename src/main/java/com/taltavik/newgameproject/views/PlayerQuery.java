package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * Finds the player objects among the current map's game objects, and answers what gameplay asks
 * about them: where the player is, whether a hit can hurt it, and locking its controls.
 */
public class PlayerQuery {
    public ArrayList<Player> players = new ArrayList<>();
    public PolygonMap scannedMap;

    /**
     * Rescans when the map changed or the players were removed.
     */
    public void refresh() {
        players.clear();
        scannedMap = PolygonMap.getInstance();
        if (scannedMap == null || scannedMap.gameObjects == null) return;
        for (int i = 0; i < scannedMap.gameObjects.size(); i++) {
            Object o = scannedMap.gameObjects.get(i);
            if (o instanceof Player && !((Player) o).shouldRemove()) players.add((Player) o);
        }
    }

    public ArrayList<Player> getPlayers() {
        if (scannedMap != PolygonMap.getInstance() || players.size() == 0 || players.get(0).shouldRemove()) refresh();
        return players;
    }

    public Player getPlayer() {
        ArrayList<Player> list = getPlayers();
        return list.size() > 0 ? list.get(0) : null;
    }

    public Point getPosition() {
        Player player = getPlayer();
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
        scannedMap = null;
    }

    public void deallocate() {
        clear();
    }
}
