/*
 * Resolves path through the asset bundle manager, loads a TextureAtlas from it, stores it in
 * Bitmap.atlases keyed by that same path, then sets atlasLoaded, the flag loadAtlasFile also
 * polls.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

class AtlasLoadTask implements Runnable {

    public String path;

    @Override
    public void run() {
        FileHandle fh = AssetsBundleManager.resolveFileHandle(path);
        Bitmap.atlases.put(path, new TextureAtlas(fh));
        Bitmap.atlasLoaded = true;
    }

}
