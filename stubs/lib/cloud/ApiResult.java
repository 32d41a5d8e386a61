// Stand-in for lib.cloud.ApiResult (a renamed PlayFab client SDK, not served): a call's result or its error.
package lib.cloud;

public class ApiResult {
    public Object result;
    public Error error;

    public static class Error {
        public String name;
        public String message;
        public int code;

        public Error(String name, String message, int code) {
            this.name = name;
            this.message = message;
            this.code = code;
        }
    }
}
