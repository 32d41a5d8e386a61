/*
 * Holds what one grid cell knows about. Static entities are kept in two lists, one for painting
 * and one for updating. Collision polys are keyed by the Grid's running poly number. Live objects
 * are keyed by UIDInteger, and the targetable ones, enemies and players also go into their own
 * maps. Grid fills the cell through addStaticEntity, addCollisionPoly and addObject, prepare sorts
 * the paint list once loading is done, and deallocate empties every collection.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

/**
 * One cell of the map grid: the static entities painted and updated from it, the collision polys
 * over it, and the live objects currently inside it (keyed by UID), with the targetable ones and
 * the players also in their own maps.
 */
public class GridCell {
    public int index;
    public float left, top, right, bottom;

    public ArrayList paintEntities = new ArrayList();
    public ArrayList updateEntities = new ArrayList();
    public DictionaryKeyValue collisionPolys = new DictionaryKeyValue();
    public DictionaryKeyValue objects = new DictionaryKeyValue();
    public DictionaryKeyValue targets = new DictionaryKeyValue();
    public DictionaryKeyValue players = new DictionaryKeyValue();
    public DictionaryKeyValue enemies = new DictionaryKeyValue();
    public HashSet entitySet = new HashSet();

    public GridCell(int index, float left, float top, float width, float height) {
        this.index = index;
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
    }

    /**
     * Called once all static entities were added: they are kept in draw order.
     */
    public void prepare() {
        // Sorts by drawOrder in ascending order, so lower values are painted first; static
        // entities added after this call are appended at the end until it runs again.
        java.util.Collections.sort(paintEntities.list, (a, b) -> Float.compare(((Entity) a).drawOrder, ((Entity) b).drawOrder));
    }

    public void addStaticEntity(Entity e) {
        // The contains checks keep an entity from being listed twice when it is added again.
        if (!paintEntities.contains(e)) paintEntities.add(e);
        if (!updateEntities.contains(e)) updateEntities.add(e);
    }

    public void addCollisionPoly(Integer key, CollisionPoly poly) {
        collisionPolys.put(key, poly);
    }

    /**
     * Registers a live object; targetable objects and enemies are also targets, and id 309 is a
     * player.
     */
    public void addObject(Entity e) {
        // Keying by UIDInteger means that adding the same object again replaces its entry rather
        // than adding a second one.
        objects.put(e.UIDInteger, e);
        if (e.targetable || e.isEnemy) targets.put(e.UIDInteger, e);
        // Unlike the other maps, enemies is keyed by the entity, with the UID as the value.
        if (e.isEnemy) enemies.put(e, e.UIDInteger);
        if (e.ID == 309) players.put(e.UIDInteger, e);
    }

    public Entity getPaintEntity(int i) {
        return (Entity) paintEntities.get(i);
    }

    public int getPaintEntityCount() {
        return paintEntities.size();
    }

    public Entity getUpdateEntity(int i) {
        return (Entity) updateEntities.get(i);
    }

    public int getUpdateEntityCount() {
        return updateEntities.size();
    }

    public DictionaryKeyValue getCollisionPolys() {
        return collisionPolys;
    }

    public DictionaryKeyValue getObjects() {
        return objects;
    }

    /**
     * Returns the same map as getObjects.
     */
    public DictionaryKeyValue getEntityMap() {
        return objects;
    }

    public DictionaryKeyValue getTargets() {
        return targets;
    }

    public DictionaryKeyValue getPlayers() {
        return players;
    }

    public DictionaryKeyValue getEnemyList() {
        return enemies;
    }

    /**
     * The live objects of this cell as a set, rebuilt from the object map so removals from the map
     * are seen.
     */
    public HashSet getEntitySet() {
        // The set is one shared instance that is cleared on each call, so a set returned earlier
        // changes when this method is called again.
        entitySet.clear();
        Iterator it = objects.valueIterator();
        while (it.hasNext()) entitySet.add(it.next());
        return entitySet;
    }

    public void deallocate() {
        paintEntities.clear();
        updateEntities.clear();
        collisionPolys.clear();
        objects.clear();
        targets.clear();
        players.clear();
        enemies.clear();
        entitySet.clear();
    }
}
