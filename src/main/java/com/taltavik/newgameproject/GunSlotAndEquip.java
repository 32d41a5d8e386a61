/*
 * Keeps the player's equipped weapons in three static lists (primary guns, pistols and melee
 * names) and keeps InformationCenter's equip state and the saved slot strings in step with them.
 * Equipping starts in equipGun, which picks a path by item type. It goes through equipGunToSlot or
 * setMeleeGun, which unequip any gun displaced from the slot before the new one is stored and
 * marked equipped. loadGunSlots, or loadArmoryForLevel for a level, must run before equipping,
 * because slots are filled by index. The getters read slots for icons, display names and ammo
 * warnings.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

public class GunSlotAndEquip {
    /**
     * Slot lists: an index is a slot and a null entry is an empty slot. clearSlot keeps the list's
     * size fixed.
     */
    public static ArrayList<Gun> primaryGuns;
    public static ArrayList<Gun> pistolGuns;
    /**
     * Holds the melee weapon name at index 0. setMeleeGun keeps it at a single entry.
     */
    public static ArrayList<String> meleeGunNames;

    /**
     * Returning a gun only clears its equipped state in InformationCenter. No slot list is changed
     * here.
     */
    public static void returnGunToInventory(String gunName) {
        InformationCenter.unequip(gunName);
    }

    /**
     * Creates lists with no slots, unlike loadGunSlots, so slot-indexed calls such as
     * equipGunToSlot need loadGunSlots to have run first.
     */
    public static void initGunLists() {
        primaryGuns = new ArrayList<>();
        pistolGuns = new ArrayList<>();
        meleeGunNames = new ArrayList<>();
    }

    /**
     * Replaces the melee entry and marks it equipped. Only a customize call writes it to the key
     * that loadGunSlots reads back.
     */
    public static void setMeleeGun(String gunName, boolean forCustomize) {
        meleeGunNames.clear();
        meleeGunNames.add(gunName);
        InformationCenter.equip(gunName);
        if (forCustomize) {
            Storage.save("savedMeleeGunList1", gunName);
        }
    }

    /**
     * The index argument is ignored; the pistol always goes to slot 0 and is saved to storage
     * only when forCustomize is set.
     */
    public static void equipPistol(String gunName, int index, boolean forCustomize) {
        equipGunToSlot(gunName, 0, pistolGuns, forCustomize);
    }

    public static void equipPrimary(String gunName, int index, boolean forCustomize) {
        equipGunToSlot(gunName, index, primaryGuns, forCustomize);
    }

    public static void equipGunToSlot(String gunName, int index, ArrayList<Gun> listToEquipTo, boolean forCustomize) {
        Gun gunToEquip = GunAndMeleeItems.getGun(gunName);

        // Equipping a gun that is already in the list does nothing, so one gun never sits in two
        // slots of the same list.
        if (listToEquipTo.contains(gunToEquip)) {
            return;
        }

        // An occupied slot is emptied and its gun unequipped first, so the displaced gun's
        // equipped state is released before the new gun takes the slot.
        if (listToEquipTo.get(index) != null) {
            Gun oldGun = listToEquipTo.get(index);
            clearSlot(listToEquipTo, index);
            returnGunToInventory(oldGun.name);
        }

        clearSlot(listToEquipTo, index);
        storeGunInSlot(index, listToEquipTo, gunToEquip, forCustomize);
        consumeGun(gunName);
    }

    public static void equipGun(String gunName, int index, boolean forCustomize) {
        // item type 1 is a primary gun, 7 a pistol, anything else a melee weapon
        if (InformationCenter.getItemType(gunName) == 1) {
            equipPrimary(gunName, index, forCustomize);
        } else if (InformationCenter.getItemType(gunName) == 7) {
            equipPistol(gunName, index, forCustomize);
        } else {
            // Both the player's current melee weapon and the stored melee name are unequipped,
            // since they come from separate sources that are not synced here.
            InformationCenter.unequip(PlayerInventory.getMeleeWeapon(ViewGameplay.instance.getPlayer()));
            // get(0) needs the melee list to hold an entry, which loadGunSlots provides.
            if (meleeGunNames != null && meleeGunNames.get(0) != null) {
                InformationCenter.unequip(meleeGunNames.get(0));
            }
            setMeleeGun(gunName, forCustomize);
        }
    }

    public static void equipMeleeToPlayer() {
        // Pushes the stored melee name onto the gameplay player. The list itself is unchanged.
        PlayerInventory.setMeleeWeapon(meleeGunNames.get(0), ViewGameplay.instance.getPlayer());
    }

    public static void storeGunInSlot(int slot, ArrayList<Gun> list, Gun gun, boolean forCustomize) {
        String saveLoc;

        // Item type 1 saves to the primary key. Every other type, pistols included, saves to the
        // pistol key.
        if (InformationCenter.getItemType(gun.name) == 1) {
            saveLoc = "savedPrimaryGunList1";
        } else {
            saveLoc = "savedPistolGun1";
        }

        // The slot is set to null and then replaced, so the list keeps its size and the other
        // slots keep their indices.
        clearSlot(list, slot);
        list.remove(slot);
        list.insert(slot, gun);

        // Without forCustomize the change lives only in memory, as when loadArmoryForLevel fills
        // slots from a level's json.
        if (!forCustomize) {
            return;
        }

        // saving
        String[] array = Utility.splitString(Storage.load(saveLoc, " , "), ",");

        // The saved value is a comma-separated list of gun names and this slot's entry is
        // overwritten, so slot must be a valid index into the split list.
        array[slot] = gun.name;

        // Rejoins the names with commas and no trailing comma, so ["a","b"] becomes "a,b".
        String savetext = "";
        for (int a = 0; a < array.length; a++) {
            savetext += array[a];
            if (a != array.length - 1) {
                savetext += ",";
            }
        }

        Storage.save(saveLoc, savetext);
    }

    /**
     * Compares remaining ammo with a full amount chosen by item type: pistol (7), primary (1) or
     * melee. Each full amount comes from the current level in mode 1001, from the area settings in
     * area modes, and otherwise from the game mode.
     */
    public static String getAmmoStatus(String gunName) {
        String status = "";
        float ammoLeft = InformationCenter.getAmmo(gunName);
        float ammoFull;
        // mode 1001 takes its full ammo from the current level, area modes from the area
        if (InformationCenter.getItemType(gunName) == 7) {
            if (1001 == LevelInfo.currentGameMode.id) {
                ammoFull = LevelInfo.getCurrentLevel().pistolAmmo;
            } else if (LevelInfo.currentGameMode.areaMode) {
                ammoFull = AreaInfo.currentArea.settings.pistolPower;
            } else {
                ammoFull = LevelInfo.currentGameMode.pistolAmmo;
            }
        } else if (InformationCenter.getItemType(gunName) == 1) {
            if (1001 == LevelInfo.currentGameMode.id) {
                ammoFull = LevelInfo.getCurrentLevel().primaryAmmo;
            } else if (LevelInfo.currentGameMode.areaMode) {
                ammoFull = AreaInfo.currentArea.settings.riflePower;
            } else {
                ammoFull = LevelInfo.currentGameMode.primaryAmmo;
            }
        } else {
            if (1001 == LevelInfo.currentGameMode.id) {
                ammoFull = LevelInfo.getCurrentLevel().meleeAmmo;
            } else if (LevelInfo.currentGameMode.areaMode) {
                ammoFull = AreaInfo.currentArea.settings.meleePower;
            } else {
                ammoFull = LevelInfo.currentGameMode.meleeAmmo;
            }
        }

        // With ammoFull 160, ammo up to 100 (160/1.6) is veryLow, up to about 145.45 (160/1.1) is
        // low, and anything above that is ok.
        if (ammoLeft <= ammoFull / 1.6f)
            status = "veryLow";
        else if (ammoLeft <= ammoFull / 1.1)
            status = "low";
        else
            status = "ok";

        return status;
    }

    public static void consumeGun(String gunName) {
        InformationCenter.equip(gunName);
    }

    /**
     * An index past the end returns null instead of throwing, so callers can probe slots that
     * loadGunSlots never created.
     */
    public static Gun getGunAt(ArrayList<Gun> list, int index) {
        if (list.size() <= index) {
            return null;
        }
        return list.get(index);
    }

    public static Gun getPistolAt(int index) {
        if (pistolGuns.size() <= index) {
            return null;
        }
        return pistolGuns.get(index);
    }

    public static Gun getPrimaryAt(int index) {
        if (primaryGuns.size() <= index)
            return null;

        return primaryGuns.get(index);
    }

    /**
     * Returns null for a slot past the end and for an empty slot.
     */
    public static Bitmap getPistolIcon(int index) {
        if (pistolGuns.size() <= index)
            return null;

        Gun gun = getGunAt(pistolGuns, index);

        if (gun != null) {
            return GUIData.getItemImage(gun.name);
        }
        return null;
    }

    public static Bitmap getPrimaryIcon(int index) {
        if (primaryGuns.size() <= index)
            return null;

        Gun gun = getGunAt(primaryGuns, index);

        if (gun != null) {
            return GUIData.getItemImage(gun.name);
        }
        return null;
    }

    /**
     * Checks primary slots 0 and 1, pistol slot 0, then melee, and returns the first one whose
     * status is veryLow, or null. Slots past the list size read as null and are skipped.
     */
    public static String getLowAmmoGun() {
        if (getPrimaryAt(0) != null && getAmmoStatus(getPrimaryAt(0).name).equals("veryLow")) {
            return getPrimaryAt(0).name;
        } else if (getPrimaryAt(1) != null && getAmmoStatus(getPrimaryAt(1).name).equals("veryLow")) {
            return getPrimaryAt(1).name;
        } else if (getPistolAt(0) != null && getAmmoStatus(getPistolAt(0).name).equals("veryLow")) {
            return getPistolAt(0).name;
        } else if (getMeleeGunName() != null && getAmmoStatus(getMeleeGunName()).equals("veryLow")) {
            return getMeleeGunName();
        } else
            return null;
    }

    public static String getMeleeGunName() {
        return meleeGunNames.get(0);
    }

    /**
     * A missing or empty pistol slot yields an empty string, while getPrimaryName falls back to
     * "Primary Gun".
     */
    public static String getPistolName(int index) {
        String name = "";

        if (pistolGuns.size() <= index)
            return name;

        Gun gun = getGunAt(pistolGuns, index);

        if (gun != null) {
            return InformationCenter.getDisplayName(gun.name);
        }
        return name;
    }

    public static String getPrimaryName(int index) {
        String name = "Primary Gun";

        if (primaryGuns.size() <= index)
            return name;

        Gun gun = getGunAt(primaryGuns, index);

        if (gun != null) {
            return InformationCenter.getDisplayName(gun.name);
        }
        return name;
    }

    public static void loadGunSlots() {
        // Guns that were equipped before are unequipped before the lists are replaced, so
        // InformationCenter keeps no equipped flags for guns that are no longer in a slot.
        returnAllGuns();

        primaryGuns = new ArrayList<Gun>();
        pistolGuns = new ArrayList<Gun>();
        meleeGunNames = new ArrayList<String>();

        // Creates one primary slot and one pistol slot, both empty.
        for (int a = 0; a < 1; a++) {
            primaryGuns.add(null);
        }

        for (int a = 0; a < 1; a++) {
            pistolGuns.add(null);
        }

        // Restores melee from the key that setMeleeGun writes for customize calls, or "knife" when
        // nothing is saved.
        meleeGunNames.add(Storage.load("savedMeleeGunList" + 1, "knife"));
    }

    public static void removeGun(String gunName) {
        if (InformationCenter.getItemType(gunName) == 1) {
            removeGunFromList(primaryGuns, gunName);
        } else if (InformationCenter.getItemType(gunName) == 7) {
            removeGunFromList(pistolGuns, gunName);
        } else {
            // The melee branch unequips the player's current melee weapon and leaves meleeGunNames
            // as it is.
            InformationCenter.unequip(PlayerInventory.getMeleeWeapon(ViewGameplay.instance.getPlayer()));
        }
    }

    public static void removeGunFromList(ArrayList<Gun> list, String gunName) {
        Gun gun = GunAndMeleeItems.getGun(gunName);
        if (gun != null) {
            // If the gun is not in the list, indexOf gives -1 and no slot is cleared.
            int index = list.indexOf(gun);
            if (index >= 0) {
                clearSlot(list, index);
            }
            // The gun is unequipped even when it was not in any slot.
            InformationCenter.unequip(gunName);
        }
    }

    /**
     * Sets the slot to null by removing and reinserting, which keeps the list's size and every
     * other slot's index.
     */
    public static void clearSlot(ArrayList<Gun> list, int selectedSlot) {
        list.remove(selectedSlot);
        list.insert(selectedSlot, null);
    }

    /**
     * Sets up weapons, price multipliers and lives for a level from
     * jsonFiles/armoriesInDifferentModes.json, looking up the entry by the game mode's name.
     */
    public static void loadArmoryForLevel(int level) {
        // mode 1001 and area modes do not read their armory from the json file
        if (level == 1001 || LevelInfo.getGameMode(level).areaMode) {
            LevelInfo.restoreArmory();
            return;
        }

        JsonReader reader = new JsonReader();

        JsonValue modeList = reader.parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));
        JsonValue levelSlots = modeList.get(LevelInfo.getGameModeName(level));

        // Levels 1004, 1008 and 1009 take their gun slots from LevelInfo but still read melee,
        // prices and lives from the json.
        if (level == 1004 || level == 1008 || level == 1009) {
            LevelInfo.restoreGunSlots();
        } else {
            JsonValue primGunIds = levelSlots.get("primaryGun");
            JsonValue pistGunIds = levelSlots.get("pistolGun");

            // Slots are reset before equipping. Gun names are the key names of the children under
            // primaryGun and pistolGun, and every pistol lands in slot 0 whatever a is.
            loadGunSlots();

            for (int a = 0; a < primGunIds.size; a++) {
                GunSlotAndEquip.equipGun(primGunIds.get(a).name, a, false);
            }

            for (int a = 0; a < pistGunIds.size; a++) {
                GunSlotAndEquip.equipGun(pistGunIds.get(a).name, a, false);
            }
        }

        GunSlotAndEquip.setMeleeGun(levelSlots.get("melee").get(0).name, false);

        // Runs after the slots and melee are set.
        PlayerInventory.refreshWeapons(ViewGameplay.instance.getPlayer());

        // Multipliers are stored as strings and parsed, so a non-numeric value makes parseFloat
        // throw.
        InformationCenter.setPriceMultiplier("airstrike", Float.parseFloat(levelSlots.get("priceMultipliers").getString("airstrike")));

        InformationCenter.setPriceMultiplier("adrenaline", Float.parseFloat(levelSlots.get("priceMultipliers").getString("adrenaline")));

        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.firstGadget, Float.parseFloat(levelSlots.get("priceMultipliers").getString(StoreConstants.Gadgets.firstGadget)));

        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.secondGadget, Float.parseFloat(levelSlots.get("priceMultipliers").getString(StoreConstants.Gadgets.secondGadget)));

        InformationCenter.setPriceMultiplier("machineGunDrone", Float.parseFloat(levelSlots.get("priceMultipliers").getString("machineGunDrone")));

        InformationCenter.setPriceMultiplier("chaserDrone", Float.parseFloat(levelSlots.get("priceMultipliers").getString("chaserDrone")));

        InformationCenter.setPriceMultiplier("heavyDrone", Float.parseFloat(levelSlots.get("priceMultipliers").getString("heavyDrone")));

        PlayerProfile.setLives(Integer.parseInt(levelSlots.getString("defaultLives")));
        // The lives read from the json are copied into the current game mode as well.
        LevelInfo.currentGameMode.lives = PlayerProfile.getLives();
    }

    public static void returnAllGuns() {
        // A null primary list means no slots were ever loaded, so there is nothing to unequip. The
        // lists themselves are left unchanged.
        if (primaryGuns == null) {
            return;
        }
        for (int a = 0; a < primaryGuns.size(); a++) {
            if (primaryGuns.get(a) != null) {
                returnGunToInventory(primaryGuns.get(a).name);
            }
        }
        for (int a = 0; a < pistolGuns.size(); a++) {
            if (pistolGuns.get(a) != null) {
                returnGunToInventory(pistolGuns.get(a).name);
            }
        }

        for (int a = 0; a < meleeGunNames.size(); a++) {
            if (meleeGunNames.get(a) != null) {
                returnGunToInventory(meleeGunNames.get(a));
            }
        }

    }

    public static void update() {
    }

}
