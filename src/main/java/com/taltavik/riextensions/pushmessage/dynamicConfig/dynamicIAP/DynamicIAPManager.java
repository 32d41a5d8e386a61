/*
 * Parses the iap_pack section into offers, spot names and shop backgrounds, fetches any missing
 * asset files, then marks the offers synced and hands them to the DynamicConfigListener. parse
 * first clears all earlier state. No offer is handed out until onSyncFinished sets synced. parse
 * calls it at its end only when there is no cloudSync array; otherwise the array goes to
 * DynamicIAPCloudSync.init. showProductsForSpot then delivers each offer once per view change,
 * tracked in the static shownProducts, which parse and resetShownProducts empty. Reward mappings
 * for store products are kept as one JSON string in Storage.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the dynamic IAP offers from the backend's "iap_pack" section and hands them to the
 * DynamicConfigListener: all at once after the cloud product sync, then per spot as the player
 * reaches views whose spot an offer lists. The section holds "products" (see DynamicIAPProduct),
 * "spots" (view id to spot name), "backgroundSpine" (shop name to {scale, idleAnimations}),
 * "cloudSync" (product reward mappings), "useBundledAssets" and "url", the address of the folder
 * the files' paths are relative to: files the dynamic IAP folder lacks are fetched from there.
 */
public class DynamicIAPManager {
    /**
     * Storage key for all saved reward mappings, held as one JSON object of product id to {reward
     * id: amount text}.
     */
    public static final String MAPPINGS_KEY = "ri_dynamic_iap_mappings";

    public static DynamicIAPManager instance;
    public static boolean downloadComplete = false;
    public static boolean downloadFailed = false;
    public static DictionaryKeyValue<String, DynamicShop.BackgroundSpineAssets> backgroundSpineAssets = new DictionaryKeyValue<>();
    /**
     * Keys of the offers already handed out since the view last changed.
     */
    public static DictionaryKeyValue<String, Boolean> shownProducts = new DictionaryKeyValue<>();

    public ArrayList<DynamicIAPProduct> products = new ArrayList<>();
    public DictionaryKeyValue<String, String> spots = new DictionaryKeyValue<>();
    public boolean synced = false;

    /**
     * The app's private "dynamiciap" folder on Android, "app_dynamiciap" in the local storage
     * elsewhere.
     */
    public static File getAssetsDir() {
        if (ExtensionManager.activity != null) {
            return ((Context) ExtensionManager.activity).getDir("dynamiciap", Context.MODE_PRIVATE);
        }
        // Without an activity the libGDX local storage is used, so the same relative paths still
        // resolve.
        return Gdx.files.local("app_dynamiciap").file();
    }

    public static File assetFile(JSONObject json, String key) {
        // A missing key gives null, so an offer without that file keeps a null File, which files()
        // callers skip.
        String path = json.optString(key, null);
        return path == null ? null : assetFile(path);
    }

    public static File assetFile(String path) {
        return new File(getAssetsDir(), path);
    }

    public static void resetShownProducts() {
        shownProducts.clear();
    }

    public void parse(JSONObject pack) {
        // Cleared first so showProductsForSpot delivers nothing from the new list until
        // onSyncFinished runs.
        synced = false;
        products.clear();
        // Offers handed out from the old list are forgotten, so the new ones can be delivered
        // again.
        shownProducts.clear();
        JSONArray list = pack.optJSONArray("products");
        for (int i = 0; list != null && i < list.length(); i++) {
            // A product with no key, an unknown enum name or a bad view key throws in its
            // constructor and is logged and left out; the other products still load.
            try {
                JSONObject json = list.getJSONObject(i);
                // Only the exact displayType SUBSCRIPTION builds a DynamicSubProduct; any other
                // value, or none, builds a plain offer.
                if ("SUBSCRIPTION".equals(json.optString("displayType"))) {
                    products.add(new DynamicSubProduct(json));
                } else {
                    products.add(new DynamicIAPProduct(json));
                }
            } catch (Exception e) {
                log("product " + i + " skipped: " + e.getMessage());
            }
        }
        spots.clear();
        JSONObject spotJson = pack.optJSONObject("spots");
        if (spotJson != null) {
            Iterator<String> views = spotJson.keys();
            while (views.hasNext()) {
                String view = views.next();
                spots.put(view, spotJson.getString(view));
            }
        }
        backgroundSpineAssets.clear();
        JSONObject shops = pack.optJSONObject("backgroundSpine");
        if (shops != null) {
            Iterator<String> names = shops.keys();
            while (names.hasNext()) {
                String name = names.next();
                backgroundSpineAssets.put(name, new DynamicShop.BackgroundSpineAssets(name, shops.getJSONObject(name)));
            }
        }
        // Without the key the previous value stays. It must be set before downloading, because it
        // decides whether shop files are fetched and checked.
        DynamicIAPProduct.useBundledAssets = pack.optBoolean("useBundledAssets", DynamicIAPProduct.useBundledAssets);
        downloadMissingFiles(pack.optString("url", null));
        // Presence is checked after the fetch attempt, so one failed fetch leaves downloadComplete
        // false and downloadFailed true; the two flags are always opposite.
        downloadComplete = allFilesPresent();
        downloadFailed = !downloadComplete;
        log(products.size() + " offers, files present: " + downloadComplete);

        JSONArray cloudSync = pack.optJSONArray("cloudSync");
        // Without a cloudSync array the offers are delivered now. With one, synced stays false
        // here and DynamicIAPCloudSync.init gets the array.
        if (cloudSync != null) {
            DynamicIAPCloudSync.init(cloudSync);
        } else {
            onSyncFinished();
        }
    }

