// Stand-in for lib.store.billing.client.PurchaseInfo (a renamed store billing client, not served): a
// purchase's product id, receipt JSON and signature, as the receipt validator reads them.
package lib.store.billing.client;

public class PurchaseInfo {
    final String productId;
    final String originalJson;
    final String signature;

    public PurchaseInfo(String productId, String originalJson, String signature) {
        this.productId = productId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
