// Stand-in for com.android.billingclient.api.BillingClient and its Builder (Google Play Billing 3.0.x, an AAR): only the members called.
// There is no Play Store here, so billing is unavailable and nothing is paid: setup and every
// request answer BILLING_UNAVAILABLE, the store lists no products (the SKU-details callback still
// comes, with an empty list) and no purchase, unless a test put one in ownedPurchases itself.
// Consuming or acknowledging such a test purchase succeeds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    /**
     * What queryPurchases lists; empty unless a test adds to it.
     */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<>());

    final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static BillingResult unavailable() {
        return new BillingResult(BILLING_UNAVAILABLE, "Billing is not available here");
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(unavailable());
    }

    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (ownedPurchases) {
            return new Purchase.PurchasesResult(unavailable(), new ArrayList<>(ownedPurchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(unavailable(), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = unavailable();
        if (listener != null)
            listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase owned = take(params.purchaseToken, true);
        responseListener.onConsumeResponse(owned != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // The purchase stays listed with its JSON unchanged, so isAcknowledged keeps its earlier
        // answer, whereas on Google Play an acknowledged purchase reads as acknowledged
        // afterwards.
        Purchase owned = take(params.purchaseToken, false);
        responseListener.onAcknowledgePurchaseResponse(owned != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned"));
    }

    /**
     * The owned test purchase with this token (removed from the list when consumed), or null.
     */
    static Purchase take(String purchaseToken, boolean remove) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    if (remove)
                        ownedPurchases.remove(purchase);
                    return purchase;
                }
            }
        }
        return null;
    }

    public static class Builder {
        PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener or without enablePendingPurchases, whereas the Play
            // Billing 3 builder throws IllegalArgumentException in both cases.
            return new BillingClient(listener);
        }
    }
}