    public static File[] files(DynamicIAPProduct p) {
        return new File[]{p.atlasFile, p.jsonFile, p.binaryFile, p.buttonAtlasFile, p.buttonJsonFile, p.buttonBinaryFile,
                p.buttonImageFile, p.cardAtlasFile, p.cardJsonFile, p.cardBinaryFile, p.popupAtlasFile, p.popupJsonFile, p.popupBinaryFile};
    }

    /**
     * The offers' files, and the downloaded shops' atlas with their JSON or binary skeleton.
     */
    public boolean allFilesPresent() {
        for (DynamicIAPProduct p : products) {
            for (File f : files(p)) {
                // Null slots are skipped; the first file missing on disk makes the answer false.
                if (f != null && !f.exists()) return false;
            }
        }
        // With bundled assets an empty array is looped, so shops are not checked at all.
        for (Object name : DynamicIAPProduct.useBundledAssets ? new Object[0] : backgroundSpineAssets.keys()) {
            DynamicShop.BackgroundSpineAssets shop = backgroundSpineAssets.get((String) name);
            // A shop needs its atlas and at least one skeleton form. It fails when the atlas is
            // missing, or when both the JSON and the binary skeleton are missing.
            if (!shop.atlasFile.exists() || !shop.skeletonJsonFile.exists() && !shop.skeletonBinaryFile.exists()) return false;
        }
        return true;
    }

    /**
     * Fetches what the dynamic IAP folder lacks from url with the game's FileDownloader: each
     * offer's files and, for a shop not bundled, its atlas and JSON (else binary) skeleton; an
     * atlas's page images follow it.
     */
    public void downloadMissingFiles(String url) {
        // Without a url nothing is fetched, and allFilesPresent then reports only what is already
        // on disk.
        if (url == null) return;
        for (DynamicIAPProduct p : products) {
            for (File f : files(p)) {
                if (f != null) download(url, f);
            }
        }
        for (Object name : DynamicIAPProduct.useBundledAssets ? new Object[0] : backgroundSpineAssets.keys()) {
            DynamicShop.BackgroundSpineAssets shop = backgroundSpineAssets.get((String) name);
            download(url, shop.atlasFile);
            // The binary skeleton is fetched only when the JSON one is neither on disk nor
            // downloadable.
            if (!download(url, shop.skeletonJsonFile)) download(url, shop.skeletonBinaryFile);
        }
    }

    /**
     * True when the file is there, fetched from url plus its path in the dynamic IAP folder.
     */
    public static boolean download(String url, File file) {
        // A file already on disk counts as present and is not fetched again.
        if (file.exists()) return true;
        // Strips the assets folder path and its separator. With the folder /x/app_dynamiciap and
        // the file /x/app_dynamiciap/offer/a.atlas, path is offer/a.atlas. That path is appended
        // to url as is, so url needs its trailing slash.
        String path = file.getPath().substring(getAssetsDir().getPath().length() + 1);
        // A failed fetch returns false without logging, and the caller decides whether to try
        // another file.
        if (!new FileDownloader(3).download(path, url + path, new FileHandle(file), 0, false)) return false;
        if (path.endsWith(".atlas")) {
            // The fetched atlas is parsed to find its page images, which resolve beside it in the
            // same folder, and each page is fetched the same way. A failed page does not change
            // this method's true result.
            for (TextureAtlas.TextureAtlasData.Page page : new TextureAtlas.TextureAtlasData(new FileHandle(file), new FileHandle(file).parent(), false).getPages()) {
                download(url, page.textureFile.file());
            }
        }
        log("downloaded " + path);
        return true;
    }

