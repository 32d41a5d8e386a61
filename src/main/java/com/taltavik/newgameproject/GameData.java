/*
 * Keeps the player's skin and plane state and stores it as Storage strings. Ownership uses keys
 * "PlayerSkin<n>Purchased" set to "true", and the equipped skin sits under "currentSkin" as
 * "P<n>", defaulting to "P1". load copies these keys into 26 static flags and save writes them
 * back; loadCurrentSkin and refreshCurrentSkin hand the stored skin id to PlayerProfile.
 * initSkinList must run before resetPlayerSkins, because resetStatic sets skinList to null.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class GameData {
    public static ArrayList skinList;
    /**
     * Thirteen ascending coin amounts, from 100 to 14000, one per skin.
     */
    public static int[] skinUnlockThresholds = new int[]{
            100,
            800,
            1500,
            2800,
            4000,
            5500,
            7000,
            8500,
            9000,
            10500,
            12000,
            13500,
            14000
    };

    public static void resetPlayerSkins() {

        // Needs skinList to be built by initSkinList; after resetStatic this throws
        // NullPointerException.
        if (skinList.size() > 0)
            skinList.clear();

        refreshCurrentSkin();
    }

    public static void loadCurrentSkin() {
        // A fresh install with no stored skin uses "P1".
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", "P1"));
    }


    public static void initSkinList() {
        skinList = new ArrayList<>();
    }

    public static void refreshCurrentSkin() {
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", "P1"));
    }

    public static void markSkinPurchased(int skinIndex) {
        // Stores only the purchase flag; the in-memory playerSkin flags stay as they are until
        // load runs.
        Storage.saveString("PlayerSkin" + skinIndex + "Purchased", "true");
    }

    /** Price in coins of each plane of the plane-select screen, by plane number minus 1. */
    public static int[] planePrices = skinUnlockThresholds.clone();

    /** Purchase and equip state of the 13 sprint skins; load() reads it and save() writes it. */
    public static boolean playerSkin1Purchased;
    public static boolean playerSkin1Equipped;
    public static boolean playerSkin2Purchased;
    public static boolean playerSkin2Equipped;
    public static boolean playerSkin3Purchased;
    public static boolean playerSkin3Equipped;
    public static boolean playerSkin4Purchased;
    public static boolean playerSkin4Equipped;
    public static boolean playerSkin5Purchased;
    public static boolean playerSkin5Equipped;
    public static boolean playerSkin6Purchased;
    public static boolean playerSkin6Equipped;
    public static boolean playerSkin7Purchased;
    public static boolean playerSkin7Equipped;
    public static boolean playerSkin8Purchased;
    public static boolean playerSkin8Equipped;
    public static boolean playerSkin9Purchased;
    public static boolean playerSkin9Equipped;
    public static boolean playerSkin10Purchased;
    public static boolean playerSkin10Equipped;
    public static boolean playerSkin11Purchased;
    public static boolean playerSkin11Equipped;
    public static boolean playerSkin12Purchased;
    public static boolean playerSkin12Equipped;
    public static boolean playerSkin13Purchased;
    public static boolean playerSkin13Equipped;

    /** Reads the skin flags from storage: purchases from "PlayerSkin<n>Purchased", the equipped one from "currentSkin". */
    public static void load() {
        // Read once, and each equipped flag compares against it, so at most one flag ends up true.
        String current = Storage.getString("currentSkin", "P1");
        playerSkin1Purchased = isPurchased("PlayerSkin1Purchased");
        playerSkin1Equipped = "P1".equals(current);
        playerSkin2Purchased = isPurchased("PlayerSkin2Purchased");
        playerSkin2Equipped = "P2".equals(current);
        playerSkin3Purchased = isPurchased("PlayerSkin3Purchased");
        playerSkin3Equipped = "P3".equals(current);
        playerSkin4Purchased = isPurchased("PlayerSkin4Purchased");
        playerSkin4Equipped = "P4".equals(current);
        playerSkin5Purchased = isPurchased("PlayerSkin5Purchased");
        playerSkin5Equipped = "P5".equals(current);
        playerSkin6Purchased = isPurchased("PlayerSkin6Purchased");
        playerSkin6Equipped = "P6".equals(current);
        playerSkin7Purchased = isPurchased("PlayerSkin7Purchased");
        playerSkin7Equipped = "P7".equals(current);
        playerSkin8Purchased = isPurchased("PlayerSkin8Purchased");
        playerSkin8Equipped = "P8".equals(current);
        playerSkin9Purchased = isPurchased("PlayerSkin9Purchased");
        playerSkin9Equipped = "P9".equals(current);
        playerSkin10Purchased = isPurchased("PlayerSkin10Purchased");
        playerSkin10Equipped = "P10".equals(current);
        playerSkin11Purchased = isPurchased("PlayerSkin11Purchased");
        playerSkin11Equipped = "P11".equals(current);
        playerSkin12Purchased = isPurchased("PlayerSkin12Purchased");
        playerSkin12Equipped = "P12".equals(current);
        playerSkin13Purchased = isPurchased("PlayerSkin13Purchased");
        playerSkin13Equipped = "P13".equals(current);
        // The first skin is always owned.
        playerSkin1Purchased = true;
    }

    /** Writes the skin flags and the equipped skin to storage. */
    public static void save() {
        // Always flushes to disk.
        save(true);
    }

    /** Writes the skin flags; flush also writes the preferences to disk now. */
    public static void save(boolean flush) {
        putFlag("PlayerSkin1Purchased", playerSkin1Purchased);
        putFlag("PlayerSkin2Purchased", playerSkin2Purchased);
        putFlag("PlayerSkin3Purchased", playerSkin3Purchased);
        putFlag("PlayerSkin4Purchased", playerSkin4Purchased);
        putFlag("PlayerSkin5Purchased", playerSkin5Purchased);
        putFlag("PlayerSkin6Purchased", playerSkin6Purchased);
        putFlag("PlayerSkin7Purchased", playerSkin7Purchased);
        putFlag("PlayerSkin8Purchased", playerSkin8Purchased);
        putFlag("PlayerSkin9Purchased", playerSkin9Purchased);
        putFlag("PlayerSkin10Purchased", playerSkin10Purchased);
        putFlag("PlayerSkin11Purchased", playerSkin11Purchased);
        putFlag("PlayerSkin12Purchased", playerSkin12Purchased);
        putFlag("PlayerSkin13Purchased", playerSkin13Purchased);
        // When several equipped flags are true the highest number wins: skins 2 and 5 both
        // equipped store "P5". With none equipped, currentSkin is left untouched.
        String current = null;
        if (playerSkin1Equipped) current = "P1";
        if (playerSkin2Equipped) current = "P2";
        if (playerSkin3Equipped) current = "P3";
        if (playerSkin4Equipped) current = "P4";
        if (playerSkin5Equipped) current = "P5";
        if (playerSkin6Equipped) current = "P6";
        if (playerSkin7Equipped) current = "P7";
        if (playerSkin8Equipped) current = "P8";
        if (playerSkin9Equipped) current = "P9";
        if (playerSkin10Equipped) current = "P10";
        if (playerSkin11Equipped) current = "P11";
        if (playerSkin12Equipped) current = "P12";
        if (playerSkin13Equipped) current = "P13";
        if (current != null) {
            Storage.saveString("currentSkin", current);
        }
        // save(false) leaves the disk write to a later Storage.save.
        if (flush) {
            Storage.save();
        }
    }

    private static void putFlag(String key, boolean value) {
        // Only purchases are written, so a purchase made elsewhere is never cleared here.
        if (value) {
            Storage.saveString(key, "true");
        }
    }

    private static boolean isPurchased(String key) {
        // Only the exact string "true" counts; a missing key reads as "false".
        return "true".equals(Storage.getString(key, "false"));
    }

    /** Records an owned item (a "PlayerSkin<n>Purchased" flag or a skin id such as "P3") in storage. */
    public static void addPurchasedItem(String key) {
        Storage.saveString(key, "true");
    }

    public static boolean isPlaneUnlocked(int planeNumber) {
        // Plane 1 is always unlocked; plane 4 checks "PlayerSkin4Purchased".
        return planeNumber == 1 || isPurchased("PlayerSkin" + planeNumber + "Purchased");
    }

    /**
     * Clears memory only, not storage; planePrices and skinUnlockThresholds keep their values, and
     * load restores the flags from storage.
     */
    public static void resetStatic() {
        skinList = null;
        playerSkin1Purchased = false;
        playerSkin1Equipped = false;
        playerSkin2Purchased = false;
        playerSkin2Equipped = false;
        playerSkin3Purchased = false;
        playerSkin3Equipped = false;
        playerSkin4Purchased = false;
        playerSkin4Equipped = false;
        playerSkin5Purchased = false;
        playerSkin5Equipped = false;
        playerSkin6Purchased = false;
        playerSkin6Equipped = false;
        playerSkin7Purchased = false;
        playerSkin7Equipped = false;
        playerSkin8Purchased = false;
        playerSkin8Equipped = false;
        playerSkin9Purchased = false;
        playerSkin9Equipped = false;
        playerSkin10Purchased = false;
        playerSkin10Equipped = false;
        playerSkin11Purchased = false;
        playerSkin11Equipped = false;
        playerSkin12Purchased = false;
        playerSkin12Equipped = false;
        playerSkin13Purchased = false;
        playerSkin13Equipped = false;
    }
}
