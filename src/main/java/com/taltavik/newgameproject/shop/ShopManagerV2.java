/*
 * Entry points the menus use to buy. buyItem starts a purchase with tier 3 for real money and 1
 * otherwise, so both count as packs and skip build time. The dialogs offer a coin pack when funds
 * run short, or a locked item for sale, and their answers come back by dialog id. grantPack
 * delivers an item without payment.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;

public class ShopManagerV2 {
    public static String pendingItem;
    public static PendingItemListener listener;
    public static int pendingIndex;

    public static int buyItem(String itemName, int amount, int currencyType) {
        // Debug builds force currency 1, even for real-money calls.
        if (Game.debugBuild) {
            currencyType = 1;
        }
        // No pending store info is passed, so tryPurchase decides the outcome and purchase shows
        // any feedback.
        return InformationCenter.purchase(itemName, amount, currencyType, currencyType == 2 ? 3 : 1, null);

    }

    public static void reset() {
        pendingIndex = 0;
        pendingItem = null;
        setListener(null);
    }

    public static void setListener(PendingItemListener aListener) {
        listener = aListener;
    }


    public static void showInsufficientCreditsDialog(int index, float cost) {
        // CreditPacks picks a pack for the missing cost. The dialog shows the pack's value at unit
        // 0, its real-money price for the whole pack (unit 100) and its symbol. The button data
        // carries the pack name and a fixed tag.
        String packName = CreditPacks.getPackForPrice(cost, index);
        String badge = InformationCenter.getItemValue(0, packName, 0);
        float price = InformationCenter.getPrice(packName, 100, 2);
        String symbol = InformationCenter.getCurrencySymbol(packName);
        PlatformService.showDialogNoDismiss(Constants.DIALOG_INSUFFICIENT_CREDITS, "Insufficient Credits", "Add " + badge + " Coins?",
                new String[]{Utility.formatCountTrimmed("" + price) + " " + symbol}, new String[]{packName, "insufficientFruits"});
    }



    /**
     * Offers a locked item for sale; the answer comes back to the view as dialog 2007 with the
     * item and the button that asked.
     */
    public static void showLockedItem(String itemName, String buttonName) {
        pendingItem = itemName;
        // The price shown is the currency-1 price of the whole item.
        float price = InformationCenter.getPrice(itemName, 100, 1);
        PlatformService.showDialogNoDismiss(2007, "Locked", "Buy " + InformationCenter.getDisplayName(itemName) + " for " + Utility.formatCountTrimmed("" + price) + "?",
                new String[]{"Buy", "Cancel"}, new String[]{itemName, buttonName});
    }

    /**
     * Gives a pack without payment, at once.
     */
    public static void grantPack(String packName, int amount, int currencyType) {
        // Tier 3 is a pack, so the item arrives with no build time. The currencyType given here
        // fills completePurchase's currency slot, while its currencyType argument is 0.
        InformationCenter.completePurchase(packName, amount, 0, currencyType, 3);
    }
}