    /**
     * Takes the store's prices where it knows the product, then hands every offer to the listener
     * on the render thread.
     */
    public void onSyncFinished() {
        // Prices are taken first so the listener receives the store's price rather than the
        // config's.
        updatePricesFromStore();
        // Set before delivery is posted, so showProductsForSpot may start delivering on its next
        // call even before this runnable runs.
        synced = true;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted, so a
                // listener set in between still gets the offers.
                DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
                if (listener == null) return;
                // Iterates a copy, so a parse that clears products during delivery cannot disturb
                // this loop.
                for (DynamicIAPProduct p : new ArrayList<>(products)) {
                    // Offers of the active spot are marked shown so showProductsForSpot does not
                    // hand them out again. Other offers are delivered here and again once their
                    // spot is reached.
                    if (p.isShownInSpot(DynamicConfigManager.activeSpot)) shownProducts.put(p.key, true);
                    listener.onProductUpdated(p, true);
                }
            }
        };
        if (Gdx.app != null) {
            // Delivery runs on the libGDX render thread when an app exists; otherwise it runs at
            // once on the calling thread.
            Gdx.app.postRunnable(deliver);
        } else {
            deliver.run();
        }
    }

    public void updatePricesFromStore() {
        String[] keys = new String[products.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = products.get(i).key;
        }
        // Asks the store for every offer key. Null entries are products the store did not return,
        // and those offers keep their config price.
        IAPProduct[] storeProducts = IAP.getProducts(keys);
        for (IAPProduct storeProduct : storeProducts) {
            if (storeProduct == null) continue;
            for (DynamicIAPProduct p : products) {
                if (p.key.equals(storeProduct.productId)) {
                    p.price = storeProduct.price;
                    p.currency = storeProduct.currency;
                }
            }
        }
    }

    /**
     * Called every frame with the current view's spot: counts the offers' time down and hands out
     * the offers listed for this spot that were not handed out since the view changed.
     */
    public void showProductsForSpot(String spot) {
        // Nothing is counted down or delivered before a sync finishes.
        if (!synced) return;
        DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
        for (int i = 0; i < products.size(); i++) {
            DynamicIAPProduct p = products.get(i);
            // Runs for every offer, whether delivered or not, so all timers stay current.
            p.updateRemainingTime();
            // An offer is handed out at most once per view change. It must not be bought, must
            // list this spot, and must not already be in shownProducts.
            if (listener != null && p.state != DynamicIAPProduct.State.PURCHASED && p.isShownInSpot(spot) && !shownProducts.containsKey(p.key)) {
                shownProducts.put(p.key, true);
                listener.onProductUpdated(p, true);
            }
        }
    }

    /**
     * Keeps the reward mappings of the store products (product id to reward id and amount).
     */
    public void saveProductMappings(DictionaryKeyValue mappings) {
        try {
            // Reads the saved object and merges into it. A product id in mappings replaces its
            // whole entry, and other ids stay. Saved {"a":{"gold":"5"}} plus a:{gems:10} gives
            // {"a":{"gems":"10"}}.
            JSONObject all = new JSONObject(Storage.getValue(MAPPINGS_KEY, "{}"));
            for (Object productId : mappings.keys()) {
                DictionaryKeyValue mapping = (DictionaryKeyValue) mappings.get(productId);
                JSONObject rewards = new JSONObject();
                for (Object rewardId : mapping.keys()) {
                    // Keys and amounts are stored as text, which readRewards returns unchanged.
                    rewards.put(String.valueOf(rewardId), String.valueOf(mapping.get(rewardId)));
                }
                all.put(String.valueOf(productId), rewards);
            }
            Storage.save(MAPPINGS_KEY, all.toString());
        } catch (Exception e) {
            // On any failure nothing is saved, since the save is the last step.
            e.printStackTrace();
        }
    }

    public DictionaryKeyValue getProductMapping(String productId) {
        try {
            JSONObject all = new JSONObject(Storage.getValue(MAPPINGS_KEY, "{}"));
            // Null for an unknown product and for stored text that fails to parse;
            // getRewardMessage then falls back to the offer's own rewards.
            if (!all.has(productId)) return null;
            return DynamicIAPProduct.readRewards(all.getJSONObject(productId));
        } catch (Exception e) {
            return null;
        }
    }

    public static void log(String message) {
        Debug.log("<<DynamicIAP>> " + message);
    }
}
