// Stand-in for lib.cloud.FetchTitleDataRequest (a renamed PlayFab client SDK, not served).
package lib.cloud;

public class FetchTitleDataRequest {
}
