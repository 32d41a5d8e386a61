/*
 * Minimal view handle that lets the bundle manager tell views apart by id and release one.
 */
package com.taltavik.ext_gamemanager.assetbundles;

/**
 * The game's view as AssetsBundleManager sees it: its id, and a way to release it before the
 * view a download was waiting for is opened.
 */
public interface GameViewInterface {

    int getViewId();

    void deallocate();
}
