/*
 * Drops any config that arrives while disabled, then fans the config out to the main listener and
 * afterwards to ExtensionManager's extra listeners. It then forwards the iap_pack section to the
 * DynamicIAPManager created by init. init must run first, since iapConfig is only set there.
 * activeViewId and activeSpot record the player's current view and its spot, and DynamicIAPManager
 * reads activeSpot when it delivers offers.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.json.JSONObject;

/**
 * Receives the backend's dynamic config and passes its IAP offers (the "iap_pack" section) to
 * DynamicIAPManager; the game's DynamicConfigListener gets the config, the offers and the purchase
 * results.
 */
public class DynamicConfigManager {

    public interface DynamicConfigListener {
        void onConfigReceived(JSONObject data);

        /**
         * listFetched is true for offers from the fetched list, which show only in the spots they
         * name.
         */
        void onProductUpdated(DynamicIAPProduct product, boolean listFetched);

        void onMessage(String message);

        void onPurchaseSuccess(DynamicIAPProduct product, String productId);

        /**
         * Returns true when the listener has handled the purchase.
         */
        boolean onPurchaseReceived(DynamicIAPProduct product, IAPPurchase purchase);

        void onRestoreCompleted();

        void onPurchaseFailed(DynamicIAPProduct product);
    }

    public static boolean enabled = false;
    public static DynamicConfigListener listener;
    public static DynamicIAPManager iapConfig;
    public static int activeViewId = -1;
    public static String activeSpot;

    public static void init(boolean enable) {
        enabled = enable;
        // Replaces any earlier manager, so offers parsed before a second init are lost. instance
        // and iapConfig point to the same object.
        iapConfig = DynamicIAPManager.instance = new DynamicIAPManager();
    }

    public static void setListener(DynamicConfigListener configListener) {
        listener = configListener;
    }

    public static void parseConfig(JSONObject config) {
        if (!enabled || config == null) return;
        if (listener != null) listener.onConfigReceived(config);
        // Each entry is cast to DynamicConfigListener, so the list must hold only such listeners.
        for (Object l : ExtensionManager.dynamicConfigListeners) {
            ((DynamicConfigListener) l).onConfigReceived(config);
        }
        JSONObject pack = config.optJSONObject("iap_pack");
        if (pack != null) iapConfig.parse(pack);
    }

    /**
     * The spot the config names for this view (null for none); also hands out the offers of that
     * spot.
     */
    public static String getSpotForView(int viewId) {
        activeViewId = viewId;
        if (iapConfig == null) return null;
        // Spots are keyed by the view id as text, so view 12 looks up "12". The previous spot is
        // replaced, and becomes null for a view without one.
        activeSpot = iapConfig.spots.get("" + viewId);
        if (activeSpot != null) iapConfig.showProductsForSpot(activeSpot);
        return activeSpot;
    }
}
