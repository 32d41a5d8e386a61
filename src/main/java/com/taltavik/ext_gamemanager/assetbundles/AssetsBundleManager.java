/*
 * Manages downloadable asset bundles: it works out which bundle an asset path belongs to,
 * downloads that bundle's zip with its checksum and dependencies, extracts it under
 * assets_bundles_extracted, and records a checksum and a usage marker for it. All state is static
 * and shared by the GL thread, three single-thread executors (file deletion, chaining, buffer
 * bookkeeping) and short-lived worker threads. initialize must run first, and most entry points
 * call it lazily. Bundles the player used form an access buffer and prefetched ones form a
 * download buffer; updateDoubleBuffer, updateLastAccessedBundle and runDelete age markers and
 * delete extracted folders to keep each buffer under its MB limit. State is persisted as comma-
 * and pipe-joined strings in preferences, so it survives restarts.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.RIRecorder.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsBundleManager {
    public static boolean ready;
    /**
     * Cache of internal file paths found to exist. isAssetUnavailable fills it and
     * resolveFileHandle reads it; it is emptied once it holds more than 150 entries.
     */
    public static DictionaryKeyValue fileExistenceCache;
    /**
     * Bundle names in priority order, with "/" separators. Replacing "/" with "_" gives the bundle
     * key, and appending ".zip" gives the server file name. initialize fills the array, and
     * addBundleNames and addUnlistedBundles extend it.
     */
    public static String[] bundleList;
    public static String[] defaultBundleList;
    public static ExecutorService mainThreadExecutor; // single-threaded executor for size requests issued from the GL thread
    /**
     * Startup bundle names. Only names in this array can enter the delete buffer and the
     * background history, and startOfflinePreload preloads them first.
     */
    public static String[] bundleFileNames;
    public static String[] extraBundleNames;
    public static ArrayList<AssetBundleManagerListner> listeners;
    /**
     * Single-thread executor for deleting folders and zips; initialize replaces it.
     */
    public static ExecutorService fileExecutor;
    /**
     * Single-thread executor for chaining jobs, so only one chain runs at a time.
     */
    public static ExecutorService chainExecutor;
    /**
     * Single-thread executor that keeps access-buffer updates and deletion passes in order.
     */
    public static ExecutorService bufferExecutor;
    /**
     * View id to open after the next bundle download; -1 means none, and ensureBundle resets it to
     * -1 once it is used.
     */
    public static int pendingViewId;
    public static String serverResponseJson;
    public static NetJavaImpl netJava;
    /**
     * A bundle counts as preloaded exactly when it has a key here. Values are MD5 hex strings from
     * the server or from the packaged default list.
     */
    public static DictionaryKeyValueConcurrent<String, String> bundleChecksums; // checksum of every extracted bundle
    /**
     * Marker values are decimal strings: "0" for a fresh bundle, incremented by
     * updateLastAccessedBundle each time the bundle falls outside the upcoming chain, and "-999"
     * for permanent bundles, which are never counted up or deleted by marker.
     */
    public static DictionaryKeyValueConcurrent<String, String> bundleMarkers; // markers used by ABM to determine the least used bundle
    /**
     * Bundles the player actually opened, oldest first. updateDoubleBuffer moves a bundle to the
     * end, runDelete deletes from the front, and the list is persisted under "access_buffer".
     */
    public static ArrayList<String> accessBuffer;
    /**
     * Startup bundles whose extracted folder was deleted. finishPreload removes a bundle again,
     * and startOfflinePreload skips bundles listed here.
     */
    public static ArrayList<String> deleteBuffer;
    /**
     * Startup bundles that were preloaded at least once. startOfflinePreload preloads directly
     * only the startup bundles not in this list.
     */
    public static ArrayList<String> backgroundHistory;
    /**
     * Keys of bundles with a preload in flight. markPreloading sets them; removePreloading clears
     * them on success, failure or when the tries run out.
     */
    public static DictionaryKeyValueTyped<String, String> preloadingBundles;
    public static DictionaryKeyValueTyped<String, String> foregroundPreloads;//List of Bundles that should be preloaded by interrupting the  background preloads
    /**
     * Active FileDownloader per bundle key, used for progress, cancellation and switching a
     * background download to the foreground.
     */
    public static DictionaryKeyValueTyped<String, FileDownloader> downloaders;
    /**
     * Maps "name.zip" to the zip names of up to chunkSize bundles that follow it in list order;
     * chainDownloadsIfEnoughSpace walks these lists.
     */
    public static DictionaryKeyValueTyped<String, String[]> dependencyMap;
    // Stores the bundle name(key) and the expected checksum(value). Used in double buffering
    public static DictionaryKeyValueTyped<String, String> expectedChecksums;
    /**
     * Bundle keys whose chain job is running or queued on chainExecutor; used to avoid starting a
     * second chain for the same key.
     */
    public static DictionaryKeyValueTyped<String, String> chainingBundles;
    /**
     * Last bundle passed to updateDoubleBuffer; repeated calls for the same bundle skip the buffer
     * update.
     */
    public static String currentBundle;
    /**
     * View id to open when a bundle's download completes; only the first registration for a bundle
     * is kept.
     */
    public static DictionaryKeyValueTyped<String, Integer> gameViewIds = new DictionaryKeyValueTyped<>();
    /**
     * View to deallocate when the registered view is opened after the download.
     */
    public static DictionaryKeyValueTyped<String, GameViewInterface> gameViews = new DictionaryKeyValueTyped<>();
    /**
     * Older key, read only in initialize to migrate its value into the double-buffer key.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    public static String preloadedBundlesDoubleBufferKey = "preloaded_assets_bundles_double_buffer";
    public static String backgroundHistoryKey = "background_preloaded_bundles_history";
    /**
     * Bundle download runnables waiting to run one at a time; only posted GL-thread runnables in
     * startBundleDownload change it.
     */
    public static ArrayList<Runnable> pendingTasks = new ArrayList<>();
    public static String emptyValue = "";
    /**
     * Set to false while initialize runs and to true once verifyChecksums finishes;
     * startOfflinePreload waits for it.
     */
    public static boolean bundlesLoaded = true;
    public static boolean initialized = false;
    /**
     * Number of following bundles each dependencyMap entry lists.
     */
    public static int chunkSize = 10;
    /**
     * Buffer limits in MB, chosen by currentBufferLimit from IAP.isPaidUser; chaining stops once
     * the download buffer reaches the limit.
     */
    public static int freeBufferLimit = 250;
    public static int premiumBufferLimit = 250;
    /**
     * Delete limits in MB; runDelete removes access-buffer bundles until their total is at most
     * this value.
     */
    public static int freeDeleteLimit = 150;
    public static int premiumDeleteLimit = 150;
    /**
     * Marker value at which updateLastAccessedBundle deletes an unused prefetched bundle.
     */
    public static int markerDeleteThreshold = 3;// Default - 3
    /**
     * Bundle names whose marker setMarker forces to "-999"; initialize replaces this map with the
     * client's map.
     */
    public static DictionaryKeyValue permanentMarkers = new DictionaryKeyValue<>();
    /**
     * Server-reported sizes keyed by "name.zip"; updateLastAccessedBundle compares their sums with
     * the buffer limit times 1024*1024.
     */
    public static DictionaryKeyValue<String, Integer> bundleSizes = new DictionaryKeyValue<>();
    /**
     * reportDownload clears this before showing an error and showDownloadError sets it again, so
     * only one error dialog is raised at a time.
     */
    public static boolean retryAllowed = true;
    /**
     * Secondary bundle order, searched after bundleList and defaultBundleList; names use "/" like
     * bundleList.
     */
    public static ArrayList<String> orderedBundles = new ArrayList<>();

    /**
     * Posts one blocking request for the zip sizes of the chosen bundle names and stores them in
     * bundleSizes. On desktop, or when no names remain, it returns without a request and without
     * running runnable.
     */
    public static void fetchBundleSizes(final boolean includeBundleList, final boolean includeOrderedBundles, final Runnable runnable) {
        if (PlatformService.isDesktop()) return;
        DictionaryKeyValue requestData = Utility.getRequestParams(true);
        requestData.put("getFilesizeOfBundles", "true");
        // Names are sent pipe-joined; for example, bundleList {"world/a", "b"} gives
        // "world_a.zip|b.zip".
        StringBuilder fileNamesBuilder = new StringBuilder(512);
        boolean first = true;

        if (includeBundleList && bundleList != null) {
            for (int i = 0; i < bundleList.length; i++) {
                String name = bundleList[i];
                if (name == null || name.isEmpty()) continue;

                if (!first) fileNamesBuilder.append('|');
                fileNamesBuilder.append(name.replace("/", "_")).append(".zip");
                first = false;
            }
        }

        if (includeOrderedBundles && orderedBundles != null) {
            for (int i = 0; i < orderedBundles.size(); i++) {
                String name = orderedBundles.get(i);
                if (name == null || name.isEmpty()) continue;

                if (!first) fileNamesBuilder.append('|');
                fileNamesBuilder.append(name.replace("/", "_")).append(".zip");
                first = false;
            }
        }

        String fileNames = fileNamesBuilder.toString();
        if (fileNames.isEmpty()) return;

        requestData.put("bundleName", fileNames);

        String strPostData = Utility.toParamString(requestData);

        int timeout = AppInitializeConfig.getInstance().getConnectionTimeout();
        if (Debug.enabled) {
            System.out.println("[ABM-E] " + fileNames + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");
            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");
        }

        String response = new PlatformService().postRequest("https://assets.example/RemoteAssets/getAssetBundle.php", strPostData, timeout);
        // The response is a comma-separated list of sizes in the same order as the names, so
        // "120,340" maps world_a.zip to 120 and b.zip to 340. A response without a comma, such as
        // the answer for a single name, stores nothing and does not run the runnable.
        if (response != null && response.contains(",")) {
            String[] finalSizes = response.split(",");
            String[] finalNames = fileNames.split("\\|");

            // Sizes or names beyond the shorter of the two lists are ignored.
            int minLen = Math.min(finalSizes.length, finalNames.length);
            for (int i = 0; i < minLen; i++) {
                // Entries the server reports as not found get no size, and a non-numeric entry
                // only prints its exception.
                if (finalSizes[i].contains("not found")) continue;

                try {
                    bundleSizes.put(finalNames[i], Integer.valueOf(finalSizes[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (runnable != null)
                runnable.run();
        }
    }

    /**
     * Calculates the total size of the extracted bundles in the given list
     * total assets assets_bundles_extracted directory size = access_buffer_size + download_buffer_size
     */
    public static float measureBundleSizes(ArrayList<String> orderedList, DictionaryKeyValue<String, Long> bundleSizes) {
        long t = System.currentTimeMillis();
        long size = 0;
        try {
            ArrayList<String> tempOrderedList = new ArrayList<>(orderedList);
            for (int i = 0; i < tempOrderedList.size(); i++) {
                String name = tempOrderedList.get(i);
                if (!name.isEmpty()) {
                    // A key maps to its folder by turning "_" into "/", so "world_a" is measured
                    // at assets_bundles_extracted/world/a. Each byte count is also put into the
                    // caller's map, for later use by sumBundleSizes.
                    String srcDir = "assets_bundles_extracted/" + name.replace("_", "/");
                    File dir;
                    long s;
                    // On Android the folder is under the activity's files directory; on other
                    // platforms it is under libGDX local storage.
                    if (PlatformService.isAndroid()) {
                        dir = new File(((Context) ExtensionManager.activity).getFilesDir(), srcDir);
                        s = calculateFileSize(dir);
                    } else {
                        dir = Gdx.files.local(srcDir).file();
                        s = calculateFileSize(dir);
                    }

                    size += s;
                    bundleSizes.put(name, s);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long t2 = System.currentTimeMillis();
        if (Debug.enabled) {
            System.out.println("[ABM-E] access buffer size calculation took " + (t2 - t));
        }

        // The result is in the units ExtensionManager.formatSizeInMB formats. Elsewhere it is compared with the
        // MB limits, so it is read as MB.
        return Float.parseFloat(ExtensionManager.formatSizeInMB(size));
    }

    /**
     * Sums the per-bundle byte counts in a map filled by measureBundleSizes, counting missing
     * names as 0. It converts the total the same way as measureBundleSizes, so the two results can
     * be compared directly.
     */
    public static float sumBundleSizes(ArrayList<String> bundleNames, DictionaryKeyValue<String, Long> sizes) {
        long totalSize = 0;
        for (int i = 0; i < bundleNames.size(); i++) {
            String bundleName = bundleNames.get(i);
            Long size = sizes.getOrDefault(bundleName, 0L);
            totalSize += size;
        }
        return Float.parseFloat(ExtensionManager.formatSizeInMB(totalSize));
    }

    /**
     * Recursively sums the byte lengths of all files under a file or folder; a missing path or a
     * folder whose listing is null counts as 0.
     */
    public static long calculateFileSize(File file) {
        long fileSize = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.length();
            }

            File[] files = file.listFiles();
            if (files == null) return 0;
            for (File listedFile : files) {
                fileSize += calculateFileSize(listedFile);
            }

        }
        return fileSize;
    }

    public static void setFreeBufferLimit(int maxBufferLimit) {
        AssetsBundleManager.freeBufferLimit = maxBufferLimit;
    }

    public static void setPremiumBufferLimit(int maxBufferLimit) {
        AssetsBundleManager.premiumBufferLimit = maxBufferLimit;
    }

    public static void setFreeDeleteLimit(int deleteLimit) {
        AssetsBundleManager.freeDeleteLimit = deleteLimit;
    }

    public static void setPremiumDeleteLimit(int deleteLimit) {
        AssetsBundleManager.premiumDeleteLimit = deleteLimit;
    }

    /**
     * The limit is read on each call, so a purchase changes it without a restart.
     */
    public static float currentBufferLimit() {
        return IAP.isPaidUser() ? premiumBufferLimit : freeBufferLimit;
    }

    public static float currentDeleteLimit() {
        return IAP.isPaidUser() ? premiumDeleteLimit : freeDeleteLimit;

    }

    /**
     * Initializes lazily, then reports whether a checksum is recorded; the extracted folder itself
     * is not checked here.
     */
    public static boolean isBundlePreloaded(String key) {
        if (!isInitialized())
            initialize(false);

        return bundleChecksums.containsKey(key);
    }

    /**
     * Initializes lazily, then reports whether a preload is in flight for the key.
     */
    public static boolean isBundlePreloading(String key) {
        if (!isInitialized())
            initialize(false);

        return preloadingBundles.containsKey(key);
    }

    public static void rebuildDependencyMap() {
        buildDependencyMap(null);
    }

    /**
     * Joins defaultBundleList and then bundleList, and for each bundle stores the zip names of up
     * to chunkSize following bundles under its own zip name. With 25 bundles and chunkSize 10,
     * index 0 lists 1 to 10, index 20 lists 21 to 24, and index 24 gets an empty array. Names
     * containing exclusion get no entry of their own but still appear in other bundles' lists.
     * Entries are added to the existing map, so earlier keys stay.
     */
    public static void buildDependencyMap(String exclusion) {
        String[] allBundles = new String[bundleList.length + defaultBundleList.length];
        java.util.ArrayList<String> temp = new java.util.ArrayList<>();
        temp.addAll(Arrays.asList(defaultBundleList));
        temp.addAll(Arrays.asList(bundleList));

        allBundles = temp.toArray(allBundles);

        for (int i = 0; i < allBundles.length; i++) {
            String current = allBundles[i].replace("/", "_");
            // min is the array length: the number of bundles after i, capped at chunkSize, so the
            // inner loop fills every slot.
            int min = ((allBundles.length - i) - 1 <= chunkSize) ? (allBundles.length - i) - 1 : chunkSize;

            String[] dependencies = new String[min];

            int index = 0;
            for (int j = 1; j <= chunkSize; j++) {
                int nextIndex = i + j;

                if (nextIndex >= allBundles.length) {
                    break;
                }
                try {
                    String nextBundle = allBundles[nextIndex].replace("/", "_") + ".zip";
                    // intern makes repeated names share one String instance.
                    dependencies[index++] = nextBundle.intern();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            if (exclusion != null && current.contains(exclusion)) continue;


            DictionaryKeyValueTyped<String, String[]> dependencyList = AssetsBundleManager.dependencyMap;
            dependencyList.put((current + ".zip").intern(), dependencies);

            // Stops after the last bundle, whose entry has already been stored.
            if (i + 1 >= allBundles.length) {
                break;
            }

        }
    }

    /**
     * Records a checksum and gives the bundle marker "0" unless it already has a marker, so
     * recording it again keeps its age.
     */
    public static void addBundleChecksumAndMarker(String bundleKey, String checksum) {
        bundleChecksums.put(bundleKey, checksum);
        if (!bundleMarkers.containsKey(bundleKey))
            setMarker(bundleKey, "0");
    }

    /**
     * Same as above, but a new permanent bundle gets "-999"; setMarker may still force "-999" for
     * names in permanentMarkers.
     */
    public static void addBundleChecksumAndMarker(String bundleKey, String checksum, boolean permanent) {
        bundleChecksums.put(bundleKey, checksum);
        if (!bundleMarkers.containsKey(bundleKey)) {
            if (permanent)
                setMarker(bundleKey, "-999");
            else
                setMarker(bundleKey, "0");
        }
    }

    /**
     * Remembers the view to open and the view to release for the bundle, with the first
     * registration winning. It then starts a foreground preload on a new thread if the bundle has
     * no checksum yet.
     */
    public static void registerDownload(String bundleKey, int gameViewId, GameViewInterface gameView, boolean isBackground, JsonValue dependenciesJson) {
        if (gameViewId != -1 && !gameViewIds.containsKey(bundleKey))
            gameViewIds.put(bundleKey, gameViewId);

        if (gameView != null && !gameViews.containsKey(bundleKey))
            gameViews.put(bundleKey, gameView);

        preloadIfNeeded(bundleKey, false, true, dependenciesJson);
    }

    /**
     * Prefetches the bundles listed after bundleKey in dependencyMap, one at a time on the calling
     * thread, while the download buffer (extracted folder size minus access-buffer size, in MB)
     * stays under currentBufferLimit. It blocks on GL-thread round trips, so it must not run on
     * the GL thread; the callers shown use chainExecutor or a worker thread.
     */
    public static void chainDownloadsIfEnoughSpace(String bundleKey) {
        DictionaryKeyValue<String, Long> access_buffer_bundleSizes = new DictionaryKeyValue<>();
        float access_buffer_size = measureBundleSizes(accessBuffer, access_buffer_bundleSizes);
        float assets_bundles_extracted_size = ExtensionManager.getSizeInMB(ExtensionManager.getExtractedBundlesDir());
        // Example: 300 MB extracted with 120 MB in the access buffer gives a 180 MB download
        // buffer; under a 250 MB limit, chaining proceeds.
        float download_buffer_size = assets_bundles_extracted_size - access_buffer_size;


        if (Debug.enabled) {
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][CHAINING] access_buffer_size = " + access_buffer_size + ", download_buffer_size = " + download_buffer_size + " ,assets_bundles_extracted_size = " + assets_bundles_extracted_size);
        }


        if (download_buffer_size >= currentBufferLimit()) {
            Debug.log("[ABM-E]-[DOUBLE_BUFFER] unable to download chain..." + download_buffer_size + " Download buffer Size exceed by = " + (currentBufferLimit() - download_buffer_size) + "MB ,  bundle = " + bundleKey);
            return;
        }

        String[] currentIterationDependencies = dependencyMap.get(bundleKey + ".zip");

        if (currentIterationDependencies != null) {
            for (int i = 0; i < currentIterationDependencies.length; i++) {
                // Dependency entries carry ".zip"; removing it gives the bundle key used by the
                // checksum and preload maps.
                final String chainedBundle = currentIterationDependencies[i].replace(".zip", "");
                if (!isBundlePreloaded(chainedBundle) && !isBundlePreloading(chainedBundle)) {
                    Debug.log("[ABM-E]  Is Preloaded " + isBundlePreloaded(chainedBundle) + " Is Preloading" + isBundlePreloading(chainedBundle));
                    // Background, non-exempted preload, so the download runs here on this thread.
                    preloadChainedBundle(chainedBundle, true, false);

                    float new_download_buffer_size = ExtensionManager.getSizeInMB(ExtensionManager.getExtractedBundlesDir()) - access_buffer_size;

                    if (new_download_buffer_size >= currentBufferLimit()) {
                        Debug.log("[ABM-E] max directory size exceeded " + new_download_buffer_size + " Diff = " + (currentBufferLimit() - new_download_buffer_size));
                        return;
                    }

                    //chaining will be blocked/paused during the download
                    //chaining will be resumed whenever the current preloadChainedBundle is success or fail
                    final boolean[] completed = {false};
                    final boolean[] interupted = {false};
                    // finishPreload records the checksum through a posted runnable, and this
                    // runnable is posted after it, so it runs later. Once it has run, a missing
                    // checksum means the download or extraction failed.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!isBundlePreloaded(chainedBundle)) {
                                Debug.log("[ABM-E]-[DOUBLE_BUFFER] Chained Bundle download interrupted.." + chainedBundle);
                                interupted[0] = true;
                            }
                            completed[0] = true;
                        }
                    });

                    // Busy-waits in 2 ms sleeps until the GL thread has run the check above.
                    while (!completed[0]) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed chained bundle ends the whole chain.
                    if (interupted[0]) return;
                }

            }

            // When room remains and the list has more than one entry, chaining continues from the
            // last listed bundle; for example, after b through k it moves on to k's own list.
            float new_download_buffer_size = ExtensionManager.getSizeInMB(ExtensionManager.getExtractedBundlesDir()) - access_buffer_size;
            if (new_download_buffer_size < currentBufferLimit() && currentIterationDependencies.length > 1) {
                String nextBundle = currentIterationDependencies[currentIterationDependencies.length - 1];
                chainDownloadsIfEnoughSpace(nextBundle.replace(".zip", ""));
            }

        }


    }

    /**
     * Forwards to preloadIfNeeded with no metadata, so the server is asked for it.
     */
    public static void preloadChainedBundle(String bundleName, boolean forceOverride, boolean isBackground) {
        preloadIfNeeded(bundleName, forceOverride, isBackground, null);
    }

    /**
     * Queued on the single bufferExecutor so access-buffer edits run in order. A bundle other than
     * the current one is moved to the end of accessBuffer, and the list is saved comma-joined:
     * with [a, b, c], accessing a saves "b,c,a".
     */
    public static void updateDoubleBuffer(final String bundleKey) {
        bufferExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!bundleKey.equals(currentBundle)) {
                    try {
                        // Moving the last-accessed pointer and aging markers happen only on a
                        // bundle's first entry into the access buffer, and never for permanent
                        // ("-999") bundles.
                        if (!accessBuffer.contains(bundleKey)) {
                            if ((bundleMarkers.containsKey(bundleKey) && !bundleMarkers.get(bundleKey).equals("-999")) || !bundleMarkers.containsKey(bundleKey))
                                updateLastAccessedBundle(bundleKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing and then adding keeps a single copy and makes it the most recent.
                    accessBuffer.remove(bundleKey);
                    accessBuffer.add(bundleKey);
                    writePref("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));

                    try {
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Access Buffer " + accessBuffer);
                        try {
                            // Logging only: lists preloaded bundles outside the access buffer,
                            // which form the download buffer; failures here are swallowed.
                            Object[] allBackgroundPreloadedBundles = bundleChecksums.keys();
                            ArrayList<String> actualDownloaded = new ArrayList<>();
                            for (int i = 0; i < allBackgroundPreloadedBundles.length; i++) {
                                actualDownloaded.add((String) allBackgroundPreloadedBundles[i]);
                            }

                            actualDownloaded.list.removeAll(accessBuffer.list);
                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Download Buffer " + actualDownloaded);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
                currentBundle = bundleKey;
            }
        });
    }

    /**
     * Records only startup bundles (those in bundleFileNames), each once, and persists the list.
     */
    public static void addToDeleteBuffer(String bundle) {
        try {
            if (GameManagerUtility.contains(bundleFileNames, bundle) && !deleteBuffer.contains(bundle)) {

                deleteBuffer.add(bundle);
                writePref("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the bundle if present and persists the list either way.
     */
    public static void removeFromDeleteBuffer(String bundle) {
        try {
            deleteBuffer.remove(bundle);
            writePref("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets that the bundle is preloaded. Its marker is dropped too unless it is "-999", so
     * permanent bundles keep their marker.
     */
    public static void removeBundleChecksum(String key) {
        bundleChecksums.remove(key);

        if (!"-999".equals(bundleMarkers.get(key))) {
            bundleMarkers.remove(key);
        }
    }

    /**
     * Calls onBundleReady on every non-null listener, then requests sizes if none are known yet.
     */
    public static void notifyListeners(String bundleKey) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    listeners.get(i).onBundleReady(bundleKey);
                }
            }
        }

        if (bundleSizes.isEmpty())
            requestBundleSizes(true, true, null);
    }

    /**
     * Null listeners are ignored and the list is created on first use; a listener added twice is
     * notified twice.
     */
    public static void registerListener(AssetBundleManagerListner bundleManagerListner) {
        if (bundleManagerListner == null) return;
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(bundleManagerListner);
    }

    public static void unregisterListener(AssetBundleManagerListner bundleManagerListner) {
        ArrayList<AssetBundleManagerListner> registered = listeners;
        if (registered != null && bundleManagerListner != null)
            registered.remove(bundleManagerListner);
    }

    /**
     * Appends each comma-separated name not yet in bundleList, growing the array by one per name,
     * then requests sizes for bundleList only.
     */
    public static void addBundleNames(String names) {

        String[] offlineBundles = names.split(",");
        for (int i = 0; i < offlineBundles.length; i++) {
            String _bundleName = offlineBundles[i];// name of the scene
            if (!GameManagerUtility.contains(bundleList, _bundleName)) {
                String[] tempBundleList = GameManagerUtility.expandArray(bundleList, 1);
                bundleList = tempBundleList;
                bundleList[bundleList.length - 1] = _bundleName;
            }
        }
        requestBundleSizes(true, false, null);


    }

    /**
     * Returns true only when the bundle was already preloaded; returns false when a download was
     * started or is already in flight.
     */
    public static boolean preloadBundle(String bundle, boolean forceOverride, boolean isExempted) {
        return tryPreloadBundle(bundle, forceOverride, isExempted, null);
    }

    /**
     * Appends names not yet in bundleList, dropping duplicates within names. It then requests
     * sizes and, from the size callback, restores the last accessed bundle for paid users.
     */
    public static void addUnlistedBundles(String names) {
        String[] unListedBundleNames = names.split(",");
        ArrayList<String> listedBundleNames = new ArrayList<>();
        DictionaryKeyValue<String, String> bundleListHashMap = new DictionaryKeyValue<>();
        for (int i = 0; i < bundleList.length; i++) {
            String bundleName = bundleList[i];
            bundleListHashMap.put(bundleName, bundleName);
        }

        DictionaryKeyValueTyped<String, Integer> unListedBundle = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < unListedBundleNames.length; i++) {
            String name = unListedBundleNames[i];

            if ((bundleListHashMap.get(name) == null) && (!unListedBundle.containsKey(name))) {
                unListedBundle.put(name, 1);

                listedBundleNames.add(name);
            }
        }

        ArrayList<String> tempBundleList = new ArrayList<>();
        tempBundleList.addAll(bundleList);

        if (listedBundleNames.size() > 0) {
            tempBundleList.addAll(listedBundleNames);
            bundleList = tempBundleList.toArray(new String[0]);
        }
        requestBundleSizes(true, false, new Runnable() {
            @Override
            public void run() {
                restoreLastAccessedAsync();
            }
        });
    }

    /**
     * The value is stored as given; tryPreloadBundle passes "".
     */
    public static void markPreloading(String bundleKey, String isBackground) {
        preloadingBundles.put(bundleKey, isBackground);
    }

    /**
     * Stops downloads, then shows an error only if no error is pending (retryAllowed) and the
     * bundle name does not contain "mockStore". failureCount is a reason code from the callers: 1
     * for a failed unzip, 2 when tries ran out with a network, 3 without a network, and 4 for an
     * exception or a foreground leftover.
     */
    public static void reportDownload(String bundleName, int failureCount, String lastError) {
        cancelDownloads(bundleName);
        if (!bundleName.contains("mockStore") && retryAllowed) {
            retryAllowed = false;
            showDownloadError(bundleName, failureCount, lastError);
        }
    }

    public static boolean isAssetUnavailable(String assetPath) {
        return isAssetUnavailable(assetPath, (HashMap<String, String>) null);
    }

    public static boolean isAssetUnavailable(String assetPath, HashMap<String, String> tag) {
        return isAssetUnavailable(assetPath, tag, null);
    }

    /**
     * Returns true when the caller cannot load the asset yet, either because a bundle download was
     * started for it or because it exists nowhere. Assets that belong to a bundle go through
     * ensureBundle; others are checked as internal files and cached when found.
     */
    public static boolean isAssetUnavailable(String assetPath, HashMap<String, String> tag, JsonValue dependenciesJson) {
        if (!isInitialized())
            initialize(false);

        String bundleName = resolveBundleName(assetPath);
        // The bundle path is used only when the asset is not packaged with the app (ZipUtils.isPackaged). Otherwise the
        // path is checked as a packaged internal file.
        if (bundleName != null && !ZipUtils.isPackaged(assetPath))
            return ensureBundle(bundleName, dependenciesJson);

        FileHandle fileHandle = Gdx.files.internal(assetPath);
        if (fileHandle.exists()) {
            // The cache is emptied completely once it holds more than 150 entries, instead of
            // evicting entries one by one.
            if (fileExistenceCache.size() > 150)
                fileExistenceCache.clear();

            fileExistenceCache.put(fileHandle.path(), Boolean.TRUE);
            return false;
        }
        if (Debug.enabled)
            System.out.println("[ABM-E] This file is missing from bundles please add it: " + assetPath);

        // tag lets the caller tell a missing file apart from a pending download.
        if (tag != null)
            tag.put("fileNotFound", "true");
        return true;
    }

    /**
     * Records the access, drops a stale checksum when the extracted folder is gone, starts a
     * download if needed and queues chaining from this bundle. Returns true only when a download
     * was started.
     */
    public static boolean ensureBundle(final String bundleName, final JsonValue dependenciesJson) {

        //double buffering
        updateDoubleBuffer(bundleName);

        // The key "world_Scene_2" maps to "world/Scene/2" and then "world/Scene_2", so keys
        // containing "Scene_" keep that underscore in the folder name.
        String extractedPath = "assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_");
        if (!Gdx.files.local(extractedPath).exists() && isBundlePreloaded(bundleName)) {

            // A missing folder is expected when the checksum equals the packaged default, because
            // resolveFileHandle then reads the packaged files. Any other missing folder drops the
            // checksum so the bundle is fetched again.
            if (expectedChecksums.containsKey(bundleName)) {
                try {
                    String currentSavedChecksum = bundleChecksums.get(bundleName);
                    String expectedChecksum = expectedChecksums.get(bundleName);
                    if (!currentSavedChecksum.equals(expectedChecksum)) {
                        removeChecksumAndSaveDoubleBuffer(bundleName);
                    }
                } catch (Exception e) {
                    removeChecksumAndSaveDoubleBuffer(bundleName);
                }
            } else
                removeChecksumAndSaveDoubleBuffer(bundleName);

        }
        //double buffering ends
        if (!isBundlePreloaded(bundleName)) {

            // pendingViewId is used once: the first bundle needing a download after it was set
            // gets the view and the downloader screen.
            if (pendingViewId != -1) {
                registerDownload(bundleName, pendingViewId, ExtensionGDX.gameClientInterface.getCurrentView(), true, dependenciesJson);
                pendingViewId = -1;
                ExtensionGDX.gameClientInterface.openDownloaderView();
            } else {
                registerDownload(bundleName, -1, null, true, dependenciesJson);
            }

            // This check avoids queuing a job at all; the same check inside the job catches a
            // second job queued before the first one started.
            if (chainingBundles.containsKey(bundleName)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");

                return false;
            }

            chainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chainingBundles.containsKey(bundleName)) {
                            if (Debug.enabled) {
                                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                            }
                            return;
                        }

                        chainingBundles.put(bundleName, "");
                        chainDownloadsIfEnoughSpace(bundleName);
                        chainingBundles.remove(bundleName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // true tells isAssetUnavailable that the asset must wait for the download.
            return true;
        } else {
            // The bundle is already preloaded, so only chaining is queued and the asset is
            // available.
            if (chainingBundles.containsKey(bundleName)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");

                return false;
            }
            chainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (chainingBundles.containsKey(bundleName)) {
                            if (Debug.enabled) {
                                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                            }
                            return;
                        }

                        chainingBundles.put(bundleName, "");
                        chainDownloadsIfEnoughSpace(bundleName);
                        chainingBundles.remove(bundleName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return false;
    }

    /**
     * Stores the marker string. An empty count becomes "0", and names containing "mockStore" or
     * listed in permanentMarkers always get "-999" whatever count is passed.
     */
    public static void setMarker(String bundleName, String count) {
        if (count.isEmpty()) {
            count = "0";
        }

        if (!bundleName.contains("mockStore")) {
            if (permanentMarkers != null && permanentMarkers.containsKey(bundleName)) {
                count = "-999";
            }
        } else {
            count = "-999";
        }

        bundleMarkers.put(bundleName, "" + count);

        if (!count.equals("-999"))
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] adding " + bundleName + " count " + count);
    }

    /**
     * Moves the stored "lastAccessBundle" forward only. When sizes are known and the network is
     * up, it then ages the markers of preloaded bundles outside the upcoming chain and deletes
     * those that reach markerDeleteThreshold.
     */
    public static void updateLastAccessedBundle(String bundleName) {
        String lastBundleName = Storage.getValue("lastAccessBundle", "");
        if (lastBundleName.equals("")) {
            Storage.save("lastAccessBundle", (bundleName));
        } else {

            // Positions are compared in bundleList using "/" names. A bundle becomes last accessed
            // only if it comes later: with the last at 4 and the current at 7, the current is
            // saved; with the current at 2, the last is kept.
            int lastIndex = indexOfBundle(bundleList, lastBundleName.replace("_", "/"));
            int currentIndex = indexOfBundle(bundleList, bundleName.replace("_", "/"));

            // When the saved bundle is not in bundleList, orderedBundles decides, and only if the
            // current bundle is not in bundleList either.
            if (lastIndex == -1) {
                int lastChunkIndex = orderedBundles.indexOf(lastBundleName);
                if ((currentIndex == -1) && (lastChunkIndex < orderedBundles.indexOf(bundleName))) {
                    Storage.save("lastAccessBundle", (bundleName));
                }

            } else if (currentIndex != -1) {
                if (lastIndex < currentIndex) {
                    //if new bundle is after old one then update
                    Storage.save("lastAccessBundle", (bundleName));
                }
            }
        }


        if (bundleSizes.size() != 0) {
            if (Utility.isNetworkAvailable()) {
                // The MB limit is scaled to the units of bundleSizes; for example, 250 gives
                // 262,144,000.
                float bufferSize = currentBufferLimit() * 1024 * 1024;
                float maxBufferSize = bufferSize;
                int startIndex = indexOfBundle(bundleList, bundleName.replace(".zip", "").replace("_", "/")) + 1;
                int batchstartindex = 0;
                float tempByteCount = 0;
                ArrayList<String> bundleNamesInChain = new ArrayList<>();
                // The chain is the run of bundleList entries after the current one, up to and
                // including the entry whose size pushes the sum past the limit. A bundle not in
                // bundleList gives startIndex 0 and an empty run.
                if (startIndex != 0) {
                    while (tempByteCount <= maxBufferSize && startIndex < bundleList.length) {
                        String currentBundle = bundleList[startIndex].replace("/", "_");
                        bundleNamesInChain.add(currentBundle);
                        tempByteCount += bundleSizes.getOrDefault(currentBundle + ".zip", 0).intValue();

                        startIndex++;
                    }
                }

                // startIndex is never -1 here, so the ordered part starts after the bundle's
                // position in orderedBundles. A name absent from orderedBundles gives -1 + 1 = 0,
                // which starts at the first ordered bundle.
                batchstartindex = startIndex == -1 ? 0 : orderedBundles.indexOf(bundleName.replace(".zip", "").replace("_", "/"));
                batchstartindex++;
                // If bundleList alone has not filled the budget, the chain continues into
                // orderedBundles.
                if (tempByteCount <= maxBufferSize) {
                    if (orderedBundles != null && orderedBundles.size() != 0) {
                        while (tempByteCount <= maxBufferSize && batchstartindex < orderedBundles.size()) {
                            String currentBundle = orderedBundles.get(batchstartindex).replace("/", "_");
                            bundleNamesInChain.add(currentBundle);
                            tempByteCount += bundleSizes.getOrDefault(currentBundle + ".zip", 0).intValue();

                            batchstartindex++;
                        }
                    }
                }

                System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] bundles in chain: " + bundleNamesInChain.toString());
                String deleteLog = "";

                // Each preloaded bundle other than the current one that is outside both the chain
                // and the access buffer ages by one. A missing marker reads "-1" and becomes 0,
                // and "-999" stays unchanged. With a threshold of 3, a bundle at "2" goes to 3 and
                // its extracted folder is deleted.
                Object[] allBackgroundPreloadedBundles = bundleChecksums.keys();
                for (int j = 0; j < allBackgroundPreloadedBundles.length; j++) {
                    if (!allBackgroundPreloadedBundles[j].toString().equals(bundleName)) {
                        if (!bundleNamesInChain.contains(allBackgroundPreloadedBundles[j].toString())) {
                            if (!accessBuffer.contains((String) allBackgroundPreloadedBundles[j])) {
                                String key = (String) allBackgroundPreloadedBundles[j]; // bundle name
                                String value = bundleMarkers.getOrDefault(key, "-1");
                                int count = Integer.parseInt(value);
                                count = value.equals("-999") ? count : count + 1;
                                bundleMarkers.put(key, count + "");
                                if (count >= markerDeleteThreshold) {
                                    if (!(bundleName.replace(".zip", "").equals(allBackgroundPreloadedBundles[j].toString().replace(".zip", "")))) {
                                        deleteLog += allBackgroundPreloadedBundles[j].toString() + ",";
                                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker]Deleting: " + allBackgroundPreloadedBundles[j] + " with marker: " + count);
                                        deleteBundle((String) allBackgroundPreloadedBundles[j]);
                                    }
                                }

                            }
                        }
                    }
                }

                // Logging only: prints the non-permanent markers of bundles outside the access
                // buffer.
                Object[] allMarkers = bundleMarkers.keys();
                for (int i = 0; i < allMarkers.length; i++) {
                    if (!accessBuffer.contains(allMarkers[i].toString())) {

                        if (!bundleMarkers.get((String) allMarkers[i]).equals("-999"))
                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] " + allMarkers[i] + " : " + bundleMarkers.getOrDefault((String) allMarkers[i], "0"));

                    }
                }
                // Deleted names are reported in one analytics event as a list with a trailing
                // comma.
                if (!deleteLog.equals("")) {
                    DictionaryKeyValue params = new DictionaryKeyValue<>();
                    params.put("bundlesDeleted", deleteLog);
                    AnalyticsManager.logEvent("levelsDeletedFromDownloadBuffer", params, false);
                }
            }

        }
    }

    /**
     * Adds only startup bundles, each once; saveBackgroundHistory persists the list separately.
     */
    public static void addBackgroundHistory(String bundleName) {
        try {
            boolean bundleExist = GameManagerUtility.contains(bundleFileNames, bundleName);
            if (!backgroundHistory.contains(bundleName) && bundleExist) {
                backgroundHistory.add(bundleName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotInBackground(String bundleName) {
        return !backgroundHistory.contains(bundleName);
    }

    /**
     * Skips the call entirely when a checksum exists, without checking for a preload in flight.
     */
    public static void preloadIfNeeded(String bundleName, boolean forceOverride, boolean exempted, JsonValue dependenciesJson) {
        if (!isBundlePreloaded(bundleName)) {
            tryPreloadBundle(bundleName, forceOverride, exempted, dependenciesJson);
        }
    }

    /**
     * Accepts "world/a" or "world/a.zip": _bundleName keeps "/" for file paths ("world/a"), and
     * bundle uses "_" as the key ("world_a"). It returns true only when the bundle is already
     * preloaded. Otherwise it marks the bundle as preloading, starts the server download and
     * returns false.
     */
    public static boolean tryPreloadBundle(String bundleName, final boolean forceOverride, boolean isExempted, final JsonValue dependenciesJson) {
        if (!isInitialized())
            initialize(false);

        final String _bundleName = bundleName.replace(".zip", "");
        final String bundle = _bundleName.replace("/", "_");

        try {

            //Already preloaded
            if (isBundlePreloaded(bundle)) {
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundle);
                return true;
            }
            //Currently preloading
            if (isBundlePreloading(bundle)) {

                // A foreground request for a bundle that is downloading in the background promotes
                // it: the name goes into foregroundPreloads and its downloader is switched to the
                // foreground.
                if (!forceOverride) {
                    foregroundPreloads.put(_bundleName, _bundleName);
                    FileDownloader downloader = downloaders.get(bundle);
                    if (downloader != null) {//while the bundle is getting preloaded on background, set it up to preloads on foreground
                        downloader.setBackground(bundle, false);
                    }
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Preloading on foregroud:" + bundle);
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset Bundle already preloading:" + bundle);
                return false;
            }

            if (Debug.enabled)
                System.out.println("[ABM-E] Preloading Asset bundle:" + bundle);
            markPreloading(bundle, "");

            // Check if proper assetFolder exists in internal storage folder.
            FileHandle internalAssetFolder = Gdx.files.internal("assets_bundles/" + _bundleName + ".zip");
            if (internalAssetFolder.exists()) {
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset bundle found in internal storage: " + _bundleName);
                if (isBundlePreloaded(bundle)) {
                    boolean unzipRet = unzipBundle(internalAssetFolder, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator);
                    if (unzipRet) {
                        finishPreload(bundle, "");
                        notifyListeners(bundle);
                        return true;
                    } else {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Asset bundle unzip failed: " + _bundleName);
                    }
                }
            }

            // Check if proper assetFolder exists in local storage folder.
            FileHandle localAssetFolder = Gdx.files.local("assets_bundles/" + _bundleName + ".zip");
            if (localAssetFolder.exists()) {
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset bundle found in local storage: " + _bundleName);
                if (isBundlePreloaded(bundle)) {
                    boolean unzipRet = unzipBundle(localAssetFolder, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator);
                    if (unzipRet) {
                        finishPreload(bundle, "");
                        notifyListeners(bundle);

                        localAssetFolder.delete();
                        return true;
                    }
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + _bundleName);
                // The leftover local zip is removed, so the download below writes a fresh copy.
                localAssetFolder.delete();
            }

            // Exempted preloads download on a new thread and notify listeners when the download
            // ends, even on failure. Other preloads block the caller until the download loop
            // finishes.
            if (isExempted) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadBundleFromServer(_bundleName, bundle, forceOverride, dependenciesJson);
                        notifyListeners(bundle);
                    }
                };
                Thread thread = new Thread(runnable);
                thread.start();
            } else {
                downloadBundleFromServer(_bundleName, bundle, forceOverride, dependenciesJson);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false; // file not found ,hence a download was initiated
    }

    /**
     * Makes up to 3 tries with 3 s pauses. Each try takes the metadata (url, checksum, filesize,
     * optional dependencies) from dependenciesJson or from a blocking server request, preloads the
     * dependencies, downloads the zip, checks its MD5 and extracts it. forceOverride means
     * background here: errors are reported to the user only when it is false.
     */
    public static void downloadBundleFromServer(String _bundleName, final String bundle, boolean forceOverride, JsonValue dependenciesJson) {
        // handled marks outcomes already dealt with, so the foreground cleanup after the loop does
        // not report them again; failureReason names the last outcome for that report.
        boolean handled = false;
        String failureReason = "";
        int tryCount = 3;
        downloadLoop:
        while (tryCount > 0) {
            try {
                handled = false;
                // Without a network each try is only spent waiting; the last try gives up and
                // reports reason 3.
                if (!PlatformService.isDesktop() && !Utility.isNetworkAvailable()) {    // internet connection not available
                    if (tryCount <= 1) {//tries over
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..no internet" + bundle + " is On bg " + forceOverride + " TID " + Thread.currentThread().getId());
                        if (!forceOverride)
                            reportDownload(bundle, 3, "");
                        removePreloading(bundle);
                        failureReason = "noInternet";
                        break;
                    }
                } else {
                    JsonValue bundleJson;
                    String serverResponse;

                    // Desktop sends the package name, the app version and the test-device fields;
                    // other platforms send the shared request parameters. In both cases the zip
                    // name is appended.
                    if (dependenciesJson == null) {//if dependeciesJsonValue is  null then contact the server for meta data
                        String urlParams = "&packageName=" + getPackageName();
                        if (!PlatformService.isDesktop()) {
                            urlParams = Utility.toParamString(Utility.getRequestParams(true));
                        } else {
                            urlParams += "&appVersion=" + Utility.getAppVersionName();
                            HashMap custom = ExtensionGDX.gameClientInterface.getTestDeviceInfo();
                            if (custom != null) {
                                Set<Map.Entry> entrySet = (Set<Map.Entry>) custom.entrySet();
                                for (Map.Entry entry : entrySet)
                                    urlParams += "&" + (String) entry.getKey() + "=" + (String) entry.getValue();
                            }
                        }

                        urlParams += "&bundleName=" + _bundleName + ".zip";

                        int timeout = AppInitializeConfig.getInstance().getConnectionTimeout();

                        if (Debug.enabled)
                            System.out.println("[ABM-E] " + _bundleName + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");

                        long startTime = PlatformService.getEpochMillis();
                        PlatformService platformService = new PlatformService();
                        serverResponse = platformService.postRequest("https://assets.example/RemoteAssets/getAssetBundle.php", urlParams, timeout);
                        // A null response leaves bundleJson null, which skips to the retry check
                        // below; a parse failure throws into the catch and ends the loop.
                        bundleJson = serverResponse != null ? new JsonReader().parse(serverResponse) : null;

                        long result = PlatformService.getEpochMillis() - startTime;
                        if (Debug.enabled)
                            System.out.println("[ABM-E] " + _bundleName + " server Response timeTaken: " + result);

                        if (Debug.enabled)
                            System.out.println("[ABM-E] RESPONSE: " + serverResponse);
                    } else {
                        bundleJson = dependenciesJson;
                        serverResponse = null;
                    }

                    if (bundleJson != null) {
                        // JsonValue.getString and getLong throw when the key is missing, which
                        // also ends the loop through the catch.
                        final String downloadURL = bundleJson.getString("url");
                        final String checkSum = bundleJson.getString("checksum");
                        final long totalSize = bundleJson.getLong("filesize");

                        // Each dependency must already be available. preloadBundle returns false
                        // once it has had to start a download, and the whole download is then
                        // abandoned without a retry.
                        if (bundleJson.has("dependencies")) {
                            JsonValue arrayList = bundleJson.get("dependencies");
                            for (int i = 0; i < arrayList.size; i++) {
                                String dependencyName = arrayList.getString(i);
                                boolean isPreloaded = preloadBundle(dependencyName, forceOverride, false);

                                if (!isPreloaded) {
                                    if (Debug.enabled)
                                        System.out.println("[ABM-E] Dependency not preloaded: " + dependencyName);
                                    removePreloading(bundle);
                                    failureReason = "";
                                    break downloadLoop;
                                }
                            }
                        }


                        // The downloader is registered before the download so getDownloadProgress
                        // and cancelDownloads can reach it.
                        FileDownloader fileDownloader = new FileDownloader(1);
                        if (!forceOverride) {
                            // Foreground downloads get 3 attempts (maxAttempts of the downloader).
                            // Background ones keep the value the constructor gave.
                            fileDownloader.maxAttempts = 3;
                        }
                        downloaders.put(bundle, fileDownloader);
                        fileDownloader.download(_bundleName, downloadURL, Gdx.files.local("assets_bundles/" + _bundleName + ".zip"), totalSize, forceOverride);

                        // The checksum is computed on the file right after download returns; a
                        // missing file hashes to "", which never matches.
                        FileHandle data = Gdx.files.local("assets_bundles/" + _bundleName + ".zip");
                        boolean ret;
                        try {
                            ret = computeMd5(data).equals(checkSum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                            ret = false;
                        }

                        // A checksum mismatch deletes the zip and falls through to the retry check
                        // below, so it costs one try.
                        if (!ret) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E] Incorrect bundle checksum: " + computeMd5(data) + " :" + _bundleName);
                            deleteFileAsync(data);
                            removePreloading(bundle);
                        } else if (data.exists()) {
                            if (Debug.enabled)
                                System.out.println("[ABM-E] Asset bundle found in remote storage: " + _bundleName);
                            boolean unZipSuccess = unzipBundle(data, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/");
                            if (unZipSuccess) {
                                finishPreload(bundle, checkSum);
                                notifyListeners(bundle);
                                deleteFileAsync(data);
                                // With no view registered, the bundle is finished and nothing is
                                // opened.
                                if (gameViewIds.get(bundle) == null) {
                                    handled = true;
                                    foregroundPreloads.remove(bundle);
                                    failureReason = "noViewToSet";
                                    break;
                                }
                                final int viewId = gameViewIds.get(bundle);
                                // The view opens for foreground downloads, or for background ones
                                // that a foreground request promoted.
                                if (viewId != -1 && (!forceOverride || foregroundPreloads.containsKey(bundle))) {
                                    if (Debug.enabled)
                                        System.out.println("[ABM-E] Setting gameView:" + viewId);
                                    ExtensionGDX.gameClientInterface.onDownloadComplete();
                                    // On the GL thread the waiting view is released, every
                                    // downloader is stopped and the registered view opens.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            final GameViewInterface currentGV = gameViews.get(bundle);
                                            try {
                                                if (currentGV != null)
                                                    currentGV.deallocate();

                                                gameViews.remove(bundle);
                                                cancelDownloads("");
                                                downloaders.remove(bundle);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ExtensionGDX.gameClientInterface.openView(viewId);
                                        }
                                    });

                                }

                                handled = true;
                                foregroundPreloads.remove(bundle);
                                gameViewIds.remove(bundle);
                                failureReason = "unzipSuccess";
                            } else {
                                handled = true;
                                deleteFileAsync(data);
                                removePreloading(bundle);
                                if (Debug.enabled)
                                    System.out.println("[ABM-E] unzip failed.." + bundle + " is On bg " + forceOverride);
                                if (!forceOverride)
                                    reportDownload(bundle, 1, "");

                                downloaders.remove(bundle);
                                failureReason = "unzipFailed";
                            }
                            // Any outcome with a verified zip on disk ends the loop.
                            break;
                        }
                    }

                    // A try without usable metadata, or with a checksum mismatch, ends the loop
                    // here on the last try, reporting reason 2 together with the server response.
                    if (tryCount <= 1) {
                        if (Debug.enabled)
                            System.out.println("[ABM-E] Max tries over..but internet is connected" + bundle + " is On bg " + forceOverride);
                        if (!forceOverride)
                            reportDownload(bundle, 2, "serverResponse_" + serverResponse);
                        removePreloading(bundle);
                        failureReason = "triesOver";
                        break;
                    }
                }

                if (Debug.enabled)
                    System.out.println("[ABM-E] Current Try " + tryCount + " over.." + bundle + " is On bg " + forceOverride + " TID " + Thread.currentThread().getId());
                // Every try that reaches this point pauses 3 s before the next one.
                tryCount--;
                PlatformService.sleepThread(3000);//3 sec
            } catch (Exception e) {
                removePreloading(bundle);
                if (!forceOverride) {
                    reportDownload(bundle, 4, "");
                    handled = true;
                }
                e.printStackTrace();
                failureReason = "exception";
                break;
            }
        }


        // A promoted download whose outcome was not handled (no network, a pending dependency,
        // tries used up, or a background exception) is cancelled here and reported with
        // failureReason as the details.
        if (foregroundPreloads.containsKey(bundle) && !handled) {
            cancelDownloads(bundle);
            downloaders.remove(bundle);
            foregroundPreloads.remove(bundle);
            reportDownload(bundle, 4, failureReason);

        }
    }

    /**
     * Posts the bookkeeping to the GL thread so it runs in order with other posted state changes;
     * chainDownloadsIfEnoughSpace relies on that order. The bundle leaves the delete buffer, gains
     * its checksum and marker, stops being marked as preloading, and the buffer is saved.
     */
    public static void finishPreload(final String bundleKey, final String checkSum) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                removeFromDeleteBuffer(bundleKey);
                saveBackgroundHistory();
                addBundleChecksumAndMarker(bundleKey, checkSum);
                removePreloading(bundleKey);
                try {
                    // drop the extracted copy when it matches the default bundle checksum
                    if (expectedChecksums.containsKey(bundleKey) && checkSum.equals(expectedChecksums.get(bundleKey))) {
                        fileExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                deleteBundle(bundleKey);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                saveDoubleBuffer();
            }
        });
    }

    public static void removePreloading(String bundle) {
        preloadingBundles.remove(bundle);
    }

    /**
     * Makes up to three preloadBundle calls 3 s apart and returns true only when one of them
     * reports the bundle as preloaded. A call that runs the download itself still returns false,
     * because finishPreload records the checksum later on the GL thread; the next call after the
     * pause then sees it. isBackground becomes forceOverride, so a background call also keeps
     * errors from being shown.
     */
    public static boolean preloadWithRetries(String bundle, boolean isBackground) {
        if (!isBundlePreloaded(bundle)) {
            int retryConnection = 3;
            while (retryConnection > 0) {
                boolean ret = preloadBundle(bundle, isBackground, false);
                if (ret) {
                    return true;
                }
                retryConnection--;
                if (retryConnection > 0) {
                    PlatformService.sleepThread(3000);//interval till the nextRetry
                }
            }

            if (Debug.enabled) {
                if (Debug.enabled)
                    System.out.println("[ABM-E] Assets bundle preloading failed: " + bundle + " TID " + Thread.currentThread().getId());
            }
        }
        return false;
    }

    /**
     * Ends the downloader state. The dialog text depends on the details: "exception" gives the
     * contact message and anything else gives the connection message. A downloadFailed analytics
     * event records the reason code, the bundle and the details.
     */
    public static void showDownloadError(final String bundle, final int failureCount, final String lastError_debugInfo) {
        if (Debug.enabled)
            System.out.println("[ABM-E] Setting gameView:Menu View");

        ExtensionGDX.gameClientInterface.onDownloadComplete();
        GameViewInterface currentGameView = ExtensionGDX.gameClientInterface.getCurrentView();
        int menuViewId = ExtensionGDX.gameClientInterface.getReturnViewId();

        // The error dialog is shown only when the menu is not already on screen. retryAllowed is
        // reset inside this post, or at once when the branch is skipped.
        if ((currentGameView == null) || (currentGameView.getViewId() != menuViewId)) {

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ExtensionGDX.gameClientInterface.closeDownloaderView();
                    retryAllowed = true;
                    if (lastError_debugInfo.equals("exception"))
                        ExtensionGDX.gameClientInterface.showDialogBox("Error", "You seem to have encountered an error, please contact us at support@studio.example", true, new DialogBoxButtonInfo("Ok"));
                    else
                        ExtensionGDX.gameClientInterface.showDialogBox("No Internet Connection", "Please check your internet connection and try again later. ", true, new DialogBoxButtonInfo("Ok"));

                    DictionaryKeyValue params = new DictionaryKeyValue<>();
                    params.put("reason", failureCount);
                    params.put("bundle", bundle);
                    params.put("details", lastError_debugInfo);

                    AnalyticsManager.logEvent("downloadFailed", params, false);
                }
            });
        } else {
            retryAllowed = true;
        }
    }

    /**
     * Compares each recorded checksum in buffer with the server JSON, which is keyed by "name.zip"
     * and holds either an object with "checksum" or a plain string. Bundles whose checksum changed
     * are forgotten so they are fetched again. The work runs on the GL thread, and with
     * isSynchronusCall true the caller sleeps in 16 ms steps until it finishes, so such callers
     * must not be on the GL thread. A null JSON or an empty buffer only marks the bundles as
     * loaded.
     */
    public static void verifyChecksums(final String[] buffer, final JSONObject jsonObject, boolean isSynchronusCall) {
        try {

            if (jsonObject != null) {
                serverResponseJson = jsonObject.toString();
            } else {
                bundlesLoaded = true;
                return;
            }

            if (buffer.length <= 0) {
                bundlesLoaded = true;
                return;
            }

            final boolean[] completed = {false};

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < buffer.length; i++) {
                            if (!bundleChecksums.containsKey(buffer[i]))
                                continue;

                            String remoteChecksum;
                            try {
                                remoteChecksum = jsonObject.getJSONObject(buffer[i] + ".zip").getString("checksum");
                            } catch (Exception _e) {
                                try {
                                    remoteChecksum = jsonObject.getString(buffer[i] + ".zip");
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                    continue;
                                }
                            }

                            // Packaged default bundles that the server does not find keep their
                            // checksum, and names containing "mockstore" are never checked.
                            try {
                                if (expectedChecksums.containsKey(buffer[i]) && remoteChecksum.toLowerCase().contains("bundle not found"))
                                    continue;

                                boolean isMockBundle = buffer[i].toLowerCase().contains("mockstore");
                                if (isMockBundle)
                                    continue;
                            } catch (Exception exception) {
                            }

                            if (!bundleChecksums.get(buffer[i]).equals(remoteChecksum)) {
                                removeBundleChecksum(buffer[i]);
                            }
                        }
                        // The results are saved even when nothing changed, and setting
                        // bundlesLoaded releases startOfflinePreload.
                        saveBufferSnapshot();
                        saveBackgroundHistory();
                        bundlesLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    completed[0] = true;
                }
            });

            if (isSynchronusCall) {
                while (!completed[0]) {
                    PlatformService.sleepThread(16);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the dependency map and starts the last-accessed restore. It then waits on a new
     * thread for checksums, initialization and remote config before preloading in the background.
     * Startup bundles never preloaded before are fetched first; others that were recently used but
     * lost their checksum are fetched from the most recent end of accessBuffer.
     */
    public static void startOfflinePreload() {
        if (!isInitialized())
            return;

        rebuildDependencyMap();
        restoreLastAccessedAsync();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> preloadList = new ArrayList<>();
                try {
                    while (!bundlesLoaded || !isInitialized() || !RemoteConfigManager.isConfigLoaded()) {
                        Utility.sleep(100);
                    }

                    // orderedBundleList holds startup bundles that were seen before, are still in
                    // the access buffer, were not deleted on purpose and are no longer preloaded.
                    ArrayList<String> orderedBundleList = new ArrayList<>();
                    for (int i = 0; i < bundleFileNames.length; i++) {
                        String bundleName = bundleFileNames[i].replace(".zip", "");
                        if (isNotInBackground(bundleName)) {
                            if (!preloadWithRetries(bundleName, true))
                                preloadList.add(bundleName);
                        } else if (!deleteBuffer.contains(bundleName) && accessBuffer.contains(bundleName) && !isBundlePreloaded(bundleName)) {
                            orderedBundleList.add(bundleName);
                        }
                    }

                    if (orderedBundleList.size() != 0) {
                        int accessBufferLimit;
                        try {
                            // The count comes from the stored value
                            // "checksum_changed_preload_count" and falls back to 3 when it is
                            // missing or not a number.
                            accessBufferLimit = Integer.parseInt(Storage.getValue("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            accessBufferLimit = 3;
                        }
                        // Only the newest accessBufferLimit entries are examined, and entries that
                        // are not candidates also count: with a limit of 3 and accessBuffer [a, b,
                        // c, d], d, c and b are checked.
                        int counter = accessBuffer.size() - 1; // start from the most recently accessed bundle
                        int extractedBundles = 0;

                        while (counter >= 0 && extractedBundles < accessBufferLimit) {
                            String currentKey = accessBuffer.get(counter);
                            if (orderedBundleList.contains(accessBuffer.get(counter)) && !preloadWithRetries(currentKey, true)) {
                                preloadList.add(currentKey);
                            }

                            extractedBundles++;
                            counter--;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Failed bundles are retried one per timer tick, head of the list first, up to
                // max_offline_preload_tries times (9999 if that value is unset or not a number). A
                // bundle leaves the list only on success.
                if (preloadList.size() > 0) {
                    Timer tryDownloadTimer = new Timer(1.0F);
                    tryDownloadTimer.start();
                    int count = 9999;
                    try {
                        count = Integer.parseInt(RemoteConfigManager.getString("max_offline_preload_tries"));
                    } catch (Exception e) {
                    }

                    while (preloadList.size() > 0 && count > 0) {
                        if (tryDownloadTimer.tick()) {

                            count--;
                            String nextBundleToPreload = preloadList.get(0);

                            if (preloadWithRetries(nextBundleToPreload, true))
                                preloadList.remove(nextBundleToPreload);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Deactivates every registered downloader, not only the one for bundleName, then unregisters
     * bundleName's downloader; passing "" therefore stops all downloads and unregisters none.
     */
    public static void cancelDownloads(String bundleName) {
        DictionaryKeyValueTyped<String, FileDownloader> activeDownloaders = downloaders;
        if (activeDownloaders != null) {
            for (Object bundle : activeDownloaders.keys()) {
                FileDownloader downloader = downloaders.get((String) bundle);
                if (downloader != null)
                    downloader.setActive(false);
            }
            downloaders.remove(bundleName);
        }
    }

    /**
     * Runs bundle preloads one after another. Each task runs on its own thread and, when done,
     * posts to the GL thread to remove itself from pendingTasks and start the next one. A request
     * that arrives while a task is running is only queued.
     */
    public static void startBundleDownload(final String bundleName) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (!AssetsBundleManager.isBundlePreloaded(bundleName)) {
                                AssetsBundleManager.preloadWithRetries(bundleName, true);
                            }

                            final Runnable toBeRemoved = this;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    pendingTasks.remove(toBeRemoved);
                                    if (pendingTasks.size() > 0) {
                                        // The next task is started and taken off the list at once.
                                        Thread thread = new Thread(pendingTasks.get(0));
                                        thread.start();
                                        pendingTasks.remove(0);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                // With an empty queue the task starts now and stays listed until it removes
                // itself.
                if (pendingTasks.size() == 0) {
                    pendingTasks.add(myRunnable);
                    Thread thread = new Thread(myRunnable);
                    thread.start();
                    return;
                }

                pendingTasks.add(myRunnable);
            }
        });
    }

    /**
     * fetchBundleSizes blocks on a network request, so calls from the GL thread (whose name
     * contains "glthread") are moved to mainThreadExecutor. Calls from other threads fetch in
     * place and then run onComplete themselves.
     */
    public static void requestBundleSizes(final boolean includeBundleList, final boolean includeOrderedBundles, final Runnable onComplete) {
        if (Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchBundleSizes(includeBundleList, includeOrderedBundles, onComplete);
                }
            });
        } else {
            fetchBundleSizes(includeBundleList, includeOrderedBundles, onComplete);
            if (onComplete != null)
                onComplete.run();
        }
    }

    /**
     * Drops the checksums and flags, so isInitialized returns false and the next lazy call runs
     * initialize again; the size executor is replaced.
     */
    public static void resetState() {
        fileExistenceCache = null;
        serverResponseJson = null;
        bundleChecksums = null;
        chainingBundles = null;
        bundlesLoaded = false;
        initialized = false;
        ExecutorService executor = mainThreadExecutor;
        if (executor != null)
            executor.shutdownNow();
        mainThreadExecutor = Executors.newSingleThreadExecutor();
        currentBundle = null;
    }

    /**
     * Collects the preloaded bundle keys together with the same names joined as "a.zip|b.zip".
     */
    public static BundlesMetaData buildMetaData() {
        Object[] bundles = bundleChecksums.keys();
        String joinedNames = "";
        String[] names = new String[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            if (i != bundles.length - 1)
                joinedNames += bundles[i] + ".zip" + "|";
            else
                joinedNames += bundles[i] + ".zip";

            names[i] = (String) bundles[i];
        }

        return new BundlesMetaData(names, joinedNames);
    }

    /**
     * Returns the progress of an active download, 100 for a preloaded bundle without a downloader,
     * and 0 otherwise.
     */
    public static int getDownloadProgress(String bundleName) {

        if (downloaders.containsKey(bundleName)) {
            FileDownloader fileDownloader = downloaders.get(bundleName);
            int progress = fileDownloader.getProgress();
            return progress;
        } else if (bundleChecksums.containsKey(bundleName))
            return 100;

        return 0;
    }

    /**
     * Runs deleteBundle on fileExecutor; a rejected submission is ignored.
     */
    public static void deleteBundleAsync(final String bundle) {
        try {
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    deleteBundle(bundle);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * On fileExecutor, waits 3 s before each delete attempt, for up to 10 attempts. A file that
     * will not go away can hold that single thread for 30 s and delay later deletions.
     */
    public static void deleteFileAsync(final FileHandle file) {
        fileExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                while (file.exists() && tries < 10) {
                    tries++;
                    PlatformService.sleepThread(3000);
                    file.delete();
                }
                if (Debug.enabled)
                    System.out.println("[ABM-E] MAX TRIES = " + tries + " " + file.file().getPath());
            }
        });
    }

    /**
     * Persists every recorded bundle as "name,checksum,marker" entries joined by "|", for example
     * "a,c1,0|b,c2,2"; loadDoubleBufferMarkers reads this format. Keys and values are paired by
     * position.
     */
    public static void saveDoubleBuffer() {
        Object[] array = bundleChecksums.keys();
        Object[] valueArray = bundleChecksums.values();
        String checkSumValue = "";
        for (int i = 0; i < array.length; i++) {
            String marker = bundleMarkers.getOrDefault(array[i].toString(), "0");
            String check = i < valueArray.length ? valueArray[i].toString() : "";
            checkSumValue += array[i] + "," + check + "," + marker + "|";
        }

        // The trailing "|" is cut off; with no bundles an empty string is saved.
        if (checkSumValue.length() == 0)
            writePref(preloadedBundlesDoubleBufferKey, "");
        else
            writePref(preloadedBundlesDoubleBufferKey, checkSumValue.substring(0, checkSumValue.length() - 1));
    }

    /**
     * Forgets one bundle, then saves the remaining bundles in the same format as saveDoubleBuffer.
     */
    public static void removeChecksumAndSaveDoubleBuffer(String bundleKey) {
        removeBundleChecksum(bundleKey);
        Object[] array = bundleChecksums.keys();
        Object[] valueArray = bundleChecksums.values();
        String checkSumValue = "";
        for (int i = 0; i < array.length; i++) {
            String check = i < valueArray.length ? valueArray[i].toString() : "";
            String marker = bundleMarkers.getOrDefault(array[i].toString(), "0");
            checkSumValue += array[i] + "," + check + "," + marker + "|";
        }

        if (checkSumValue.length() == 0)
            writePref(preloadedBundlesDoubleBufferKey, "");
        else
            writePref(preloadedBundlesDoubleBufferKey, checkSumValue.substring(0, checkSumValue.length() - 1));
    }

    /**
     * Saves in the same format, skipping bundles whose checksum reads as null at this point.
     */
    public static void saveBufferSnapshot() {
        Object[] bundles = bundleChecksums.keys();

        String joinedNames = "";
        for (int i = 0; i < bundles.length; i++) {

            if (bundleChecksums.getOrDefault((String) bundles[i], null) == null) continue;

            String marker = bundleMarkers.getOrDefault((String) bundles[i], "0");
            joinedNames += bundles[i] + "," + bundleChecksums.get((String) bundles[i]) + "," + marker;

            if (i != bundles.length - 1)
                joinedNames += "|";
        }
        writePref(preloadedBundlesDoubleBufferKey, joinedNames);
    }

    /**
     * Adds each preloaded startup bundle to the history and persists the history comma-joined.
     */
    public static void saveBackgroundHistory() {
        Object[] activeSystem = bundleChecksums.keys();

        for (int i = 0; i < activeSystem.length; i++) {
            String x = (String) activeSystem[i];
            addBackgroundHistory(x);
        }
        String str = backgroundHistory.toString();
        writePref(backgroundHistoryKey, str.replace("[", "").replace("]", "").replace(" ", ""));
    }

    /**
     * Desktop values go to ExtensionGDX storage and others go to the non-cloud preferences file;
     * null values are not written.
     */
    public static void writePref(String key, String value) {

        if (value == null)
            return;

        if (PlatformService.isDesktop())
            ExtensionGDX.saveStoredValue(key, value);
        else
            Utility.savePreference("com.taltavik.non_cloud_prefs", key, value);
    }

    /**
     * Order matters here. bundleChecksums is created before the first isBundlePreloaded call
     * below, which makes isInitialized true and keeps that call from entering initialize again.
     * Packaged default bundles are recorded next, persisted state is loaded over them, and
     * initialized is set only at the end.
     */
    public static void initialize(boolean clearCachedAssets) {
        bundleSizes = new DictionaryKeyValue<>();
        createNetJava();
        fileExistenceCache = new DictionaryKeyValue<>();
        bundlesLoaded = false;
        expectedChecksums = new DictionaryKeyValueTyped<>();
        AssetsBundleManager.bundleList = ExtensionGDX.gameClientInterface.getPreAllocatedBackgroundPacksPriority2();
        AssetsBundleManager.defaultBundleList = ExtensionGDX.gameClientInterface.getPreAllocatedBackgroundPacksPriority1();
        AssetsBundleManager.bundleFileNames = ExtensionGDX.gameClientInterface.getCriticalPriorityAssetBundlesForStartup();
        AssetsBundleManager.extraBundleNames = ExtensionGDX.gameClientInterface.getBackgroundMusicFiles();
        AssetsBundleManager.permanentMarkers = ExtensionGDX.gameClientInterface.getBundleNameMap();

        if (!PlatformService.isDesktop()) {
            // Values kept in ExtensionGDX storage are moved into preferences, the old preloaded
            // list is copied to the double-buffer key, and the old key is removed.
            migratePref(preloadedBundlesKey, null);
            writePref(preloadedBundlesDoubleBufferKey, readPref(preloadedBundlesKey, null));
            Utility.removePreference("com.taltavik.non_cloud_prefs", preloadedBundlesKey);
            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(backgroundHistoryKey, "");
        }

        // FileDownloader.stopAll is cleared so new downloads can run after a reset.
        FileDownloader.stopAll = false;
        retryAllowed = true;
        pendingTasks = new ArrayList<Runnable>();
        foregroundPreloads = new DictionaryKeyValueTyped<>();
        bundleChecksums = new DictionaryKeyValueConcurrent<>();

        preloadingBundles = new DictionaryKeyValueTyped<>();
        bundleMarkers = new DictionaryKeyValueConcurrent<>();
        downloaders = new DictionaryKeyValueTyped<>();
        dependencyMap = new DictionaryKeyValueTyped<>();
        backgroundHistory = new ArrayList<String>();
        chainingBundles = new DictionaryKeyValueTyped<>();
        // Executors from an earlier run are shut down at once, and their queued tasks are dropped.
        try {
            if (fileExecutor != null && !fileExecutor.isShutdown())
                fileExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileExecutor = Executors.newSingleThreadExecutor();


        if (chainExecutor != null)
            try {
                chainExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        chainExecutor = Executors.newSingleThreadExecutor();


        try {
            if (bufferExecutor != null && !bufferExecutor.isShutdown())
                bufferExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bufferExecutor = Executors.newSingleThreadExecutor();

        // Each default bundle in default_assets_bundles_list.txt that is not yet preloaded gets
        // its packaged checksum as both the expected and the recorded value, with a permanent
        // marker.
        if (defaultBundleList != null && defaultBundleList.length > 0) {
            DictionaryKeyValue defaultBundles = LoadResources.loadKeyValueFile("default_assets_bundles_list.txt");
            Object[] defaultBundleKeys = defaultBundles.keys();

            for (int i = 0; i < defaultBundleKeys.length; i++) {
                String bundleName = (String) defaultBundleKeys[i];
                boolean isBundlePreloaded = isBundlePreloaded(bundleName);

                if (!isBundlePreloaded) {
                    expectedChecksums.put(bundleName, (String) defaultBundles.get(bundleName));
                    addBundleChecksumAndMarker(bundleName, (String) defaultBundles.get(bundleName), true);
                }

            }
        }

        // Saved entries then overwrite the checksums and markers of the same names, and the merged
        // result is saved.
        loadDoubleBufferMarkers();
        loadDeleteBuffer();
        loadAccessBuffer();
        loadBackgroundHistory();
        saveDoubleBuffer();

        // Startup size analytics; any failure here is ignored.
        try {
            DictionaryKeyValue<String, Long> access_buffer_bundleSizes = new DictionaryKeyValue<>();
            float access_buffer_size = measureBundleSizes(accessBuffer, access_buffer_bundleSizes);
            float assets_bundles_extracted_size = ExtensionManager.getSizeInMB(ExtensionManager.getExtractedBundlesDir());
            DictionaryKeyValue params = new DictionaryKeyValue<>();
            params.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + access_buffer_size);
            params.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + (assets_bundles_extracted_size - access_buffer_size));
            params.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + assets_bundles_extracted_size);
            AnalyticsManager.logEvent("assetsBundleManager_initialized", params, false);

        } catch (Exception e) {
        }


        requestBundleSizes(true, false, null);

        initialized = true;
    }

    /**
     * Restores checksums and markers only when the extracted folder exists, and skips entries that
     * lack a checksum. setMarker runs first, so addBundleChecksumAndMarker keeps the saved marker.
     */
    public static void loadDoubleBufferMarkers() {
        String saved = readPref(preloadedBundlesDoubleBufferKey, null);
        if (saved != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] entries = GameManagerUtility.split(saved, "\\|");
            if (entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    // entry format: bundle,checksum[,marker]
                    String[] parts = GameManagerUtility.split(entries[i], ",");
                    if (1 < parts.length) {
                        String checksum = parts[1];
                        if (parts.length == 3) {
                            setMarker(parts[0], parts[2]);
                        } else {
                            setMarker(parts[0], "0");
                        }
                        addBundleChecksumAndMarker(parts[0], checksum);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds deleteBuffer from its saved comma list, dropping spaces and duplicates; an empty
     * saved value yields a single "" entry.
     */
    public static void loadDeleteBuffer() {
        try {
            deleteBuffer = new ArrayList<>();
            String saved = readPref("delete_buffer", "");
            if (saved != null) {
                String[] names = saved.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    if (!deleteBuffer.contains(names[i])) {
                        deleteBuffer.add(names[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds accessBuffer the same way as loadDeleteBuffer; an empty saved value yields one ""
     * entry, which measureBundleSizes and runDelete skip.
     */
    public static void loadAccessBuffer() {
        try {
            accessBuffer = new ArrayList<>();
            String saved = readPref("access_buffer", "");
            if (saved != null) {
                String[] names = saved.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    if (!accessBuffer.contains(names[i])) {
                        accessBuffer.add(names[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names pass through addBackgroundHistory, so only startup bundles are kept, each once.
     */
    public static void loadBackgroundHistory() {
        try {
            String saved = readPref(backgroundHistoryKey, "");
            if (saved != null) {
                String[] names = saved.replace(" ", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    addBackgroundHistory(names[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readPref(String key, String defaultValue) {
        if (PlatformService.isDesktop())
            return ExtensionGDX.getStoredValue(key, defaultValue);

        return Utility.getPreference("com.taltavik.non_cloud_prefs", key, defaultValue);
    }


    /**
     * Moves a value from ExtensionGDX storage into the preferences file when it exists and differs
     * from defaultValue, then removes the old value.
     */
    public static void migratePref(String key, String defaultValue) {
        String value = ExtensionGDX.getStoredValue(key, defaultValue);

        if (value != null && !value.equals(defaultValue)) {
            Utility.savePreference("com.taltavik.non_cloud_prefs", key, value);
            ExtensionGDX.removeStoredValue(key);
        }
    }

    /**
     * Keys are "name.zip"; returns null before initialize has created the map.
     */
    public static String[] getBundleDependencies(String bundleName) {
        DictionaryKeyValueTyped<String, String[]> dependencies = dependencyMap;
        if (dependencies == null)
            return null;
        return dependencies.get(bundleName);
    }

    public static void setDependencies(String bundleName, String[] walkable) {
        DictionaryKeyValueTyped<String, String[]> dependencies = dependencyMap;
        if (dependencies == null)
            return;

        dependencies.put(bundleName, walkable);
    }

    /**
     * Deletes the extracted folder, retrying up to 10 times 5 ms apart. It then forgets the
     * checksum unless the checksum equals the packaged default, so default bundles stay available
     * from the app package. Saving the snapshot and adding the delete-buffer entry are posted to
     * the GL thread.
     */
    public static void deleteBundle(final String bundle) {
        try {
            long st = System.currentTimeMillis();
            FileHandle data = Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/"));

            int counter = 0;
            while (data.exists() && counter < 10) {
                counter++;
                PlatformService.sleepThread(5);
                if (Debug.enabled) {
                    System.out.println("[ABM-E] Deleting: " + bundle);
                }
                data.deleteDirectory();
            }

            long end = System.currentTimeMillis();
            if (Debug.enabled) {
                System.out.println("[ABM-E] Deletion: Took " + (end - st) + " For Bundle " + bundle);
            }

            try {
                String currentSavedChecksum = bundleChecksums.get(bundle);
                String expectedCheckSum = expectedChecksums.get(bundle);
                // A missing saved checksum throws here and is handled as a mismatch.
                if (!currentSavedChecksum.equals(expectedCheckSum)) {
                    removeBundleChecksum(bundle);
                }
            } catch (Exception e) {
                removeBundleChecksum(bundle);
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    saveBufferSnapshot();
                    addToDeleteBuffer(bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPackageName() {
        return Utility.getPackageName();
    }


    /**
     * Becomes true as soon as initialize creates bundleChecksums, before initialized itself is
     * set.
     */
    public static boolean isInitialized() {
        return initialized || bundleChecksums != null;
    }


    /**
     * On bufferExecutor, deletes access-buffer bundles oldest first while their measured total
     * stays above currentDeleteLimit. Example with a limit of 150 and sizes a=80, b=50, c=40 MB:
     * the total of 170 causes a to be deleted, and the new total of 90 stops the loop.
     */
    public static void runDelete() {
        bufferExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (Debug.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Access Buffer " + accessBuffer);
                    try {
                        Object[] allBackgroundPreloadedBundles = bundleChecksums.keys();
                        ArrayList<String> actualDownloaded = new ArrayList<>();
                        for (int i = 0; i < allBackgroundPreloadedBundles.length; i++) {
                            actualDownloaded.add((String) allBackgroundPreloadedBundles[i]);
                        }

                        actualDownloaded.list.removeAll(accessBuffer.list);
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Download Buffer " + actualDownloaded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DictionaryKeyValue<String, Long> access_buffer_bundleSizes = new DictionaryKeyValue<>();
                float access_buffer_size = measureBundleSizes(accessBuffer, access_buffer_bundleSizes);

                float assets_bundles_extracted_size = ExtensionManager.getSizeInMB(ExtensionManager.getExtractedBundlesDir());
                float download_buffer_size = assets_bundles_extracted_size - access_buffer_size;

                if (Debug.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] access_buffer_size = " + access_buffer_size + ", download_buffer_size = " + download_buffer_size + " ,assets_bundles_extracted_size = " + assets_bundles_extracted_size);
                }
                float delMaxLimit = currentDeleteLimit();

                int cacheDeletionIndex = 0;
                float currentSize = access_buffer_size;

                ArrayList<String> deletedItems = new ArrayList<>();
                ArrayList<String> itemsInAccessBuffer = new ArrayList<>(accessBuffer);

                while (cacheDeletionIndex < accessBuffer.size() && currentSize > delMaxLimit) {
                    String bundleToDelete = accessBuffer.get(cacheDeletionIndex);
                    if (Debug.enabled)
                        System.out.println("[ABM-E] Proceed To delete " + bundleToDelete + " ,currentSize =" + currentSize + " max size " + delMaxLimit);

                    final String lastBundleDeleted;
                    if (!bundleToDelete.isEmpty()) {
                        deleteBundle(bundleToDelete);
                        // A bundle whose checksum survived deletion, such as a packaged default,
                        // stays counted, so the loop moves on to the next bundle.
                        if (!isBundlePreloaded(bundleToDelete)) {
                            deletedItems.add(bundleToDelete);//access_buffer
                            lastBundleDeleted = bundleToDelete;
                            itemsInAccessBuffer.remove(bundleToDelete);//local_temp_buffer
                        } else
                            lastBundleDeleted = null;
                    } else
                        lastBundleDeleted = null;

                    cacheDeletionIndex++;
                    // Sizes come from the measurement taken at the start, so the new sum needs no
                    // disk access.
                    currentSize = sumBundleSizes(itemsInAccessBuffer, access_buffer_bundleSizes);

                    if (lastBundleDeleted != null) {
                        try {
                            DictionaryKeyValue params = new DictionaryKeyValue<>();
                            params.put("bundleName", "" + lastBundleDeleted);
                            params.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + currentSize);
                            params.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + download_buffer_size);
                            params.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + assets_bundles_extracted_size);
                            AnalyticsManager.logEvent("assetsBundleManager_bundleDeleted", params, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Deleted bundles leave the access buffer, which is then saved.
                accessBuffer.list.removeAll(deletedItems.list);
                System.out.println("[ABM-E]-Delete Access Buffer Updated = " + deletedItems);
                writePref("access_buffer", accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        });
    }

    public static void triggerDelete() {
        runDelete();
    }

    public static boolean isReady() {
        return ready;
    }

    public static void createNetJava() {
        if (netJava == null)
            netJava = new NetJavaImpl(20);
    }

    /**
     * Only for paid users. On a new thread it returns if the dependency map exists but is empty,
     * waits for initialize while an activity is set, and then restores.
     */
    public static void restoreLastAccessedAsync() {
        if (!IAP.isPaidUser())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dependencyMap != null && dependencyMap.size() == 0)
                    return;

                // The thread waits for initialization only while ExtensionManager.activity is set.
                // Otherwise it proceeds at once.
                while (!initialized && ExtensionManager.activity != null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    restoreLastAccessed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs only when no access buffer is saved. It preloads the saved last-accessed bundle, or the
     * first entry of bundleList, and chains from it on this thread.
     */
    public static void restoreLastAccessed() {
        if (!readPref("access_buffer", "").equals("")) {
            return;
        }
        String lastAccessedBundle = Storage.getValue("lastAccessBundle", "");
        if ((lastAccessedBundle.equals(""))) {
            preloadInBackground(bundleList[0].replace("/", "_"));
            chainDownloadsIfEnoughSpace(bundleList[0].replace("/", "_"));
        } else {
            preloadInBackground(lastAccessedBundle);
            chainDownloadsIfEnoughSpace(Storage.getValue("lastAccessBundle", ""));
        }
    }

    /**
     * Starts a background preload with retries on a new thread unless the bundle is already
     * preloaded.
     */
    public static void preloadInBackground(final String bundleKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isBundlePreloaded(bundleKey))
                        preloadWithRetries(bundleKey, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps an asset path to a bundle key by finding a bundle name in the path that ends at the end
     * of the path, at a space or at "/". bundleList is tried first, then defaultBundleList, then
     * orderedBundles, and the first match wins. Paths already under assets_bundles_extracted give
     * null.
     */
    public static String resolveBundleName(String path) {
        String normalizedPath = path.replace('\\', '/');
        if (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1);
        }
        if (normalizedPath.endsWith("/")) {
            normalizedPath = normalizedPath.substring(0, normalizedPath.length() - 1);
        }
        if (!normalizedPath.contains("assets_bundles_extracted")) {
            for (int i = 0; i < bundleList.length; i++) {
                if (normalizedPath.contains(bundleList[i])) {
                    int end = normalizedPath.indexOf(bundleList[i]) + bundleList[i].length();
                    // Example: the entry "world/forest" and the path "/world/forest/tree.png",
                    // normalized to "world/forest/tree.png", match and give "world_forest";
                    // "world/forestry/x.png" does not match because "r" follows the name.
                    if (end == normalizedPath.length() || normalizedPath.charAt(end) == ' ' || normalizedPath.charAt(end) == '/') {
                        // For names ending in "/", the path's last segment is appended to form the
                        // key.
                        if (bundleList[i].endsWith("/")) {
                            return (bundleList[i] + normalizedPath.substring(normalizedPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return bundleList[i].replace("/", "_");
                    }
                }
            }
            for (int i = 0; i < defaultBundleList.length; i++) {
                if (normalizedPath.contains(defaultBundleList[i])) {
                    int end = normalizedPath.indexOf(defaultBundleList[i]) + defaultBundleList[i].length();
                    if (end == normalizedPath.length() || normalizedPath.charAt(end) == ' ' || normalizedPath.charAt(end) == '/') {
                        if (defaultBundleList[i].endsWith("/")) {
                            return (defaultBundleList[i] + normalizedPath.substring(normalizedPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return defaultBundleList[i].replace("/", "_");
                    }
                }
            }
            for (int i = 0; i < orderedBundles.size(); i++) {
                String orderedBundle = orderedBundles.get(i);
                if (normalizedPath.contains(orderedBundle)) {
                    int end = normalizedPath.indexOf(orderedBundle) + orderedBundle.length();
                    if (end == normalizedPath.length() || normalizedPath.charAt(end) == ' ' || normalizedPath.charAt(end) == '/') {
                        if (orderedBundle.endsWith("/")) {
                            return (orderedBundle + normalizedPath.substring(normalizedPath.lastIndexOf("/") + 1)).replace("/", "_");
                        }
                        return orderedBundle.replace("/", "_");
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Prefers the extracted copy of a downloaded bundle, meaning one whose recorded checksum
     * differs from the packaged default. Otherwise it returns the internal file if that exists,
     * and falls back to the extracted path.
     */
    public static FileHandle resolveFileHandle(String path) {
        if (!isInitialized())
            initialize(false);

        String bundleName = resolveBundleName(path);
        if (bundleName != null && isBundlePreloaded(bundleName)) {
            try {
                if (!bundleChecksums.get(bundleName).equals(expectedChecksums.get(bundleName))) {
                    FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + path);
                    if (extracted.exists()) {
                        return extracted;
                    }
                }
            } catch (Exception e) {
                FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + path);
                if (extracted.exists()) {
                    return extracted;
                }
            }
        }
        FileHandle internal = Gdx.files.internal(path);
        // A cached path counts as existing; the default argument internal.exists() is still
        // evaluated on every call, as Java evaluates arguments first.
        if ((Boolean) fileExistenceCache.getOrDefault(internal.path(), internal.exists())) {
            return internal;
        }
        return Gdx.files.local("assets_bundles_extracted/" + path);
    }

    /**
     * Extracts every entry under destination and returns true only if at least one file was
     * written. Directory entries create folders. A folder that cannot be created, or an entry
     * whose path resolves outside destination, aborts with false. IO errors are printed, and the
     * result so far is returned.
     */
    public static boolean unzipBundle(FileHandle zipFile, String destination) {
        File destinationDir = new File(destination);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        boolean extracted = false;
        try {
            ZipInputStream zipStream = new ZipInputStream(zipFile.read());
            String destinationPath = destinationDir.getCanonicalPath() + File.separator;
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                // Backslashes in entry names become "/" before the path is resolved.
                File target = new File(destination, entry.getName().replace("\\", "/"));
                // entries that resolve outside the destination folder are rejected
                if (!(target.getCanonicalPath() + File.separator).startsWith(destinationPath)) {
                    zipStream.close();
                    return false;
                }
                File parent;
                if (entry.isDirectory()) {
                    parent = target;
                } else {
                    parent = target.getParentFile();
                }
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                if (entry.isDirectory()) {
                    zipStream.closeEntry();
                    entry = zipStream.getNextEntry();
                    continue;
                }
                FileOutputStream outputStream = new FileOutputStream(target);
                while (true) {
                    int read = zipStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                extracted = true;
                zipStream.closeEntry();
                entry = zipStream.getNextEntry();
            }
            zipStream.closeEntry();
            zipStream.close();
            zipFile.read().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return extracted;
    }

    /**
     * Streams the file through MD5 and returns lowercase hex. BigInteger drops leading zeros, so
     * the loop pads the result to 32 characters. Any error, such as a missing file, gives "".
     */
    public static String computeMd5(FileHandle file) {
        try {
            byte[] buffer = new byte[16384];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream stream = file.read();
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            byte[] hash = digest.digest();
            String hex = new BigInteger(1, hash).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            stream.close();
            return hex;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the first index whose entry equals value, or the first null entry when value is
     * null; returns -1 for a null or empty array or when nothing matches.
     */
    public static int indexOfBundle(String[] bundleName, String value) {
        if (bundleName == null)
            return -1;
        if (bundleName.length == 0)
            return -1;
        if (value == null) {
            for (int i = 0; i < bundleName.length; i++) {
                if (bundleName[i] == null)
                    return i;
            }
        } else {
            for (int i = 0; i < bundleName.length; i++) {
                if (value.equals(bundleName[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Names of preloaded bundles together with their zip names joined by "|", as built by
     * buildMetaData.
     */
    public static class BundlesMetaData {
        public String[] names;
        public String joinedNames;

        public BundlesMetaData(String[] names, String joinedNames) {
            this.names = names;
            this.joinedNames = joinedNames;
        }
    }

}
