/*
 * Tracks a daily claim per shop item by storing the last claim time under the item id plus
 * "_lastClaim".
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * A daily pack of the shop (categories 11 and 12): once bought, its reward can be claimed once a
 * day until it runs out.
 */
public class DailyPackInformation extends Information {
    public static final long DAY = 24L * 60 * 60 * 1000;

    public DailyPackInformation(String itemId, int category) {
        super(itemId, category);
    }

    public long getLastClaim() {
        // A pack never claimed reads 0. A non-numeric stored value makes parseLong throw.
        return Long.parseLong(Storage.get(itemId + "_lastClaim", "0"));
    }

    /**
     * Whether today's reward is waiting.
     */
    public boolean isClaimable() {
        // A rolling day from the last claim, not a calendar day: if claimed at T, the next claim
        // opens at T plus DAY. Locked items are never claimable.
        return unlocked && PlatformService.getCurrentTime() - getLastClaim() >= DAY;
    }

    public void markClaimed() {
        Storage.save(itemId + "_lastClaim", "" + PlatformService.getCurrentTime());
    }

    public long getTimeToNextClaim() {
        // Zero once a claim is due.
        return Math.max(0, getLastClaim() + DAY - PlatformService.getCurrentTime());
    }
}
