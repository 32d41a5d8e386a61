/*
 * Keeps a static registry of spawn points that WaveManager.collectSpawnPoints filters per manager.
 * Each point adds itself when built and removes itself when deallocated. resetFrame moves every
 * point back to the map position copied at construction, undoing the moves made while spawning.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.ArrayList;

/**
 * A point waves spawn their members at. A switch can turn it off and on ("enabled"). Spawning on
 * the player's axis moves the point; each frame it goes back to its map position.
 */
public class WaveManagerSpawnPoint extends GameObject {
    /**
     * Points are registered in creation order, and managers read them in that order.
     */
    public static ArrayList points = new ArrayList();

    public boolean enabled;
    public Point mapPosition;

    public WaveManagerSpawnPoint(EntityMapInfo entityMapInfo) {
        super(Constants.SPAWN_POINT_ID, entityMapInfo);
        enabled = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("enabled", "true"));
        // A copy, so later changes to position leave the map position intact.
        mapPosition = new Point(position);
        points.add(this);
    }

    public static void resetStatic() {
        // A new list rather than a clear, so anything still holding the old list keeps its
        // contents.
        points = new ArrayList();
    }

    public static void resetFrame() {
        for (int i = 0; i < points.size(); i++) {
            WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) points.get(i);
            point.position.set(point.mapPosition.x, point.mapPosition.y);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String attribute, float value) {
        if (attribute.equalsIgnoreCase("enabled")) {
            // A value of 0 or less turns the point off.
            enabled = value > 0;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        points.remove(this);
        super._deallocateClass();
    }
}
