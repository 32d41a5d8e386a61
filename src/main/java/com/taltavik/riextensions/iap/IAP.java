/*
 * Wraps IapImpl: initialize connects once an activity exists, purchase registers the request with
 * IapUtil and reads back IapImpl's last result code, and shutdown sets stopped and ends the
 * connection. Pending purchases are kept as one JSON object in Storage, keyed by product id;
 * purchasePending writes an entry before buying and removes it when the purchase finishes at once
 * or fails outright. When the owned purchases are reloaded, or the store reports a completion,
 * deliverPendingPurchase hands the entry with its purchase to the listener. It also keeps the
 * entry in deliveredPendingPurchases until clearPendingPurchase drops both copies.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The game's store facade over IapImpl (Google Play Billing). Without a connected billing client
 * (no activity, desktop) there are no products and every purchase fails with 105.
 * Purchases that grant rewards later (PendingIAPInfo) are kept in Storage under
 * PENDING_PURCHASES_KEY until the game has granted them and called clearPendingPurchase.
 */
public class IAP {
    /**
     * The stored shape is
     * {"gems100":{"productId":"gems100","consumable":true,"rewards":{"gems":"100"}}}, with one
     * entry per product id.
     */
    public static final String PENDING_PURCHASES_KEY = "ri_pending_iap_info";

    /**
     * Set at shutdown; IapImpl ignores billing setup results from then on.
     */
    public static boolean stopped = false;
    public static MessageListener messageListener;
    public static PendingPurchases pendingPurchasesListener;
    /**
     * Pending infos handed to the listener with their purchase, by product id, until cleared.
     */
    public static DictionaryKeyValueTyped<String, PendingIAPInfo> deliveredPendingPurchases = new DictionaryKeyValueTyped<>();

    /**
     * The default methods mean an implementer only has to write onPendingPurchases: a completion
     * is routed through deliverPendingPurchase, which calls onPendingPurchases with just that
     * product.
     */
    public interface PendingPurchases {
        /**
         * Keys are product ids; each info carries the completed purchase.
         */
        void onPendingPurchases(DictionaryKeyValueTyped pendingIAPInfo);

        /**
         * A purchase that was pending at the store has completed.
         */
        default void onPendingPurchaseCompleted(String productId, String title, IAPPurchase purchase) {
            IAP.deliverPendingPurchase(productId, purchase);
        }

        /**
         * The store reported an error for a pending purchase; nothing is granted.
         */
        default void onPendingPurchaseFailed(String productId, String title, IAPPurchase purchase) {
            IAP.log("pending purchase failed " + productId);
        }
    }

    public static void setListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setPendingPurchasesListener(PendingPurchases listener) {
        pendingPurchasesListener = listener;
        // The same listener is given to IapImpl, so store-side completions reach it as well.
        IapImpl.getInstance().setPendingPurchases(listener);
    }

    /**
     * Connects to the store; needs the Android activity.
     */
    public static void initialize() {
        // Clearing stopped lets a new initialize after shutdown accept billing results again.
        stopped = false;
        if (ExtensionManager.activity == null) {
            log("no activity, billing not started");
            return;
        }
        // A connection is started only when IapImpl has no billing client yet, so calling
        // initialize again does not open a second one.
        if (IapImpl.getInstance().billingClient == null) {
            IapImpl.getInstance().connect();
        }
    }

    public static void shutdown() {
        stopped = true;
        // The instance field is checked directly, so nothing is ended when no IapImpl exists.
        if (IapImpl.instance != null) IapImpl.instance.endConnection();
    }

    public static boolean isBillingAvailable() {
        return IapImpl.instance != null && IapImpl.instance.billingClient != null;
    }

