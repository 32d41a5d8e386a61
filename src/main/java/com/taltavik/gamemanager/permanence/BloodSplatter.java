/*
 * Keeps a static list of splatter bitmaps, loaded on the first generate, and turns each call into
 * a PermanenceParticle with a random image, rotation and scale. unloadImages clears the particles
 * before disposing the bitmaps they draw.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Blood left on the ground where a soldier died: one of the images
 * Images/GameObjects/bloodSplatter/splatter1.png, splatter2.png, ... (the ones that exist), turned
 * and sized at random.
 */
public class BloodSplatter {
    public static final String IMAGE_PATH = "Images/GameObjects/bloodSplatter/splatter";
    public static ArrayList<Bitmap> images;

    public static void loadImages() {
        images = new ArrayList<Bitmap>();
        // Counts up from 1 and stops at the first missing number, so a gap hides later files: with
        // 1, 2 and 4 present, only two load.
        for (int i = 1; AssetsBundleManager.resolveFileHandle(IMAGE_PATH + i + ".png").exists(); i++) {
            images.add(new Bitmap(IMAGE_PATH + i + ".png"));
        }
        if (images.size() == 0) Debug.log("BloodSplatter: no images at " + IMAGE_PATH + "*.png", (short) 2);
    }

    public static void generate(float x, float y, float drawOrder) {
        if (images == null) loadImages();
        // With no images every call returns here. The empty list stays, so the folder is not
        // searched again.
        if (images.size() == 0) return;
        Bitmap image = images.get(PlatformService.randomIntBelow(images.size()));
        // The rotation is passed the range 0 to 360 and the scale the range 0.7 to 1.2.
        PermanenceParticle.spawn(image, x, y, drawOrder, PlatformService.randomFloatRange(0, 360), PlatformService.randomFloatRange(0.7f, 1.2f));
    }

    public static void unloadImages() {
        // Particles go first, because they hold the bitmaps disposed below.
        PermanenceParticle.deallocatePool();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) images.get(i).dispose();
        }
        images = null;
    }
}
