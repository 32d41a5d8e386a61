/*
 * Keeps store subscriptions and the rewards they grant in step with persistent Storage. Purchased
 * subscription names are kept as a comma-separated list under "dynamicSubPurchased". Each name has
 * its own stored JSON of "key|value" unlocks and daily rewards, plus a start date and a period
 * length. renewSubscriptions first cancels any subscription the store reports without a purchase,
 * then replays processPurchase for each remaining one: once, plus once more per elapsed period.
 * processPurchase applies unlocks through applyUnlock, grants daily rewards and moves the start
 * date forward, while cancelSubscription drops the name and undoes its unlocks through
 * removePurchaseBySubscription.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.sprint.PlayerSkin;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.gamemanager.Utility;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPurchaseManager {

    /**
     * Gates coin rewards in applyUnlock; renewSubscriptions sets it false before replaying each
     * subscription.
     */
    public static boolean subscriptionRenewing;
    public static DictionaryKeyValue subscriptionItems = new DictionaryKeyValue();

    public static boolean subscriptionActive = false;

    public static void renewSubscriptions() {
        subscriptionActive = false;
        String subscriptonsLoaded = Storage.getString("dynamicSubPurchased", "");
        verifySubscriptionProducts(subscriptonsLoaded);

        // Read again because verifySubscriptionProducts may have removed cancelled names from the
        // stored list.
        subscriptonsLoaded = Storage.getString("dynamicSubPurchased", "");

        com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue;
        long currentTime;
        if (subscriptonsLoaded.isEmpty()) {
            subscriptionActive = false;
            return;
        } else{
            subscriptionActive = true;
        }

        String[] subscriptonsList = subscriptonsLoaded.split(",");
        for (int i = 0; i < subscriptonsList.length; i++) {
            JSONObject jo = null;
            try {
                // This JSON is written by processPurchase at purchase time under
                // revokeItems_<name>.
                jo = new JSONObject(Storage.getString("revokeItems_" + subscriptonsList[i], ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String[] revokeItems = new String[0];
            try {
                revokeItems = jo.getString("subscriptionUnlocks").split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();

            for (int j = 0; j < revokeItems.length; j++) {
                // Pattern.quote is needed because a bare "|" is regex alternation, which would
                // split between every character instead of at the separator.
                String[] mapItems = revokeItems[j].split(java.util.regex.Pattern.quote("|"));
                dictionaryKeyValue.put(mapItems[0], mapItems[1]);
            }
            String[] dailyItemsStr = new String[0];
            try {
                dailyItemsStr = jo.getString("dailyRewards").split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            com.taltavik.platform.DictionaryKeyValue dailyRewardsDict = new com.taltavik.platform.DictionaryKeyValue();

            for (int j = 0; j < dailyItemsStr.length; j++) {
                String[] mapItems = dailyItemsStr[j].split(java.util.regex.Pattern.quote("|"));
                dailyRewardsDict.put(mapItems[0], mapItems[1]);
            }

            currentTime = PlatformService.getCurrentTime();
            // A missing start date defaults to now, so zero days have elapsed.
            long lastRenewalTime = Long.parseLong(Storage.getString("startDate_" + subscriptonsList[i], currentTime + ""));
            int noOfDaysPerItem = Integer.parseInt(Storage.getString("noOfDays" + subscriptonsList[i], "0"));
            // Whole elapsed days, then whole elapsed periods: with a 30-day period and 65 days
            // since the start date, dayRenewal is 2.
            long dayRenewal = (currentTime - lastRenewalTime) / 86400000L;
            dayRenewal = (dayRenewal / noOfDaysPerItem);

            if (currentTime == -1) return;

            subscriptionRenewing = false;
            // Runs dayRenewal + 1 times: the first pass is a non-renewal and each later pass is a
            // renewal. With dayRenewal 2 there are three passes, all with the same base time and
            // count, so the stored start date ends 60 days later.
            for (int loop = 0; loop <= dayRenewal; loop++) {
                processPurchase(currentTime, lastRenewalTime, dictionaryKeyValue, dailyRewardsDict, subscriptonsList[i], null, loop != 0, (int) dayRenewal, noOfDaysPerItem);
            }

            if (dayRenewal > 0) {
                PlatformService.showOkDialog("Thank you", " Your Subscription is Renewed");
            }
        }
    }

    public static void grantDailyRewards(long currentTime, com.taltavik.platform.DictionaryKeyValue dailyRewards, String subscriptionName) {

        // Counts the days between the last checked date and today using formatted date strings;
        // the default is today, which gives zero.
        long lastCheckedTime = PlatformService.daysBetween(Storage.getString("lastDayCheckedForDailyReward_" + subscriptionName, PlatformService.formatDate(currentTime)), PlatformService.formatDate(currentTime));
        DynamicSubClient.logSub("no of days pass " + lastCheckedTime);
        if (lastCheckedTime > 0) {

            Object[] keys = dailyRewards.keys();

            // Each reward is applied once per elapsed day, so three missed days grant every reward
            // three times before the checkpoint moves to today.
            for(int f = 1; f <= lastCheckedTime; f++ ) {

                for (int i = 0; i < keys.length; i++) {
                    String key = (String) keys[i];
                    applyUnlock(true, key, (String) dailyRewards.get(key));

                }
            }
            Storage.saveString("lastDayCheckedForDailyReward_" + subscriptionName, PlatformService.formatDate(currentTime));

        }

    }
    /**
     * Maps one unlock key to its effect and ignores unknown keys. Coins are added only while
     * subscriptionRenewing is true, with the value parsed as an integer amount.
     */
    public static void applyUnlock(boolean renewal, String key, String value) {
        if (key.equals("unlockplanes_ss")) {
            System.out.println("SUBSCRIPTION>>>> UNLOCKPLANES_SF_2 ");
            PlayerSkin.unlockAll(true);
            subscriptionActive = true;
        }

        else if (key.equals("coins") && SubscriptionPurchaseManager.subscriptionRenewing) {
            System.out.println("SUBSCRIPTION>>>> COINS ");
            PlayerWallet.addCoins(Integer.parseInt(value), 1);

        } else if (key.equals("remove_ads")) {
            System.out.println("SUBSCRIPTION>>>> IAP_REMOVE_ADS ");
            Game.removeAds(true);
        }
        else if (key.equals("buyfullgame_ss") || key.equals("buyfullgame_ss")) {
            IAPManager.setFullGamePurchased(true);
        }
    }

    public static void processPurchase(long currentTime, long lastRenewalTime, com.taltavik.platform.DictionaryKeyValue subscriptionItems, com.taltavik.platform.DictionaryKeyValue dailyRewards, String itemName, String revokeItemsJsonStr, boolean isRenewal, int noOfRenewals, int noOfDaysPerItem) {
        // A non-null JSON marks a new purchase, so the name is appended to the stored list and its
        // JSON is saved. renewSubscriptions passes null because both are already stored.
        if (revokeItemsJsonStr != null) {

            String subscriptonsLoaded = Storage.getString("dynamicSubPurchased", "");

            if (!subscriptonsLoaded.isEmpty()) {
                subscriptonsLoaded = subscriptonsLoaded + ",";
            }

            subscriptonsLoaded = subscriptonsLoaded + itemName;
            Storage.saveString("dynamicSubPurchased", subscriptonsLoaded);
            Storage.saveString("revokeItems_" + itemName, revokeItemsJsonStr);
        }
        Utility.savePreference("useSystemTimeForDynamicSubscription",""+System.currentTimeMillis());
        applyUnlocks(subscriptionItems, isRenewal);
        grantDailyRewards(currentTime,dailyRewards,itemName);
        // The start date only moves on renewal passes; see storeSubscriptionDates.
        storeSubscriptionDates(lastRenewalTime, noOfRenewals, itemName, isRenewal, noOfDaysPerItem);
        subscriptionActive = true;

    }

    public static void applyUnlocks(com.taltavik.platform.DictionaryKeyValue subscriptionItems, boolean isRenewal) {
        Object[] keys = subscriptionItems.keys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            applyUnlock(isRenewal, key, (String) subscriptionItems.get(key));
        }
    }

    public static void removeSubscriptionRecord(String itemName) {

        String itemsSubscribed = Storage.getString("dynamicSubPurchased", "");
        StringBuilder itemsSubscribedNew = new StringBuilder();
        if (!itemsSubscribed.isEmpty()) {
            String[] itemList = itemsSubscribed.split(",");

            // Every occurrence of the name is dropped, so removing "a" from "a,b,a" leaves "b".
            for (int i = 0; i < itemList.length; i++) {
                if (!itemList[i].equals(itemName)) {
                    // Separator only between kept items
                    if (itemsSubscribedNew.length() > 0) {
                        itemsSubscribedNew.append(",");
                    }
                    itemsSubscribedNew.append(itemList[i]);
                }
            }        }

        // An empty result is saved as an empty string, which renewSubscriptions treats as having
        // no active subscription.
        Storage.saveString("dynamicSubPurchased", itemsSubscribedNew.toString());

    }

    public static void revokeSubscriptionItems(String subscriptionItemName) {

        JSONObject jo = null;
        try {
            jo = new JSONObject(Storage.getString("revokeItems_" + subscriptionItemName, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] revokeItems = new String[0];
        try {
            revokeItems = jo.getString("subscriptionUnlocks").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the key of each key|value pair is used to undo the matching purchase.
        for (int i = 0; i < revokeItems.length; i++) {
            String[] mapItems = revokeItems[i].split(java.util.regex.Pattern.quote("|"));
            removePurchaseBySubscription(mapItems[0]);
        }
        // With the checkpoint removed, a later purchase under the same name counts its daily
        // rewards from zero.
        Storage.remove("revokeItems_" + subscriptionItemName);
        Storage.remove("lastDayCheckedForDailyReward_" + subscriptionItemName);
    }

    public static void cancelSubscription(String itemName) {


        // The name leaves the list first; revocation still works afterwards because it reads the
        // separately stored JSON.
        removeSubscriptionRecord(itemName);
        revokeSubscriptionItems(itemName);
    }

    public static void verifySubscriptionProducts(String loadedSubscxriptions){
        String[] subscriptionsList = loadedSubscxriptions.split(",");
        if (!loadedSubscxriptions.isEmpty()) {
            // products[i] is paired with subscriptionsList[i] by index.
            IAPProduct[] products = IAP.getProducts(subscriptionsList);
            if (products != null) {
                // Cancelling rewrites Storage but not the local array, so the indices stay aligned
                // during the loop.
                for (int i = 0; i < products.length; i++) {
                    // A product the store knows but reports without a purchase counts as lapsed
                    // and is cancelled.
                    if (products[i] != null && products[i].purchase == null) {
                        SubscriptionPurchaseManager.cancelSubscription(subscriptionsList[i]);
                        // Unless a one-time purchase is recorded, ads are re-enabled and
                        // adsRemoved is then reset from IAPManager.hasRemoveAds.
                        if (!Storage.getString("iap_purchased", "false").equals("true")) {
                            Game.adsRemoved = false;
                            AdManager.enableAds();
                            Game.adsRemoved = IAPManager.hasRemoveAds();
                        }
                    }
                }
            }
        }
    }

    public static void storeSubscriptionDates(long currentTime, int noOfRenewals, String subscriptionItemName, boolean isRenewal, int noOfDaysPerItem) {
        if (isRenewal) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            // Adds whole calendar days, so 2 renewals of 30 days set the start date 60 days past
            // the given time. The period is saved with it for the next renewal check.
            calendar.add(Calendar.DATE, noOfRenewals * noOfDaysPerItem);
            Storage.saveString("startDate_" + subscriptionItemName, "" + calendar.getTimeInMillis());
            Storage.saveString("noOfDays" + subscriptionItemName, "" + noOfDaysPerItem);

        }
    }

    public static void removePurchaseBySubscription(String subscription) {
        try {

            Information item = InformationCenter.getInformation(subscription);
            if (item == null) {
                // Falls back to treating the id as an IAP id and looking up its pack name.
                if ((subscription = (String) IAPManager.iapIdToPack.get(subscription)) != null) {
                    item = InformationCenter.getInformation(subscription);
                }
            }
            try {

                String data = Storage.getString("purchasedBySubscription_" + item.itemId, "false");
                // Only items flagged as granted by a subscription are reset; anything without that
                // flag is left alone.
                if (!data.equals("true")) {
                    Debug.log("RETURNING PURCHASE BY SUBSCRIPTION: " + item.itemId);
                    return;
                } else {
                    Debug.log("REMOVING PURCHASE BY SUBSCRIPTION: " + item.itemId);
                    Storage.remove("purchasedBySubscription_" + item.itemId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no item was found, the itemId access above throws, the exception is caught and
            // the reset is skipped here.
            if (item != null) {
                item.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
  }
