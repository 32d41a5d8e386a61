// Stand-in for lib.cloud.TitleDataResult (a renamed PlayFab client SDK, not served): only the member read.
package lib.cloud;

import java.util.Map;

public class TitleDataResult {
    public Map<String, String> data;
}
