/*
 * Character shop items: every id except "max" is stackable, they are listed against
 * InformationCenter.items, and on init each one is marked purchasable and saved as owned.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.ArrayList;

public class CharacterItems extends Information{
	public CharacterItems(String itemId, int category) {
		super(itemId, category);
		if(!itemId.equals("max")){
			stackable = true;
		}
	}

	@Override
	public ArrayList<Information> getItemList() {
		return InformationCenter.items;
	}

	@Override
	public int getPurchaseState(int action, int unlockType, int packType) {
		// Once the item list holds four or more entries and packType is not a pack type, the state
		// no longer comes from the base rules.
		if(!InformationCenter.isPackType(packType) && InformationCenter.items.size() >= 4){
			if(purchasable && action == 101){
				return 10;
			}
			else if(unlocked && action == 100){
				return 5;
			}
			return 13;
		}
		return super.getPurchaseState(action,unlockType,packType);
	}

	@Override
	public void onInit() {
		markPurchasable();
		saveState();
	}
}
