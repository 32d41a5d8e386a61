/*
 * Guns and melee weapons sold in the shop, plus a cache of the Gun objects behind them. populate
 * reads the fire rate and works out dps from the current upgrade values, and every upgrade
 * recomputes it; on init the item is marked purchasable and saved as owned. getGun builds a Gun
 * from the item name on first request and keeps it in a static map until resetItems replaces the
 * map. loadGun copies the item's current damage and fire rate onto that Gun.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.player.guns.ShotGun2;
import com.taltavik.newgameproject.player.guns.ShotGun3;
import com.taltavik.newgameproject.player.guns.ShotGun4;
import com.taltavik.newgameproject.player.guns.Smg1;
import com.taltavik.newgameproject.player.guns.Smg2;
import com.taltavik.newgameproject.player.guns.Smg3;
import com.taltavik.newgameproject.player.guns.Smg5;
import com.taltavik.newgameproject.player.guns.SuperWideGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class GunAndMeleeItems extends Information {

	public float fireRate;

	public GunAndMeleeItems(String itemId, int category) {
		super(itemId, category);
	}
	
	 /**
	  * Lists these items against InformationCenter.queuedItems instead of the base class's null
	  * list.
	  */
	 public ArrayList<Information> getItemList(){
		return InformationCenter.queuedItems;
	 }

	@Override
	public int getPurchaseState(int action, int unlockType, int packType) {

		// Passes the item's category in place of packType to the base rules, which do not read
		// that argument.
		int state = super.getPurchaseState(action, unlockType, category);
		return state;
	}
	
	@Override
	public void onInit() {
		markPurchasable();
		saveState();
	}

	@Override
	public void upgrade(int action, String unlockType) {
		super.upgrade(action, unlockType);
		computeDps();
	}


	/**
	 * Left empty, so cached store prices and currency symbols are not applied to these items.
	 */
	@Override
	public void loadCachedInfo() {
	}

	@Override
	public void populate(JsonValue cost, int category, JsonValue unitInfo) {
		super.populate(cost, category, unitInfo);

		if(Game.debugBuild){
			// In debug builds the price is moved into slot 1 and slots 0 and 2 are cleared:
			// {40,0,0} becomes {0,40,0}, and {0,0,300} becomes {0,300,0}.
			float prices[] = buildCost.values;
			if(prices[1] == 0) prices[1] = prices[0];
			if(prices[1] == 0) prices[1] = prices[2];
			prices[0] = prices[2] = 0;
		}
		// Without a fireRate entry the rate is 1, leaving dps to the upgrade values alone.
		if(unitInfo.has("fireRate")){ fireRate = Float.parseFloat(unitInfo.getString("fireRate")); }
		else{ fireRate = 1f; };
		computeDps();
	}

	 public int computeDps(){
		 // Category 8 multiplies slot 2 by slot 0, and other categories slot 4 by slot 0, then by
		 // 10 and the fire rate: 5 × 12 × 10 × 0.5 gives 300. The item needs units in those slots
		 // with numeric current values.
		 if(category == 8){
			 dps= Float.parseFloat(getCurrentValue(2)) * Float.parseFloat(getCurrentValue(0)) * 10 * fireRate;
		 }else{dps= Float.parseFloat(getCurrentValue(4)) * Float.parseFloat(getCurrentValue(0)) * 10 * fireRate;}
		return (int)dps;
	 }

	@Override
	public void saveState() {
		// Parts are filled before saving, so an owned gun's part count reads as complete.
		parts = maxParts;
		super.saveState();
	}
	/**
	 * Calls the static unload of each listed gun class.
	 */
	public static void loadGunStats(){
        FireGun.unload();
        GrenadeLauncher.unload();
        Gun.unload();
        HammerGun.unload();
        HomingGun.unload();
        LaserGun.unload();
        ThunderGun.unload();
        MachineGun5.unload();
        PlasmaGun.unload();
        NuclearBlaster.unload();
        RocketLauncher1.unload();
        ShotGun5.unload();
        Smg4.unload();
        WeaponX.unload();
        WideGun.unload();
    }

	// ---- the gun objects behind the shop's gun items ----

	public static DictionaryKeyValue<String, Gun> guns = new DictionaryKeyValue<>();

	/**
	 * The gun for a shop gun item, made once and kept; the item name selects the gun class.
	 */
	public static Gun getGun(String itemName) {
		if (itemName == null) return null;
		Gun gun = guns.get(itemName);
		// Names are cached as given, but createGun matches them case-insensitively, so "smg1" and
		// "SMG1" get separate instances; unknown names are not cached and return null.
		if (gun == null) {
			gun = createGun(itemName);
			if (gun == null) return null;
			gun.name = itemName;
			// Any item type other than secondary is treated as primary.
			gun.type = InformationCenter.getItemType(itemName) == Gun.TYPE_SECONDARY ? Gun.TYPE_SECONDARY : Gun.TYPE_PRIMARY;
			guns.put(itemName, gun);
		}
		return gun;
	}

	public static Gun createGun(String itemName) {
		switch (itemName.toLowerCase()) {
			case "smg1": return new Smg1();
			case "smg2": return new Smg2();
			case "smg3": return new Smg3();
			case "smg4": return new Smg4();
			case "smg5": return new Smg5();
			case "shotgun1": return new ShotGun1();
			case "shotgun2": return new ShotGun2();
			case "shotgun3": return new ShotGun3();
			case "shotgun4": return new ShotGun4();
			case "shotgun5": return new ShotGun5();
			case "widegun": return new WideGun();
			case "superwidegun": return new SuperWideGun();
			case "thundergun": return new ThunderGun();
			case "weaponx": return new WeaponX();
			case "machinegun5": return new MachineGun5();
			case "lasergun": return new LaserGun();
			case "plasmagun": return new PlasmaGun();
			case "hominggun": return new HomingGun();
			case "hammergun": return new HammerGun();
			case "firegun": return new FireGun();
			case "grenadelauncher": return new GrenadeLauncher();
			case "rocketlauncher1": return new RocketLauncher1();
			case "nuclearblaster": return new NuclearBlaster();
			default: return null;
		}
	}

	/**
	 * Gives the gun the damage of the item's first upgrade slot and the item's fire rate.
	 */
	public static void loadGun(String itemName) {
		Gun gun = getGun(itemName);
		Information info = InformationCenter.getInformation(itemName);
		// Does nothing when the name maps to no gun, when the item is not of this class, or when
		// it has no upgrade slots.
		if (gun == null || !(info instanceof GunAndMeleeItems) || info.units == null || info.units.length == 0) return;
		gun.damage = GUIData.parse(info.getCurrentValue(0));
		gun.fireRate = ((GunAndMeleeItems) info).fireRate;
	}

	public static void resetItems() {
		// Replacing the map makes later getGun calls build fresh guns, and guns returned earlier
		// are no longer tracked.
		guns = new DictionaryKeyValue<>();
	}
}
