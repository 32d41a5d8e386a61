package com.taltavik.newgameproject.laserNode;

import static org.junit.Assert.assertFalse;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

import org.junit.After;
import org.junit.Test;

/**
 * A beam that goes away leaves the cached beam bitmap, which every beam shares, undisposed. The
 * caches are filled up front with art-less stand-ins (a bitmap without texture, no animations, an
 * empty shake skeleton), so nothing is loaded.
 */
public class LaserBeamTest {

    private final long savedMainThreadId = GameGDX.mainThreadId;

    @After
    public void tearDown() {
        GameGDX.mainThreadId = savedMainThreadId;
        BitmapCacher.laserBitmaps = null;
        BitmapCacher.laserAnimations = null;
        BitmapCacher.shakeSkeleton = null;
    }

    @Test
    public void aDeallocatedBeamLeavesTheSharedBitmapUndisposed() {
        GameGDX.mainThreadId = Thread.currentThread().getId();
        Bitmap shared = new Bitmap() {
            @Override
            public void setWrap(int wrapS, int wrapT) {
            }
        };
        BitmapCacher.laserBitmaps = new DictionaryKeyValue();
        BitmapCacher.laserBitmaps.put("beam", shared);
        BitmapCacher.laserAnimations = new DictionaryKeyValue();
        BitmapCacher.shakeSkeleton = new SkeletonResources();
        EntityMapInfo info = new EntityMapInfo();
        info.init();

        new LaserBeam(77, info, 1, false, "beamAnim", "beam", null)._deallocateClass();

        assertFalse(shared.disposed);
    }
}
