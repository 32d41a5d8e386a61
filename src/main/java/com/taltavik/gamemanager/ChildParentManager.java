/*
 * Resolves parent names to entities after a map is loaded and registers each child with its
 * parent; for game objects it also records the parent's Spine bone. linkChildrenToParents stores
 * the two name dictionaries in statics that findEntity searches, so setup and findEntity only work
 * after it has run and until deallocateStatics clears them. Moving entities are linked before
 * static ones.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LinkedList;

/**
 * Links map entities to the parent named in their "parent" property (and to the parent's Spine
 * bone named in "parentBone"), so children move with their parent.
 */
public class ChildParentManager {
    /**
     * Kept after linking so later setup calls can resolve names; null before the first link and
     * after deallocateStatics.
     */
    public static DictionaryKeyValue decorations;
    public static DictionaryKeyValue gameObjects;

    public static void linkChildrenToParents(LinkedList entities, DictionaryKeyValue decorationsByName, ArrayList staticEntities, DictionaryKeyValue gameObjectsByName) {
        decorations = decorationsByName;
        gameObjects = gameObjectsByName;
        for (int i = 0; i < entities.size(); i++)
            setup((Entity) entities.get(i));
        for (int i = 0; i < staticEntities.size(); i++)
            setup((Entity) staticEntities.get(i));
    }

    /**
     * Attaches e to its parent; an entity without a "parent" property, or whose parent cannot be
     * found, is left alone.
     */
    public static void setup(Entity e) {
        if (e == null) return;
        String parentName = e.parentName;
        // A parentName already set on the entity takes priority over the map property.
        if (parentName == null && e.entityMapInfo != null && e.entityMapInfo.properties != null)
            parentName = e.entityMapInfo.properties.get("parent");
        // An empty name counts as no parent, the same as a missing one.
        if (parentName == null || parentName.equals("")) return;
        Entity parent = findEntity(parentName);
        if (parent == null) {
            Debug.logInfo("ChildParentManager: parent " + parentName + " of " + e.name + " not found");
            return;
        }
        parent.addChild(e);
        // The bone is looked up only for GameObject children whose parent has a Spine skeleton.
        // Spine's findBone returns null for an unknown name, which leaves parentBone null.
        String boneName = e.entityMapInfo == null || e.entityMapInfo.properties == null ? null : e.entityMapInfo.properties.get("parentBone");
        if (boneName != null && e instanceof GameObject && parent.animation != null && parent.animation.spineSkeleton != null) {
            Bone bone = parent.animation.spineSkeleton.skeleton.findBone(boneName);
            ((GameObject) e).parentBone = bone;
        }
    }

    public static Entity findEntity(String name) {
        Entity found = null;
        // Names are searched in decorations, then game objects, then PolygonMap's decorations, and
        // the first match wins. A decoration therefore hides a game object of the same name.
        if (decorations != null) found = (Entity) decorations.get(name);
        if (found == null && gameObjects != null) found = (Entity) gameObjects.get(name);
        if (found == null && PolygonMap.decorationsByName != null) found = (Entity) PolygonMap.decorationsByName.get(name);
        return found;
    }

    public static void deallocateStatics() {
        decorations = null;
        gameObjects = null;
    }
}
