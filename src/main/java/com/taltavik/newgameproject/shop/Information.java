/*
 * Base model for one shop item: its costs, build times, upgrade slots and owned state, with
 * subclasses overriding how a purchase is granted. populate fills it from the item's JSON entry,
 * where every child other than ItemInfo becomes an upgrade slot of levelled units, and loadState
 * restores the saved levels. getPurchaseState turns the owned flags, the slot and the wallet into
 * a state code, and applyPurchase dispatches a completed purchase to saveState or upgrade. Levels
 * persist under storageKey as one "level|level|" string, written by saveState and upgrade.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

// Unit positions: 101 is the unlock slot, 100 the purchase slot, other values index upgrade units.
public class Information {

	public String title = "";
	public String type;
	/**
	 * levels[i] is the current index into units[i], the levelled units of upgrade slot i.
	 */
	public int []levels;
	public int unitCount;
	public InformationUnit[][] units;
	public boolean unlocked = false;
	public boolean equipable;
	public String displayName;
	public int maxParts;
	public int parts;
	public int category;
	public float dps =0;

	public Cost unlockCost;
	public float speed = 0;
	public boolean realMoney;
	public int level = 0;
	public int maxCount = 9999999;
	public float unlockDiscount;
	public float buildDiscount;
	public long purchaseBuildTime;
	public long unlockBuildTime;
	public long purchaseBuildTimeGold;
	public Cost buildCost;
	public float expiryTime = 48;
	public boolean consumable;
	public boolean purchased;
	public boolean purchasable;
	public boolean cannotBeUpgraded;
	public Cost baseCost;
	public final String itemId;
	public String description;
	public String currencySymbol;
	public boolean stackable;
	public String storageKey;
	
	public Information(String itemId, int category){
		this.itemId = itemId;
		this.category = category;
	}

	/**
	 * Action 0 grants the item, action 1 raises the given slot by one level, and action 2 makes it
	 * purchasable and grants it; the purchase sound plays for any action.
	 */
	public void applyPurchase(int action, int unitPosition, int unlockType) {
		InformationCenter.isPackType(unlockType);
		if(action == 0){
			saveState();
		}else if(action == 1){
			upgrade(unitPosition, storageKey);
		}else if(action == 2){
			markPurchasable();
			saveState();
		}
		SoundManager.playSound(153, false);
	}
	
	public void populate(JsonValue cost, int category, JsonValue unitInfo) {
	    Debug.logInfo("POPULATE INFORMATION FOR "+cost.name);
        storageKey = cost.name;
		int count = cost.size;
		// ItemInfo is one of the children but not a slot, so it is expected last, because slots
		// are filled at the child's own index below.
		if(unitInfo!= null)count-=1;
		units = new InformationUnit[count][];
		levels = new int[units.length];
		consumable = unitInfo.has("consumable") && unitInfo.getString("consumable").equals("true");
		if(category == 2 || category == 3 || category == 13 || category == 14){
			consumable = true;
		}
		equipable = unitInfo.has("equipable");
		realMoney  = unitInfo.has("realMoney");
		cannotBeUpgraded = unitInfo.has("cannotBeUpgraded");
		unlockCost = new Cost(unitInfo.getString("unlockCost"));
		buildCost = new Cost(unitInfo.getString("buildCost"));

		baseCost = new Cost("1,0,0");
		// The gold purchase time defaults to the normal one unless its own field is given.
		purchaseBuildTimeGold = purchaseBuildTime = Time.parseDuration(unitInfo.getString("purchaseBuildTime"));
		if(unitInfo.has("purchaseBuildTimeGold"))  purchaseBuildTimeGold = Time.parseDuration(unitInfo.getString("purchaseBuildTimeGold"));
		unlockBuildTime = Time.parseDuration(unitInfo.getString("unlockBuildTime"));

		if(Game.debugBuild){
			unlockBuildTime = 0;
		}
		loadType(unitInfo);
		// loadState runs before maxParts is read, so the parts value it sets is redone at the
		// unlocked check below.
		loadState(cost);
		description = unitInfo.has("description")? unitInfo.getString("description"): "No description";
		maxCount = Integer.parseInt(unitInfo.has("maxCountAllowed")? unitInfo.getString("maxCountAllowed") : "9999999");
		currencySymbol = "$";
		if(Game.debugBuild)currencySymbol = "";

		if(hasParts()){
			if(unitInfo.has("maxParts")){
				maxParts = Integer.parseInt(unitInfo.getString("maxParts"));
			}else maxParts = 7;
			// Gun parts are kept under itemId + "_parts", separately from the level string.
			parts = Integer.parseInt(Storage.get(itemId+"_parts", "0"));
		}
		if(unlocked)parts=maxParts;
		if(unitInfo.has("displayName"))displayName = unitInfo.getString("displayName");
		if(unitInfo.has("rarity"))rarity = unitInfo.getString("rarity");
		for(int j = 0; j < cost.size; j++ ){
		    JsonValue child = cost.get(j);
			if(!child.name.equalsIgnoreCase("ItemInfo")) {
				units[j] = new InformationUnit[child.size];
				for(int k = 0; k< child.size; k++){
					String value = child.get(k).getString("value");
					long buildTime = Time.parseDuration(child.get(k).getString("buildTime"));
					long buildTimeGold = buildTime;

					if(child.get(k).has("buildTimeInMilliSecondsGold")){
						buildTimeGold = Time.parseDuration(child.get(k).getString("buildTimeInMilliSecondsGold"));
					}
					Cost upgradeCost = new Cost(child.get(k).getString("upgradeCost"));
					Cost instantCost = new Cost(child.get(k).getString("instantBuildCost"));
					Cost speedCost = new Cost(child.get(k).getString("speedUPCost"));
					InformationUnit info = new InformationUnit(upgradeCost, instantCost, speedCost, value, buildTime, buildTimeGold);
					units[j][k] = info;

				}

			}
		}
		title = displayName;
		if(unitInfo.has("expiryTime")) expiryTime = Float.parseFloat(unitInfo.getString("expiryTime"));
		// Cached store prices override slot 2 only outside debug builds; in debug builds costs and
		// times are zeroed instead.
		if(!Game.debugBuild)loadCachedInfo();

		if(Game.debugBuild){
                 unlockCost = new Cost("0,0,0");
				unlockBuildTime = purchaseBuildTime = purchaseBuildTimeGold = 0;
		}
	}

	public final void loadState(JsonValue cost){
		String value =  "";
		// Unsaved items start with every slot at level 0, e.g. "0|0|0|" for three slots.
		for(int i = 0; i< levels.length; i++){
			value += "0|";
		}
		String unlocked = Storage.get(cost.name, null);
		String array[] =null;
		if(unlocked != null) {
			array = Utility.splitString(unlocked, "\\|");
			// A saved entry makes the item purchasable, but for categories 9, 4, 12, 11, 13 and 14
			// it is not marked unlocked.
			if(category != 9 && category !=4 && category != 12 && category!=11 && category != 14 && category != 13)this.unlocked = true;
			markPurchasable();
			parts = maxParts;
		}else {
			array = Utility.splitString(value, "\\|");
			this.unlocked = false;
		}
		if(levels.length == 0) return;
		// A saved "2|0|1|" restores levels {2,0,1}.
		for(int i = 0; i< array.length; i++){
				levels[i] = Integer.parseInt(array[i]);
		}
	}
	public boolean isLimitReached(){return false;}
	public int getPurchaseState(int action, int unlockType, int packType){
		// Checks run in order: a queued build first, then the unlock slot, the purchase slot and
		// the upgrade slots.
		if(ItemBuilder.isQueued(itemId, action)){
			return 9;
        }
		if(!purchasable){
			if(action == 101){
				if(unlockCost.isZero()){
					return 15;
				}
				else if(unlockCost.isFree(unlockType)){
					return 11;
				}
				else if(PlayerWallet.canAfford(unlockCost.getValue(unlockType), unlockType))return 3; else return 4;
			}else return 8;
		}else {
    		if(action == 101) return 10;
            else if (unlocked) {
            	if(action == 100) return 5;
                else if (hasNextLevel(action)) {
                    // Affordability is judged on the next level's discounted cost: at level 1 of
                    // 4, that is the unit at index 2.
                    if (PlayerWallet.canAfford(units[action][levels[action] + 1].getDiscountedCost(unlockType), unlockType))
                        return 1;
                    else return 4;

                } else return 12;
            } else {
            	if(action == 100) {
            		if (PlayerWallet.canAfford(buildCost.getValue(unlockType), unlockType)) {
            			return 2;
            		}else return 4;
            	}
            	else return 7;
            }

        }
	}
	
	/**
	 * False at the last level: with 4 units, level 3 has no next level.
	 */
	public boolean hasNextLevel(int action) {
		return levels[action] != units[action].length - 1;
	}

	public long getBuildTime(int unitPosition, boolean applyDiscount, int unlockType){
		// Unlock type 2 builds instantly, and gold purchases (type 0) use the gold purchase time.
		if(unlockType == 2) return 0;
		if(unitPosition == 101){
			return unlockBuildTime;
		}else if(unitPosition == 100){
			if(unlockType == 0) return purchaseBuildTimeGold;
			else return purchaseBuildTime;
		}else if(applyDiscount)return units[unitPosition][levels[unitPosition]+1].getBuildTime(unlockType); else{
			return units[unitPosition][levels[unitPosition]].getBuildTime(unlockType);
		}
	}



	public int getLevel(int unitPosition) {
		return levels[unitPosition];
	}

	public String getCurrentValue(int unitPosition) {
		return units[unitPosition][levels[unitPosition]].getName();
	}
	public String getNextValue(int unitPosition, int unlockType) {
		if(unitPosition == 101 ){
			// Applies the percentage discount: a cost of 200 with discount 25 gives "150.0". A
			// slot past its last level reports "Purchased" instead of a price.
			return unlockCost.getValue(unlockType) - (unlockCost.getValue(unlockType) * unlockDiscount/100)+ "";
		}else if(unitPosition == 100 ){
			return buildCost.getValue(unlockType) - (buildCost.getValue(unlockType) * buildDiscount/100)+ "";
		}else if(getLevel(unitPosition) +1 >= units[unitPosition].length) return "Purchased";
		else{
			return units[unitPosition][getLevel(unitPosition) +1].getDiscountedCost(unlockType)+"";
		}
	}
	public String getUnitValue(int unitPosition, int level) {
		return units[unitPosition][level].getName();
	}
	public boolean isMaxLevel() {
		if(!unlocked) return false;
		boolean value = false;
		// Every unit must be at its last level; the first unit below it decides the result.
		for(int i = 0; i< levels.length; i++){
			value = levels[i] == units[i].length-1;
			if(!value) return false;
		}
		// Reached only when all slots are maxed; with no slots, value is still false.
		return value;
	}
	public void loadType(JsonValue item){

		if(item.has("gunType")){
			type = item.get("gunType").asString();
		}else if(item.has("meleeType")){
			type = item.get("meleeType").asString();
		}else{ type = "";}
	}
	
	public boolean isConsumable() {
		return consumable;
	}
	public boolean hasParts() {
		return category == 8 || category == 7 || category == 1;
	}


	public void loadCachedInfo(){

		String value = Storage.get("cachedInfo_"+itemId, null);
		if(value == null || value.equals("null") || value.equals("")){
			return;
		}
		String oldTitle = displayName;
		// The slot 2 prices and the symbol are saved first, so any parse failure, including an
		// entry with fewer than five fields, restores them.
		float originalPricePremium = unlockCost.values[2];
		float originalPrice = buildCost.values[2];
		String oldCurrency = currencySymbol;
		try{
			// cached entry is '@'-separated: price at index 3, currency symbol at index 4
			String parts[] = Utility.splitString(value, "@");
			InformationCenter.stripParentheses(parts[0]);
			String price = InformationCenter.extractNumber(parts[3]);
			String symbol = parts[4];
			unlockCost.values[2] = Float.parseFloat(price);
			buildCost.values[2] = Float.parseFloat(price);
			currencySymbol = symbol;
		}catch (java.lang.NumberFormatException e){
            displayName = oldTitle;
            unlockCost.values[2] = originalPricePremium;
            buildCost.values[2] = originalPrice;
            currencySymbol = oldCurrency;
		}catch (Exception e){
			displayName = oldTitle;
			unlockCost.values[2] = originalPricePremium;
			buildCost.values[2] = originalPrice;
			currencySymbol = oldCurrency;
		}
	}

	public ArrayList<Information> getItemList() {
		return null;
	}

	public void setBuilt(int unlockType) {
		ItemBuilder.markBuilt(itemId, unlockType);
	}
	public void onInit() {
	}
	/**
	 * Clears the owned flag and the saved levels, so the next loadState starts every slot at 0.
	 */
	public void reset() { unlocked = false;Storage.remove(storageKey);}

	public void markPurchasable() {
		purchasable = true;
	}

	/**
	 * Marks the item owned and writes the current levels, e.g. "1|0|", under storageKey.
	 */
	public void saveState() {
		this.unlocked = true;
		String value = "";
		for(int i = 0; i< levels.length; i++){
			value += (levels[i])+"|";
		}
		Storage.save(storageKey, value);
	}

	/**
	 * Raises the slot by one without a bound check, so callers must first confirm hasNextLevel;
	 * every level is then saved.
	 */
	public void upgrade(int action, String unlockType) {
		levels[action]++;
		String value = "";
		for(int i = 0; i< levels.length; i++){
			value += (levels[i])+"|";
		}
		Storage.save(storageKey, value);
		if(itemId.equals("laserGun") && isMaxLevel()){
			Game.unlockAchievement("YOUR_ACHIEVEMENT_ID");
		}

	}

	public String rarity = "common";

	/**
	 * A gun the player still collects parts for.
	 */
	public boolean isWeaponPart() {
		return hasParts() && !unlocked;
	}

	/**
	 * An upgrade slot at its last level; 100 and 101 (buy and unlock) once the item is owned.
	 */
	public boolean isMaxedOut(int unitPosition) {
		if (unitPosition >= 0 && unitPosition < units.length) return !hasNextLevel(unitPosition);
		return unlocked;
	}
}
