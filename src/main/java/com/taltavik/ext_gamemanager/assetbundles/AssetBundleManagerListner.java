/*
 * Callback the bundle manager uses to report that the bundle under a given key is ready.
 */
package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told by AssetsBundleManager each time a bundle has been downloaded and unpacked.
 */
public interface AssetBundleManagerListner {

    void onBundleReady(String bundleKey);
}
