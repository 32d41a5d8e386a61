/*
 * Grows a TextureAtlas on demand: images are packed into a PixmapPacker under their file name,
 * then the packer's pages are pushed back into the atlas so findRegion can see them. atlas and
 * packer are public fields with no constructor, so the owner must set both before any call;
 * dispose releases and nulls them, after which the packing methods fail. Filtering follows
 * Bitmap.useMipMaps on each update: mipmapped linear-nearest minification when set, plain linear
 * otherwise.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PixmapAtlas {
    public TextureAtlas atlas;
    public PixmapPacker packer;
    public String name;

    public TextureAtlas.AtlasRegion findOrPackRegion(String filename) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(filename);
        if (region == null) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(filename));
            packer.pack(filename, pixmap);
            // The packer has drawn the image onto its page, so the pixmap loaded from the file can
            // be freed at once.
            pixmap.dispose();
            if (Bitmap.useMipMaps == true) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
            // Looked up again because the region only exists in the atlas after
            // updateTextureAtlas.
            region = atlas.findRegion(filename);
        }
        return region;
    }

    public String getName() {
        return name;
    }

    public void packFile(String filename) {
        if (atlas.findRegion(filename) == null) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(filename));
            packer.pack(filename, pixmap);
            pixmap.dispose();
            if (Bitmap.useMipMaps == true) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }

    public void packPixmap(String filename, Pixmap pixmap) {
        if (atlas.findRegion(filename) == null) {
            // The caller keeps ownership of pixmap; unlike packFile, it is not disposed here.
            packer.pack(filename, pixmap);
            if (Bitmap.useMipMaps == true) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }

    /**
     * Drops the named region; its pixels stay on the page, and the name can be packed again.
     */
    public void removePixmap(String filename) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(filename);
        if (region != null) {
            atlas.getRegions().removeValue(region, true);
        }
        PixmapPacker.Page page = packer.getPage(filename);
        if (page != null) {
            page.getRects().remove(filename);
        }
    }

    public void dispose() {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }


}
