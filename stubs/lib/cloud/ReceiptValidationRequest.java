// Stand-in for lib.cloud.ReceiptValidationRequest (a renamed PlayFab client SDK, not served): only the members set.
package lib.cloud;

public class ReceiptValidationRequest {
    public String catalogVersion;
    public String currencyCode;
    public long purchasePrice;
    public String receiptJson;
}
