/*
 * Maps shop pack names to store product ids and back, and runs store purchases on background
 * threads. init must run first, because it fills the two static dictionaries that getIapIds and
 * startPurchase read. startPurchase looks up the product id for a PaymentInformation, calls the
 * IAP extension off the calling thread, and reports the response code through PaymentManager.
 * processPendingPurchase and verifyPurchase instead report to an IAPPurchaseListener, and consume
 * the purchase before telling the listener it succeeded. Ad-removal and full-game state live in
 * Storage and in static Game flags.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager {
    /**
     * Pack name to store product id, and the only map startPurchase uses to find the id it sends
     * to the store.
     */
    public static DictionaryKeyValue packToIapIds; //Pack , IapID
    /**
     * Store product id to pack name, the reverse direction, filled with a much larger set of
     * products than packToIapIds.
     */
    public static DictionaryKeyValue iapIdToPack; //iapID , Pack

    /**
     * Returns the store ids of every pack in packToIapIds, cast to String one by one and logged,
     * so only values put as strings may be stored in that map.
     */
    public static String[] getIapIds() {
        Object[] keys=packToIapIds.values();
        String[] iapIds=new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            iapIds[i]=(String)keys[i];
            Debug.logInfo("IAP=> getIapIds "+iapIds[i]);
        }
        return iapIds;
    }

    /**
     * Rebuilds both maps from scratch, so calling it again discards any entries added elsewhere
     * since the last call.
     */
    public static void init()
    {
        packToIapIds = new DictionaryKeyValue();
        iapIdToPack = new DictionaryKeyValue();

        packToIapIds.put("GoldPack1","goldpack1");
        packToIapIds.put("GoldPack2","goldpack2");
        packToIapIds.put("GoldPack3","goldpack3");
        packToIapIds.put("GoldPack4","goldpack4");
        packToIapIds.put("GoldPack5","goldpack5");

        // In debug mode six products are registered under ids ending in "_india" instead of the
        // plain ids used otherwise; all the entries after this block are the same in both modes.
        if(Game.debugMode)
        {
            iapIdToPack.put("cash_pack_1_india" ,"CashPack1");
            iapIdToPack.put("cash_pack_2_india", "CashPack2");
            iapIdToPack.put("gold_pack_1_india","GoldPack1");
            iapIdToPack.put("gold_pack_2_india","GoldPack2");

            iapIdToPack.put("dailypackcash1_india","dailyPackCash1");
            iapIdToPack.put("dailypackgold1_india","dailyPackGold1");
        }
        else
        {
            iapIdToPack.put("cash_pack_1" ,"CashPack1");
            iapIdToPack.put("cash_pack_2", "CashPack2");
            iapIdToPack.put("goldpack1","GoldPack1");
            iapIdToPack.put("goldpack2","GoldPack2");

            iapIdToPack.put("dailypackcash1","dailyPackCash1");
            iapIdToPack.put("dailypackgold1","dailyPackGold1");
        }

        iapIdToPack.put("supplypack","supplyPack");

        iapIdToPack.put("cash_pack_3","CashPack3");
        iapIdToPack.put("cash_pack_4","CashPack4");
        iapIdToPack.put("cash_pack_5","CashPack5");
        iapIdToPack.put("cash_pack_7","CashPack7");
        iapIdToPack.put("goldpack3","GoldPack3");
        iapIdToPack.put("goldpack4","GoldPack4");
        iapIdToPack.put("goldpack5","GoldPack5");
        iapIdToPack.put("gold_pack_7","GoldPack7");

        iapIdToPack.put("double_jump","doubleJump");

        iapIdToPack.put("ninja_jump","ninjaJump");

        iapIdToPack.put("double_cash","doubleCash");

        iapIdToPack.put("double_damage","doubleDamage");

        iapIdToPack.put("remove_ads","removeAds");

        iapIdToPack.put("firegun","fireGun");

        iapIdToPack.put("grenadelauncher","grenadeLauncher");

        iapIdToPack.put("hammergun","hammerGun");

        iapIdToPack.put("hominggun","homingGun");

        iapIdToPack.put("lasergun","laserGun");

        iapIdToPack.put("machinegun5","machineGun5");

        iapIdToPack.put("rocketlauncher1","rocketLauncher1");

        iapIdToPack.put("shotgun5","shotGun5");

        iapIdToPack.put("weaponx","weaponX");

        iapIdToPack.put("widegun","wideGun");

        iapIdToPack.put("smg4","smg4");
        iapIdToPack.put("plasmagun","plasmaGun");
        iapIdToPack.put("bat","bat");
        iapIdToPack.put("crowbar","crowbar");
        iapIdToPack.put("karambit","karambit");
        iapIdToPack.put("machete","machete");
        iapIdToPack.put("sword","sword");


        //sticker
        iapIdToPack.put("starterpack70","pack70PercentOff");
        iapIdToPack.put("starterpack70india","pack70PercentOffIndia");

        iapIdToPack.put("cashsupplypack","cashComboPack");
        iapIdToPack.put("goldsupplypack","goldComboPack");

        iapIdToPack.put("ultrapack","ultraPackSticker");
        iapIdToPack.put("killerpack","killerPackSticker");
        iapIdToPack.put("destructionpack","destructionPack");
        iapIdToPack.put("hunterpack","hunterPack");

        iapIdToPack.put("smallcashpack","smallPack");
        iapIdToPack.put("smallgoldpack","smallPack");

        iapIdToPack.put("smallcashpack","smallPack");
        iapIdToPack.put("smallgoldpack","smallPackGold");


        iapIdToPack.put("supersaver","superSaverPack");
        iapIdToPack.put("supersaverindia","superSaverPackIndia");

        iapIdToPack.put("championspacks","championsPacks");
        iapIdToPack.put("hunterpackindia","hunterPackIndia");

        iapIdToPack.put("bigsaverpack","bigSaverPack");
        iapIdToPack.put("survivalpack","survivalPack");
        iapIdToPack.put("hammerpack","hammerPack");

        iapIdToPack.put("utility","utility");
        iapIdToPack.put("alien","alien");

        //supply
        iapIdToPack.put("cashsupply","cashSupply");
        iapIdToPack.put("goldsupply","goldSupply");

        //Daily deals

        iapIdToPack.put("golddailydeals1","goldDailyDeal1");
        iapIdToPack.put("golddailydeals2","goldDailyDeal2");
        iapIdToPack.put("goldcashdailydeal","goldCashDailyDeal1");
        iapIdToPack.put("cashdailydeals1","cashDailyDeal1");
        iapIdToPack.put("cashdailydeals2","cashDailyDeal2");
        iapIdToPack.put("utilitydailydeal","utilityDailyDeal1");

        //weekly deals

        iapIdToPack.put("goldweeklydeals1","weekGoldDeal");
        iapIdToPack.put("goldcashweeklydeal","weekGoldCashDeal");
        iapIdToPack.put("cashweeklydeals1","weekCashDeal");
        iapIdToPack.put("utilityweeklydeal","weekgoldUtilityDeal");
    }

    /**
     * Reads the "REMOVE_ADS" entry from Storage; Boolean.parseBoolean gives true only for the text
     * "true" in any letter case, so a missing entry or any other text means ads are not removed.
     */
    public static boolean hasRemoveAds()
    {
        return Boolean.parseBoolean(Storage.getValue("REMOVE_ADS","false"));
    }

    /**
     * Completes a pending purchase on a new thread, so the listener is called on that thread and
     * not on the caller's.
     */
    public static void processPendingPurchase(final PendingIAPInfo pendingInfo, final IAPPurchaseListener listener)
    {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        IAPPurchase iapPurchase = null;
                        try {
                            // Any exception from the store call is only printed; iapPurchase then
                            // stays null and the code falls through to onPurchaseFailed.
                            IAPPurchaseResponse iapPurchaseResponse =  IAP.purchasePending(pendingInfo.productId, pendingInfo, true);
                            iapPurchase = iapPurchaseResponse.purchase;
                            Debug.logInfo(" IAPResponse = " + iapPurchaseResponse.responseCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (iapPurchase!= null)
                        {
                            // Consumables are consumed before the success callback, so the
                            // listener is told of success only after the consume call has
                            // returned.
                            if(pendingInfo.consumable) IAP.consumePurchase(iapPurchase);//object has consumable true
                            listener.onPurchaseSuccessful(pendingInfo.productId);
                        }
                        else
                        {
                            listener.onPurchaseFailed(pendingInfo.productId);
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the store for the product on a new thread and tells the listener only when a purchase
     * comes back; a null purchase or an exception produces no callback at all.
     */
    public static void verifyPurchase(final String productId ,final IAPPurchaseListener listener,final boolean consume)
    {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // The consume flag goes both into the purchase request and into the
                            // later consumePurchase call.
                            IAPPurchaseResponse iapPurchaseResponse = IAP.purchase(productId, consume, true);
                            IAPPurchase iapPurchase = iapPurchaseResponse.purchase;
                            Debug.logInfo(" IAPResponse = " + iapPurchaseResponse.responseCode);

                            if (iapPurchase != null) {
                                if(consume) IAP.consumePurchase(iapPurchase);
                                listener.onPurchaseSuccessful(productId);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the in-memory full-game and no-ads flags; when restored is true the flag is not written
     * to Storage, only kept in Game for this session.
     */
    public static void setFullGamePurchased(boolean restored)
    {
        Game.fullGamePurchased=true;
        Game.adsDisabled=true;

        if(!restored) Storage.save("fullGamePurchased","true");
        Game.removeAds(true);
    }

    /**
     * Starts a store purchase for paymentInfo and reports its response code to PaymentManager from
     * a background thread.
     */
    public static void startPurchase(final PaymentInformation paymentInfo, final String sku) {


        // With topLevelDebug set, the store is never contacted and the listener gets code 101
        // straight away on the calling thread.
        if(Debug.topLevelDebug)
        {
            PaymentManager.notifyListener(paymentInfo, 101);
            return;
        }

        // The product id comes from packToIapIds keyed by the item name, so init must have run and
        // the item must be one of the packs put there.
        final String productId = (String)packToIapIds.get(paymentInfo.itemName);

        Debug.log("IAP request made : "+productId , (short)1);

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    IAPPurchaseResponse iapPurchaseResponse;
                    // A purchase without pending info goes through IAP.purchase, while one with
                    // pending info resumes through purchasePending; both pass
                    // InformationCenter.isMaxed(itemName) as a flag.
                    if(paymentInfo.pendingInfo==null)
                    {
                        iapPurchaseResponse = IAP.purchase(productId,
                                InformationCenter.isMaxed(paymentInfo.itemName), true);
                    }
                    else
                    {
                        iapPurchaseResponse = IAP.purchasePending(productId, paymentInfo.pendingInfo,
                                InformationCenter.isMaxed(paymentInfo.itemName));
                    }

                    // A null response is only logged, so PaymentManager is never notified and
                    // paymentInfo keeps no purchase.
                    if(iapPurchaseResponse==null)
                    {
                        Debug.logInfo("iapPurchase null ");
                    }
                    else{
                        // The purchase is attached to paymentInfo before notifyListener runs, so
                        // the listener can read it from paymentInfo.
                        paymentInfo.setPurchase(iapPurchaseResponse.purchase);
                        PlatformService.flushPlatformLog();
                        Debug.logInfo(" IAPResponse = " + iapPurchaseResponse.responseCode);
                        PaymentManager.notifyListener(paymentInfo, iapPurchaseResponse.responseCode);
                    }
                }
            }).start();

            // Runs on the calling thread right after the worker starts, so it happens while the
            // store request may still be in flight.
            PlatformService.setNativeSetting(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2);

        }catch (Exception e){e.printStackTrace();}catch (Error error){error.printStackTrace();}catch (Throwable throwable){throwable.printStackTrace();}
    }

}
