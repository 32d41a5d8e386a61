/*
 * Checks that NumberPool hands out every value once before repeating any, starts a new bag on
 * clear, and gives null when empty.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NumberPoolTest {

    @Test
    public void everyValueComesOnceBeforeAnyRepeats() {
        NumberPool<Integer> pool = new NumberPool<>(new Integer[]{1, 2, 3, 4, 5});
        for (int round = 0; round < 3; round++) {
            HashSet<Integer> seen = new HashSet<>();
            // Five draws per round must give five distinct values, across three rounds.
            for (int i = 0; i < 5; i++) seen.add(pool.getNext());
            assertEquals(5, seen.size());
        }
    }

    @Test
    public void clearStartsANewBagAndAnEmptyPoolGivesNull() {
        NumberPool<String> pool = new NumberPool<>(new String[]{"a", "b"});
        pool.next();
        pool.clear();
        HashSet<String> seen = new HashSet<>();
        // After one draw and a clear, the next two draws still cover both values.
        seen.add(pool.next());
        seen.add(pool.next());
        assertEquals(2, seen.size());
        assertNull(new NumberPool<>(new String[0]).next());
    }
}
