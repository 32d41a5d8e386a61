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
import com.taltavik.platform.ArrayList;

/**
 * Guns and melee items; category 8 takes DPS from unit 2, others from unit 4.
 */
public class GunAndMeleeItems extends Information {

	public float fireRate;

	public GunAndMeleeItems(String itemId, int category) {
		super(itemId, category);
	}
	
	 public ArrayList<Information> getItemList(){
		return InformationCenter.queuedItems;
	 }

	@Override
	public int getPurchaseState(int action, int unlockType, int packType) {

		// Passes its own category as the pack type, ignoring the packType argument.
		int state = super.getPurchaseState(action, unlockType, category);
		return state;
	}
	
	@Override
	public void onInit() {
		// Initialising grants the item outright as purchased and saved.
		markPurchasable();
		saveState();
	}

	@Override
	public void upgrade(int action, String unlockType) {
		super.upgrade(action, unlockType);
		// DPS depends on current levels, so it must be recomputed after each upgrade.
		computeDps();
	}


	@Override
	public void loadCachedInfo() {
	}

	@Override
	public void populate(JsonValue cost, int category, JsonValue unitInfo) {
		super.populate(cost, category, unitInfo);

		// Debug builds price guns only in currency 1: slot 1 falls back to 0 then 2, then 0 and 2
		// are cleared.
		if(Game.debugBuild){
			float cost[] = buildCost.values;
			if(cost[1] == 0) cost[1] = cost[0];
			if(cost[1] == 0) cost[1] = cost[2];
			cost[0] = cost[2] = 0;
		}
		// Missing fireRate defaults to 1.
		if(unitInfo.has("fireRate")){ fireRate = Float.parseFloat(unitInfo.getString("fireRate")); }
		else{ fireRate = 1f; };
		computeDps();
	}

	 public int computeDps(){
		 if(category == 8){
			 // Example: unit 2 value 5, unit 0 value 3, fire rate 2 gives 5*3*10*2 = 300.
			 dps= Float.parseFloat(getCurrentValue(2)) * Float.parseFloat(getCurrentValue(0)) * 10 * fireRate;
		 }else{dps= Float.parseFloat(getCurrentValue(4)) * Float.parseFloat(getCurrentValue(0)) * 10 * fireRate;}
		return (int)dps;
	 }

	@Override
	public void saveState() {
		// Owning the gun means holding every part.
		parts = maxParts;
		super.saveState();
	}
	/**
	 * Unloads each gun class's cached stats so they are reloaded from fresh data.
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
}
