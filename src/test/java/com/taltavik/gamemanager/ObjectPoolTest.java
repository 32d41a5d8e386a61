/*
 * Checks that ObjectPool holds a fixed number of instances per class, returns null when none is
 * free, and hands released instances out again.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ObjectPoolTest {

    public static class Pooled {
    }

    @Test
    public void releasedObjectsAreHandedOutAgainAndTheSizeIsFixed() {
        ObjectPool pool = new ObjectPool();
        pool.createPool(Pooled.class, 2);
        Object a = pool.obtain(Pooled.class);
        Object b = pool.getObject(Pooled.class);
        assertNotNull(a);
        assertNotNull(b);
        assertNotSame(a, b);
        assertNull(pool.obtain(Pooled.class));
        pool.release(a);
        // Releasing the same object twice frees it only once: it comes back, and then the pool is
        // empty again.
        pool.release(a);
        assertSame(a, pool.obtain(Pooled.class));
        assertNull(pool.obtain(Pooled.class));
    }
}
