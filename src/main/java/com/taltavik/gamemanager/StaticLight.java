/*
 * Builds a map light from its record. It takes the name and the position, uses an optional third
 * position value as the draw order, and then recomputes the bounds from the new position.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light placed in the map; it only occupies its place in the grid and draws nothing itself.
 */
public class StaticLight extends Entity {

    public StaticLight(EntityMapInfo info) {
        entityMapInfo = info;
        mapInfo = info;
        name = info.name;
        if (info.position != null) {
            position.set(info.position[0], info.position[1]);
            if (info.position.length > 2) drawOrder = info.position[2];
        }
        updateObjectBounds();
    }
}
