package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.debug.Debug;

/**
 * Packs loose image files into one named atlas and registers it with Bitmap, so Bitmaps and the
 * Spine atlases of those files take their regions from its pages.
 */
public class AtlasPacker {
    public static DictionaryKeyValue<String, PixmapAtlas> atlases = new DictionaryKeyValue<>();
    public static boolean uploadDone;

    /**
     * Region names are the file paths without ".png", less the name's folder, as Bitmap.findRegion
     * looks them up. With scaled set, each image is shrunk by the low-end scale of its folder, as
     * Bitmap.loadScaledAtlas expects. The pages are uploaded on the render thread; other threads
     * wait for it.
     */
    public void loadAtlas(String name, ArrayList files, boolean scaled) {
        final String key = name + ".atlas";
        final String prefix = key.substring(0, key.lastIndexOf("/") + 1);
        final Pixmap[] pixmaps = new Pixmap[files.size()];
        final String[] regionNames = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            FileHandle file = (FileHandle) files.get(i);
            if (!file.exists()) continue;
            String path = file.path().replace("assets_bundles_extracted/", "");
            regionNames[i] = path.replace(".png", "").replace(prefix, "");
            Pixmap pixmap = new Pixmap(file);
            if (scaled) {
                String[] parts = path.split("/");
                float s = parts.length > 1 ? LowEndDeviceConfigManager.getScaleFor(parts[parts.length - 2].replace("_skeleton", "")) : 1;
                if (s != 1) {
                    Pixmap small = new Pixmap(Math.max(1, (int) (pixmap.getWidth() * s)), Math.max(1, (int) (pixmap.getHeight() * s)), pixmap.getFormat());
                    small.setFilter(Pixmap.Filter.BiLinear);
                    small.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, small.getWidth(), small.getHeight());
                    pixmap.dispose();
                    pixmap = small;
                }
            }
            pixmaps[i] = pixmap;
        }
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                PixmapAtlas atlas = atlases.get(key);
                if (atlas == null) {
                    atlas = new PixmapAtlas();
                    atlas.name = key;
                    atlas.atlas = new TextureAtlas();
                    atlas.packer = new PixmapPacker(Math.min(2048, Bitmap.maxTextureSize > 0 ? Bitmap.maxTextureSize : 2048), Math.min(2048, Bitmap.maxTextureSize > 0 ? Bitmap.maxTextureSize : 2048), Pixmap.Format.RGBA8888, 2, false);
                    atlases.put(key, atlas);
                }
                for (int i = 0; i < pixmaps.length; i++) {
                    if (pixmaps[i] == null) continue;
                    atlas.packPixmap(regionNames[i], pixmaps[i]);
                    pixmaps[i].dispose();
                }
                if (Bitmap.atlasPackages == null) Bitmap.atlasPackages = new DictionaryKeyValue();
                Bitmap.atlasPackages.put(key, atlas.atlas);
                uploadDone = true;
            }
        };
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            upload.run();
        } else {
            uploadDone = false;
            Gdx.app.postRunnable(upload);
            while (!uploadDone) {
                PlatformService.sleepThread(1);
            }
        }
        Debug.log("AtlasPacker packed " + pixmaps.length + " images into " + key);
    }

    public static void deallocateStatics() {
        Object[] list = atlases.values();
        for (int i = 0; i < list.length; i++) {
            PixmapAtlas atlas = (PixmapAtlas) list[i];
            if (Bitmap.atlasPackages != null) Bitmap.atlasPackages.remove(atlas.name);
            atlas.dispose();
        }
        atlases = new DictionaryKeyValue<>();
    }
}
