/*
 * Currency packs: buying one adds the coin amount from its first description field to wallet
 * balance 1 and logs it, then completes whatever purchase was waiting on those coins through
 * ShopManagerV2. Packs other than "smallPack" and ad packs are indexed into a primary list
 * (category 2) or a secondary list so that getPackForPrice can suggest one.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

public class CreditPacks extends Information {
	public static ArrayList<CreditPacks>primaryPacks = new ArrayList<>();
	public static ArrayList<CreditPacks>secondaryPacks = new ArrayList<>();
	public CreditPacks(String itemId, int category) {
		super(itemId, category);
		markPurchasable();
		if(!itemId.equals("smallPack") && !itemId.contains("WatchAd")) {
			if (category == 2) {
				primaryPacks.add(this);
			} else {
				secondaryPacks.add(this);
			}
		}
	}


	@Override
	public void upgrade(int action, String unlockType) {

	}

	@Override
	public void saveState() {
       	PlayerWallet.addCoins(Integer.parseInt(InformationCenter.getDescription(0, itemId)), 1);
        try {
            ScoreManager.logCurrencySource("Purchased_" + itemId, Integer.parseInt(InformationCenter.getDescription(0, itemId)), LevelInfo.getCurrentLevel() == null ? "NA" : LevelInfo.getCurrentLevel().getName());
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }
		// A waiting listener is paid from the new balance only if it now covers pendingIndex, and
		// it is dropped either way; without a listener, a pending item is bought directly with
		// action 100.
		if(ShopManagerV2.listener != null){
			if(PlayerWallet.getBalance(1)>= ShopManagerV2.pendingIndex) {
				PlayerWallet.spend(ShopManagerV2.pendingIndex, 1);
				ScoreManager.logCurrencySink("Purchased_" + itemId, ShopManagerV2.pendingIndex, LevelInfo.getCurrentLevel() == null ? "NA" : LevelInfo.getCurrentLevel().getName());
				ShopManagerV2.listener.onPurchased(ShopManagerV2.pendingItem);
			}
			ShopManagerV2.listener = null;
		}
		else if(ShopManagerV2.pendingItem != null){
			InformationCenter.purchase(ShopManagerV2.pendingItem, 100, 0, 1, null);
		}
		ShopManagerV2.pendingItem = null;
	}

	@Override
	public void onInit() {

	}

	/**
	 * Starts from the list's first pack, moves off it while its value is below price, and takes
	 * any cheaper pack above price; with values 100, 500, 1000, 2500 and price 700 the 1000 pack
	 * is returned. The chosen list must not be empty.
	 */
	public static String getPackForPrice(float price, int index){
		ArrayList<CreditPacks> packs = index!= 0 ? secondaryPacks : primaryPacks;
		Information upgrade = packs.get(0);
		for(int i = 2; i < packs.size(); i++){
			int cost = Integer.parseInt(packs.get(i).getUnitValue(0,0));
			if(Integer.parseInt(upgrade.getUnitValue(0,0)) < price){
				upgrade = packs.get(i);
			}
			if(cost < Integer.parseInt(upgrade.getUnitValue(0,0)) && cost > price){
				upgrade = packs.get(i);
			}
		}
		return upgrade.itemId;
	}
}
