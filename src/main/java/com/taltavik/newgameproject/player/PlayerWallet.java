/*
 * Holds the player's currencies as static floats mirrored into Storage. These are coins (index 0,
 * saved as "PC"), galaxy coins (index 1, saved as "RC_GALAXY" with a running maximum in
 * "RC_GALAXY_MAX") and running totals spent of each. load reads them back, addCoins and spend
 * change a balance and save at once, and canAfford is the affordability test. In debug builds,
 * coin amounts are scaled with Cost.scale and moved onto galaxy coins.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.Storage;

public class PlayerWallet {

    public static float coins;
    public static float galaxyCoins;
    /**
     * Rises with every galaxy-coin reward; spend and the reset methods leave it unchanged.
     */
    public static float maxGalaxyCoins;
    public static float spentPC;
    public static float spentRC;

    public static void initialize() {
    }

    public static void resetCounters() {
        // Clears balances only; the maximum, the spent totals and Storage keep their values.
        galaxyCoins = 0;
        coins = 0;
    }

    public static void addCoins(float amount, int currency) {

        switch (currency) {
            case 0:
                // Coin rewards are truncated, so 3.7 becomes 3; in debug builds the Cost.scale
                // result is truncated and added to galaxyCoins instead.
                if (Game.debugBuild) {
                    amount = Cost.scale(amount);
                    amount = (int) amount;
                    galaxyCoins += amount;
                    Storage.save("PC", "" + galaxyCoins);

                } else {
                    amount = (int) amount;
                    coins += amount;
                    Storage.save("PC", "" + coins);
                }

                break;
            case 1:
                //RC
                galaxyCoins += amount;
                maxGalaxyCoins += amount; //Max Coins achieved
                Storage.save("RC_GALAXY", "" + galaxyCoins);
                Storage.save("RC_GALAXY_MAX", "" + maxGalaxyCoins);
                break;
        }

    }

    public static boolean canAfford(float amount, int currency) {
        // Debug builds check coin prices as scaled galaxy-coin prices, and free prices (2) against
        // galaxy coins; outside debug, index 2 is always affordable and an unknown index never is.
        if (Game.debugBuild && currency == 0) {
            currency = 1;
            amount = Cost.scale(amount);
        }

        if (Game.debugBuild && currency == 2) {
            currency = 1;
        }
        // Negative amounts are refused before any balance check; zero passes whenever the balance
        // is zero or more.
        if (amount < 0) {
            return false;
        }

        switch (currency) {
            case 0:
                return (amount <= coins);
            case 1:
                return (amount <= galaxyCoins);
            case 2:
                return true;
        }

        return false;
    }

    public static float getBalance(int currency) {
        // Any index other than 0, including 2, reports galaxy coins.
        if (currency == 0) {
            return coins;
        }
        return galaxyCoins;
    }

    public static int getMaxGalaxyCoinsInt() {
        return (int) maxGalaxyCoins;
    }

    public static void load() {
        galaxyCoins = Float.parseFloat(Storage.get("RC_GALAXY", "0"));
        maxGalaxyCoins = Float.parseFloat(Storage.get("RC_GALAXY_MAX", "0"));

        // A stored CoinsCollected total above the loaded galaxy balance is credited through
        // addCoins, which also raises the maximum and saves; for example, balance 50 and stored 80
        // give 130. Resetting the key to -999 keeps it from being credited twice. parseInt throws
        // if the stored text is not an integer.
        int value = Integer.parseInt(Storage.get("CoinsCollected", "-999"));
        if (galaxyCoins < value) {
            addCoins(value, 1);
            Storage.save("CoinsCollected", "-999");
        }

        coins = Float.parseFloat(Storage.get("PC", "0"));

        spentPC = Float.parseFloat(Storage.get("SPEND_PC", "0"));
        spentRC = Float.parseFloat(Storage.get("SPEND_RC", "0"));
    }

    public static void spend(int amount, int currency) {

        // No balance check is made here, and an index other than 0 or 1 changes nothing; in debug
        // builds coin amounts are scaled, truncated and taken from galaxy coins.
        if (Game.debugBuild && currency == 0) {
            currency = 1;
            amount = (int) Cost.scale(amount);
        }

        switch (currency) {
            case 0:
                coins -= amount;
                spentPC += amount;
                Storage.save("SPEND_PC", "" + spentPC);
                Storage.save("PC", "" + coins);
                break;
            case 1:
                galaxyCoins -= amount;
                spentRC += amount;
                Storage.save("SPEND_RC", "" + spentRC);
                // While the current view has id 500, galaxy-coin spending also passes the amount
                // to ScoreManager.
                if (GameManager.currentView != null && GameManager.currentView.id == 500) {
                    ScoreManager.onDifficultyChanged(amount);
                }
                Storage.save("RC_GALAXY", "" + galaxyCoins);
                break;
        }

    }

    public static void resetAll() {
        coins = 0;
        galaxyCoins = 0;
    }

    /**
     * The currency a price names: "PC" is coins (0), "RC" galaxy coins (1), anything else (a free
     * or ad price) 2.
     */
    public static int getCurrencyIndex(String name) {
        if (name == null)
            return 2;
        if (name.contains("PC"))
            return 0;
        if (name.contains("RC"))
            return 1;
        return 2;
    }
}