    /**
     * Reloads the owned purchases off the calling thread.
     */
    public static void refresh() {
        if (!isBillingAvailable()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryPurchases is called first on the same thread, so onPurchasesSynced looks
                // for purchases only after that query call has returned.
                IapImpl.getInstance().queryPurchases();
                onPurchasesSynced();
            }
        }).start();
    }

    /**
     * In the order of the ids, null for an id the store does not know; empty without billing.
     * Blocks while the store answers.
     */
    public static IAPProduct[] getProducts(String[] productIds) {
        if (!isBillingAvailable()) return new IAPProduct[0];
        return IapImpl.getInstance().getProducts(productIds);
    }

    public static IAPPurchaseResponse purchase(String productId, boolean consumable, boolean showDialog) {
        if (!isBillingAvailable()) {
            log("purchase " + productId + ": store unavailable");
            // The same 105 is what consumePurchase returns without billing.
            return new IAPPurchaseResponse(105, null);
        }
        int requestId = IapUtil.registerRequest(productId);
        // The request is registered and flagged as new before IapImpl starts the purchase.
        IapUtil.setNewPurchase(true);
        IAPPurchase purchase = IapImpl.getInstance().purchaseProduct(productId, "", requestId, showDialog);
        // The code is IapImpl's last result, read right after purchaseProduct returns; purchase
        // can be null.
        return new IAPPurchaseResponse(IapImpl.getInstance().getLastResultCode(), purchase);
    }

    /**
     * Keeps the info in Storage while the purchase runs. A purchase that completes now is handed
     * back at once and the info dropped; one left pending at the store is delivered to the
     * PendingPurchases listener when it completes, even after a restart.
     */
    public static IAPPurchaseResponse purchasePending(String productId, PendingIAPInfo info, boolean consumable) {
        // The entry is saved before buying, so it is still in Storage if the app stops while the
        // purchase runs, and onPurchasesSynced can deliver it later.
        savePendingInfo(info);
        IAPPurchaseResponse response = purchase(productId, consumable, true);
        // A purchase completed now is granted by the caller from the response, so the stored entry
        // is dropped.
        if (response.purchase != null) {
            info.purchase = response.purchase;
            removePendingInfo(productId);
        } else if (!IapImpl.getInstance().isPurchasePending(productId)) {
            removePendingInfo(productId);
        }
        return response;
    }

    public static int consumePurchase(IAPPurchase purchase) {
        // Without billing or a purchase the store is never called, and 105 is returned.
        if (!isBillingAvailable() || purchase == null) return 105;
        return IapImpl.getInstance().consumePurchase(purchase);
    }

    /**
     * Forgets the pending info whose purchase has this transaction id, once its rewards are given.
     */
    public static synchronized void clearPendingPurchase(String transactionId) {
        // Matching is by transaction id, so clearing one purchase does not remove the entry for a
        // later purchase of the same product; the entry is removed both from memory and from
        // Storage.
        for (Object key : deliveredPendingPurchases.keys()) {
            PendingIAPInfo info = deliveredPendingPurchases.get((String) key);
            if (info.purchase != null && Objects.equals(info.purchase.transactionId, transactionId)) {
                deliveredPendingPurchases.remove(key);
                removePendingInfo(info.productId);
            }
        }
    }

    /**
     * True when the player owns a completed purchase.
     */
    public static boolean isPaidUser() {
        if (IapImpl.instance == null) return false;
        for (Object purchase : IapImpl.instance.purchases.values()) {
            // Any owned purchase in state 1 makes the player paid, whatever its product.
            if (((IAPPurchase) purchase).purchaseState == 1) return true;
        }
        return false;
    }

    /**
     * After the owned purchases were loaded: stored pending infos whose product is now purchased
     * go to the PendingPurchases listener.
     */
    public static void onPurchasesSynced() {
        // Stored entries are read fresh, and each is matched by its product id against the owned
        // purchases. Delivery does not remove the stored entry, so one the game has not cleared is
        // delivered again on every sync, and the listener can see the same purchase more than once
        // until clearPendingPurchase runs.
        DictionaryKeyValueTyped<String, PendingIAPInfo> stored = loadPendingInfos();
        for (Object key : stored.keys()) {
            IAPPurchase purchase = IapImpl.getInstance().findPurchase((String) key);
            if (purchase != null && purchase.purchaseState == 1) {
                deliverPendingPurchase((String) key, purchase);
            }
        }
    }

    public static synchronized void deliverPendingPurchase(String productId, IAPPurchase purchase) {
        // Only product ids with an entry in Storage are delivered. With no listener set, the
        // method returns and the entry stays for a later sync.
        PendingIAPInfo info = loadPendingInfos().get(productId);
        if (info == null || purchase == null || pendingPurchasesListener == null) return;
        info.purchase = purchase;
        deliveredPendingPurchases.put(productId, info);
        // A new single-entry map is built, so the listener sees only this product and not
        // everything pending.
        DictionaryKeyValueTyped<String, PendingIAPInfo> completed = new DictionaryKeyValueTyped<>();
        completed.put(productId, info);
        pendingPurchasesListener.onPendingPurchases(completed);
    }

    public static void onPurchaseUpdated(String productId, int purchaseState) {
        log("purchase updated " + productId + ", state " + purchaseState);
    }

    public static void showAlert(int id, String title, String message, String[] buttons, Object listener) {
        showAlert(id, title, message, buttons, listener, null);
    }

    /**
     * Through the game's MessageListener when one is set, else as a native dialog.
     */
    public static void showAlert(int id, String title, String message, String[] buttons, Object listener, Object data) {
        if (messageListener != null) {
            // The MessageListener gets only the title and message; the id, buttons, button
            // listener and data are not passed to it.
            messageListener.onMessage(title, message);
        } else {
            DialogboxManager.showDialog(id, title, message, buttons, listener, data);
        }
    }

    public static synchronized void savePendingInfo(PendingIAPInfo info) {
        try {
            // Read, change, write: the whole object is loaded, this product's entry is added or
            // replaced, and everything is saved back. It is synchronized with the remove and load
            // methods, so these steps never interleave. If building the entry throws, Storage is
            // left unchanged.
            JSONObject all = new JSONObject(Storage.getValue(PENDING_PURCHASES_KEY, "{}"));
            JSONObject entry = new JSONObject();
            entry.put("productId", info.productId);
            entry.put("consumable", info.consumable);
            JSONObject rewards = new JSONObject();
            if (info.rewards != null) {
                for (Object key : info.rewards.keys()) {
                    // Reward values are saved as text through String.valueOf, so 100 is stored as
                    // "100".
                    rewards.put(String.valueOf(key), String.valueOf(info.rewards.get(key)));
                }
            }
            entry.put("rewards", rewards);
            all.put(info.productId, entry);
            Storage.save(PENDING_PURCHASES_KEY, all.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void removePendingInfo(String productId) {
        try {
            JSONObject all = new JSONObject(Storage.getValue(PENDING_PURCHASES_KEY, "{}"));
            // Removing an id that is not stored changes nothing, but the object is still saved
            // back.
            all.remove(productId);
            Storage.save(PENDING_PURCHASES_KEY, all.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored infos by product id; reward values come back as text.
     */
    public static synchronized DictionaryKeyValueTyped<String, PendingIAPInfo> loadPendingInfos() {
        DictionaryKeyValueTyped<String, PendingIAPInfo> infos = new DictionaryKeyValueTyped<>();
        try {
            JSONObject all = new JSONObject(Storage.getValue(PENDING_PURCHASES_KEY, "{}"));
            Iterator<String> ids = all.keys();
            while (ids.hasNext()) {
                // getJSONObject, getString and getBoolean throw on a malformed entry; the catch
                // then returns the infos read so far, so that entry and any after it are skipped.
                JSONObject entry = all.getJSONObject(ids.next());
                DictionaryKeyValue rewards = new DictionaryKeyValue();
                JSONObject storedRewards = entry.getJSONObject("rewards");
                Iterator<String> rewardKeys = storedRewards.keys();
                while (rewardKeys.hasNext()) {
                    String key = rewardKeys.next();
                    rewards.put(key, storedRewards.getString(key));
                }
                // Infos built here have no purchase attached; deliverPendingPurchase sets it.
                PendingIAPInfo info = new PendingIAPInfo(entry.getString("productId"), entry.getBoolean("consumable"), rewards);
                infos.put(info.productId, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static void log(String message) {
        Debug.log("IAP >> " + message);
    }
}
