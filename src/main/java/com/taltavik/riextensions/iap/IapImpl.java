/*
 * Wraps Google Play Billing for in-app products behind blocking calls that share one static
 * instance. connect builds the client and starts a connection, and its setup callback runs a sync
 * thread that rebuilds the purchases map from owned purchases. queryProductDetails,
 * purchaseProduct and consumePurchase each start an async billing call and then poll a field
 * (queryInProgress, purchaseDone, consumeResultCode) with one-second sleeps until the callback
 * sets it, so they block their caller. onPurchasesUpdated fills the purchases map and releases a
 * waiting purchase flow. Pending purchases persist in Storage under "pendingPurchasesSku" as
 * "sku:millis" entries joined by "|", with "null" meaning empty.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.gamemanager.Utility;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class       IapImpl implements PurchasesUpdatedListener  {
    /**
     * 12 × 60 × 60 × 1000 = 43200000. An entry saved at millis t counts as pending only while t +
     * this value is still later than the current time.
     */
    public static final Long pendingTimeoutMs = 43200000l; //pending only for 12hrs
    public static IapImpl instance;
    public Activity activity;
    public BillingClient billingClient;

    /**
     * The setup and disconnect callbacks share this thread. While it is alive, both return at
     * once, so a sync and a reconnect never overlap.
     */
    public static Thread syncThread = null;
    /**
     * Set true before an async product-details query and cleared by its callback.
     * queryProductDetails polls it.
     */
    public boolean queryInProgress = false;
    /**
     * Cleared by purchaseProduct before launching the flow. onPurchasesUpdated sets it, which ends
     * the wait.
     */
    public boolean purchaseDone = false;
    /**
     * Raw billing response code from the latest update or consume. -1 means no result yet and maps
     * to 105.
     */
    public int responseCode = -1;
    /**
     * Stays -1 until the consume callback stores its code, which ends the poll in consumePurchase.
     */
    public int consumeResultCode = -1;
    public static void log(String msg){
        logDebug(msg);
    }

    public static Thread getSyncThread(){
        return syncThread;
    }

    public static Thread setSyncThread(Thread thread){
        syncThread = thread;
        return syncThread;
    }

    /**
     * Maps a SKU to its IAPPurchase. queryPurchases rebuilds it, and onPurchasesUpdated adds to
     * it.
     */
    public DictionaryKeyValue purchases = new DictionaryKeyValue();
    public IAP.PendingPurchases pendingPurchases;


    /**
     * The instance is created lazily on first use. clearInstance drops it, so the next call builds
     * a fresh one with no client.
     */
    public static IapImpl getInstance() {
        if (instance == null) instance = new IapImpl();
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    /**
     * Translates the stored raw code through mapResponseCode, so a raw 0 is reported as 101.
     */
    public int getLastResultCode() {
        return mapResponseCode(responseCode);
    }

    /**
     * start connection with asynchronous callback for connection status
     */
    public void connect() {
        // The activity is kept because purchaseProduct later passes it to launchBillingFlow, so
        // connect has to run first.
        activity = (Activity) ExtensionManager.activity;
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        // Without this, the client would not deliver pending purchases (state 2), which
        // purchaseProduct records.
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);

        billingClient = billingClientBuilder.build();
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull final BillingResult result) {
                // Setup results are ignored once IAP.stopped is set, and while a sync thread is still
                // alive, so only one sync runs at a time.
                if(IAP.stopped) return;
                if(getSyncThread() != null && getSyncThread().isAlive()) return;
                try {
                    // The sync runs queryPurchases and then IAP.onPurchasesSynced whatever the
                    // setup code was. The code only changes the log line.
                    setSyncThread( new Thread (new Runnable() {
                        @Override
                        public void run() {
                            int responseCode = result.getResponseCode();
                            log("onBillingSetupFinished: " + responseCode + " " + result.getDebugMessage());
                            if (responseCode == 0) {
                                log("onBillingSetupFinished: Successful");
                            } else {
                                log("onBillingSetupFinished: Failed Retrying");
                            }
                            queryPurchases();
                            IAP.onPurchasesSynced();
                        }
                    }));
                    getSyncThread().start();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                try {
                    if(IAP.stopped) return;
                    if (getSyncThread() != null && getSyncThread().isAlive()) return;
                    // The same listener goes back to startConnection, so a successful reconnect
                    // lands in onBillingSetupFinished again and triggers a sync.
                    final BillingClientStateListener listener = this;
                    setSyncThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            log("onBillingServiceDisconnected: Retrying");
                            // endConnection nulls the client, so after shutdown a retry does
                            // nothing.
                            if (getBillingClientOf(IapImpl.this) != null)
                                getBillingClientOf(IapImpl.this).startConnection(listener);
                        }
                    }));
                    getSyncThread().start();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        billingClient.startConnection(listener);
        // Expired pending entries are dropped on every connect.
        prunePendingPurchases();
    }
    /**
     * Rebuilds the stored list without any entry whose SKU part equals productId, ignoring case.
     * For example, "a:100|b:200" minus "a" gives "b:200". Parse or storage errors are swallowed,
     * which leaves the list unchanged.
     */
    public final void removePendingPurchase(String productId){
        try {
            String s = Storage.getValue("pendingPurchasesSku", "null");
            StringBuilder pending = new StringBuilder();
            if (!s.equalsIgnoreCase("null")) {
                String arr[] = s.split("\\|");
                for(String a : arr){
                    String splAr[] = a.split(":");
                    if(!splAr[0].equalsIgnoreCase(productId)) pending.append(a).append("|");
                }
                // nothing left to keep: store the empty marker
                String result = pending.length() > 0 ? pending.toString().substring(0, pending.toString().length() - 1) : "null";
                Storage.save("pendingPurchasesSku", result);
            }
        }catch (Exception e){}
    }

    public final void queryPurchases(){
        try {

            // Returns the cached owned in-app purchases synchronously, so this runs on the sync
            // thread rather than in a callback.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

            if(purchasesResult != null) {
                List<Purchase> p = purchasesResult.getPurchasesList();
                // The map is cleared first, so purchases no longer returned, such as consumed
                // ones, drop out of it.
                clearPurchases();
                processPurchases(p);
            }
        }
        catch (Exception e){
            Debug.log("Exception at getPurchaseInfo: "+ e.getMessage());
        }
    }

    /**
     * Prunes first, then returns true only for an unexpired entry whose SKU matches, ignoring
     * case. For example, "gems:1000" stays pending until 1000 + 43200000 ms. A bad timestamp
     * throws, which yields false.
     */
    public final boolean isPurchasePending(String product){
        try {
            prunePendingPurchases();
            String s = Storage.getValue("pendingPurchasesSku", "null");
            if (!s.equalsIgnoreCase("null")) {
                String arr[] = s.split("\\|");
                for(String a : arr){
                    String splAr[] = a.split(":");
                    if(splAr.length > 1){
                        if(Long.parseLong(splAr[1])+pendingTimeoutMs > System.currentTimeMillis()){
                            if(splAr[0].equalsIgnoreCase(product)) return true;
                        }
                    }
                }
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * Keeps only entries that have a ":" part and a timestamp younger than 12 hours. When nothing
     * survives, it writes the "null" marker. When the stored value is already "null", nothing is
     * written.
     */
    public final void prunePendingPurchases(){
        try {
            String s = Storage.getValue("pendingPurchasesSku", "null");
            StringBuilder pending = new StringBuilder();
            if (!s.equalsIgnoreCase("null")) {
                String arr[] = s.split("\\|");
                for(String a : arr){
                    String splAr[] = a.split(":");
                    if(splAr.length > 1){
                        if(Long.parseLong(splAr[1])+pendingTimeoutMs > System.currentTimeMillis()){
                            pending.append(a).append("|");
                        }
                    }
                }
                // nothing left to keep: store the empty marker
                String result = pending.length() > 0 ? pending.toString().substring(0, pending.toString().length() - 1) : "null";
                Storage.save("pendingPurchasesSku", result);
            }
        }catch (Exception e){}
    }

    /**
     * Blocks through queryProductDetails. It returns null when the store sends back no details for
     * the id.
     */
    public final String getProductTitle(String product_id){
        SkuDetails product = (SkuDetails) queryProductDetails(new String[]{product_id}).get(product_id);
        if (product != null) {
            return product.getTitle();
        }
        return null;
    }

    /**
     * A null argument is ignored, so a registered callback is never cleared by this setter.
     */
    public void setPendingPurchases(IAP.PendingPurchases pendingPurchases){
        if(pendingPurchases != null)
            this.pendingPurchases = pendingPurchases;
    }

    public IAP.PendingPurchases getPendingPurchases(){
        return pendingPurchases;
    }

    /**
     * Waits for any running query, sets the flag, issues the async SKU query, then polls until the
     * callback clears the flag. The result maps each returned SKU to its SkuDetails. Ids the store
     * does not return are simply absent.
     */
    public final DictionaryKeyValue queryProductDetails(String[] product_ids){
        while (queryInProgress) {
            Utility.sleep(1000);
        }
        List skuList = new ArrayList(Arrays.asList(product_ids));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        queryInProgress = true;
        final DictionaryKeyValue productDetails = new DictionaryKeyValue();
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> list) {
                if (list != null) {
                    for (SkuDetails i : list) {
                        productDetails.put(i.getSku(), i);
                    }
                    setQueryInProgress(IapImpl.this,false);
                }
            }
        };
        billingClient.querySkuDetailsAsync(params.build(), listener);

        while (queryInProgress){
            Utility.sleep(1000);
        }
        return productDetails;
    }

    /**
     * Runs on AnalyticsManager's background runner because getProducts blocks. The product's price
     * string goes through Utility.parsePrice, and the purchase is logged with quantity 1 and the
     * purchase transaction id. This expects the SKU to already be in the purchases map, since
     * product.purchase is dereferenced.
     */
    public final void trackPurchase(final String productId) {
        AnalyticsManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                IAPProduct pro[] = getProducts(new String[]{productId});
                if (pro != null && pro.length > 0) {
                    IAPProduct product = pro[0];

                    double price = Utility.parsePrice(product.price);
                    DictionaryKeyValue attributes = new DictionaryKeyValue();
                    attributes.put("productName", product.title);
                    attributes.put("productId", product.productId);
                    attributes.put("productQuantity", 1);
                    attributes.put("productPrice", price);
                    attributes.put("productTransactionId", product.purchase.transactionId);
                    DictionaryKeyValue native_nv = new DictionaryKeyValue();
                    AnalyticsManager.logPurchase(product.title, product.productId, 1, price, product.currency, product.purchase.transactionId, native_nv);
                }
            }
        });

    }

    /**
     * The returned array has the same length as product_ids, in the same order. A slot stays null
     * when the store returned no details for that id. Each filled product carries the matching
     * owned purchase from the map, or null.
     */
    public IAPProduct[]  getProducts(String[] product_ids) {
            DictionaryKeyValue inventory = queryProductDetails(product_ids);
            IAPProduct[] iap = new IAPProduct[product_ids.length];
            for (int i = 0; i < product_ids.length; i++) {
                SkuDetails product = (SkuDetails) inventory.get(product_ids[i]);
                if (product != null) {
                    logDebug("product iad: "+product.toString());
                    String pID = product.getSku();
                    String price = product.getPrice();
                    String currency = product.getPriceCurrencyCode();
                    String description = product.getDescription();
                    String title = product.getTitle();
                    IAPPurchase purchase = findPurchase(product_ids[i]);
                    iap[i] = new IAPProduct(title, pID, description, price, currency, purchase, product.getOriginalJson());
                }
            }
        return iap;
    }

    /**
     * Looks the SKU up in the current map only. It returns null if the SKU is not owned or not
     * synced yet.
     */
    public final IAPPurchase findPurchase(String product){
        return (IAPPurchase) purchases.getOrDefault(product,null);
    }

    /**
     * Nulling the client also stops the disconnect retry from reconnecting.
     */
    public void endConnection() {
        if(billingClient != null){
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * Resets the wait state, fetches details, launches the Play purchase UI, and blocks until
     * onPurchasesUpdated sets purchaseDone. The mapped code then picks the outcome. It returns the
     * purchase only when IapUtil validates it, and returns null when the id has no details, on any
     * failure, or while the purchase is pending.
     */
    public IAPPurchase purchaseProduct(String product_id, String message, int id, boolean showDialog)
    {
        try {
            purchaseDone = false;
            responseCode = -1;
            DictionaryKeyValue pr = queryProductDetails(new String[]{product_id});
            if (pr.containsKey(product_id)) {
                BillingFlowParams.Builder paramsBuider = BillingFlowParams.newBuilder();
                SkuDetails s = (SkuDetails) pr.get(product_id);
                paramsBuider.setSkuDetails(s);
                BillingFlowParams params = paramsBuider.build();
                billingClient.launchBillingFlow(activity, params);

                while (!purchaseDone) {
                    Utility.sleep(1000);
                }
                IAPPurchase purchase = findPurchase(product_id);
                boolean alreadyOwned;
                Purchase p = null;
                if(purchase != null && purchase.billingPurchase != null) {
                    p = (Purchase) purchase.billingPurchase;
                }
                // 101 comes from billing OK, 102 from a user cancel, and 103 from
                // ITEM_ALREADY_OWNED. An OK result is treated as a new purchase only for purchase
                // state 1.
                switch (getLastResultCode()) {
                    case 101:
                        if(p!= null){
                            int pState = p.getPurchaseState();
                            // In Play Billing purchase states, 1 is PURCHASED and 2 is PENDING.
                            if(pState == 1) alreadyOwned = false;
                            else if(pState == 2){
                                //pending
                                savePendingPurchase(p.getSku());
                                IAP.showAlert(9999, "Pending", "Purchase pending. Waiting for verification.",new String[]{"Ok"},null, null);
                                return null;
                            }
                            else {
                                IAP.showAlert(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@gamestudio.example",new String[]{"Ok"},null, null);
                                return null;
                            }
                            break;
                        } // without a purchase this falls through and fails below
                    // An already-owned item counts as success only if the sync had already put it
                    // in the map.
                    case 103:
                        if(p==null){
                            IAP.showAlert(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@gamestudio.example",new String[]{"Ok"},null, null);
                            return null;
                        }
                        alreadyOwned = true;
                        break;
                    case 102:
                        IAP.showAlert(9999, "Failed", "Purchase cancelled.",new String[]{"Ok"},null, null);
                        return null;
                    default:
                        IAP.showAlert(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@gamestudio.example",new String[]{"Ok"},null, null);
                        return null;
                }
                try {
                    // Attribution logging failures are swallowed so they cannot change the
                    // purchase result.
                    if(p != null) AppsFlyerAnalytics.logPurchase(p.getSku(), p.getSignature(), p.getOriginalJson());
                } catch (Exception e) {
                }
                // The purchase is checked against the product IapUtil has registered under this
                // id. For an already-owned item, IapUtil's new-purchase flag is cleared so it is
                // not treated as new.
                if (IapUtil.isValidPurchase(purchase, IapUtil.getRequestedProduct(id))) {
                    if (alreadyOwned) {
                        IapUtil.setNewPurchase(false);
                            if(showDialog)
                                IAP.showAlert(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                    }
                    else
                        if(showDialog)IAP.showAlert(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
                    return purchase;
                }
                else{
                    String obsError = "Purchase Failed, if this is an error, please contact us at support@gamestudio.example";
                    IAP.showAlert(9999, "Failed", obsError, new String[]{"Ok"}, null, null);
                    // Resetting to -1 makes getLastResultCode report 105 after a rejected
                    // purchase.
                    responseCode = -1;
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("IAP->purchaseProduct", e);
            return null;
        }
        return null;
    }

    /**
     * Presets responseCode to 105, which the default case keeps as 105, then consumes
     * asynchronously and polls until the callback stores a code. The callback first re-queries
     * purchases, so the consumed item leaves the map before the wait ends. An exception returns
     * mapResponseCode(6), which is 105.
     */
    public int consumePurchase(IAPPurchase purchase){
        responseCode = 105;
        consumeResultCode = -1;
        try {
            ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
            consumeParamsBuilder.setPurchaseToken(purchase.purchaseToken);

            ConsumeParams consumeParams = consumeParamsBuilder.build();
            final IAPPurchase _purchase = purchase;
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult g, String p) {
                    queryPurchases();

                    setResponseCode(IapImpl.this,g.getResponseCode());
                    setConsumeResultCode(IapImpl.this,g.getResponseCode());
                    if (g.getResponseCode() == 0) {
                        log("Successfully consumed purchase: " + _purchase);
                    } else {
                        log("Error consuming consuming purchase " + _purchase);
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);

            while (consumeResultCode == -1){
                Utility.sleep(1000);
            }
            return mapResponseCode(responseCode);

        }catch (Exception e){
            e.printStackTrace();
            Utility.logException("IAP->consume", e);
            return mapResponseCode(6);
        }
    }

    // maps a billing response code to an IAP result code
    public int mapResponseCode(int responseCode) {
        // The mapping is 0 (OK) → 101, 1 (USER_CANCELED) → 102, 7 (ITEM_ALREADY_OWNED) → 103, and
        // 8 (ITEM_NOT_OWNED) → 104. Anything else, including -1 and 6 (ERROR), becomes 105.
        switch (responseCode){
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;
            default:
                return 105;
        }
    }
    /**
     * Recreates the map if it is null, so processPurchases can always put into it.
     */
    public final void clearPurchases(){
        if (purchases != null){
            purchases.clear();
        }
        else{
            purchases = new DictionaryKeyValue();
        }
    }

    /**
     * Null entries are skipped. Each purchase is stored under its SKU, so a later one with the
     * same SKU replaces the earlier one. Only state-1 purchases are sent for acknowledgement.
     */
    public final void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase == null) continue;
                IAPPurchase pur = new IAPPurchase(purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime(),
                        purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(),purchase.getOriginalJson(), purchase, purchase.getSignature(), purchase.getPackageName());
                if(purchase.getPurchaseState() == 1){
                    acknowledgePurchase(purchase);
                }
                this.purchases.put(purchase.getSku(), pur);
            }
        }

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {
        try {
            // The raw code is stored before purchaseDone is set, because purchaseProduct reads it
            // right after its wait ends.
            responseCode = result.getResponseCode();

            processPurchases(list);
            Purchase purchase = null;
            // Only the first purchase in the list decides the flow below.
            if (list != null && list.size() > 0) purchase = list.get(0);
            if (responseCode != 0) {
            }
            if (purchase != null) {
                final String sku = purchase.getSku();
                // A pending purchase first arrives in state 2 with no saved entry, so it releases
                // purchaseProduct, which then saves it. A later state-1 update for that SKU finds
                // the entry, notifies pendingPurchases on a new thread, and removes the entry. It
                // does not touch purchaseDone.
                if(!isPurchasePending(sku)) {
                    purchaseDone = true;
                    IAP.onPurchaseUpdated(purchase.getSku(), purchase.getPurchaseState());
                    trackPurchase(sku);
                }else{
                    if(pendingPurchases != null && purchase.getPurchaseState() == 1)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pendingPurchases.onPendingPurchaseCompleted(sku,getProductTitle(sku), findPurchase(sku));
                            }
                        }).start();
                    if(purchase.getPurchaseState() == 1)
                        removePendingPurchase(sku);
                }
            }else{
                // With no purchase in the list, as on a cancel or error, the waiting flow is
                // released. Code 6 (ERROR) is also reported to the pending callback, with null
                // arguments.
                purchaseDone = true;
                if(pendingPurchases != null && responseCode == 6)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pendingPurchases.onPendingPurchaseFailed(null,null,null);
                        }
                    }).start();
            }

        } catch (Exception e) {
            // purchaseDone is also set on an exception, so a waiting purchaseProduct does not poll
            // forever.
            purchaseDone = true;
            logDebug("onPurchasesUpdated: " + e);
            e.printStackTrace();
        }
    }

    public static void logDebug(String msg){
        Debug.log("IAP >> " + msg);
    }

    public static BillingClient getBillingClientOf(IapImpl iapImpl) {
        return iapImpl.billingClient;
    }

    public static IAP.PendingPurchases getPendingPurchasesOf(IapImpl iapImpl) {
        return iapImpl.pendingPurchases;
    }

    public final void acknowledgePurchase(Purchase purchase){
        try {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                }
            };
            // Only purchased, not-yet-acknowledged purchases are acknowledged. The response is
            // ignored, and errors are swallowed.
            if ((purchase.getPurchaseState()==1) && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchasePara = AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchasePara.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams ackPurchaseParams = acknowledgePurchasePara.build();
                billingClient.acknowledgePurchase(ackPurchaseParams, acknowledgePurchaseResponseListener);

            }

        }catch (Exception e){}
    }


    /**
     * Adds "sku:now" to the stored list, or starts a new list when it holds the "null" marker. For
     * example, "a:1000" becomes "a:1000|b:2000".
     */
    public final void savePendingPurchase(String productId){
        String s = Storage.getValue("pendingPurchasesSku", "null");
        if (!s.equalsIgnoreCase("null")) {
            List<String> arr = Arrays.asList(s.split("\\|"));
            if(!arr.contains(productId))
                s += "|" + productId + ":" + System.currentTimeMillis();
        } else {
            s = productId + ":" + System.currentTimeMillis();
        }
        Storage.save("pendingPurchasesSku", s);
    }

    /**
     * These static setters let the anonymous billing listeners write the instance's fields. Each
     * returns the value it set.
     */
    public static boolean setQueryInProgress(IapImpl iapImpl, boolean queryInProgress) {
        iapImpl.queryInProgress = queryInProgress;
        return queryInProgress;
    }

    public static int setResponseCode(IapImpl iapImpl, int responseCode) {
        iapImpl.responseCode = responseCode;
        return responseCode;
    }

    public static int setConsumeResultCode(IapImpl iapImpl, int consumeResultCode) {
        iapImpl.consumeResultCode = consumeResultCode;
        return consumeResultCode;
    }

    public static void queryPurchasesOf(IapImpl iapImpl) {
        iapImpl.queryPurchases();
    }

    public static String getProductTitleOf(IapImpl iapImpl, String productId) {
        return iapImpl.getProductTitle(productId);
    }

    public static IAPPurchase getPurchaseOf(IapImpl iapImpl, String productId) {
        return iapImpl.findPurchase(productId);
    }
}
