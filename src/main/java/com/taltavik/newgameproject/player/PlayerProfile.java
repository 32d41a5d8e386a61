/*
 * Holds the player's profile in static fields and mirrors most of them into Storage as string
 * key/value pairs. loadProfile parses the saved strings back into the fields, using defaults for
 * missing keys. The add, set and save methods change a field and, for most persistent values,
 * write it back at once. Reward keys from ad returns and other grants go through claimAdReward and
 * giveReward, which route each key to PlayerWallet, PlayerInventory or the stamina and
 * energy-drink counters here. Audio settings keep a clamped multiplier in memory and optionally
 * persist it, and music changes coordinate with MusicManager and an audio-focus request. Lives and
 * attempts live only in memory.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile {
    /**
     * Read by setMusicVolume to choose between fading the music in straight away and first
     * requesting audio focus; loadProfile does not restore it from storage.
     */
    public static boolean musicEnabled = true;
    /**
     * Capped at maxStamina by addStamina and saved under "storageStamina"; loadProfile falls back
     * to 3 when nothing is stored.
     */
    public static int stamina = 1;
    public static int currentRank = 1;
    public static float xp = 0;
    /**
     * Both the ceiling and the amount refillEnergy adds, so a refill from any non-negative stamina
     * lands exactly on this value.
     */
    public static int maxStamina = 10;
    /**
     * Parsed from the string under "controllerPreference" (default "3") during loadProfile, and
     * written back only by save().
     */
    public static int controllerPreference = 0;
    /**
     * Comma-separated rank numbers such as "2,3,5"; claimRankRewards removes entries from it, and
     * setRankRewardsPending keeps Storage in step.
     */
    public static String rankRewardsPending = "";

    public static boolean profileLoaded = false;
    public static boolean vibrationEnabled = true;
    /**
     * Stays 0 until updateCashMultiplier sets it to 1 or 2.
     */
    public static int cashMultiplier = 0;

    /**
     * Cleared by setPlayerId and set together with the id by setPlayerIdAndArgument; applyPlayerId
     * leaves it as is.
     */
    public static String rewardArgument;
    public static int bestWave;
    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;
    public static int commonLootCrates;
    public static int rareLootCrates;
    public static int legendaryLootCrates;
    public static int gadgetsPurchased;
    public static boolean hasVisitedCrate;
    public static boolean hasVisitedRareCrate;
    public static float volumeLevel;
    public static boolean hasVibrationPreference = false;
    public static float sfxMultiplier = 1f;
    public static float musicMultiplier = 1f;
    public static int energyDrinks = 0;
    /**
     * Not persisted: loadProfile always starts a session at 3, and PlayerStateDie reads it to
     * decide between a respawn and the save-me screen.
     */
    public static int lives = 0;
    public static String playerId = "P1";
    public static int attempts = 0;
    public static boolean diagonalShooting = false;
    public static boolean rewardsClaimed = false;
    public static boolean prologuePlayed;
    public static boolean loadDirectly;
    public static boolean upgradeAvailable;
    public static int currentLevel = 1;
    public static IAPPurchaseListener purchaseListener;

    /**
     * Resets the wallet, xp and rank and clears the pending rank list, whose empty value is also
     * written to Storage through setRankRewardsPending. xp and currentRank change only in memory
     * here.
     */
    public static void resetProgress() {
        PlayerWallet.resetAll();
        PlayerProfile.xp = 0;
        PlayerProfile.currentRank = 1;
        PlayerProfile.setRankRewardsPending("");
        PlayerProfile.lives = 3;
    }

    /**
     * Returns the raw stored string; loadProfile runs it through Integer.parseInt, so a
     * non-numeric stored value would throw there.
     */
    public static String getControllerPreference() {
        return Storage.getValue("controllerPreference", "3");
    }

    public static void loadVibration() {
        // Only the text "true" (case-insensitive) enables vibration; a missing key falls back to
        // "false", and any other text also parses to false.
        vibrationEnabled = Boolean.parseBoolean(Storage.getValue("storageVibration", "false"));
    }

    /**
     * The three social keys must match the whole argument, ignoring case, and each records "done"
     * under its own key. The two ad-return keys only need to appear somewhere in the argument. The
     * branches are tried in order, so an argument containing both ad-return keys earns premium
     * currency and not stamina.
     */
    public static void claimAdReward(String claimAdReward) {
        if (claimAdReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.facebookLikeKey)) {
            // Currency index 0 is premium currency, matching giveReward, where "PremiumCurrency"
            // passes 0 and "RegularCurrency" passes 1.
            PlayerWallet.addCoins(StoreConstants.FreePremiumCurrency.likeReward, 0);

            Storage.saveValue(StoreConstants.FreePremiumCurrency.facebookLikeKey, "done");
        } else if (claimAdReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.twitterLikeKey)) {
            PlayerWallet.addCoins(StoreConstants.FreePremiumCurrency.likeReward, 0);

            Storage.saveValue(StoreConstants.FreePremiumCurrency.twitterLikeKey, "done");

        } else if (claimAdReward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.youtubeLikeKey)) {
            PlayerWallet.addCoins(StoreConstants.FreePremiumCurrency.likeReward, 0);

            Storage.saveValue(StoreConstants.FreePremiumCurrency.youtubeLikeKey, "done");

        } else if (claimAdReward.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyKey)) {
            PlayerWallet.addCoins(StoreConstants.RewardsOnAdReturn.premiumCurrencyReward, 0);
            PlatformService.showOkDialog("Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyReward);
        } else if (claimAdReward.contains(StoreConstants.RewardsOnAdReturn.staminaKey)) {
            PlayerProfile.addStamina(StoreConstants.RewardsOnAdReturn.staminaReward);
            PlatformService.showOkDialog("Thank You", "You received # # #");
        } else if (InformationCenter.containsInformation(claimAdReward)) {
            InformationCenter.resetInformation(claimAdReward);
            if (claimAdReward.contains("Gold")) {
                PlatformService.showOkDialog("Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyReward);
            } else if (claimAdReward.contains("Cash")) {
                PlatformService.showOkDialog("Thank You", "You received  " + InformationCenter.getDescription(0, claimAdReward));
            }
        }
    }

    public static void saveCommonLootCrates() {
        Storage.saveValue("commonLootCrate", commonLootCrates + "");
    }

    public static void saveLegendaryLootCrates() {
        Storage.saveValue("legendaryLootCrate", legendaryLootCrates + "");
    }

    public static void saveRareLootCrates() {
        Storage.saveValue("rareLootCrate", rareLootCrates + "");
    }

    public static void setRankRewardsPending(String ranksPending) {
        PlayerProfile.rankRewardsPending = ranksPending;
        Storage.saveValue("rankRewardsPending", PlayerProfile.rankRewardsPending);
    }


    /**
     * Differs from applyPlayerId in that it also clears rewardArgument, so a stale argument never
     * stays paired with a new id.
     */
    public static void setPlayerId(String newPlayerId) {
        playerId = newPlayerId;
        rewardArgument = null;
    }


    public static void setPlayerIdAndArgument(String playerId, String rewardArgument) {
        PlayerProfile.playerId = playerId;
        PlayerProfile.rewardArgument = rewardArgument;
    }

    public static void setMusicEnabled(boolean enable) {
        PlayerProfile.musicEnabled = enable;
    }

    /**
     * Clamps the volume to 0..1 before storing it, so 1.5 becomes 1 and -0.2 becomes 0. Any result
     * at or below zero pauses the music. When writeToStorage is false, a positive volume only
     * queues the fade: postAction does not run and musicEnabled is left unchanged. When music is
     * already enabled and writeToStorage is true, the fade and postAction happen at once.
     */
    public static void setMusicVolume(float volume, boolean writeToStorage, Runnable postAction) {
        float multiplier = Utility.clamp(0f, 1f, volume);
        musicMultiplier = multiplier;

        if (multiplier <= 0)
            MusicManager.pauseMusic();
        else {
            if (writeToStorage) {
                if (PlayerProfile.musicEnabled) {
                    MusicManager.queueFadeOut();
                    if (postAction != null) postAction.run();
                } else
                    // start the music only once audio focus has been handed back
                    ExtensionManager.requestAudioFocus(new AudioFocusListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            // The focus callback may arrive off the libGDX render thread;
                            // postRunnable moves the fade, the flag change and postAction onto
                            // that thread for the next frame.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.queueFadeOut();
                                    setMusicEnabled(true);
                                    if (postAction != null) postAction.run();
                                }
                            });
                        }
                    });
            } else MusicManager.queueFadeOut();
        }

        if (writeToStorage) {
            // The on/off flag comes from the clamped multiplier, but the raw volume is saved. For
            // example, a volume of 1.5 stores "true" and "1.5".
            Storage.saveValue("storageMusic", (musicMultiplier > 0) + "");
            Storage.saveValue("storageMusicMultiplier", volume + "");
        }


    }


    public static void applyPlayerId(String playerId) {
        PlayerProfile.playerId = playerId;
    }

    /**
     * Clamps like setMusicVolume. Because negative values clamp to 0, any volume at or below zero
     * stops every playing sound. The saved flag and multiplier use the raw volume rather than the
     * clamped one.
     */
    public static void setSfxVolume(float volume, boolean writeToStorage) {
        float multiplier = Utility.clamp(0f, 1f, volume);
        sfxMultiplier = multiplier;
        if(multiplier == 0) SoundManager.stopAllSounds();



        if (writeToStorage) {
            Storage.saveValue("storageSFX", (volume > 0) + "");
            Storage.saveValue("storageSFXMultiplier", volume + "");
        }


    }


    public static void setVibrationEnabled(boolean enable) {
        PlayerProfile.vibrationEnabled = enable;
    }

    public static void placeholder(int i) {
    }


    /**
     * Each crate and energy-drink adder saves right after changing the count. A negative amount
     * subtracts with no lower bound, so callers check the count first, as useStaminaRefill does.
     */
    public static void addCommonLootCrates(int amount) {
        PlayerProfile.commonLootCrates += amount;
        saveCommonLootCrates();
    }

    public static void addEnergyDrinks(int amount) {
        energyDrinks += amount;
        Storage.saveValue("storageEnergyDrink", energyDrinks + "");
    }

    public static void addLegendaryLootCrates(int amount) {
        PlayerProfile.legendaryLootCrates += amount;
        saveLegendaryLootCrates();
    }

    public static void addLives(int life) {
        PlayerProfile.lives += life;
    }

    public static void addRareLootCrates(int amount) {
        PlayerProfile.rareLootCrates += amount;
        saveRareLootCrates();
    }

    /**
     * Only the upper bound is enforced. For example, stamina 8 with max 10 plus 5 gives 13, which
     * is cut to 10 and saved as "10".
     */
    public static void addStamina(int stamina) {
        PlayerProfile.stamina += stamina;
        if (PlayerProfile.stamina > maxStamina)
            PlayerProfile.stamina = maxStamina;
        Storage.saveValue("storageStamina", "" + PlayerProfile.stamina);
    }

    public static void setMusic(boolean enable, boolean writeToStorage, Runnable postAction) {
        setMusicVolume(enable ? 1.0f : 0, writeToStorage, postAction);
    }

    public static void setSfx(boolean enable, boolean writeToStorage) {
        setSfxVolume(enable ? 1.0f : 0, writeToStorage);
    }

    /**
     * Marks in memory and in Storage that the player has made an explicit choice, separately from
     * which choice it was.
     */
    public static void enableVibration(boolean enable) {
        Storage.saveValue("hasVibrationPreference", "true");
        hasVibrationPreference = true;
        vibrationEnabled = enable;
        Storage.saveValue("storageVibration", enable + "");
    }

    public static String getRewardArgument() {
        return rewardArgument;
    }

    public static String getPlayerId() {
        return playerId;
    }

    public static int getLives() {
        return lives;
    }

    public static float getMusicMultiplier() {
        return musicMultiplier;
    }

    public static float getSfxMultiplier() {
        return sfxMultiplier;
    }

    /**
     * A non-numeric rewardCount makes Float.parseFloat throw before anything is granted. Known
     * information keys with a count of exactly 1 only reset their entry and grant nothing else.
     * Other types are compared after upper-casing both sides, so "airstrike" and "AirStrike" both
     * match.
     */
    public static void giveReward(String rewardType, String rewardCount) {
        float count = Float.parseFloat(rewardCount);
        Debug.logInfo("giveReward: " + rewardType + ", count: " + count);
        if (InformationCenter.hasInformation(rewardType) && count == 1) {

            InformationCenter.resetInformation(rewardType);
            return;
        }

        rewardType = rewardType.toUpperCase();
        if (rewardType.equals(("HealthPack").toUpperCase())) {
            // HealthPack is accepted but grants nothing.
            return;
        } else if (rewardType.equals(("PremiumCurrency").toUpperCase())) {
            PlayerWallet.addCoins(count, 0);
        } else if (rewardType.equals(("RegularCurrency").toUpperCase())) {
            PlayerWallet.addCoins(count, 1);
        } else if (rewardType.equals(("Adrenaline").toUpperCase()) || rewardType.equals(("AdrenalinePack").toUpperCase())) {
            // Counts are truncated to int for inventory items, so "2.7" adds 2.
            PlayerInventory.addAdrenaline((int) count, true, null);
        } else if (rewardType.equals(("AirStrike").toUpperCase())) {
            PlayerInventory.addAirstrikes((int) count, true, null);
        } else if (rewardType.equals(("EnergyDrink").toUpperCase())) {
            // This branch parses the original string as an integer instead of using the float
            // count.
            PlayerProfile.addEnergyDrinks(Integer.parseInt(rewardCount));
        } else if (rewardType.equals(("RefillEnergyBar").toUpperCase())) {
            // The count is ignored; any refill fills stamina to maxStamina.
            PlayerProfile.refillEnergy();
        } else if (rewardType.equals(("chaserDrone").toUpperCase())) {
            PlayerInventory.addChaserDrones((int) count, true, null);
        } else if (rewardType.equals(("heavyDrone").toUpperCase())) {
            PlayerInventory.addHeavyDrones((int) count, true, null);
        } else if (rewardType.equals(("lives").toUpperCase())) {
            PlayerProfile.addLives((int) count);
        } else if (rewardType.equals(("mgDrone").toUpperCase()) || rewardType.equals(("machineGunDrone").toUpperCase())) {
            PlayerInventory.addMachineGunDrones((int) count, true, null);
        } else {
            Debug.log("REWARD NOT FOUND: " + rewardType + ", " + count, (short) 4);
        }
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void incrementAttempts() {
        attempts++;
    }


    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Reads the multiplier rather than the musicEnabled flag, so the two can disagree, for example
     * after setMusicVolume(0.5f, false, null) while music is disabled.
     */
    public static boolean isMusicOn() {
        return musicMultiplier != 0;
    }

    public static boolean isSfxOn() {
        return sfxMultiplier != 0;
    }

    /**
     * Each persisted value is parsed from its string with a default, and a corrupted numeric entry
     * throws NumberFormatException.
     */
    public static void loadProfile() {
        commonLootCrates = Integer.parseInt(Storage.getValue("commonLootCrate", "0"));
        rareLootCrates = Integer.parseInt(Storage.getValue("rareLootCrate", "0"));
        legendaryLootCrates = Integer.parseInt(Storage.getValue("legendaryLootCrate", "0"));

        hasVisitedCrate = Boolean.parseBoolean(Storage.getValue("hasPlayerVistedCrate", "false"));
        hasVisitedRareCrate = Boolean.parseBoolean(Storage.getValue("hasPlayerVistedCrateRare", "false"));
        // Grants a single common crate on the first load and flags it in Storage. The crate counts
        // are read above this, so the bonus adds to the loaded count instead of being overwritten
        // by it.
        boolean hasReceivedFreeLootCrate = Boolean.parseBoolean(Storage.getValue("freeCommonCrate", "false"));
        if (!hasReceivedFreeLootCrate) {
            Storage.saveValue("freeCommonCrate", "true");
            PlayerProfile.addCommonLootCrates(1);
        }
        gadgetsPurchased = Integer.parseInt(Storage.getValue("total_gadgets_purchased", "0"));
        controllerPreference = Integer.parseInt(PlayerProfile.getControllerPreference());

        prologuePlayed = Storage.getValue("prologuePlayed", "false").equals("true");

        profileLoaded = true;

        bestWave = Integer.parseInt(Storage.getValue("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Storage.getValue("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Storage.getValue("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Storage.getValue("BestWaveBossRush", "0"));

        // Defaults for a fresh profile: 3 stamina and 1 energy drink.
        stamina = Integer.parseInt(Storage.getValue("storageStamina", "3"));
        energyDrinks = Integer.parseInt(Storage.getValue("storageEnergyDrink", "1"));

        currentRank = Integer.parseInt(Storage.getValue("currentRank", "1"));
        xp = Float.parseFloat(Storage.getValue("xp", "0"));

        lives = 3;

        sfxMultiplier = Float.parseFloat(Storage.getValue("storageSFXMultiplier", "1"));
        musicMultiplier = Float.parseFloat(Storage.getValue("storageMusicMultiplier", "1"));
        hasVibrationPreference = Boolean.parseBoolean(Storage.getValue("hasVibrationPreference", "false"));
        vibrationEnabled = Boolean.parseBoolean(Storage.getValue("storageVibration", "false"));
        diagonalShooting = Boolean.parseBoolean(Storage.getValue("storageDiagonalShooting", "false"));


        rewardsClaimed = false;


        PlatformService.noOp();

        if (PlayerProfile.getLives() <= 0)
            PlayerProfile.resetLives();

        PlayerProfile.applyPlayerId(playerId);
        if (!profileLoaded)
            resetProgress();
    }

    public static void updateCashMultiplier() {
        // Doubles cash while the "doubleCash" entry is available and falls back to 1 otherwise.
        if (InformationCenter.isAvailable("doubleCash"))
            cashMultiplier = 2;
        else
            cashMultiplier = 1;
    }

    public static void consumeLife() {
        // No floor: lives can go negative, and PlayerStateDie treats any value at or below zero as
        // out of lives.
        PlayerProfile.lives--;
    }

    public static void refillEnergy() {
        PlayerProfile.addStamina(PlayerProfile.maxStamina);
    }

    public static void resetLives() {
        PlayerProfile.lives = 3;
    }

    public static void resetAttempts() {
        attempts = 0;
    }

    /** Removes the rank from the pending rank rewards once its rewards are claimed. */
    public static void claimRankRewards(int rank) {
        // Rebuilds the list without the given rank or any empty entries. For example, "2,3,,5"
        // with rank 3 becomes "2,5", and every duplicate of the rank is dropped.
        String pending = "";
        String[] ranks = rankRewardsPending.split(",");
        for (int i = 0; i < ranks.length; i++) {
            if (ranks[i].length() > 0 && !ranks[i].equals("" + rank))
                pending += (pending.length() > 0 ? "," : "") + ranks[i];
        }
        setRankRewardsPending(pending);
    }

    /** Makes the next loadProfile read everything from Storage again. */
    public static void clearCache() {
        profileLoaded = false;
    }

    /** Spends stamina when there is enough; false leaves it unchanged. */
    public static boolean consumeStamina(int amount) {
        // The check comes first, so stamina never goes below zero here. For example, stamina 2
        // with amount 3 returns false, while amount 2 leaves 0 and saves it.
        if (stamina < amount)
            return false;
        addStamina(-amount);
        return true;
    }

    public static boolean hasEnoughStamina(int amount) {
        return stamina >= amount;
    }

    /** Pays a continue with galaxy coins (currency 1) when they cover it. */
    public static void spendOnContinue(int cost) {
        // When the player cannot afford the cost nothing is spent, and the caller is not told.
        if (PlayerWallet.canAfford(cost, 1))
            PlayerWallet.spend(cost, 1);
    }

    /** Uses one energy drink to fill the stamina; the action runs after a refill. */
    public static void useStaminaRefill(Runnable onRefilled) {
        // With no drinks left it returns before changing anything, so onRefilled does not run.
        if (energyDrinks <= 0)
            return;
        addEnergyDrinks(-1);
        refillEnergy();
        if (onRefilled != null)
            onRefilled.run();
    }

    /**
     * The equipped plane exists only in Storage, with no field; getEquippedPlane returns "" until
     * one is saved.
     */
    public static void equipPlane(String planeId) {
        Storage.saveValue("equippedPlane", planeId);
    }

    public static String getEquippedPlane() {
        return Storage.getValue("equippedPlane", "");
    }

    public static int getWaveCount() {
        // Returns the main-mode record only; the mercenary, time-trial and boss-rush records are
        // kept in separate fields.
        return bestWave;
    }

    public static String loadFlag(String key) {
        // An absent key comes back as "" rather than null.
        return Storage.getValue(key, "");
    }

    /** Draws nothing: the profile has no overlay of its own. */
    public static void paint(PolygonSpriteBatch batch) {
    }

    /** Writes the settings the controls screen changes. */
    public static void save() {
        // Nothing else in this class writes these two keys, so changes to the fields are lost on
        // the next loadProfile unless save runs first.
        Storage.saveValue("controllerPreference", "" + controllerPreference);
        Storage.saveValue("storageDiagonalShooting", "" + diagonalShooting);
    }

    public static void setLives(int lives) {
        // Memory only, like every other lives change here.
        PlayerProfile.lives = lives;
    }

    public static void setPurchaseListener(IAPPurchaseListener listener) {
        purchaseListener = listener;
    }
}
