/*
 * Describes one purchasable plane skin; unlockAll marks every skin in PlayerSkinManager.skins as
 * purchased in GameData and saves storage only when asked.
 */
package com.taltavik.newgameproject.sprint;

import com.taltavik.newgameproject.GameData;
import com.taltavik.platform.Storage;

/**
 * One plane skin of the skin list: its id ("P3"), shown name, price and skeleton folder.
 */
public class PlayerSkin {
    public String id;
    public String name;
    public int price;
    public String skeletonPath;

    public PlayerSkin(String id, String name, int price, String skeletonPath) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.skeletonPath = skeletonPath;
    }

    /**
     * Marks every listed skin bought (a subscription unlocks all planes); save writes storage at
     * once.
     */
    public static void unlockAll(boolean save) {
        // With no skin list loaded, nothing is marked and nothing is saved.
        if (PlayerSkinManager.skins == null) return;
        for (int i = 0; i < PlayerSkinManager.skins.size(); i++) {
            String id = PlayerSkinManager.skins.get(i).id;
            try {
                // The number is the id with every "P" removed, so "P3" marks skin 3; an id that
                // leaves no plain integer is skipped.
                GameData.markSkinPurchased(Integer.parseInt(id.replace("P", "")));
            } catch (NumberFormatException e) {
                // Only numbered skins can be bought.
            }
        }
        if (save) {
            Storage.save();
        }
    }
}
