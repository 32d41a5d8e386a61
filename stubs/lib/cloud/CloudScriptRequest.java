// Stand-in for lib.cloud.CloudScriptRequest (a renamed PlayFab client SDK, not served).
package lib.cloud;

public class CloudScriptRequest {
}
