// Stand-in for lib.cloud.PlayFabApi (a renamed PlayFab client SDK, not served): only the calls made. There is no PlayFab
// service here and nobody is signed in to it, so every call answers the not-signed-in error:
// receipts are not validated, and no title data or cloud script result comes back.
package lib.cloud;

public class PlayFabApi {
    public static final int NOT_AUTHENTICATED = 1074;

    static ApiResult notSignedIn() {
        ApiResult result = new ApiResult();
        result.error = new ApiResult.Error("NotAuthenticated", "Not signed in to PlayFab", NOT_AUTHENTICATED);
        return result;
    }

    public static ApiResult getTitleData(FetchTitleDataRequest request) {
        return notSignedIn();
    }

    public static ApiResult validateReceipt(ReceiptValidationRequest request) {
        return notSignedIn();
    }

    public static ApiResult executeCloudScript(CloudScriptRequest request) {
        return notSignedIn();
    }
}
