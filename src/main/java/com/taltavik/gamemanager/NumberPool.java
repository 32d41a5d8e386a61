/*
 * Hands out the entries of a value array in random order, each once per round. order holds
 * indexes, and the first remaining of them are still unused; refill restores all of them when the
 * round runs out. clear ends the round early, so the next draw refills.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * Draws the given values in random order without repeating one until every value was drawn
 * (a shuffled bag that refills when it runs empty).
 */
public class NumberPool<T> {
    public T[] values;
    public int[] order;
    public int remaining;

    public NumberPool(T[] values) {
        this.values = values;
        order = new int[values.length];
        // Starting at zero makes the first getNext fill the order.
        remaining = 0;
    }

    /**
     * Returns the next value from the bag, or null when the pool holds no values.
     */
    public T getNext() {
        if (values == null || values.length == 0) return null;
        if (remaining == 0) refill();
        // Take a random index among the ones left and swap it behind them.
        int pick = PlatformService.randomIntRange(0, remaining);
        int index = order[pick];
        order[pick] = order[remaining - 1];
        order[remaining - 1] = index;
        remaining--;
        return values[index];
    }

    public T next() {
        return getNext();
    }

    public final void refill() {
        for (int i = 0; i < order.length; i++) order[i] = i;
        remaining = order.length;
    }

    public void clear() {
        remaining = 0;
    }
}
