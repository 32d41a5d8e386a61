/*
 * Computes stamina recharge from the clock and a stored timestamp, so stamina earned between
 * calls, even across sessions, is added on the next call.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Stamina comes back one block per recharge interval while below the maximum. The time of the
 * last recharge is kept in Storage as "staminaRechargeTime".
 */
public class StaminaRecharger {
    /**
     * Ten minutes in milliseconds. It is public and non-final, so it can be changed at run time.
     */
    public static long rechargeIntervalMillis = 10 * 60 * 1000;

    /**
     * Adds the blocks earned since the last recharge and returns the time left to the next one as
     * "mm:ss".
     */
    public static String getTimeToNextRecharge() {
        long now = PlatformService.getEpochMillis();
        long last;
        try {
            // A missing key defaults to now, which gives zero blocks and a full interval left.
            last = Long.parseLong(Storage.get("staminaRechargeTime", "" + now));
        } catch (NumberFormatException e) {
            last = now;
        }
        if (PlayerProfile.stamina >= PlayerProfile.maxStamina) {
            // At full stamina the clock restarts at now, so the first block after spending stamina
            // takes a whole interval.
            Storage.save("staminaRechargeTime", "" + now);
            return "00:00";
        }
        long blocks = (now - last) / rechargeIntervalMillis;
        if (blocks > 0) {
            PlayerProfile.addStamina((int) blocks);
            // Only whole intervals are consumed and the remainder carries over. Example: 1,500,000
            // ms elapsed gives 2 blocks, last moves 1,200,000 ms forward, and 300 s are left,
            // shown as "05:00".
            last += blocks * rechargeIntervalMillis;
        }
        Storage.save("staminaRechargeTime", "" + last);
        long secondsLeft = Math.max(0, (rechargeIntervalMillis - (now - last)) / 1000);
        return String.format("%02d:%02d", secondsLeft / 60, secondsLeft % 60);
    }
}
