/*
 * Shared base for booster objects: it takes no part in collisions, and its static pull speeds and
 * timer are shared by every booster, so magnet state set through one is seen by all.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;

/**
 * Base of the boosters the player picks up or is given (magnet, shield, drones). The shared
 * magnet state lives here: while timer runs, coins are pulled to the player at pullSpeedX and
 * pullSpeedY.
 */
public class BoosterParent extends GameObject {
    public static float pullSpeedX;
    public static float pullSpeedY;
    public static Timer timer;

    public BoosterParent(int objectId, EntityMapInfo entityMapInfo) {
        super(objectId, entityMapInfo);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
