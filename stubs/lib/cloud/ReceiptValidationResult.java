// Stand-in for lib.cloud.ReceiptValidationResult (a renamed PlayFab client SDK, not served): only the member read.
package lib.cloud;

import java.util.List;

public class ReceiptValidationResult {
    public List items;
}
