/*
 * Holds one side pack's name, index, end time, rejection and display count; SidePacksManager
 * creates these and updates them.
 */
package com.taltavik.newgameproject.shop;

/**
 * A limited-time pack offered at the side of the menu, with when its offer ends.
 */
public class ActivePacksAndTimeInfo {
    public String packName;
    /**
     * Index given by SidePacksManager when the pack is added. Lookups match this field, not the
     * list position.
     */
    public int packIndex;
    /**
     * The shop item bought when the pack is taken; null when there is nothing to offer.
     */
    public String product;
    public long endTime;
    public boolean rejected;
    public int timesShown;

    public ActivePacksAndTimeInfo() {
    }

    public ActivePacksAndTimeInfo(String packName, int packIndex, long endTime) {
        this.packName = packName;
        this.packIndex = packIndex;
        this.product = packName;
        this.endTime = endTime;
    }

    public long getTimeLeft(long now) {
        // Clamped at zero: endTime 1000 at now 1500 gives 0, which callers treat as expired.
        return Math.max(0, endTime - now);
    }
}
