/*
 * Loads a frame animation from numbered PNG assets into SpriteFrame objects, each holding a Bitmap
 * and its pixel size, and frees those bitmaps again. loadFrames finds the names either by listing
 * a folder or by probing numbered file names, then loads every name in that order; the offsets are
 * left at 0 for the caller to set.
 */
package com.taltavik.platform;

import java.io.IOException;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.util.Arrays;

/**
 * One frame of a frame animation: a bitmap drawn at an offset from the animation's position.
 */
public class SpriteFrame {
    public Bitmap bitmap;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    /**
     * path is a folder of numbered images, or the common start of numbered image names
     * ("coin" for coin0.png, coin1.png ...); the frames come in number order.
     */
    public static SpriteFrame[] loadFrames(String path) throws IOException {
        // Backslashes and a leading slash are removed so the path resolves as a relative asset
        // path.
        path = path.replace('\\', '/');
        if (path.startsWith("/")) path = path.substring(1);
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        FileHandle folder = AssetsBundleManager.resolveFileHandle(path);
        if (folder.isDirectory()) {
            FileHandle[] files = folder.list(".png");
            String[] sorted = new String[files.length];
            for (int i = 0; i < files.length; i++) sorted[i] = files[i].nameWithoutExtension();
            // Shorter names come first, then text order, which puts plain numbers in numeric
            // order: 1, 2, 10 instead of 1, 10, 2.
            Arrays.sort(sorted, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            for (String s : sorted) names.add(path + "/" + s + ".png");
        } else {
            // Numbering may start at 0 or 1 and stops at the first gap, so coin1, coin2, coin4
            // gives two frames.
            int i = AssetsBundleManager.resolveFileHandle(path + "0.png").exists() ? 0 : 1;
            while (AssetsBundleManager.resolveFileHandle(path + i + ".png").exists()) {
                names.add(path + i + ".png");
                i++;
            }
        }
        // When no file matches, the result is an empty array, not an exception.
        SpriteFrame[] frames = new SpriteFrame[names.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SpriteFrame();
            frames[i].bitmap = new Bitmap(names.get(i));
            frames[i].width = frames[i].bitmap.getWidth();
            frames[i].height = frames[i].bitmap.getHeight();
        }
        return frames;
    }

    public static void disposeFrames(SpriteFrame[] frames) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null && frames[i].bitmap != null) {
                frames[i].bitmap.dispose();
                // Nulling the bitmap makes a second disposeFrames skip the frame.
                frames[i].bitmap = null;
            }
        }
    }
}
