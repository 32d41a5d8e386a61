/*
 * Static hub for dynamic IAP offers. init creates the collections and registers an instance as the
 * DynamicConfigManager listener. onProductUpdated then keeps one client per product key in
 * clientsByProductId, a DynamicSubClient for subscriptions and a DynamicIAPClient otherwise, and
 * puts the ones that should show into clients, the active list. updateClients, paintPopUps and
 * tryShowClient drive the active list, and all three stop early while ads are blocked, a popup is
 * open, or the save-progress or rate-app screen is up. Changing views clears the active list,
 * purchased clients drop out, and purchase callbacks send the confirmation to the client with the
 * matching key.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenSaveYourProgress;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {

    /**
     * Active clients for the current view; the ones that are updated, painted and offered touches.
     */
    public static ArrayList clients;
    public static DictionaryKeyValue clientsByProductId;
    public static ArrayList pendingClients;

    public static String currentSpot;

    /**
     * Set while tryShowClient is handing a touch to clients, so a nested call returns false
     * instead of checking again.
     */
    public static boolean isChecking = false;
    public static int currentViewId = -1;


    /**
     * True only when nothing blocks offers and the touch lands inside an active client.
     */
    public static boolean canShowPopUp(int x, int y) {
        if (Game.adsBlocked) {
            return false;
        }


        if (GameManager.currentView != null) {
            if (GameManager.currentView.getPopUps().size() >= 1) {
                return false;
            }
        }

        for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients) {
            if (client.isTouchInside(x, y)) {
                return true;
            }
        }

        return false;
    }

    public static void paintPopUps(PolygonSpriteBatch polygonSpriteBatch) {
        if(Game.adsBlocked) {
            return;
        }

        if(GameManager.currentView!=null && GameManager.currentView.getPopUps().size()>=1)
        {
            return;
        }

        if(ScreenSaveYourProgress.active)
        {
            return;
        }

        if(ScreenLevelClearSkinRewards.rateAppActive)
        {
            return;
        }

        if (clients == null || clients.isEmpty()) {
            return;
        }

        // Two passes: every minimized sticker is drawn first and every full view after, so
        // expanded popups appear above all stickers.
        for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients) {
            client.paintMinimized(polygonSpriteBatch);
        }

        for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients) {
            client.paint(polygonSpriteBatch);
        }


    }

    public static void updateClients() {
        if(Game.adsBlocked) {
            return;
        }

        if(GameManager.currentView!=null && GameManager.currentView.getPopUps().size()>=1)
        {
            return;
        }

        if(ScreenSaveYourProgress.active)
        {
            return;
        }

        if(ScreenLevelClearSkinRewards.rateAppActive)
        {
            return;
        }

        if (GameManager.currentView == null) {
            Debug.logInfo("Current view is null");
            return;
        }

        int viewID = GameManager.currentView.getViewID();
        // A view id of -1 means a view without offers: the spot, view ids and active list are
        // cleared so the next view starts empty.
        if(viewID == -1)
        {
            if(DynamicConfigManager.activeSpot!=null)DynamicConfigManager.activeSpot = null;
            if(DynamicConfigManager.activeViewId!=-1)DynamicConfigManager.activeViewId=-1;
            if(currentViewId!=-1)currentViewId=-1;
            if(clients != null)clients.clear();

            return;
        }

        // On the first frame in a new view, the shown-product record is reset and the active list
        // emptied; only clients added after this are shown.
        if(currentViewId!=viewID) {
            currentViewId = viewID;
            DynamicIAPManager.resetShownProducts();
            clients.clear();
        }

        // onProductUpdated also reads currentSpot to decide whether a product that arrives with
        // the fetched list belongs in this view.
        currentSpot = getSpotForView(viewID);

        if (currentSpot == null) {
            return;
        }

        if (clients.isEmpty()) {
            return;
        }

        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
            DynamicIAPClient client = (DynamicIAPClient) iterator.next();
            // An exception in one client's update is printed and does not stop the others from
            // updating.
            try{
                client.update();
            }catch (Exception e)
            {
                e.printStackTrace();
            }


            // Removing through the iterator lets a purchased client leave the list during the loop
            // without a ConcurrentModificationException.
            if (client.getProductFor(true) != null && client.getProductFor(true).state == DynamicIAPProduct.State.PURCHASED) {
                iterator.remove();
            }
        }

    }

    public static void fetchPopUpProducts() {
        // Only POPUP-type clients are collected; IAP is then asked for those products, and any
        // purchase still attached to one is consumed.
        Object[] keys = clientsByProductId.keys();
        ArrayList lst = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            if (((DynamicIAPClient) clientsByProductId.get(keys[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP)
                lst.add(((DynamicIAPClient) clientsByProductId.get(keys[i])).product.key);
        }

        String[] allIDs = (String[]) lst.toArray(new String[0]);

        IAPProduct[] products = IAP.getProducts(allIDs);
        for (int i = 0; i < products.length; i++) {
            try {
                IAPPurchase purchase = products[i].purchase;
                if (purchase != null) {
                    IAP.consumePurchase(purchase);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public static void init() {
        pendingClients = new ArrayList();
        clients = new ArrayList();
        clientsByProductId = new DictionaryKeyValue();
        currentSpot = null;
        isChecking = false;
        currentViewId = -1;
        setListener(new DynamicConfigClient());
    }

    public static boolean isAnyShowing() {
        if (clients == null) {
            return false;
        }
        try {
            for (int i = 0; i < clients.size(); i++) {
                // Counts only clients that are in the SHOWING state and not linked to another
                // product; an error during the scan is printed and the answer is false.
                if (((DynamicIAPClient) clients.get(i)).product != null && ((DynamicIAPClient) clients.get(i)).product.linkedProduct == null && ((DynamicIAPClient) clients.get(i)).product.state == DynamicIAPProduct.State.SHOWING) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean tryShowClient(int x, int y) {
        if(Game.adsBlocked) {
            return false;
        }
        if(GameManager.currentView!=null && GameManager.currentView.getPopUps().size()>=1)
        {
            return false;
        }

        if(ScreenSaveYourProgress.active)
        {
            return false;
        }

        if(ScreenLevelClearSkinRewards.rateAppActive)
        {
            return false;
        }

        // The first client whose handleTouch returns true takes the touch, and the clients after
        // it are not asked.
        if (!isChecking) {
            Iterator iterator = clients.iterator();

            while (iterator.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) iterator.next();
                isChecking = true;
                if (client.handleTouch(x, y)) {
                    isChecking = false;
                    return true;
                }
            }
        }
        // Reset on every exit so the next touch is checked normally.
        isChecking = false;
        return false;
    }

    @Override
    public void onConfigReceived(JSONObject data) {

    }

    @Override
    public void onProductUpdated(DynamicIAPProduct product, boolean listFetched) {
        try {
            // For a known key the existing client is reused: its offset is updated only while the
            // product is SHOWING, and it is added to the active list again whenever shouldShow
            // allows.
            if (clientsByProductId.containsKey(product.key)) {

                DynamicIAPClient client1 = ((DynamicIAPClient) clientsByProductId.get(product.key));
                if (product.state == DynamicIAPProduct.State.SHOWING)
                    client1.targetOffset = product.offset;

                if (client1.shouldShow()) {
                    trackImpression(product);
                    clients.add(client1);
                }
            } else {
                DynamicIAPClient client = null;

                // A product that arrives before the list is fetched gets a client that is
                // registered and, if shouldShow allows, made active right away.
                if (!listFetched && !clientsByProductId.containsKey(product.key)) {
                    if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                        client = new DynamicSubClient(product);
                    } else {
                        client = new DynamicIAPClient(product);
                    }

                    if (client.shouldShow()) {
                        trackImpression(product);
                        clients.add(client);
                    }

                    clientsByProductId.put(product.key, client);
                } else {
                    // A product that arrives with the fetched list starts MINIMIZED and becomes
                    // active only if its "spot" extras contain currentSpot; spots {"home","shop"}
                    // with currentSpot "shop" add it.
                    if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                        client = new DynamicSubClient(product);
                    } else {
                        client = new DynamicIAPClient(product);
                    }

                    client.product.state = DynamicIAPProduct.State.MINIMIZED;
                    clientsByProductId.put(product.key, client);


                    // Without extras or a spot entry, the client stays registered but not active.
                    if (product.extras == null) {
                        return;
                    }

                    if (product.extras.get("spot") == null) {
                        return;
                    }

                    String[] visibleSpots = (String[]) product.extras.get("spot");
                    for (int j = 0; j < visibleSpots.length; j++) {
                        if (visibleSpots[j].equals(currentSpot)) {
                            if (client.shouldShow()) {
                                trackImpression(product);
                                clients.add(client);
                            }
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onPurchaseSuccess(DynamicIAPProduct p, String key) {
        PlatformService.flushPlatformLog();
        if (p != null) {
            Object[] keys = clientsByProductId.keys();
            for (int i = 0; i < keys.length; i++) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(keys[i]);
                // Every client whose product key matches shows the confirmation, and the shared
                // painting flag is then cleared.
                if (client.product.key.equals(p.key)) {
                    client.showConfirmation(key);
                    DynamicIAPClient.isPainting = false;
                }
            }
        }
    }

    @Override
    public boolean onPurchaseReceived(DynamicIAPProduct p, IAPPurchase purchase) {
        p.setPurchase(purchase);
        PlatformService.flushPlatformLog();
        return false;
    }

    @Override
    public void onRestoreCompleted() {
    }

    @Override
    public void onPurchaseFailed(DynamicIAPProduct p) {
        PlatformService.flushPlatformLog();
    }

    public void trackImpression(DynamicIAPProduct p) {
        // SHOWING products log an IMPRESSION flagged as automatic, MINIMIZED ones log a
        // STICKER_IMPRESSION, and other states log nothing.
        DynamicIAPProduct.State state = p.state;
        if (state == DynamicIAPProduct.State.SHOWING) {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("isAutoImpression", Boolean.valueOf(true));
            p.trackEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, p.key, data);
        } else if (state == DynamicIAPProduct.State.MINIMIZED) {
            p.trackEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, p.key);
        }
    }

    /** True once the dynamic config has produced at least one client (offer) to show. */
    public static boolean isConfigAvailable() {
        return clients != null && clients.size() > 0;
    }
}
