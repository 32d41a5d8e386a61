// Stand-in for lib.cloud.CloudScriptResult (a renamed PlayFab client SDK, not served): only the member read.
package lib.cloud;

public class CloudScriptResult {
    public Object functionResult;
}
