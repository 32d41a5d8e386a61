package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * Skin thresholds are ascending. Purchase state is kept in Storage per skin index.
 */
public class GameData {
    public static ArrayList skinList;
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

    /**
     * Requires initSkinList() to have run first, or skinList is null. After clearing, the stored
     * current skin is applied again.
     */
    public static void resetPlayerSkins() {

        if (skinList.size() > 0)
            skinList.clear();

        refreshCurrentSkin();
    }

    /**
     * Falls back to "P1" when no skin has been stored.
     */
    public static void loadCurrentSkin() {
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", "P1"));
    }


    public static void initSkinList() {
        skinList = new ArrayList<>();
    }

    public static void refreshCurrentSkin() {
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", "P1"));
    }

    public static void markSkinPurchased(int skinIndex) {
        // Stored as "PlayerSkin<index>Purchased", e.g. index 3 becomes "PlayerSkin3Purchased".
        Storage.saveString("PlayerSkin" + skinIndex + "Purchased", "true");
    }
}
