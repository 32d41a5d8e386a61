/*
 * Keeps two kinds of static state: item counts mirrored from Storage under "inventory_" plus the
 * item key, and the loadout of the level (guns, per-gun ammo pairs, selected gun, melee weapon
 * name). getCount loads the counts when they are missing, and addItem reads through getCount, so
 * the map exists before it writes. selectGun restores the ammo pair stored by setAmmo for that gun
 * id and then hands the gun to the player. reset drops only the loadout, while resetStatic nulls
 * everything, so the next count read loads again from Storage.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * The player's consumables (adrenaline, air strikes, drones) kept in Storage as
 * "inventory_<item>", plus the weapon loadout of the level: the guns added, the selected gun,
 * each secondary gun's ammo and the melee weapon.
 */
public class PlayerInventory {
    public static final String ADRENALINE = "adrenaline";
    public static final String AIR_STRIKE = "airStrike";
    public static final String CHASER_DRONE = "chaserDrone";
    public static final String MACHINE_GUN_DRONE = "machineGunDrone";
    public static final String HEAVY_DRONE = "heavyDrone";
    /**
     * load goes through this array, so an item missing from it is never read from Storage.
     */
    public static final String[] ITEMS = {ADRENALINE, AIR_STRIKE, CHASER_DRONE, MACHINE_GUN_DRONE, HEAVY_DRONE};

    public static DictionaryKeyValue<String, Integer> counts;
    /**
     * Maps a gun id to {current ammo, max ammo}, as written by setAmmo and read back by selectGun.
     */
    public static DictionaryKeyValue<Integer, int[]> ammo;
    public static ArrayList<Gun> guns;
    public static Gun selectedGun;
    public static String meleeWeapon;

    public static void initialize() {
        counts = new DictionaryKeyValue<>();
        ammo = new DictionaryKeyValue<>();
        guns = new ArrayList<>();
        load();
    }

    /** Reads every item count from Storage. */
    public static void load() {
        if (counts == null)
            counts = new DictionaryKeyValue<>();
        for (int i = 0; i < ITEMS.length; i++) {
            int count;
            // A stored value that is not a number counts as 0 instead of stopping the load of the
            // remaining items.
            try {
                count = Integer.parseInt(Storage.get("inventory_" + ITEMS[i], "0"));
            } catch (NumberFormatException e) {
                count = 0;
            }
            // Overwrites any in-memory count, so changes made with save false are lost on the next
            // load.
            counts.put(ITEMS[i], count);
        }
    }

    /**
     * Before a level: the shop's item information, which the previous gameplay view freed when it
     * left (InformationCenter.reset), and the item counts.
     */
    public static void loadInventory() {
        if (InformationCenter.informationMap == null)
            InformationCenter.load();
        load();
    }

    public static int getCount(String item, String unused) {
        if (counts == null)
            load();
        // An item with no entry, such as a name outside ITEMS, counts as 0; the second parameter
        // is ignored.
        Integer count = counts.get(item);
        return count == null ? 0 : count;
    }

    /** Adds to the item count; a negative count uses items up, never below zero. */
    public static void addItem(String item, int count, boolean save) {
        // Clamped at zero: a count of 2 plus -5 gives max(0, -3) = 0, and that 0 is what gets
        // saved.
        int total = Math.max(0, getCount(item, null) + count);
        counts.put(item, total);
        if (save)
            Storage.save("inventory_" + item, "" + total);
    }

    public static void addAdrenaline(int count, boolean save, String unused) {
        addItem(ADRENALINE, count, save);
    }

    public static void addAirstrikes(int count, boolean save, String unused) {
        addItem(AIR_STRIKE, count, save);
    }

    public static void addChaserDrones(int count, boolean save, String unused) {
        addItem(CHASER_DRONE, count, save);
    }

    public static void addMachineGunDrones(int count, boolean save, String unused) {
        addItem(MACHINE_GUN_DRONE, count, save);
    }

    public static void addHeavyDrones(int count, boolean save, String unused) {
        addItem(HEAVY_DRONE, count, save);
    }

    public static void addGun(Gun gun, Player player) {
        if (guns == null)
            guns = new ArrayList<>();
        // The same gun object is listed only once, but its player is updated on every call.
        if (!guns.contains(gun))
            guns.add(gun);
        gun.player = player;
    }

    public static void selectGun(Gun gun, Player player) {
        selectedGun = gun;
        // ammo is null after resetStatic; with no stored pair the gun keeps its own ammo values.
        int[] stored = ammo == null ? null : ammo.get(gun.id);
        if (stored != null) {
            gun.ammo = stored[0];
            gun.maxAmmo = stored[1];
        }
        if (player != null)
            player.setGun(gun);
    }

    public static void setAmmo(int gunId, int currentAmmo, int maxAmmo) {
        if (ammo == null)
            ammo = new DictionaryKeyValue<>();
        // A second call for the same id replaces the earlier pair.
        ammo.put(gunId, new int[]{currentAmmo, maxAmmo});
    }

    /** The equipment in use: the selected gun, or Gun.NONE (type 0) before any is selected. */
    public static Gun getActiveEquipment(Player player) {
        // The gun the player currently holds takes precedence over selectedGun.
        if (player != null && player.currentGun != null)
            return player.currentGun;
        return selectedGun != null ? selectedGun : Gun.NONE;
    }

    public static String getMeleeWeapon(Player player) {
        return meleeWeapon;
    }

    public static void setMeleeWeapon(String name, Player player) {
        meleeWeapon = name;
    }

    /** Gives the player the selected gun again, after the slots changed. */
    public static void refreshWeapons(Player player) {
        if (selectedGun != null && player != null)
            player.setGun(selectedGun);
    }

    /** The level start: the player gets the selected gun. */
    public static void applyInventory(Player player) {
        refreshWeapons(player);
    }

    /** The icon name of the selected gun; an empty name when no gun is selected. */
    public static String getGunIcon(Player player) {
        Gun gun = getActiveEquipment(player);
        // A null name becomes an empty string, so callers never get null.
        return gun.name == null ? "" : gun.name;
    }

    /** Leaves the level: the loadout is dropped, the item counts stay. */
    public static void reset() {
        // The lists are emptied rather than replaced, and meleeWeapon is left as it was.
        if (guns != null)
            guns.clear();
        if (ammo != null)
            ammo.clear();
        selectedGun = null;
    }

    /**
     * Unlike reset, this also drops the counts and the melee weapon; addGun and setAmmo recreate
     * their maps, and selectGun handles a null ammo map.
     */
    public static void resetStatic() {
        counts = null;
        ammo = null;
        guns = null;
        selectedGun = null;
        meleeWeapon = null;
    }
}
