/*
 * Models a crate and its rolled contents. open clears items, adds a currency item and further
 * rolled items, then grants every item through grant. Item rarity comes from rollRarity, capped by
 * the crate's rarity, and item ids come from store category "4" when the cache has it.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * A crate of the warehouse. Opening it rolls its items: currency plus shop items whose rarity
 * depends on the crate's rarity, and grants them.
 */
public class LootCrate {
    public enum CrateRarity {Common, Rare, Legendary}

    public enum ItemRarity {Common, Rare, Epic, Legendary}

    public static class Item {
        public String id;
        public int count;
        public ItemRarity rarity;

        public Item(String id, int count, ItemRarity rarity) {
            this.id = id;
            this.count = count;
            this.rarity = rarity;
        }
    }

    public CrateRarity rarity;
    public ArrayList<Item> items = new ArrayList<>();

    public LootCrate(CrateRarity rarity) {
        this.rarity = rarity;
    }

    public int getItemCount() {
        // The count includes the currency item, so a common crate adds 1 rolled item, a rare crate
        // 2 and a legendary crate 3.
        return rarity == CrateRarity.Common ? 2 : rarity == CrateRarity.Rare ? 3 : 4;
    }

    /**
     * Best rarity an item of this crate can have: common crates give common and rare items, rare
     * crates up to epic, legendary crates up to legendary.
     */
    public ItemRarity rollRarity() {
        int max = rarity == CrateRarity.Common ? 1 : rarity == CrateRarity.Rare ? 2 : 3;
        int roll = PlatformService.randomIntBelow(100);
        // Rolls 0 to 59 give level 0, 60 to 84 level 1, 85 to 96 level 2, and 97 and up level 3;
        // then the crate's cap applies. Example: a common crate rolling 90 gets level 2, capped to
        // 1, which is Rare.
        int level = roll < 60 ? 0 : roll < 85 ? 1 : roll < 97 ? 2 : 3;
        return ItemRarity.values()[Math.min(level, max)];
    }

    /**
     * The first item is always regular currency; the others are consumables of the shop.
     */
    public ArrayList<Item> open() {
        items.clear();
        // 500 for common, 1000 for rare and 1500 for legendary crates.
        int cash = (rarity.ordinal() + 1) * 500;
        items.add(new Item("RegularCurrency", cash, ItemRarity.Common));
        String[] pool = StoreConstants.cachedItems == null ? null : (String[]) StoreConstants.cachedItems.get("4");
        for (int i = 1; i < getItemCount(); i++) {
            ItemRarity r = rollRarity();
            if (pool != null && pool.length > 0) {
                // A pool item's count is its rarity ordinal plus one, so an Epic item counts 3.
                items.add(new Item(pool[PlatformService.randomIntBelow(pool.length)], r.ordinal() + 1, r));
            } else {
                // Without a pool the slot becomes more currency: a legendary crate rolling Epic
                // gives 1500 times 3, which is 4500.
                items.add(new Item("RegularCurrency", cash * (r.ordinal() + 1), r));
            }
        }
        // Items are granted only after all are rolled. The returned list belongs to the crate and
        // is cleared by the next open.
        for (int i = 0; i < items.size(); i++) grant(items.get(i));
        return items;
    }

    public static void grant(Item item) {
        if (item.id.equals("RegularCurrency")) {
            PlayerWallet.addCoins(item.count, 0);
        } else if (item.id.equals("PremiumCurrency")) {
            PlayerWallet.addCoins(item.count, 1);
        } else if (InformationCenter.containsInformation(item.id)) {
            for (int i = 0; i < item.count; i++)
                InformationCenter.completePurchase(item.id, 100, 0, 0, 1);
        }
    }
}
