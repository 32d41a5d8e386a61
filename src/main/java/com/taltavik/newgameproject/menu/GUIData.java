/*
 * Keeps menu state in static fields shared by every GUI screen: the selected item with its slot,
 * property and object, the cached item images and skeletons, and the JSON list that scrolling
 * buttons show. Bars read numbers through getValue, getNextValue and getMaxValue. These look up an
 * item's upgrade slot in InformationCenter or, when the slot is -999, read player figures from
 * PlayerProfile and PlayerWallet. Map entities call checkCondition to decide whether to hide or
 * lock. deallocate disposes the cached bitmaps and puts every selection field back to its starting
 * value.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * What the menus show and test: the item picked in the GUI with its upgrade slot and property,
 * item images and skeletons, bar values, and the conditions map entities hide or lock on.
 */
public class GUIData {
    public static final String ITEM_IMAGES = "Images/GUI/storeItemAssets/images/";
    public static final String ITEM_SKELETONS = "Images/GUI/storeItemAssets/skeletons/";

    public static DictionaryKeyValue<String, SkeletonResources> skinResources = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Bitmap> itemImages = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, SkeletonResources> itemSkeletons = new DictionaryKeyValue<>();
    public static String selectedItem;
    /**
     * -999 means no selection. getValue and getMaxValue also take a slot of -999 as a request for
     * a player figure rather than an item slot.
     */
    public static int selectedIndex = -999;
    public static int selectedProperty = -999;
    public static Object selectedObject;
    public static String lowAmmoGun;
    public static JsonValue data;

    public static String getSelectedItem() {
        return selectedItem;
    }

    public static void setSelectedItem(String item) {
        selectedItem = item;
    }

    /**
     * The upgrade slot picked for the selected item; -999 when none.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * 101 for a locked item, 100 for an unpurchased one, -999 for an owned one.
     */
    public static int getSelectedProperty() {
        return selectedProperty;
    }

    public static void setSelectedProperty(int property) {
        selectedProperty = property;
    }

    public static void setSelectedObject(Object object) {
        selectedObject = object;
    }

    public static void setLowAmmoGun(String gun) {
        lowAmmoGun = gun;
    }

    /**
     * Items listed by the scrolling buttons.
     */
    public static JsonValue getData() {
        return data;
    }

    public static void setData(JsonValue value) {
        data = value;
    }

    public static boolean isRareAvailable() {
        return PlayerProfile.rareLootCrates > 0;
    }

    public static boolean isLegendaryAvailable() {
        return PlayerProfile.legendaryLootCrates > 0;
    }

    public static Bitmap getItemImage(String itemId) {
        if (itemId == null) return null;
        // Images are loaded on first request and cached by item id. Every later call with the same
        // id returns the same Bitmap until deallocate disposes it.
        Bitmap image = itemImages.get(itemId);
        if (image == null) {
            image = new Bitmap(ITEM_IMAGES + itemId);
            itemImages.put(itemId, image);
        }
        return image;
    }

    public static String getSkeletonPath(String itemId) {
        return ITEM_SKELETONS + itemId;
    }

    public static SkeletonResources getSkeletonResources(String path, String itemId) {
        // The cache is keyed by item id alone, so a later call with the same id and another path
        // returns the first resources. New resources load at scale 0.5.
        SkeletonResources res = itemSkeletons.get(itemId);
        if (res == null) {
            res = new SkeletonResources(path, 0.5f);
            itemSkeletons.put(itemId, res);
        }
        return res;
    }

    /**
     * A bar's value: with a slot, the selected level of that upgrade slot of the item; without
     * (-999), a player figure such as stamina, rank or a currency.
     */
    public static float getValue(String key, int slot, GUIEntity bar) {
        if (key == null) return 0;
        if (slot == -999) return getPlayerValue(key);
        Information info = InformationCenter.getInformation(key);
        // An unknown item, missing units or a slot outside the units array gives 0 instead of
        // throwing.
        if (info == null || info.units == null || slot < 0 || slot >= info.units.length) return 0;
        return parse(info.getCurrentValue(slot));
    }

    public static float getNextValue(String key, int slot) {
        Information info = InformationCenter.getInformation(key);
        if (info == null || info.units == null || slot < 0 || slot >= info.units.length) return 0;
        // The next level is capped at the slot's last entry. In a slot with 5 levels, level 4
        // gives index 4 again, so a maxed slot shows its own value as the next one.
        int next = Math.min(info.getLevel(slot) + 1, info.units[slot].length - 1);
        return parse(info.getUnitValue(slot, next));
    }

