/*
 * Keeps the shared, duplicate-free set of GameObjects driven by playing cinematics and forwards
 * the before-step and after-step hooks to each of them. CinematicManager fills the set each frame
 * and calls clear() when nothing plays. clear() and remove() tell each object it has left the
 * timelines before dropping it.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;

/**
 * The objects taking part in playing cinematics; they are told before and after each cinematic
 * step so they can hand their movement over to the timeline and take it back.
 */
public class EntityTimeLineManager {
    public static ArrayList<GameObject> objects = new ArrayList<GameObject>();

    public static void add(GameObject object) {
        if (!objects.contains(object)) objects.add(object);
    }

    public static void remove(GameObject object) {
        // The object is told to leave the timelines only if it was actually in the set.
        if (objects.remove(object)) object.removeFromCinematicTimeLines();
    }

    public static void beforeUpdate() {
        for (int i = 0; i < objects.size(); i++) objects.get(i).updateBeforeCinematicTimeLineUpdate();
    }

    public static void afterUpdate() {
        for (int i = 0; i < objects.size(); i++) objects.get(i).updateAfterCinematicTimeLineUpdate();
    }

    public static void clear() {
        // Every object is told before the list is emptied, so none keeps its timeline state.
        for (int i = 0; i < objects.size(); i++) objects.get(i).removeFromCinematicTimeLines();
        objects.clear();
    }

    public static void deallocateStatics() {
        // Unlike clear(), the objects are not told they left the timelines.
        objects.clear();
    }
}
