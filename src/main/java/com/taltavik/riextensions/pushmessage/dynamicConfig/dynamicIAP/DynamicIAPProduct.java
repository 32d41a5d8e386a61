/*
 * Builds one offer from its JSON, with a default for every optional key, and runs its purchases. A
 * purchase waits for IAP.purchase on a new thread. It then reports failure, receipt and success to
 * DynamicConfigManager's listener, logs analytics events and consumes consumable products. A combo
 * offer's entries are bought one at a time, and the offer becomes PURCHASED once every buyable
 * entry is bought. getRewardMessage picks what a bought product grants and falls back to the
 * mappings DynamicIAPManager saved.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A time-limited IAP offer from the backend's dynamic config ("iap_pack" products). Each field is
 * read from the product's JSON key of the same name; files are paths relative to the dynamic IAP
 * folder. Minimized positions and scales are objects keyed by view id.
 */
public class DynamicIAPProduct {
    public enum State {
        SHOWING,
        MINIMIZED,
        PURCHASED
    }

    public enum DisplayType {
        SCROLLING,
        COMBO,
        POPUP,
        SUBSCRIPTION
    }

    public enum ActionType {
        PURCHASE,
        SHOP
    }

    public enum Type {
        IAP,
        SUBSCRIPTION
    }

    public enum EVENTS {
        IMPRESSION,
        STICKER_IMPRESSION,
        DISMISS,
        CLICK,
        PURCHASE_SUCCESS,
        PURCHASE_FAILED
    }

    /**
     * Load the offers' skeletons from the game's bundled assets instead of the download folder.
     */
    public static boolean useBundledAssets = true;

    /**
     * key is the store product id that purchase(boolean) buys and that store prices are matched
     * to. id names the offer in analytics and defaults to key.
     */
    public String key;
    public String id;
    public Type type;
    public DisplayType displayType;
    /**
     * Starts as SHOWING or MINIMIZED from initialState; only setPurchase and a fully bought combo
     * set PURCHASED.
     */
    public State state;
    public String initialState;
    public boolean consumable;
    public String linkedProduct;
    public int minLevel;
    public int minSessionCount;

    public String price;
    public String currency;
    public DictionaryKeyValue rewards;
    /**
     * Offer end time (epoch ms); remainingTime and timeLeft count down to it.
     */
    public long expiryTime;
    /**
     * remainingTime and timeLeft always hold the same value, refreshed together by
     * updateRemainingTime.
     */
    public long remainingTime;
    public long timeLeft;
    /**
     * Both start at chances (default 5); nothing here lowers remainingChances.
     */
    public int remainingChances;
    public int chances;
    public IAPPurchase purchase;

    public File atlasFile, jsonFile, binaryFile;
    public File buttonAtlasFile, buttonJsonFile, buttonBinaryFile, buttonImageFile;
    public File cardAtlasFile, cardJsonFile, cardBinaryFile;
    public File popupAtlasFile, popupJsonFile, popupBinaryFile;
    public String animationName;
    public String popupAnimation;
    public String priceBoneName;
    public String timerBoneName;
    public String minimizedTimerBoneName;
    public String minimizedTextBoneName;

    public float scale, skeletonScale, buttonScale, buttonSkeletonScale;
    public float priceScale, priceTextScale, timerScale, timerTextScale;
    public float minimizedTimerScale, minimizedTextScale;
    public float positionX, positionY, posX, posY;
    public float offset, showOffset;
    public DictionaryKeyValueTyped<Integer, Float> minimizedPositionX, minimizedPositionY;
    public DictionaryKeyValueTyped<Integer, Float> minimizedX, minimizedY, minimizedScale;

    public DictionaryKeyValueTyped<String, DynamicComboProduct> comboProducts = new DictionaryKeyValueTyped<>();
    public DictionaryKeyValueTyped<String, SkeletonToAttachInfo> skeletonsToAttach = new DictionaryKeyValueTyped<>();
    public DictionaryKeyValue<String, String> storageConditions = new DictionaryKeyValue<>();
    // the offer's card in the coin shop, drawn on the named bone; null when it has none
    public SkeletonToAttachInfo shopPallete;
    /**
     * "spot" holds the spots (String[]) the offer may show in; null when the offer names none.
     */
    public DictionaryKeyValue extras;

