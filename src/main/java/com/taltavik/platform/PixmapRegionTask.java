/*
 * Runnable that stores atlas.findOrPackRegion's result for name in regions[0], then sets Bitmap's
 * debugBounds on.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class PixmapRegionTask implements Runnable {
    public String name;
    public TextureAtlas.AtlasRegion[] regions;
    public PixmapAtlas atlas;

    @Override
    public void run() {
        regions[0] = atlas.findOrPackRegion(name);
        Bitmap.setDebugBounds(true);
    }
}
