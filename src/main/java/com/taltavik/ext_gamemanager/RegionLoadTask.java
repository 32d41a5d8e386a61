/*
 * Finds or packs the named region in the PixmapAtlas, stores it in the first slot of the caller's
 * array, then sets regionReady to signal completion.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.platform.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class RegionLoadTask implements Runnable {

    public TextureAtlas.AtlasRegion[] regions;
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        regions[0] = atlas.findOrPackRegion(name);
        Bitmap.setRegionReady(true);
    }

}