    public DynamicIAPProduct(JSONObject json) {
        // key is required: getString throws without it, and parse then leaves the offer out.
        key = json.getString("key");
        id = json.optString("id", key);
        // An unknown type or displayType name makes valueOf throw, so the offer is skipped.
        type = Type.valueOf(json.optString("type", "IAP"));
        displayType = DisplayType.valueOf(json.optString("displayType", "POPUP"));
        initialState = json.optString("initialState", "minimized");
        // Only "showing", in any case, starts the offer open; any other text, including the
        // default, starts it minimized.
        state = initialState.equalsIgnoreCase("showing") ? State.SHOWING : State.MINIMIZED;
        consumable = json.optBoolean("consumable", true);
        linkedProduct = json.optString("linkedProduct", null);
        // The card's bone comes from its own boneName key, and is empty text when that key is
        // missing.
        if (json.has("shopPallete")) shopPallete = new SkeletonToAttachInfo(json.getJSONObject("shopPallete").optString("boneName"), json.getJSONObject("shopPallete"));
        minLevel = json.optInt("minLevel", 0);
        minSessionCount = json.optInt("minSessionCount", 0);

        price = json.optString("price", "");
        currency = json.optString("currency", "");
        rewards = readRewards(json.optJSONObject("rewards"));
        // duration is in seconds: 3600 gives now plus 3,600,000 ms. Without it the offer never
        // ends, and Long.MAX_VALUE minus now stays positive, so the countdown cannot overflow.
        expiryTime = json.has("duration") ? System.currentTimeMillis() + json.getLong("duration") * 1000L : Long.MAX_VALUE;
        chances = json.optInt("chances", 5);
        remainingChances = chances;
        // Fills the countdown at once so it is valid before the first showProductsForSpot call.
        updateRemainingTime();

        // Each missing file key leaves a null File, which DynamicIAPManager skips when checking
        // and fetching files.
        atlasFile = DynamicIAPManager.assetFile(json, "atlasFile");
        jsonFile = DynamicIAPManager.assetFile(json, "jsonFile");
        binaryFile = DynamicIAPManager.assetFile(json, "binaryFile");
        buttonAtlasFile = DynamicIAPManager.assetFile(json, "buttonAtlasFile");
        buttonJsonFile = DynamicIAPManager.assetFile(json, "buttonJsonFile");
        buttonBinaryFile = DynamicIAPManager.assetFile(json, "buttonBinaryFile");
        buttonImageFile = DynamicIAPManager.assetFile(json, "buttonImageFile");
        cardAtlasFile = DynamicIAPManager.assetFile(json, "cardAtlasFile");
        cardJsonFile = DynamicIAPManager.assetFile(json, "cardJsonFile");
        cardBinaryFile = DynamicIAPManager.assetFile(json, "cardBinaryFile");
        popupAtlasFile = DynamicIAPManager.assetFile(json, "popupAtlasFile");
        popupJsonFile = DynamicIAPManager.assetFile(json, "popupJsonFile");
        popupBinaryFile = DynamicIAPManager.assetFile(json, "popupBinaryFile");
        animationName = json.optString("animationName", "idle");
        popupAnimation = json.optString("popupAnimation", "idle");
        priceBoneName = json.optString("priceBoneName", null);
        timerBoneName = json.optString("timerBoneName", null);
        minimizedTimerBoneName = json.optString("minimizedTimerBoneName", null);
        minimizedTextBoneName = json.optString("minimizedTextBoneName", null);

        // Scales default to 1 so an omitted key leaves the size unchanged, while the positions
        // below default to 0.
        scale = readFloat(json, "scale");
        skeletonScale = readFloat(json, "skeletonScale");
        buttonScale = readFloat(json, "buttonScale");
        buttonSkeletonScale = readFloat(json, "buttonSkeletonScale");
        priceScale = readFloat(json, "priceScale");
        priceTextScale = readFloat(json, "priceTextScale");
        timerScale = readFloat(json, "timerScale");
        timerTextScale = readFloat(json, "timerTextScale");
        minimizedTimerScale = readFloat(json, "minimizedTimerScale");
        minimizedTextScale = readFloat(json, "minimizedTextScale");
        positionX = (float) json.optDouble("positionX", 0);
        positionY = (float) json.optDouble("positionY", 0);
        posX = (float) json.optDouble("posX", 0);
        posY = (float) json.optDouble("posY", 0);
        // offset and showOffset also default to 1, not 0.
        offset = (float) json.optDouble("offset", 1);
        showOffset = (float) json.optDouble("showOffset", 1);
        // Each map is keyed by view id, and a missing object gives an empty map.
        minimizedPositionX = readViewValues(json.optJSONObject("minimizedPositionX"));
        minimizedPositionY = readViewValues(json.optJSONObject("minimizedPositionY"));
        minimizedX = readViewValues(json.optJSONObject("minimizedX"));
        minimizedY = readViewValues(json.optJSONObject("minimizedY"));
        minimizedScale = readViewValues(json.optJSONObject("minimizedScale"));

        JSONObject combos = json.optJSONObject("comboProducts");
        if (combos != null) {
            Iterator<String> ids = combos.keys();
            while (ids.hasNext()) {
                String productId = ids.next();
                // Combo entries are keyed by product id, the key that purchaseComboProduct and
                // getRewardMessage look up.
                comboProducts.put(productId, new DynamicComboProduct(productId, combos.getJSONObject(productId)));
            }
        }
        JSONObject attach = json.optJSONObject("skeletonsToAttach");
        if (attach != null) {
            Iterator<String> bones = attach.keys();
            while (bones.hasNext()) {
                String bone = bones.next();
                // Keyed by bone name: the JSON key itself names the bone.
                skeletonsToAttach.put(bone, new SkeletonToAttachInfo(bone, attach.getJSONObject(bone)));
            }
        }
        JSONObject conditions = json.optJSONObject("storageConditions");
        if (conditions != null) {
            Iterator<String> keys = conditions.keys();
            while (keys.hasNext()) {
                String storageKey = keys.next();
                storageConditions.put(storageKey, conditions.getString(storageKey));
            }
        }
        // Without a spots array extras stays null, and isShownInSpot is always false for this
        // offer.
        JSONArray spots = json.optJSONArray("spots");
        if (spots != null) {
            String[] spotNames = new String[spots.length()];
            for (int i = 0; i < spots.length(); i++) {
                spotNames[i] = spots.getString(i);
            }
            extras = new DictionaryKeyValue();
            // Spot names are stored under "spot" as a String[], the type isShownInSpot casts back.
            extras.put("spot", spotNames);
        }
    }

