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
        if (Game.debugBuild) {
            currencyType = 1;
        }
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
        String packName = CreditPacks.getPackForPrice(cost, index);
        String badge = InformationCenter.getItemValue(0, packName, 0);
        float price = InformationCenter.getPrice(packName, 100, 2);
        String symbol = InformationCenter.getCurrencySymbol(packName);
        PlatformService.showDialogNoDismiss(Constants.DIALOG_INSUFFICIENT_CREDITS, "Insufficient Credits", "Add " + badge + " Coins?",
                new String[]{Utility.formatCountTrimmed("" + price) + " " + symbol}, new String[]{packName, "insufficientFruits"});
    }


}
