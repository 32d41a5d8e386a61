/*
 * Keeps the shared trail assets and a pool of preallocated BitmapTrail objects. init loads
 * numbered trail bitmaps and builds frame animations from PNG files and atlas regions;
 * BitmapTrail.initialize then looks these tables up by trail name. obtainTrail hands out and
 * initializes a pooled trail, and releaseTrail returns it. init must run before obtainTrail, which
 * reads pool without a null check.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BulletTrailPool {
    public static Bitmap[] trailImages;
    public static DictionaryKeyValue animations;
    public static ObjectPool pool;

    public static void init() {
        Bitmap.loadAtlas("Images/trails/package");
        animations = new DictionaryKeyValue<>();
        if(trailImages == null) {
            // Loaded only once. Names trail1 to trail21 in BitmapTrail map to indices 0 to 20.
            trailImages = new Bitmap[21];
            for (int i = 0; i < trailImages.length; i++) {
                trailImages[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
            }
        }
        // Animation sources come from two places: PNGs found on disk under the animated folder,
        // and regions whose name contains animated in any loaded atlas package.
        ArrayList assets = new ArrayList();
        collectFiles("Images/trails/animated", assets);

        for (int i = 0; i < Bitmap.atlasPackages.keys().length; i++) {
            TextureAtlas packedAtlas = (TextureAtlas) Bitmap.atlasPackages.get((String) Bitmap.atlasPackages.keys()[i]);
            for (int j = 0; j < packedAtlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion packedRegion = packedAtlas.getRegions().get(j);
                if (packedRegion.name.contains("animated")) {
                    assets.add("Images/trails/" + packedRegion.name);
                }
            }
        }

        // Each source becomes a FrameAnimation keyed by its last path segment, so a/b/c is stored
        // as c. A source that fails to load is logged and skipped.
        for (int i = 0; i < assets.size(); i++) {
            FrameAnimation animated = new FrameAnimation(null);
            try {
                animated.setFrames(SpriteFrame.loadFrames((String) assets.get(i)), 150);
                String[] names = ((String) assets.get(i)).split("/");
                animations.put(names[names.length - 1], animated);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            pool = new ObjectPool();
            // Sixty trails; when all are out, obtainTrail returns null.
            pool.preallocate(BitmapTrail.class, 60);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void dispose() {
        if(trailImages != null) {
            for (Bitmap trailImage : trailImages) {
                trailImage.dispose();
            }
            trailImages = null;
        }
        if(animations != null) {
            animations.clear();
        }
        if(pool != null) {
            pool.clear();
        }
        pool = null;
    }

    public static BitmapTrail obtainTrail(BulletTrailMetaData data, Entity entity) {
        // Returns null when the pool is empty, so callers must handle null.
        BitmapTrail temp = (BitmapTrail) pool.obtain(BitmapTrail.class);
        if(temp == null) {
            Bullet.showBulletPoolEmptyMsg("BitmapTrail");
            return null;
        }
        temp.initialize(data, entity);
        return temp;
    }

    public static void releaseTrail(BitmapTrail temp) {
        if(pool != null) {
            pool.release(temp);
        }
    }

    public static boolean collectFiles(String path, ArrayList found) {
        // Prefers an extracted local copy of the folder when it exists, and otherwise reads the
        // internal files. The return value is always false.
        FileHandle root = Gdx.files.local("assets_bundles_extracted/" + path);
        if (root.exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + path), found);
        } else {

            collectPngFiles(Gdx.files.internal(path), found);
        }
        return false;
    }

    /**
     * Helper for collectFiles()
     */
    public static void collectPngFiles(FileHandle root, ArrayList found) {
        // Recurses into subfolders and records each file whose extension contains png, storing the
        // path without its extension.
        FileHandle[] children = root.list();
        int n = children.length;
        FileHandle child;
        for (int i = 0; i < n; i++) {
            child = children[i];
            if (child.isDirectory()) {
                collectPngFiles(child, found);
            } else if (child.extension().contains("png")) {
                found.add(child.pathWithoutExtension());
            }
        }
    }
}