    public static float readFloat(JSONObject json, String key) {
        // Missing and non-numeric values both give 1, since optDouble falls back to the default.
        return (float) json.optDouble(key, 1);
    }

    /**
     * Reward id to amount text, the form ConfirmationPopUp grants; empty without rewards.
     */
    public static DictionaryKeyValue readRewards(JSONObject json) {
        DictionaryKeyValue rewards = new DictionaryKeyValue();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String rewardKey = keys.next();
                // Every value becomes text, so {"gold": 50} gives gold → "50".
                rewards.put(rewardKey, String.valueOf(json.get(rewardKey)));
            }
        }
        return rewards;
    }

    public static DictionaryKeyValueTyped<Integer, Float> readViewValues(JSONObject json) {
        DictionaryKeyValueTyped<Integer, Float> values = new DictionaryKeyValueTyped<>();
        if (json != null) {
            Iterator<String> views = json.keys();
            while (views.hasNext()) {
                String view = views.next();
                // View keys must be whole numbers. {"12": 0.5} gives 12 → 0.5f, while a key such
                // as "main" throws and the offer is skipped.
                values.put(Integer.parseInt(view), (float) json.getDouble(view));
            }
        }
        return values;
    }

    public boolean isShownInSpot(String spot) {
        if (extras == null || extras.get("spot") == null) return false;
        for (String s : (String[]) extras.get("spot")) {
            // The match is exact and case-sensitive; a null spot never matches, since equals(null)
            // is false.
            if (s.equals(spot)) return true;
        }
        return false;
    }

    public void updateRemainingTime() {
        // Clamped at 0, so an expired offer reads 0 rather than a negative time.
        remainingTime = Math.max(0, expiryTime - System.currentTimeMillis());
        timeLeft = remainingTime;
    }

    /**
     * Buys the offer's own product off the calling thread; the result reaches the
     * DynamicConfigListener.
     */
    public void purchase(boolean showDialog) {
        startPurchase(key, showDialog);
    }

    /**
     * Buys one of a subscription offer's subscriptions.
     */
    public void purchase(String productId) {
        // Subscriptions always show the purchase dialog.
        startPurchase(productId, true);
    }

    public void startPurchase(final String productId, final boolean showDialog) {
        // IAP.purchase returns the finished response, so the call waits on its own thread. All
        // listener calls below also run on this thread, not on the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                trackEvent(EVENTS.CLICK, productId);
                IAPPurchaseResponse response = IAP.purchase(productId, consumable, showDialog);
                DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
                // A null purchase covers every result that is not a granted purchase, including a
                // cancel, so all of them are reported as failed.
                if (response.purchase == null) {
                    trackEvent(EVENTS.PURCHASE_FAILED, productId);
                    if (listener != null) listener.onPurchaseFailed(DynamicIAPProduct.this);
                    return;
                }
                // The listener sees the purchase before the offer is marked PURCHASED, and its
                // boolean result is not used here.
                if (listener != null) listener.onPurchaseReceived(DynamicIAPProduct.this, response.purchase);
                // Marks the offer bought before onPurchased runs, so later showProductsForSpot
                // calls skip it.
                setPurchase(response.purchase);
                onPurchased(productId, response.purchase);
            }
        }).start();
    }

    public void purchaseComboProduct(final String productId) {
        final DynamicComboProduct combo = comboProducts.get(productId);
        // An id that is not among the combo entries does nothing, with no event or callback.
        if (combo == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                trackEvent(EVENTS.CLICK, productId);
                // Every entry is bought with the offer's consumable flag and always shows the
                // dialog.
                IAPPurchaseResponse response = IAP.purchase(productId, consumable, true);
                DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
                if (response.purchase == null) {
                    trackEvent(EVENTS.PURCHASE_FAILED, productId);
                    if (listener != null) listener.onPurchaseFailed(DynamicIAPProduct.this);
                    return;
                }
                // Unlike a single offer, onPurchaseReceived and setPurchase do not run here, and
                // purchase keeps its earlier value.
                combo.purchased = true;
                boolean allPurchased = true;
                for (Object c : comboProducts.values()) {
                    DynamicComboProduct other = (DynamicComboProduct) c;
                    // SHOP entries open the shop and are never bought, so the check leaves them
                    // out. With entries A, B and one SHOP entry, buying A keeps the offer open,
                    // and buying B as well marks it PURCHASED.
                    if (other.actionType != ActionType.SHOP && !other.purchased) allPurchased = false;
                }
                if (allPurchased) state = State.PURCHASED;
                onPurchased(productId, response.purchase);
            }
        }).start();
    }

    /**
     * The rewards are granted by the listener (onPurchaseSuccess); a consumable product is
     * consumed after that so it can be bought again.
     */
    public void onPurchased(String productId, IAPPurchase purchase) {
        // The analytics event is logged before the listener grants the rewards.
        trackEvent(EVENTS.PURCHASE_SUCCESS, productId);
        if (DynamicConfigManager.listener != null) DynamicConfigManager.listener.onPurchaseSuccess(this, productId);
        if (consumable) IAP.consumePurchase(purchase);
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
        // A null purchase leaves the state as it was, although the stored purchase is still
        // replaced with null.
        if (purchase != null) state = State.PURCHASED;
    }

    /**
     * The rewards for productId: the offer's own, a combo entry's, or the rewards saved for it by
     * the cloud product mappings.
     */
    public DictionaryKeyValue getRewardMessage(String productId) {
        // A combo entry's own rewards always win, even when they are empty.
        if (comboProducts.containsKey(productId)) return comboProducts.get(productId).rewards;
        // Saved mappings are used only when the offer has no rewards of its own. An offer with {}
        // and a saved mapping gold → "100" returns that mapping; with no saved entry, the empty
        // rewards come back.
        if (rewards.size() == 0 && DynamicConfigManager.iapConfig != null) {
            DictionaryKeyValue mapped = DynamicConfigManager.iapConfig.getProductMapping(productId);
            if (mapped != null) return mapped;
        }
        return rewards;
    }

    /**
     * The combo product drawn on this bone, or the bone name itself when none is.
     */
    public String getProductIdForBone(String boneName) {
        for (Object c : comboProducts.values()) {
            DynamicComboProduct combo = (DynamicComboProduct) c;
            // The first match wins. Because boneName defaults to the product id, an entry without
            // one matches its own id.
            if (combo.boneName.equals(boneName)) return combo.productId;
        }
        // With no matching entry the bone name comes back, so a bone named after a product id
        // reads as that id.
        return boneName;
    }

    public void trackEvent(EVENTS event, String productId) {
        trackEventWithParams(event, productId, new DictionaryKeyValue());
    }

    public void trackEventWithParams(EVENTS event, String productId, DictionaryKeyValue params) {
        // These three keys overwrite any entries of the same name the caller put in params.
        params.put("productId", productId);
        params.put("offerId", id);
        params.put("displayType", displayType.name());
        // The event name is lowercased after the prefix, so PURCHASE_SUCCESS is logged as
        // dynamicIAP_purchase_success.
        AnalyticsManager.logEvent("dynamicIAP_" + event.name().toLowerCase(), params, false);
    }
}
