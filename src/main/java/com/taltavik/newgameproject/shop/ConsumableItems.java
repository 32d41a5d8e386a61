/*
 * Purchasable consumables whose grant adds one loot crate of the matching kind to the player
 * profile; any other item id grants nothing from saveState.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;

public class ConsumableItems extends Information {
	public ConsumableItems(String itemId, int category) {
		super(itemId, category);
		markPurchasable();
	}

	@Override
	public void onInit() {

	}

	@Override
	public void upgrade(int action, String unlockType) {
		super.upgrade(action, unlockType);

	}

	@Override
	public void saveState() {
		// Ids are matched exactly, so an id with any suffix or different case grants nothing.
		if (itemId.equals("rareCrate")) {
			PlayerProfile.addRareLootCrates(1);
		} else if (itemId.equals("legendaryCrate")) {
			PlayerProfile.addLegendaryLootCrates(1);
		} else if (itemId.equals("commonCrate")) {
			PlayerProfile.addCommonLootCrates(1);
		}
	}
}
