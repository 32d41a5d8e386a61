/*
 * One step of an item: a base cost, two level costs and two build times. Debug builds zero slot 0
 * of the base cost, copy level1's slot 0 into an empty slot 1, and zero both build times.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;

public class InformationUnit {
    public Cost baseCost;
    public Cost level1Cost;
    public Cost level2Cost;
    public float discountPercent;
    public String name;
    public long buildTimeA;
    public long buildTimeB;

    public InformationUnit(Cost baseCost, Cost level1Cost, Cost level2Cost, String name, long buildTimeA, long buildTimeB) {
        this.baseCost = new Cost(baseCost);
        this.level1Cost = new Cost(level1Cost);
        if (Game.debugBuild) {
            if (this.baseCost.values[1] == 0)
                this.baseCost.values[1] = level1Cost.values[0];
            this.baseCost.values[0] = 0;
        }
        this.level2Cost = new Cost(level2Cost);
        this.name = name;
        this.buildTimeA = buildTimeA;
        this.buildTimeB = buildTimeB;
        if (Game.debugBuild) {
            this.buildTimeA = 0;
            this.buildTimeB = 0;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Currency 1 uses buildTimeA, and every other currency uses buildTimeB.
     */
    public long getBuildTime(int currency) {
        if (currency == 1) {
            return buildTimeA;
        } else {
            return buildTimeB;
        }
    }

    /**
     * The argument is passed to baseCost.getValue as its key. With a base of 200 and a
     * discountPercent of 25, the result is 150.
     */
    public float getDiscountedCost(int level) {
        float rawCost = baseCost.getValue(level);
        float discount = baseCost.getValue(level) * discountPercent / 100f;
        return rawCost - discount;
    }
}
