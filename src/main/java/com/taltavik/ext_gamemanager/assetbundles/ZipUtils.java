/*
 * Answers whether an asset path is already among the app's internal files by asking libGDX.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;

/**
 * Asset path checks for the bundle manager.
 */
public class ZipUtils {

    /**
     * True when the asset ships inside the app itself, so no bundle has to be fetched for it.
     */
    public static boolean isPackaged(String assetPath) {
        // Gdx.files must already be set up by libGDX; a path that is absent from the internal
        // files gives false.
        return Gdx.files.internal(assetPath).exists();
    }
}
