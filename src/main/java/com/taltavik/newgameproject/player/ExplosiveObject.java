package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

/**
 * Explosive map objects. Nothing in this game places one; the static list is emptied with the
 * level.
 */
public class ExplosiveObject {
    public static ArrayList<Entity> activeObjects;

    public static void deallocateList() {
        if (activeObjects != null)
            activeObjects.clear();
        activeObjects = null;
    }

    public static void _initStatic() {
        activeObjects = null;
    }

    public static void _deallocateStatic() {
        deallocateList();
    }
}
