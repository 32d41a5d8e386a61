/*
 * Central registry of shop items. load parses the shop JSON into Information objects keyed by item
 * name in informationMap, and lists each category's item names in StoreConstants.cachedItems.
 * Outside debug builds it then starts a background fetch of store product data that overwrites
 * real-money prices. A purchase flows through purchase, then tryPurchase for a state code, then
 * PaymentManager.pay, then onPaymentEvent on the shared instance, then processPayment and
 * completePurchase, which queues the item and hands it to ItemBuilder; when the build ends,
 * ItemBuilder calls applyPurchase. All state is static, so load must run before any lookup, and
 * reset returns the map to null.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.PendingIAPInfo;

public class InformationCenter implements PaymentManagerListener {
    public static ArrayList items;
    public static ArrayList queuedItems;
    /**
     * Only ever set to null here, by reset.
     */
    public static DictionaryKeyValue lookupTable;
    /**
     * Maps item name to its Information. It is null until load and after reset, and getInformation
     * reads it without a null check.
     */
    public static DictionaryKeyValue informationMap;
    /**
     * The listener that purchase puts into every PaymentInformation, so PaymentManager reports
     * results back to onPaymentEvent. load creates it and reset clears it.
     */
    public static InformationCenter instance;
    /**
     * refreshIapCache starts a fetch only while this is false. The worker thread sets it false
     * when the fetch ends or fails.
     */
    public static boolean refreshingIap;

    public static boolean hasInformation(String itemName) {
        return getInformation(itemName) != null;
    }

    public static void load() {
        instance = new InformationCenter();
        JsonReader jsonReader = new JsonReader();
        JsonValue itemsJson = jsonReader.parse(Gdx.files.internal("jsonFiles/shop.json"));
        informationMap = new DictionaryKeyValue();
        items = new ArrayList();
        queuedItems = new ArrayList();
        // Maps a category id, written as text by getCategoryId, to that category's item names. The
        // gadget shop list uses its own fixed key instead of an id.
        StoreConstants.cachedItems = new DictionaryKeyValue();
        StoreConstants.cachedItems.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});
        // The main file registers every item and fills the category lists. The second file is read
        // only in debug mode while not paused. It replaces same-named entries and marks them
        // purchased, but adds no category lists.
        loadItems(itemsJson, true);
        if (!Game.isPaused) {
            if (Game.debugMode) {
                JsonValue v = jsonReader.parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
                loadItems(v, false);
            }
        }
        // Must run after loadItems so the list for category 10 (nonConsumables) exists. If the
        // shop file has no such group, the alias is null.
        StoreConstants.cachedItems.put("specialItemScreen", (String[]) StoreConstants.cachedItems.get("10"));
        // Runs once every item is registered, so items with no units become purchasable.
        finalizeItems();

        // Debug builds keep the prices from the JSON, because the store refresh never runs there.
        if (!Game.debugBuild) {
            refreshIapCache();
        }

    }

    /**
     * Walks a two-level JSON object. Each top-level child is a category whose name picks the
     * Information subclass through getCategoryId. Each of the category's children is one item,
     * keyed by its name.
     */
    public static void loadItems(JsonValue itemsJson, boolean firstTime) {
        for (int i = 0; i < itemsJson.size; i++) {
            String[] lookupValues = new String[itemsJson.get(i).size];

            for (int j = 0; j < itemsJson.get(i).size; j++) {
                lookupValues[j] = (itemsJson.get(i).get(j).name);
                // The item node is looked up again by category name and position.
                // createInformation reads the category from that node's parent, so the node must
                // stay inside its category.
                informationMap.put(itemsJson.get(i).get(j).name, createInformation(lookupValues[j], itemsJson.get(itemsJson.get(i).name).get(j)));
                // Items from the second file arrive already bought.
                if (!firstTime) {
                    ((Information) informationMap.get(itemsJson.get(i).get(j).name)).purchased = true;
                }
            }

            if (firstTime) {
                // For example, a "rifles" group is stored under the key "1". A group with an
                // unknown name lands under "-999".
                StoreConstants.cachedItems.put("" + getCategoryId(itemsJson.get(i)), lookupValues);
            }
        }
    }

    /**
     * Scans back from the end and drops zeros after the decimal point. "12.50" gives "12.5".
     * "12.00" gives "12", because the loop reaches the point and the last line cuts the text just
     * before it. The input is expected to contain a '.'.
     */
    public static String trimTrailingZeros(String before) {
        int intIdx = before.indexOf(".");
        for (int i = before.length() - 1; i > intIdx; i--) {
            if (before.charAt(i) != '0') {
                return before.substring(0, i + 1);
            }
        }
        return before.substring(0, intIdx);

    }

    /**
     * Takes the text from the first digit to just before the last digit, trims trailing zeros,
     * then removes grouping commas. For "$1,299.00", start is 1 and stop is 8, so "1,299.0" is
     * trimmed to "1,299" and returned as "1299".
     */
    public static String extractNumber(String text) {
        int start = 0;
        int stop = text.length() - 1;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                start = i;
                break;
            }
        }

        for (int i = text.length() - 1; i > 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                stop = i;
                break;
            }
        }

        return "" + trimTrailingZeros(text.substring(start, stop)).replace(",", "");
    }

    /**
     * A null name or an amount of -999 short-circuits to code 14, which purchase passes through
     * without taking any action.
     */
    public static int tryPurchase(String itemName, int amount, int currencyType, int tier) {
        if ((itemName == null) || (amount == -999)) return 14;

        return getInformation(itemName).getPurchaseState(amount, currencyType, tier);

    }

    /**
     * Reached from processPayment for payment type 4.
     */
    public static void refund(String itemName, int amount) {
        getInformation(itemName).setBuilt(amount);

    }

    public static void completePurchase(String itemName, int amount, int currencyType, int currency, int tier) {
        // Records "name|amount" in the item's pending list. applyPurchase removes that entry once
        // the build finishes.
        addToQueue(itemName, amount);

        // packs are delivered immediately, everything else gets a build time
        long buildTime = isPackType(tier) ? 0L : getInformation(itemName).getBuildTime(amount, true, currency);
        ItemBuilder.startBuild(itemName, amount, currencyType, buildTime, tier);
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().notifyGUIExternalEvent(8000);
        }
        if (!isPackType(tier)) {
            SoundManager.setSoundLooping(153, false);
        }
    }

    // A store purchase that came back paid: the item is delivered and its pending record dropped.
    public static void completePurchase(String itemName, int amount, int currencyType, int currency, PendingIAPInfo pendingInfo) {
        // Tier 0 is not a pack type, so a paid store item still gets its normal build time.
        completePurchase(itemName, amount, currencyType, currency, 0);
        // The pending record is dropped by product id only after the build has been started.
        IAP.removePendingInfo(pendingInfo.productId);
    }

    public static int purchase(String itemName, int amount, int currencyType, int tier, PendingIAPInfo aInfo) {

        // Debug builds turn real-money purchases into currency 1.
        if (Game.debugBuild && currencyType == 2) {
            currencyType = 1;
        }

        int result = tryPurchase(itemName, amount, currencyType, tier);
        PaymentInformation paymentInformation = new PaymentInformation(tier);
        paymentInformation.pendingInfo = aInfo;

        // Codes 1 to 3 go to payment. Code 1 pays for the given amount with payment type 1. Code 2
        // pays for the whole item as amount 100 with type 0. Code 3 pays for the unlock as amount
        // 101 with type 2. processPayment later turns these payment types into completePurchase's
        // currencyType. Codes 5, 11 and 4 show feedback, and any other code does nothing.
        switch (result) {
            case 1:
                // The price is always computed from the amount that was passed in, even when the
                // payment is recorded as 100 or 101.
                float price = getPrice(itemName, amount, currencyType);
                paymentInformation.populate(itemName, amount, 1, currencyType, instance, price);
                PaymentManager.pay(paymentInformation);
                break;
            case 2:
                price = getPrice(itemName, amount, currencyType);
                paymentInformation.populate(itemName, 100, 0, currencyType, instance, price);
                PaymentManager.pay(paymentInformation);
                break;
            case 3:
                price = getPrice(itemName, amount, currencyType);
                paymentInformation.populate(itemName, 101, 2, currencyType, instance, price);
                PaymentManager.pay(paymentInformation);
                break;
            case 5:
                PlatformService.showOkDialog("UPGRADE FULL", "Upgrade is FULL");
                break;
            case 11:
                PlatformService.showOkDialog("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                break;
            case 4:
                SoundManager.setSoundLooping(152, false);
                ShopManagerV2.showInsufficientCreditsDialog(0, getPrice(itemName, amount, currencyType));
                break;
        }

        // The code is returned in every case, so the caller can react to failures as well.
        return result;

    }

    public static String getDescription(int amount, String itemName) {
        return ((Information) informationMap.get(itemName)).getCurrentValue(amount);
    }

    public static boolean isAvailable(String itemName) {
        if (informationMap.get(itemName) != null) {
            return ((Information) informationMap.get(itemName)).unlocked;
        }
        return false;

    }

    /**
     * Called by ItemBuilder when a build finishes. It applies the change to the item's state, then
     * drops the matching "name|amount" entry that addToQueue made.
     */
    public static void applyPurchase(String itemName, int amount, int currencyType, int currency) {
        getInformation(itemName).applyPurchase(currencyType, amount, currency);
        removeFromQueue(itemName, amount);

    }

    /**
     * speed and level feed getDiscount and getPrice. Zeroing them makes getPrice return the plain
     * next value.
     */
    public static void resetItemStates() {
        Iterator i = informationMap.keyIterator();
        while (i.moveNext()) {
            ((Information) informationMap.get((String) i.current())).speed = 0;
            ((Information) informationMap.get((String) i.current())).level = 0;
        }

    }

    /**
     * Items with a unitCount of 0 have nothing to build per unit, so they are made purchasable
     * straight away.
     */
    public static void finalizeItems() {
        for (int j = 0; j < informationMap.size(); j++) {
            Iterator i = informationMap.keyIterator();
            while (i.moveNext()) {
                if (((Information) informationMap.get((String) i.current())).unitCount == 0) {
                    ((Information) informationMap.get((String) i.current())).markPurchasable();
                }
            }
        }
    }

    /**
     * Entries are stored as "name|amount" strings. Items whose getItemList is null are not
     * tracked.
     */
    public static void addToQueue(String itemName, int amount) {
        ArrayList itemList = getInformation(itemName).getItemList();
        if (itemList != null) {
            itemList.add(itemName + "|" + amount);
        }

    }

    /**
     * Both fields are compared case-insensitively, with the amount compared as text.
     */
    public static void removeFromQueue(String itemName, int amount) {
        ArrayList itemList = getInformation(itemName).getItemList();
        if (itemList == null) {
            return;
        }

        for (int i = 0; i < itemList.size(); i++) {
            String split[] = Utility.splitString((String) itemList.get(i), "\\|");
            if (split[0].equalsIgnoreCase(itemName) && split[1].equalsIgnoreCase(amount + "")) {
                itemList.remove(i);
            }
        }

    }

    /**
     * With the map null, containsInformation reports false and any getInformation call throws,
     * until load runs again.
     */
    public static void reset() {
        items = new ArrayList();
        queuedItems = new ArrayList();
        informationMap = null;
        lookupTable = null;
        instance = null;
    }

    /**
     * Tiers 1, 2 and 3 are packs. buyItem passes 3 for real money and 1 otherwise, and grantPack
     * passes 3, so all of these are delivered with zero build time.
     */
    public static boolean isPackType(int number) {
        if (number == 3) {
            return true;
        }
        if (number == 1) {
            return true;
        }
        if (number == 2) {
            return true;
        }

        return false;
    }

    /**
     * The paymentType chosen in purchase becomes completePurchase's currencyType argument (0, 1 or
     * 2). The payment's own currencyType is passed on as the currency argument. Type 4 refunds the
     * item instead.
     */
    public void processPayment(PaymentInformation paymentInformation) {
        // A real-money payment also reports a status through Game.
        if (paymentInformation.currencyType == 2) {
            Game.reportStatus("YOUR_ACHIEVEMENT_ID");
        }
        switch (paymentInformation.paymentType) {
            case 2:
                completePurchase(paymentInformation.itemName, paymentInformation.itemIndex, 2, paymentInformation.currencyType, paymentInformation.tier);
                break;
            case 0:
                completePurchase(paymentInformation.itemName, paymentInformation.itemIndex, 0, paymentInformation.currencyType, paymentInformation.tier);
                break;
            case 1:
                completePurchase(paymentInformation.itemName, paymentInformation.itemIndex, 1, paymentInformation.currencyType, paymentInformation.tier);
                break;
            case 4:
                refund(paymentInformation.itemName, paymentInformation.itemIndex);
                break;

        }
    }

    @Override
    public void onPaymentEvent(PaymentInformation paymentInformation, int paymentType) {
        Debug.logInfo("On Payment event: " + paymentType);
        // With analytics enabled, a real-money event that carries no store purchase is dropped
        // after the insufficient-funds flag is cleared.
        if (Game.analyticsEnabled && paymentInformation.getPurchase() == null && paymentInformation.currencyType == 2) {
            ScreenSaveME.insufficientFunds = false;
            return;
        }
        if (paymentInformation.currencyType == 2) {
            // This runs before the switch, so the last real-money time is also recorded for failed
            // events (105).
            Storage.save("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTime());
        }
        // PaymentManager sends 101 for success and 105 for failure. Case 103 delivers just like
        // 101, except that it consumes the store purchase for any currency.
        switch (paymentType) {
            case 101:
                ScreenSaveME.insufficientFunds = false;
                // When isMaxed holds, the store purchase is consumed before the item is delivered.
                if (InformationCenter.isMaxed(paymentInformation.itemName) && paymentInformation.currencyType == 2) {
                    if (paymentInformation.getPurchase() != null) IAP.consumePurchase(paymentInformation.getPurchase());
                }
                processPayment(paymentInformation);
                break;
            case 103:
                ScreenSaveME.insufficientFunds = false;
                if (InformationCenter.isMaxed(paymentInformation.itemName)) {
                    if (paymentInformation.getPurchase() != null) IAP.consumePurchase(paymentInformation.getPurchase());
                }
                processPayment(paymentInformation);
                break;
            case 105:
                ScreenSaveME.insufficientFunds = false;
                Debug.logInfo("IAP response failed for " + paymentInformation.itemName);
                break;
        }

    }

    /**
     * Makes the same check as isUnlocked: both return isConsumable.
     */
    public static boolean isMaxed(String itemName) {
        return getInformation(itemName).isConsumable();
    }

    public static boolean isLimitReached(String itemName) {
        // Unknown or not-yet-loaded items report false instead of throwing.
        if (containsInformation(itemName)) {
            return getInformation(itemName).isLimitReached();
        }
        return false;
    }

    public static void resetInformation(String itemName) {
        Information info = getInformation(itemName);

        if (itemName != null) {
            // Saves the state first, then marks the item purchasable.
            info.saveState();
            info.markPurchasable();
        }

    }

    public static Information createInformation(String itemName, JsonValue itemInfo) {
        // The category comes from the parent node's name. Ids 2 and 3 become credit packs, 4
        // consumables, 5 utilities, and 1, 7 and 8 guns or melee. Id 0 becomes characters, 6, 13
        // and 14 combo packs, 9 gadgets, 10 non-consumables, and 11 and 12 daily packs. Anything
        // else, including -999, becomes plain Information.
        int category = getCategoryId(itemInfo.parent);
        Information info;

        if (category == 2 || category == 3) {
            info = new CreditPacks(itemName, category);
        } else if (category == 4) {
            info = new ConsumableItems(itemName, category);
        } else if (category == 5) {
            info = new UtilitiesItems(itemName, category);
        } else if (category == 1 || category == 7 || category == 8) {
            info = new GunAndMeleeItems(itemName, category);
        } else if (category == 0) {
            info = new CharacterItems(itemName, category);
        } else if (category == 13 || category == 6 || category == 14) {
            info = new ComboPack(itemName, category, itemInfo);
        } else if (category == 4) {
            info = new ConsumableItems(itemName, category);
        } else if (category == 9) {
            info = new Gadgets(itemName, category);
        } else if (category == 10) {
            info = new NonConsumables(itemName, category);
        } else if (category == 11 || category == 12) {
            info = new DailyPackInformation(itemName, category);
        } else {
            info = new Information(itemName, category);
        }

        // The item node, its category and its "ItemInfo" child are handed to populate. libGDX
        // returns null for a missing child.
        info.populate(itemInfo, info.category, itemInfo.get("ItemInfo"));
        return info;
    }

    /**
     * The first groups are matched by exact name, ignoring case. The daily and weekly groups are
     * matched by case-sensitive substring, so a group named "DailyPacksCash2" also maps to 11. An
     * unmatched name returns -999.
     */
    public static int getCategoryId(JsonValue itemInfo) {
        if (itemInfo.name.equalsIgnoreCase("pistols")) {
            return 7;
        } else if (itemInfo.name.equalsIgnoreCase("rifles")) {
            return 1;
        } else if (itemInfo.name.equalsIgnoreCase("Character")) {
            return 0;
        } else if (itemInfo.name.equalsIgnoreCase("melee")) {
            return 8;
        } else if (itemInfo.name.equalsIgnoreCase("Gadgets")) {
            return 9;
        } else if (itemInfo.name.equalsIgnoreCase("cashPacks")) {
            return 3;
        } else if (itemInfo.name.equalsIgnoreCase("goldPacks")) {
            return 2;
        } else if (itemInfo.name.equalsIgnoreCase("consumable")) {
            return 4;
        } else if (itemInfo.name.equalsIgnoreCase("Utilities")) {
            return 5;
        } else if (itemInfo.name.equalsIgnoreCase("comboPacks")) {
            return 6;
        } else if (itemInfo.name.equalsIgnoreCase("nonConsumables")) {
            return 10;
        } else if (itemInfo.name.contains("DailyPacksCash")) {
            return 11;
        } else if (itemInfo.name.contains("DailyPacksGold")) {
            return 12;
        } else if (itemInfo.name.contains("DailyDeals")) {
            return 13;
        } else if (itemInfo.name.contains("WeeklyDeals")) {
            return 14;
        }
        return -999;
    }

    /**
     * Real money never gets a discount. Other currencies use the item's speed field as the rate.
     */
    public static float getDiscount(String itemName, int currencyType) {
        if (currencyType == 2) {
            return 0;
        } else {
            return getInformation(itemName).speed;
        }
    }

    /**
     * Starts from getNextValue parsed as a float, then applies the rate once per level,
     * compounding. With a price of 100, a speed of 0.1 and a level of 2, the price goes from 100
     * to 110 to 121. For real money the level is 0, so the store price is returned unchanged.
     */
    public static float getPrice(String itemName, int amount, int currencyType) {
        float price = Float.parseFloat(getInformation(itemName).getNextValue(amount, currencyType));
        int level = getLevel(itemName, currencyType);
        for (int i = 0; i < level; i++) {
            price += getDiscount(itemName, currencyType) * price;
        }
        return price;
    }

    public static int getLevel(String itemName, int currencyType) {
        if (currencyType == 2) {
            return 0;
        } else {
            return getInformation(itemName).level;
        }

    }

    public static String getItemValue(int amount, String itemName, int currencyType) {
        return ((Information) informationMap.get(itemName)).getUnitValue(amount, currencyType);
    }

    public static boolean containsInformation(String itemName) {
        // The only lookup here that is safe to call before load.
        return informationMap != null && informationMap.containsKey(itemName);
    }

    public static boolean isUnlocked(String itemName) {
        return getInformation(itemName).isConsumable();
    }

    public static String getCurrencySymbol(String itemName) {
        return getInformation(itemName).currencySymbol;
    }

    public static int getMaxLevel(String itemName) {
        return getInformation(itemName).maxCount;
    }

    public static Information getInformation(String itemName) {
        return (Information) informationMap.get(itemName);
    }

    public static String stripParentheses(String input) {
        // Keeps the text before the first '('. "0.99 (USD)" gives "0.99 ", with the trailing space
        // kept.
        if (input.contains("(")) {
            return input.substring(0, input.indexOf("("));
        }
        return input;
    }

    public static String getDisplayName(String itemName) {
        return ((Information) informationMap.get(itemName)).displayName;
    }

    public static String getPluralName(String itemName) {
        // Any name containing "life" gives "lives". Every other name just gets an "s" appended to
        // its display name.
        if (itemName.contains("life")) return "lives";
        return ((Information) informationMap.get(itemName)).displayName + "s";
    }

    /**
     * Runs on a new thread. It fetches product data for every IAP id, then splits each product's
     * description on '@'. Field 1 is the key into IAPManager.iapIdToPack that finds the item,
     * field 3 gives the numeric price, and field 4 gives the currency symbol.
     */
    public static void refreshIapCache() {
        if (!refreshingIap) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        IAPProduct[] iapProducts = IAP.getProducts(IAPManager.getIapIds());


                        for (int i = 0; iapProducts != null && i < iapProducts.length; i++) {
                            // Each product has its own try, so one bad description skips only that
                            // product.
                            try {

                                Debug.logInfo("READING PRODUCT:  " + iapProducts[i]);

                                String description = iapProducts[i].getDescription();

                                // product description fields are separated by '@'
                                String[] parts = Utility.splitString(description, "@");
                                String price = parts[0];
                                String localPrice = stripParentheses(price);
                                String currencyCode = parts[1];
                                String realPrice = "" + extractNumber(parts[3]);
                                String currencySymbol = parts[4];
                                String id = (String) IAPManager.iapIdToPack.get(currencyCode);

                                try {
                                    // A product the store reports as bought, whose item is not yet
                                    // unlocked, runs onInit. For NonConsumables this marks the
                                    // item purchasable and saves it.
                                    if (iapProducts[i].purchase != null && !isUnlocked(id)) {
                                        getInformation(id).onInit();
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // The raw description is kept under "cachedInfo_" followed by the
                                // item id.
                                Storage.save("cachedInfo_" + id, description);
                                // Guns, pistols and melee (categories 1, 7 and 8) keep their JSON
                                // prices. Every other item takes the store price into cost slot 2,
                                // which getPrice reads for real money.
                                if (getInformation(id).category != 8 && getInformation(id).category != 7 && getInformation(id).category != 1) {
                                    getInformation(id).unlockCost.values[2] = Float.parseFloat(realPrice);
                                    getInformation(id).buildCost.values[2] = Float.parseFloat(realPrice);
                                    getInformation(id).currencySymbol = currencySymbol;
                                    // While the game is paused, the symbol is forced to "$".
                                    if (Game.isPaused) {
                                        getInformation(id).currencySymbol = "$";
                                    }
                                }

                                com.taltavik.debug.Debug.log("Product description added : " + id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (iapProducts != null)
                            Debug.logInfo("IAP=> **IAP** Iap Caching successful  " + iapProducts.length + "   ");
                        refreshingIap = false;

                    } catch (Exception e) {
                        refreshingIap = false;
                        Debug.logInfo("IAP=> *-*- Error While refreshing IAP cache");
                        e.printStackTrace();
                    }

                    // Subscriptions are renewed after the product loop, even when the fetch
                    // failed.
                    try {
                        SubscriptionPurchaseManager.renewSubscriptions();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            t.start();
        }
    }



    // ---- item state for the menus ----

    public static DictionaryKeyValue<String, Integer> rankUnlocks = new DictionaryKeyValue<>();
    /**
     * A per-item factor read by getMultiplier. Items not listed here use 1.
     */
    public static DictionaryKeyValue<String, Float> priceMultipliers = new DictionaryKeyValue<>();

    /**
     * The shop category: 1 rifle, 7 pistol, 8 melee, 9 gadget, 4 consumable...; -999 unknown.
     */
    public static int getItemType(String itemName) {
        // A null name, or a call before load, gives -999 instead of throwing.
        Information info = itemName == null || informationMap == null ? null : getInformation(itemName);
        return info == null ? -999 : info.category;
    }

    public static boolean hasInfo(String itemName, int unit) {
        Information info = itemName == null || informationMap == null ? null : getInformation(itemName);
        if (info == null) return false;
        // For a known item, units 100 and 101 are always valid. Any other unit must index
        // info.units.
        return unit == 100 || unit == 101 || (unit >= 0 && info.units != null && unit < info.units.length);
    }

    public static boolean isDisabled(String itemName) {
        // True before load, and for any name the map does not hold.
        return informationMap == null || getInformation(itemName) == null;
    }

    /**
     * Bought: its state is saved.
     */
    public static boolean isPurchased(String itemName) {
        return containsInformation(itemName) && getInformation(itemName).unlocked;
    }

    /**
     * An upgrade slot counts as bought once it is at its last level; 100 and 101 mean the item.
     */
    public static boolean isPurchased(String itemName, int unit) {
        Information info = getInformation(itemName);
        if (info == null) return false;
        // A unit that indexes levels counts as bought once it has no next level. Units 100, 101
        // and out-of-range units fall back to the unlocked flag.
        if (unit >= 0 && info.levels != null && unit < info.levels.length) return !info.hasNextLevel(unit);
        return info.unlocked;
    }

    /**
     * Shown as a plain picture rather than a skeleton: everything but characters, guns and gadgets.
     */
    public static boolean isStoreItem(String itemName) {
        int category = getItemType(itemName);
        return category != 0 && category != 1 && category != 7 && category != 8 && category != 9;
    }

    /**
     * An item that needs unlocking but costs nothing to unlock is unlocked by sharing.
     */
    public static boolean requiresShare(String itemName) {
        Information info = getInformation(itemName);
        return info != null && !info.purchasable && info.unlockCost.isZero();
    }

    public static boolean requiresBuilding(String itemName) {
        Information info = getInformation(itemName);
        // Looks at the build time of the whole-item step (unit 100) for currency 1.
        return info != null && info.getBuildTime(100, false, 1) > 0;
    }

    public static boolean isBuilding(String itemName, int unit) {
        // Answers from ItemBuilder's in-memory queue only.
        return ItemBuilder.isQueued(itemName, unit);
    }

    public static boolean isStatAvailable(String itemName, int unit) {
        Information info = getInformation(itemName);
        return info != null && info.units != null && unit >= 0 && unit < info.units.length;
    }

    public static boolean isUpgradable(String itemName, int unit) {
        // The unit must index units, the item must be unlocked, and the slot must have a further
        // level.
        return isStatAvailable(itemName, unit) && getInformation(itemName).unlocked && getInformation(itemName).hasNextLevel(unit);
    }

    /**
     * Upgrades of an item open up once the player's rank reaches the item's unlock rank.
     */
    public static boolean isLevelUnlocked(String itemName, int unit) {
        // The unit is ignored. The item's rank from rankUnlocks (default 1) is compared with
        // PlayerProfile.currentRank.
        return getUnlockLevel(itemName) <= PlayerProfile.currentRank;
    }

    /**
     * Still to be unlocked before it can be bought.
     */
    public static boolean isLocked(String itemName) {
        Information info = getInformation(itemName);
        // Unknown names count as locked.
        return info == null || !info.purchasable;
    }

    public static boolean isSlotUnlocked(String slotName) {
        return isPurchased(slotName);
    }

    /**
     * 1 plus the upgrades bought over all slots.
     */
    public static int getItemLevel(String itemName) {
        Information info = getInformation(itemName);
        if (info == null || info.levels == null) return 1;
        int level = 1;
        // For example, levels of {2, 0, 3} give an item level of 6.
        for (int i = 0; i < info.levels.length; i++) level += info.levels[i];
        return level;
    }

    public static int getGunCount(String itemName) {
        Information info = getInformation(itemName);
        return info == null ? 0 : info.parts;
    }

    public static int getPower(String itemName) {
        Information info = getInformation(itemName);
        // Guns and melee compute their dps. Other items use the stored dps cut to an int, and
        // unknown items give 0.
        if (info instanceof GunAndMeleeItems) return ((GunAndMeleeItems) info).computeDps();
        return info == null ? 0 : (int) info.dps;
    }

    /**
     * How many the player holds: crates, lives and energy drinks from the profile; otherwise 1 once
     * bought.
     */
    public static int getItemCount(String itemName) {
        // Crate names must match exactly. The life and energy-drink keys match anywhere in the
        // name.
        if (itemName.equals("commonCrate")) return PlayerProfile.commonLootCrates;
        if (itemName.equals("rareCrate")) return PlayerProfile.rareLootCrates;
        if (itemName.equals("legendaryCrate")) return PlayerProfile.legendaryLootCrates;
        if (itemName.contains(StoreConstants.Gadgets.lifeKey)) return PlayerProfile.lives;
        if (itemName.contains(StoreConstants.Gadgets.energyDrinkKey)) return PlayerProfile.energyDrinks;
        return isPurchased(itemName) ? 1 : 0;
    }

    /**
     * Display factor of a stat; prices of gadgets may be scaled per level by setPriceMultiplier.
     */
    public static float getMultiplier(String itemName, int unit) {
        // The unit is ignored. The value comes only from setPriceMultiplier, with a default of 1.
        Float m = priceMultipliers.get(itemName);
        return m == null ? 1f : m;
    }

    public static void setPriceMultiplier(String itemName, float multiplier) {
        priceMultipliers.put(itemName, multiplier);
    }

    /**
     * While an upgrade of the slot is being built, the part of the bar it will add.
     */
    public static float getBonusRatio(String itemName, int unit, float maxValue, float currentRatio) {
        Information info = getInformation(itemName);
        // This is nonzero only while that slot is queued and has a next level. The check on
        // maxValue keeps the division below from dividing by zero.
        if (info == null || maxValue == 0 || !ItemBuilder.isQueued(itemName, unit) || !info.hasNextLevel(unit)) return 0;
        float next = GUIData.parse(info.getUnitValue(unit, info.getLevel(unit) + 1));
        // The next level's value as a share of maxValue, minus the bar already filled, and never
        // below 0. With a next value of 30, a maxValue of 100 and a current ratio of 0.2, the
        // result is 0.1.
        return Math.max(0, next / maxValue - currentRatio);
    }

    /**
     * Build time still to wait, as text.
     */
    public static String getBuildTime(String itemName, int unit, int unlockType) {
        Information info = getInformation(itemName);
        // Unknown items give empty text.
        return info == null ? "" : Time.formatDuration(info.getBuildTime(unit, true, unlockType));
    }

    public static String getPriceText(String itemName, int unit, int currencyType) {
        return Utility.formatCountTrimmed("" + getPrice(itemName, unit, currencyType));
    }

    public static String getPurchaseInfo(String itemName, int unit, int currencyType) {
        Information info = getInformation(itemName);
        if (info == null) return "";
        if (unit == 101) return "Unlock";
        if (unit == 100) return "Purchase";
        // The bottom number is the row length minus one. For example, level 2 in a row of 6
        // entries shows "Upgrade 3/5".
        return "Upgrade " + (info.getLevel(unit) + 1) + "/" + (info.units[unit].length - 1);
    }

    /**
     * Cost of finishing a build at once: the next level's instant cost, or the unlock or buy cost.
     */
    public static float getSpeedBuildCost(String itemName, int unit, int currencyType) {
        Information info = getInformation(itemName);
        if (info == null) return 0;
        // Unit 101 uses the unlock cost. Unit 100, or a slot with no next level, uses the build
        // cost. Any other slot uses the next level's level1Cost.
        if (unit == 101) return info.unlockCost.getValue(currencyType);
        if (unit == 100 || !info.hasNextLevel(unit)) return info.buildCost.getValue(currencyType);
        return info.units[unit][info.getLevel(unit) + 1].level1Cost.getValue(currencyType);
    }

    public static float getSpeedUpCost(String itemName, int unit, int currencyType) {
        Information info = getInformation(itemName);
        if (info == null) return 0;
        // Upgrade slots use the next level's level2Cost. Every other case falls back to
        // getSpeedBuildCost.
        if (unit == 100 || unit == 101 || !info.hasNextLevel(unit)) return getSpeedBuildCost(itemName, unit, currencyType);
        return info.units[unit][info.getLevel(unit) + 1].level2Cost.getValue(currencyType);
    }

    public static void registerRankUnlocks(String[] itemNames, int rank) {
        if (itemNames == null) return;
        // A later call overwrites the rank of any name registered earlier.
        for (int i = 0; i < itemNames.length; i++) rankUnlocks.put(itemNames[i], rank);
    }

    public static int getUnlockLevel(String itemName) {
        Integer rank = itemName == null ? null : rankUnlocks.get(itemName);
        return rank == null ? 1 : rank;
    }

    /**
     * Items given by a rank: their unlock step is done.
     */
    public static void unlockItems(String[] itemNames) {
        if (itemNames == null) return;
        for (int i = 0; i < itemNames.length; i++) {
            // Names the map does not hold are skipped.
            if (containsInformation(itemNames[i])) getInformation(itemNames[i]).markPurchasable();
        }
    }

    public static void selectItem(String itemName) {
        GUIData.setSelectedItem(itemName);
        // Sends the same map event, 8000, that completePurchase sends.
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().notifyGUIExternalEvent(8000);
    }

    // ---- equipping ----

    public static boolean canEquip(String itemName) {
        Information info = getInformation(itemName);
        // The item must be known, equipable and unlocked.
        return info != null && info.equipable && info.unlocked;
    }

    public static boolean isEquipped(String itemName) {
        // Equipped state is kept in Storage as "true" or "false" under "equipped_" plus the name.
        // Anything not yet saved reads as "false".
        return itemName != null && Storage.get("equipped_" + itemName, "false").equals("true");
    }

    public static void equip(String itemName) {
        if (itemName != null) Storage.save("equipped_" + itemName, "true");
    }

    public static void unequip(String itemName) {
        if (itemName != null) Storage.save("equipped_" + itemName, "false");
    }

    /**
     * A free item every player starts with.
     */
    public static boolean isDefaultItem(String itemName) {
        Information info = getInformation(itemName);
        return info != null && info.unlockCost.isZero() && info.buildCost.isZero();
    }

    /**
     * Ammo left in a gun; full (-1) until the gun has been used.
     */
    public static float getAmmo(String itemName) {
        // A gun that was never saved reads the default "-1". A stored value that is not a number
        // makes parseFloat throw.
        return Float.parseFloat(Storage.get("ammo_" + itemName, "-1"));
    }

    // ---- daily packs ----

    public static String[] getDailyPackIds() {
        // Joins the cash packs (category 11) and then the gold packs (12) from cachedItems. A
        // missing list counts as empty, so the result can be empty but is never null.
        String[] cash = StoreConstants.cachedItems == null ? null : (String[]) StoreConstants.cachedItems.get("11");
        String[] gold = StoreConstants.cachedItems == null ? null : (String[]) StoreConstants.cachedItems.get("12");
        int n = (cash == null ? 0 : cash.length) + (gold == null ? 0 : gold.length);
        String[] ids = new String[n];
        int k = 0;
        if (cash != null) for (int i = 0; i < cash.length; i++) ids[k++] = cash[i];
        if (gold != null) for (int i = 0; i < gold.length; i++) ids[k++] = gold[i];
        return ids;
    }

    /**
     * What one day's claim of the pack gives: its first value.
     */
    public static String getDailyPackReward(String packId) {
        Information info = getInformation(packId);
        // Unknown packs, and packs without units, give empty text.
        return info == null || info.units == null || info.units.length == 0 ? "" : info.getUnitValue(0, 0);
    }

    public static String getDailyPackTimeText(String packId) {
        Information info = getInformation(packId);
        // Any item that is not a DailyPackInformation gives empty text.
        if (!(info instanceof DailyPackInformation)) return "";
        return Time.formatCountdown(((DailyPackInformation) info).getTimeToNextClaim());
    }

    /**
     * Pays today's reward of a bought daily pack: cash packs in currency 0, gold packs in 1.
     */
    public static void claimDailyPack(String packId) {
        Information info = getInformation(packId);
        // Does nothing unless the pack exists, is a daily pack and is claimable now. The claim is
        // marked only after the coins are added.
        if (!(info instanceof DailyPackInformation) || !((DailyPackInformation) info).isClaimable()) return;
        PlayerWallet.addCoins(GUIData.parse(getDailyPackReward(packId)), info.category == 12 ? 1 : 0);
        ((DailyPackInformation) info).markClaimed();
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().notifyGUIExternalEvent(8000);
    }
}
