/*
 * Checks that next() on a DictionaryKeyValue key iterator gives the same key until hasNext() is
 * called again, so reading it twice per step still visits each key once.
 */
package com.taltavik.platform;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IteratorTest {

    /**
     * The engine reads next() twice per step (first to test, then to use the element), as
     * PolygonMap does when it releases its named entities.
     */
    @Test
    public void nextGivesTheSameKeyUntilHasNextStepsOn() {
        DictionaryKeyValue<String, Integer> waves = new DictionaryKeyValue<>();
        waves.put("a", 1);
        waves.put("b", 2);
        waves.put("c", 3);
        int sum = 0;
        Iterator i = waves.keyIterator();
        while (i.hasNext()) {
            if (waves.get((String) i.next()) != null) {
                // If the second next() moved on, keys would be skipped and the sum would not reach
                // 1 + 2 + 3 = 6.
                sum += waves.get((String) i.next());
            }
        }
        assertEquals(6, sum);
    }
}
