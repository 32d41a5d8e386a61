/*
 * Holds one static flag; deallocateStatics clears it so no reward stays pending.
 */
package com.taltavik.newgameproject;

/**
 * Whether the menu should open the daily reward screen.
 */
public class DailyRewards {
    public static boolean isRewardAvailable;

    public static void deallocateStatics() {
        isRewardAvailable = false;
    }
}
