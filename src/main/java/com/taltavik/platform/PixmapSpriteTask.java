/*
 * Runnable that makes a Sprite from the region atlas.findOrPackRegion gives for name, stores it
 * and its texture on owner, and sets owner.glReady.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class PixmapSpriteTask implements Runnable {
    public Bitmap owner;
    public String name;
    public PixmapAtlas atlas;

    @Override
    public void run() {
        TextureAtlas.AtlasRegion r = atlas.findOrPackRegion(name);
        Sprite s = new Sprite(r);
        owner.sprite = s;
        owner.texture = s.getTexture();
        owner.glReady = true;
    }
}
