/*
 * Keeps, for each class, a list of idle instances. createPool builds them up front by reflection,
 * obtain takes the last free one, and release appends an object to the list of its runtime class,
 * creating that list if needed. Nothing records objects that have been handed out, so the pool
 * only holds free ones.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A fixed-size pool of reusable objects per class. createPool fills it; obtain hands out a free
 * object (null when all are in use) and release puts one back. lists maps each class to the
 * ArrayList of its free objects; objects and items are the same map under the names callers use.
 */
public class ObjectPool {
    public DictionaryKeyValue lists = new DictionaryKeyValue();
    /**
     * objects and items refer to the same map as lists, so a change made through any name is seen
     * through the others, and clear empties all three.
     */
    public DictionaryKeyValue objects = lists;
    public DictionaryKeyValue items = lists;

    public ObjectPool() {
    }

    /**
     * Creates count instances of type with its no-argument constructor.
     */
    public void createPool(Class type, int count) {
        ArrayList free = freeList(type);
        for (int i = 0; i < count; i++) {
            try {
                free.add(type.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                // A class that can't be built yet leaves no pool, so a later call makes it.
                Debug.logException("ObjectPool.createPool " + type.getSimpleName(), e);
                // Removing the entry also drops instances built earlier in this call or by earlier
                // calls.
                lists.remove(type);
                return;
            }
        }
    }

    public void preallocate(Class type, int count) {
        createPool(type, count);
    }

    public void createObjects(Class type, int count) {
        createPool(type, count);
    }

    public Object obtain(Class type) {
        ArrayList free = (ArrayList) lists.get(type);
        // An unknown class or an empty list returns null rather than creating a new object.
        if (free == null || free.size() == 0) return null;
        return free.remove(free.size() - 1);
    }

    public Object getObject(Class type) {
        return obtain(type);
    }

    /**
     * Returns an object to the pool; an object already free is not added twice.
     */
    public void release(Object object) {
        if (object == null) return;
        // The list is chosen by the object's runtime class, so a subclass instance goes to its own
        // list.
        ArrayList free = freeList(object.getClass());
        if (!free.contains(object)) free.add(object);
    }

    public void returnObject(Object object) {
        release(object);
    }

    public void freeObject(Object object) {
        release(object);
    }

    public final ArrayList freeList(Class type) {
        ArrayList free = (ArrayList) lists.get(type);
        if (free == null) {
            free = new ArrayList();
            lists.put(type, free);
        }
        return free;
    }

    public void clear() {
        lists.clear();
    }

    public void dispose() {
        clear();
    }

    public void deallocate() {
        clear();
    }
}
