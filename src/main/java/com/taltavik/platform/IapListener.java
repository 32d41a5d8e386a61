/*
 * Receives purchases that the IAP extension reports as pending and grants their rewards. A single
 * lazily made instance is installed as the extension's pending-purchase listener by register. For
 * each pending entry with rewards it grants them, clears the pending record, then either consumes
 * the purchase or saves the product id as owned, and shows a completion dialog.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.ConfirmationPopUp;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases {


    public static IapListener instance;

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static IapListener getInstance() {
        if(instance == null)
            instance = new IapListener();
        return instance;
    }


    @Override
    public void onPendingPurchases(DictionaryKeyValueTyped pendingIAPInfo) {

        try {

            Object[] keys = pendingIAPInfo.keys();
            // success is set once and never reset, so after the first entry with rewards every
            // following entry also shows the dialog, even one without rewards.
            boolean success = false;
            for(int i=0; i<keys.length; i++)
            {
                PendingIAPInfo pendingInfo = (PendingIAPInfo) pendingIAPInfo.get((String)(keys[i]));

                if(pendingInfo.rewards != null && pendingInfo.rewards.size()>0) // Rewards
                {
                    success = true;
                    Game.removeAds(false);
                    ConfirmationPopUp.grantRewards(null,pendingInfo.rewards,false);

                    // The pending record is cleared by transaction id only after the rewards are
                    // granted.
                    IAP.clearPendingPurchase(pendingInfo.purchase.transactionId);

                    // Consumables are consumed so they can be bought again; other products are
                    // marked owned by saving their product id as "true" in Storage.
                    if(pendingInfo.consumable) IAP.consumePurchase(pendingInfo.purchase);//object has consumable true

                    else Storage.save(pendingInfo.productId,"true");
                }

                if(success)
                {
                    // The dialog id is a hash of the product id, and the message names the product
                    // the store reported.
                    String productId = pendingInfo.purchase.productId;
                    String message = "Your Purchase of "+productId+ " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying";
                    PlatformService.showSimpleDialog(PlatformService.hashString(productId),"Success",message);
                }
                System.out.println("Pending Purchase Complete ... "+pendingInfo.productId );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the extension reports pending purchases, otherwise there is no
     * listener to receive them.
     */
    public static void register()
    {
        IAP.setPendingPurchasesListener(IapListener.getInstance());
    }
}