    public static float getMaxValue(String key, int slot) {
        if (key == null) return 0;
        if (slot == -999) return getPlayerMax(key);
        Information info = InformationCenter.getInformation(key);
        if (info == null || info.units == null || slot < 0 || slot >= info.units.length) return 0;
        // The maximum is the value stored at the slot's last level.
        return parse(info.getUnitValue(slot, info.units[slot].length - 1));
    }

    public static float getPlayerValue(String key) {
        // Keys are matched by substring, and the first check that hits wins. "max_stamina" reads
        // stamina, "coins" reads balance 0, and a key containing both "pc" and "rc" reads balance
        // 0. Anything unmatched gives 0.
        String k = key.toLowerCase();
        if (k.contains("stamina")) return PlayerProfile.stamina;
        if (k.contains("xp")) return PlayerProfile.xp;
        if (k.contains("rank")) return PlayerProfile.currentRank;
        if (k.contains("pc") || k.contains("coin")) return PlayerWallet.getBalance(0);
        if (k.contains("rc")) return PlayerWallet.getBalance(1);
        return 0;
    }

    public static float getPlayerMax(String key) {
        String k = key.toLowerCase();
        if (k.contains("stamina")) return PlayerProfile.maxStamina;
        // Other figures have no fixed maximum, so the bar is full at the current value. The floor
        // of 1 keeps a zero value from producing a zero maximum: 0 coins give a maximum of 1.
        return Math.max(1, getPlayerValue(key));
    }

    public static float parse(String value) {
        try {
            // Null or non-numeric text gives 0 rather than an exception.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Conditions are "name" or "name|argument"; the argument "current" means the selected item.
     */
    public static boolean checkCondition(GUIEntity entity, String condition) {
        if (condition == null || condition.equals("")) return false;
        // Without a "|" the condition has a single part, and the argument falls back to the
        // entity's data field. Any argument containing "current" is replaced by the selected item
        // id.
        String[] parts = Utility.splitString(condition, "\\|");
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : (entity != null ? entity.data : null);
        if (arg != null && arg.contains("current")) arg = selectedItem;
        // A leading "!" is stripped here. negate != result flips the outcome only when negate is
        // true, so "!locked" on an unlocked item gives true.
        boolean negate = name.startsWith("!");
        if (negate) name = name.substring(1);
        boolean result;
        switch (name) {
            // checkCount is true when there is nothing to count: no argument, an unknown item, or
            // a count of zero or less.
            case "checkCount" -> result = arg == null || !InformationCenter.containsInformation(arg) || InformationCenter.getItemCount(arg) <= 0;
            case "isUnlocked", "unlocked" -> result = arg != null && InformationCenter.containsInformation(arg) && InformationCenter.isUnlocked(arg);
            case "isLocked", "locked" -> result = arg != null && InformationCenter.containsInformation(arg) && !InformationCenter.isUnlocked(arg);
            case "isPurchased", "purchased" -> result = arg != null && InformationCenter.containsInformation(arg) && InformationCenter.isPurchased(arg);
            case "isMaxed", "maxed" -> result = arg != null && InformationCenter.containsInformation(arg) && InformationCenter.getInformation(arg).isMaxLevel();
            case "noSelection" -> result = selectedItem == null;
            case "adsRemoved", "noAds" -> result = Game.adsDisabled || Game.adsRemoved;
            case "true" -> result = true;
            case "false" -> result = false;
            // Unknown names are logged and count as false, which means they count as true when
            // prefixed with "!".
            default -> {
                Debug.log("GUIData: unknown condition " + condition);
                result = false;
            }
        }
        return negate != result;
    }

    public static void deallocate() {
        // Each cached bitmap is disposed before the maps are cleared, so the next getItemImage
        // call for that id loads a new Bitmap.
        Object[] images = itemImages.values();
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) ((Bitmap) images[i]).dispose();
        }
        itemImages.clear();
        itemSkeletons.clear();
        skinResources.clear();
        selectedItem = null;
        selectedIndex = -999;
        selectedProperty = -999;
        selectedObject = null;
        lowAmmoGun = null;
        data = null;
    }
}
