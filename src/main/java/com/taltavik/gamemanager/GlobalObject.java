/*
 * Provides one lazily created GameObject, named "GlobalObject" and flagged as a global entity,
 * which getInstance builds on its first call and then returns to every caller.
 */
package com.taltavik.gamemanager;

/**
 * The global actor switches and cinematics address by a reserved name (such as "currentCam")
 * instead of a map entity; one instance exists.
 */
public class GlobalObject extends GameObject {
    public static GlobalObject instance;

    public GlobalObject() {
        super(-1);
        name = "GlobalObject";
        isGlobalEntity = true;
    }

    public static Entity getInstance(Object owner) {
        if (instance == null) instance = new GlobalObject();
        return instance;
    }
}
