/*
 * Keeps a static table from request id to product id and checks purchase results against it. Ids
 * come from one shared counter, and registering and looking up both lock on the class.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Matches purchase results to the requests that started them: each purchase request gets an id,
 * and a purchase counts only when it is a completed purchase of the product asked for.
 */
public class IapUtil {
    public static int nextRequestId = 1;
    public static DictionaryKeyValue<Integer, String> requests = new DictionaryKeyValue<>();
    /**
     * False when the last verified purchase was one the player already owned.
     */
    public static boolean newPurchase = true;

    public static synchronized int registerRequest(String productId) {
        // Post-increment hands out 1, 2, 3 in call order, so the first request gets id 1.
        int id = nextRequestId++;
        requests.put(id, productId);
        return id;
    }

    public static synchronized String getRequestedProduct(int requestId) {
        return requests.remove(requestId);
    }

    public static boolean isValidPurchase(IAPPurchase purchase, String requestedProductId) {
        // Both tests must hold, so a purchase in state 2 or a purchase of a different product is
        // rejected.
        return purchase != null && requestedProductId != null
                && requestedProductId.equals(purchase.productId) && purchase.purchaseState == 1;
    }

    public static void setNewPurchase(boolean isNew) {
        newPurchase = isNew;
    }
}
