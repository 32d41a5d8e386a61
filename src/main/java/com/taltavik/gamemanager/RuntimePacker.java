/*
 * Collects images by name into 2048×2048 RGBA pages, resizing each one first if asked. The images
 * become atlas regions only after updateTextures has uploaded the pages. The packer and the atlas
 * are shared state: the mutating methods are synchronized on the instance, while findRegion and
 * getTextures read the atlas directly.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Packs loose images into atlas pages at run time. pack may run on any thread; updateTextures
 * uploads the pages and must run on the render thread.
 */
public class RuntimePacker {
    public static final int PAGE_SIZE = 2048;

    public PixmapPacker packer;
    public RuntimePackerTextureAtlas atlas;

    public RuntimePacker() {
        // Leaves 2 pixels of padding between images and duplicates no borders.
        packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, false);
        atlas = new RuntimePackerTextureAtlas();
    }

    /**
     * Packs the image under name, scaled by scale (1 keeps its size).
     */
    public synchronized void pack(String name, Pixmap pixmap, float scale) {
        // A name that is already packed is ignored, so the first image under a name wins. After
        // disposePixmaps, nothing more can be packed.
        if (packer == null || packer.getRect(name) != null) return;
        if (scale == 1 || scale <= 0) {
            packer.pack(name, pixmap);
            return;
        }
        // Rounded and clamped to at least 1 pixel: 100×50 at 0.5 gives 50×25, and 3×3 at 0.1 gives
        // 1×1.
        int w = Math.max(1, Math.round(pixmap.getWidth() * scale));
        int h = Math.max(1, Math.round(pixmap.getHeight() * scale));
        Pixmap scaled = new Pixmap(w, h, pixmap.getFormat());
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, w, h);
        packer.pack(name, scaled);
        // The packer has drawn the pixels into its page, so the temporary scaled copy is freed
        // here. The caller's pixmap is left for the caller to free.
        scaled.dispose();
    }

    public synchronized void updateTextures() {
        if (packer != null)
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        return atlas.findRegion(name);
    }

    public ObjectSet<Texture> getTextures() {
        return atlas.getTextures();
    }

    /**
     * Frees the packer's page pixmaps; the uploaded textures stay.
     */
    public synchronized void disposePixmaps() {
        if (packer != null) packer.dispose();
        packer = null;
    }

    public synchronized void dispose() {
        disposePixmaps();
        atlas.dispose();
    }
}
