// Stand-in for lib.cloud.CloudScriptRequest (a renamed PlayFab client SDK, not served): only the members set.
package lib.cloud;

public class CloudScriptRequest {
    public String functionName;
}
