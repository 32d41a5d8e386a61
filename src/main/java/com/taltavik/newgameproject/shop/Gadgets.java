/*
 * Consumable gadgets such as airstrikes, lives, drones and energy drinks, sold singly or as
 * quantity variants whose id is "<base>X<count>". The base name and count parsed from the id
 * decide which JSON entry supplies the data, the owned-count limit check, and how many units
 * saveState grants to the player's inventory or profile. Purchase states follow the base rules,
 * except that an owned gadget is judged on buildCost alone whether or not it is unlocked.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;

public class Gadgets extends Information {


    public Gadgets(String itemID, int itemCategory) {
        super(itemID, itemCategory);
        markPurchasable();
    }

    @Override
    public void upgrade(int action, String unlockType) {
        // Passes the base name in place of the caller's string argument, which the base upgrade
        // does not read.
        super.upgrade(action, getBaseName());
    }

    @Override
    public void saveState() {
        // Checks use substring matching in this order, and the first match wins; ids with an X
        // count grant that many units, while energy drinks grant one.
        if (itemId.contains("airstrike")) {
            PlayerInventory.addAirstrikes(getQuantity(), true, null);
        } else if (itemId.contains(StoreConstants.Gadgets.lifeKey)) {
            PlayerProfile.addLives(getQuantity());
        } else if (itemId.contains("adrenaline")) {
            PlayerInventory.addAdrenaline(getQuantity(), true, null);
        } else if (itemId.contains(StoreConstants.Gadgets.bulletsKey)) {
            // Bullets refill the gun held when the pause screen opened and then clear it, so a
            // second purchase refills nothing until it is set again.
            if (ScreenPause.heldGun != null) {
                ScreenPause.heldGun.refillAmmo();
                ScreenPause.heldGun = null;
            }
        } else if (itemId.contains(StoreConstants.Gadgets.energyDrinkKey)) {
            PlayerProfile.addEnergyDrinks(1);
            GameView view = GameManager.currentView;
            // When bought from the game-over screen during gameplay (view 500, screen 405), the
            // drink also marks that screen's reward as granted.
            if(view != null && view.id == 500 && ViewGameplay.currentScreen.id == 405){
                ScreenGameOver.markRewardGranted();
            }
        } else if (itemId.contains("chaserDrone")) {
            PlayerInventory.addChaserDrones(getQuantity(), true, null);
        } else if (itemId.contains("machineGunDrone")) {
            PlayerInventory.addMachineGunDrones(getQuantity(), true, null);
        } else if (itemId.contains("heavyDrone")) {
            PlayerInventory.addHeavyDrones(getQuantity(), true, null);
        }
    }

    @Override
    public void onInit() {

    }

    @Override
    public boolean isLimitReached() {
        // With maxCount 10, 8 owned and quantity 3, the total of 11 exceeds 10 and the purchase is
        // blocked.
        if (maxCount < getOwnedCount(getBaseName()) + getQuantity()) {
            return true;
        }
        return super.isLimitReached();
    }

    @Override
    public int getPurchaseState(int action, int unlockType, int packType) {
        if (ItemBuilder.isQueued(itemId, action)) {
            return 9;
        }
        if (!purchasable) {
            if (action == 101) {
                if (unlockCost.isZero()) {
                    return 15;
                } else if (unlockCost.isFree(unlockType)) {
                    return 11;
                } else if (PlayerWallet.canAfford(unlockCost.getValue(unlockType), unlockType)) {
                    return 3;
                } else {
                    return 4;
                }
            } else {
                return 8;
            }

        } else {
            // Unlike the base rules, the unlocked flag is not consulted here, so action 100 is
            // judged purely on affording buildCost.
            if (action == 101) {
                return 10;
            } else if (action == 100) {
                if (PlayerWallet.canAfford(buildCost.getValue(unlockType), unlockType)) {
                    return 2;
                } else {
                    return 4;
                }
            } else if (hasNextLevel(action)) {
                if (PlayerWallet.canAfford(units[action][levels[action] + 1].getDiscountedCost(unlockType), unlockType)) {
                    return 1;
                } else {
                    return 4;
                }
            } else {
                return 12;
            }

        }
    }


    @Override
    public void populate(JsonValue item, int category, JsonValue category1) {
        // quantity variants ("nameXcount") take their data from the base item
        String itemName[] = Utility.splitString(itemId, "X");
        if (itemName.length > 1) {
            // A variant takes its units and costs from the sibling base entry under the same JSON
            // parent but keeps its own ItemInfo; "airstrikeX5" reads the "airstrike" entry.
            super.populate(item.parent.get(itemName[0]), category, item.get("ItemInfo"));
        } else {
            super.populate(item, category, item.get("ItemInfo"));
        }
    }

    public String getBaseName() {
        String itemName[] = Utility.splitString(itemId, "X");
        return itemName[0];
    }

    public int getQuantity() {
        String itemName[] = Utility.splitString(itemId, "X");
        if (itemName.length > 1) {
            // "airstrikeX5" gives 5; a non-numeric count throws NumberFormatException.
            return Integer.parseInt(itemName[1]);
        }
        return 1;
    }

    public int getOwnedCount(String key) {
        // Lives come from the profile; any other key is ignored and the inventory is queried by
        // base name.
        if (key.equals("life")) {
            return PlayerProfile.getLives();
        }
        return PlayerInventory.getCount(getBaseName(),null);
    }
}
