/*
 * Gathers app identity and device parameters on desktop, posts them to a backend on a background
 * thread, and passes the parsed reply on to test-device, remote config, asset checksum and dynamic
 * config handling. readAppInfo fills the shared static appInfo from the project's manifest and
 * strings resource. buildParams reads that appInfo together with ExtensionGDX.platform, so
 * readAppInfo must succeed before getBaseParams or fetchBackendConfig runs. fetchBackendConfig
 * merges base and extra parameters and URL-encodes them with buildQueryString. It adds bundle
 * metadata when asset bundles are not ready and leaves the reply in
 * ExtensionManager.backendResponse for later readers.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class DesktopStub {

    /**
     * Version, package and app name as read by readAppInfo; ready is a constant true.
     */
    public static class AppInfo
    {
        public final boolean ready = true;
        public String versionCode;
        public String packageName;
        public String versionName;
        public String appName;
    }
    /**
     * Read by buildParams and left null until readAppInfo gets past the manifest parse.
     */
    public static AppInfo appInfo;

    /**
     * Appends one "&key=value" pair for each key, in the order keys() returns them, with both
     * sides URL-encoded as UTF-8. For example, key a with value "x y" gives "&a=x+y", and an empty
     * dictionary gives "". The result always starts with "&" when non-empty, and a pair whose
     * encoding throws is skipped. The value goes through + "", so a null value is sent as the text
     * "null".
     */
    public static String buildQueryString(final DictionaryKeyValueTyped<String, String> additionalParams) {
        Object[] arr = additionalParams.keys();

        String result = "";
        for (int i = 0; i < arr.length; i++) {
            try {
                result += "&" + URLEncoder.encode((String) arr[i], "UTF-8") + "=" + URLEncoder.encode(additionalParams.get((String) arr[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Same as buildParams with platform parameters included.
     */
    public static Map getBaseParams() {
        return buildParams(true);
    }
    /**
     * Returns a new mutable HashMap on each call, so callers such as fetchBackendConfig can add to
     * it. installation_id is added only when non-null. Platform params are put last, so they
     * replace any same-named key set above.
     */
    public static Map buildParams(boolean includePlatformParams)
    {
        final Map params = new HashMap();
        // The platform is reported as "android" even from this desktop path.
        params.put("platform", "android");
        params.put("appVersionName", appInfo.versionName);
        params.put("buildType", ExtensionGDX.platform.getBuildType());
        params.put("appVersion", appInfo.versionCode);
        params.put("packageName", appInfo.packageName);
        params.put("appName", appInfo.appName);
        params.put("deviceUID", ExtensionGDX.platform.getDeviceUID() + "");
        String installationId = ExtensionGDX.platform.getInstallationId();
        if(installationId !=null){
            params.put("installation_id", installationId+"");
        }
        if(includePlatformParams)
        {
            params.putAll(ExtensionGDX.platform.getPlatformParams());
        }
        return params;
    }

    /**
     * Does all network and parsing work on a new thread and returns at once. Results only appear
     * later through ExtensionManager fields and the managers' own state, so callers cannot rely on
     * them right after this returns.
     */
    public static void fetchBackendConfig() {

        new Thread(new Runnable() {
            public boolean enabled = true;

            @Override
            public void run() {
                try {

                    DictionaryKeyValueTyped<String, String> params = new DictionaryKeyValueTyped<>();
                    Map baseParams = getBaseParams();
                    // Extra params are merged after the base ones and win on duplicate keys.
                    baseParams.putAll(ExtensionGDX.getExtraParams());
                    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) baseParams.entrySet()) {
                        // Entries with a null key are dropped; values are copied as they are.
                        if(entry != null && entry.getKey() != null)
                            params.put(entry.getKey(), entry.getValue());
                    }

                    String url = "https://ri-mobile.com/BackendManager/BackendManager.php";
                    int timeout = 15000;

                    String s = buildQueryString(params);

                    AssetsBundleManager.BundlesMetaData metaData =null;
                    // The bundle names and the initialize flag are appended only when bundles are
                    // not ready, and they are added without URL-encoding, unlike the pairs from
                    // buildQueryString. Otherwise metaData stays null, which later turns off
                    // checksum verification.
                    if (!AssetsBundleManager.isReady()) {
                        metaData = AssetsBundleManager.buildMetaData();
                        s += "&" + "bundleName" + "=" + metaData.joinedNames;

                        // tells the backend to start the assets initialize process
                        s += "&" + "initialize" + "=" + true;
                    }

                    String response = new PlatformService().postRequest(url, s, timeout);

                    // A null response leaves backendResponse at whatever value it held before.
                    if (response != null)
                    {
                        ExtensionManager.backendResponse = new JSONObject(response);
                    }

                    // The flag can only be switched on here; a false or missing isTestDevice never
                    // clears an earlier true.
                    try {
                        if(ExtensionManager.backendResponse.has("isTestDevice")) {
                            if(ExtensionManager.backendResponse.getBoolean("isTestDevice")) {
                                ExtensionManager.isTestDevice = true;
                                ExtensionGDX.platform.setTestDevice(ExtensionManager.isTestDevice);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    //init RemoteConfigManager
                    try{
                        // Init runs before fetch. A failure in either is printed, so the asset and
                        // dynamic config steps still run.
                        RemoteConfigManager.init();
                        RemoteConfigManager.fetchConfig();
                    }catch (Exception e){e.printStackTrace();}

                    //Asset Verification
                    if (metaData != null && ExtensionManager.backendResponse.has("remote_asset")) {
                        try {
                            JSONObject serverResponse = ExtensionManager.backendResponse.getJSONObject("remote_asset");
                            // metaData is only set when bundles were not ready, so this
                            // verification only runs after that branch. Failures are
                            // rethrown, which ends the thread at the outer catch.
                            AssetsBundleManager.verifyChecksums(metaData.names,serverResponse, false);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    // Only Error is caught here. An Exception from parseConfig reaches the outer
                    // Throwable catch and skips the response log below. The listener list is
                    // replaced before parsing.
                    try
                    {
                        //listening of dynamic config changes.
                        ExtensionManager.dynamicConfigListeners = new ArrayList();
                        DynamicConfigManager.parseConfig(ExtensionManager.backendResponse);
                    }
                    catch (Error e) {e.printStackTrace();}

                    // Reached only when no step above threw past its own catch.
                    Debug.log("Response " + response);
                }
                catch (Throwable e) {e.printStackTrace();}
            }}).start();
    }

    /**
     * Finds the project root by cutting the local storage path at the last separator plus
     * "assets". For example, "/work/game/android/assets/" becomes "/work/game/android". It then
     * reads the manifest attributes and the app_name entry from res/values/strings.xml. Any
     * failure is printed.
     */
    public static void readAppInfo()
    {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Secure processing plus a ban on DOCTYPE declarations limit what the manifest parse
            // will expand or fetch.
            documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();

            String path = Gdx.files.getLocalStoragePath();
            int i = path.lastIndexOf(File.separator + "assets");
            String pathProject = path.substring(0, i);

            File xmlFile = new File(pathProject + File.separator + "AndroidManifest.xml");
            Document doc = db.parse(xmlFile);
            doc.getDocumentElement().normalize();

            // appInfo is replaced only after the manifest has parsed, so a parse failure keeps the
            // previous value.
            appInfo = new AppInfo();
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            File file = new File( pathProject + File.separator + "res" + File.separator + "values"+ File.separator + "strings.xml");

            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null)
            {
                // For a line like <string name="app_name">My Game</string>, start falls after the
                // last quote-and-bracket and end at the last "</", giving "My Game". Any later
                // line containing app_name overwrites the earlier value.
                if(line.contains("app_name")) {
                    int start = line.lastIndexOf("\">") + 2;
                    int end = line.lastIndexOf("</");
                    appInfo.appName = line.substring(start, end);
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}

    }
}
