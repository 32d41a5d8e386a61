/*
 * Keeps static lists of Bitmaps, ext_gamemanager Bitmaps and TextureAtlases that are created while
 * any of four tracking flags is on, so all of them can be disposed together with disposeAll or
 * forgotten with clear. Adding, disposing and clearing are synchronized on the class.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

/**
 * Collects the bitmaps and atlases created while tracking is on, so a view can dispose all of them
 * at once when it is left (disposeAll). The views switch tracking on under different flag names;
 * any of them turns it on.
 */
public class ListsToDisposeLists {
    public static boolean enabled;
    public static boolean collecting;
    public static boolean trackingEnabled;
    public static boolean active;
    public static boolean disposing;

    public static final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public static final ArrayList<com.taltavik.ext_gamemanager.Bitmap> extBitmaps = new ArrayList<>();
    public static final ArrayList<TextureAtlas> atlases = new ArrayList<>();

    public static boolean isTracking() {
        // disposing overrides the four flags, so nothing is recorded while disposeAll is running.
        return (enabled || collecting || trackingEnabled || active) && !disposing;
    }

    public static synchronized void addBitmap(Bitmap bitmap) {
        if (bitmap != null && isTracking()) bitmaps.add(bitmap);
    }

    public static synchronized void registerBitmap(com.taltavik.ext_gamemanager.Bitmap bitmap) {
        if (bitmap != null && isTracking()) extBitmaps.add(bitmap);
    }

    public static synchronized void addAtlas(TextureAtlas atlas) {
        // Atlases are checked for duplicates so that none is disposed twice; bitmaps are not
        // checked.
        if (atlas != null && isTracking() && !atlases.contains(atlas)) atlases.add(atlas);
    }

    public static void registerAtlas(TextureAtlas atlas) {
        addAtlas(atlas);
    }

    /**
     * Disposes everything collected and empties the lists.
     */
    public static synchronized void disposeAll() {
        boolean wasDisposing = disposing;
        // Setting disposing stops any resource created during disposal from being appended to a
        // list that is being walked; the earlier value is restored afterwards.
        disposing = true;
        for (int i = 0; i < bitmaps.size(); i++) bitmaps.get(i).dispose();
        for (int i = 0; i < extBitmaps.size(); i++) extBitmaps.get(i).dispose();
        for (int i = 0; i < atlases.size(); i++) atlases.get(i).dispose();
        disposing = wasDisposing;
        // The lists are emptied only after every dispose call has run.
        clear();
    }

    /**
     * Forgets what was collected without disposing it.
     */
    public static synchronized void clear() {
        bitmaps.clear();
        extBitmaps.clear();
        atlases.clear();
    }

    public static void clearAll() {
        clear();
    }
}
