/*
 * Bundles several shop items or rewards under one purchase, listed comma-separated in the first
 * description field. Granting it (saveState) resets each listed shop item through
 * InformationCenter and gives every other entry to the player as a reward. On init, listed items
 * that are not yet unlocked are reset.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information {

	public String comboCategory;
	public ComboPack(String itemId, int category, JsonValue jv) {
		super(itemId, category);
		markPurchasable();
		comboCategory = jv.get("ItemInfo").getString("comboPackCategory", null);
		if(comboCategory == null){
			comboCategory = "utility";
		}
		if(category == 14 || category == 13){
			consumable = true;
		}
	}

	@Override
	public void upgrade(int action, String unlockType) {

	}

	@Override
	public void saveState() {
		// Categories 13 and 14 are not persisted as owned, so they can be bought again; the
		// contents below are handed out either way.
		if(category != 13 && category != 14)
			super.saveState();
		String itemArray[] = Utility.splitString(InformationCenter.getDescription(0, itemId), ",");
		for(int i = 0; i< itemArray.length; i++){
			if(InformationCenter.containsInformation(itemArray[i]))
				InformationCenter.resetInformation(itemArray[i]);
			else{
				// entries that are not shop items are "reward|amount" pairs
				String combo[] = Utility.splitString(itemArray[i], "\\|");
				if(combo.length >=2)PlayerProfile.giveReward(combo[0], combo[1]);
			}
		}
	}

	@Override
	public void onInit() {
		String itemArray[] = Utility.splitString(InformationCenter.getDescription(0, itemId), ",");
		for(int i = 0; i< itemArray.length; i++){
			if(InformationCenter.containsInformation(itemArray[i])&& !InformationCenter.isUnlocked(itemArray[i]))
				InformationCenter.resetInformation(itemArray[i]);
		}
	}

}
