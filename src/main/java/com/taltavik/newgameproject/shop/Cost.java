/*
 * Holds a price in three currency slots, parsed from an "a,b,c" string and indexed by unlock type,
 * with helpers for zero and free checks and for premium-to-regular conversion.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

public class Cost {

    public float values[] = {-1,-1,-1};

    public Cost(String str){
        // Needs at least three comma-separated numbers; fewer gives an index exception, and a
        // non-number gives a NumberFormatException.
        String s[] = Utility.splitString(str, ",");

        values[1] = Float.parseFloat(s[1]);
        values[0] = Float.parseFloat(s[0]);
        values[2] = Float.parseFloat(s[2]);

        // debug builds scale every currency by the game's distance factors
        if(Game.debugBuild) {
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    values[i] = (values[i] * Game.minDistance * Game.smoothingFactor);
                } else if (i == 1) {
                    values[i] = (values[i] * Game.smoothingFactor);
                } else {
                    values[i] = (values[i] * Game.maxDistance * Game.smoothingFactor);
                }
            }
            // An empty slot 1 takes slot 0's value, or slot 2's if that is zero as well, so slot 1
            // is filled from the others when it is empty.
            if(values[1] == 0) values[1] = values[0];
            if(values[1] == 0) values[1] = values[2];
        }
    }

    public static float scale(float v){
        return (v * Game.minDistance * Game.smoothingFactor);
    }

    public float getValue(int i){ return values[i]; }

    public boolean isZero() {
        return getValue(1) == 0 && getValue(0) ==0 && getValue(2) == 0;
    }

    /**
     * True only when some slot costs something but the chosen one costs nothing; for "0,5,0",
     * isFree(0) is true and isFree(1) is false.
     */
    public boolean isFree(int unlockType){
        return !isZero() && getValue(unlockType) == 0;
    }

    /**
     * Copies all three slots and then clears slot 2.
     */
    public Cost(Cost s) {
        for(int i = 0; i< values.length; i++){
            values[i] = s.values[i];
        }
        values[2] = 0;
    }

    /**
     * What an amount of premium currency is worth in regular currency, at the exchange rate of
     * the currency convertor.
     */
    public static final int PREMIUM_TO_REGULAR_RATE = 250;

    /**
     * For example, 4 premium converts to 1000 regular.
     */
    public static float premiumToRegular(int premium) {
        return premium * PREMIUM_TO_REGULAR_RATE;
    }
}
