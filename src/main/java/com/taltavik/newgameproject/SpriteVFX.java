/*
 * Plays a cached sprite-sheet sequence at a point as a pooled map object. loadSpriteFrame fills
 * the static frameSets cache by path, and initVFXPool builds a pool of ten instances. Each
 * instance draws the current frame of its FrameAnimation centred on its position. When the
 * sequence completes, the object flags itself for removal and tells its caller; onDestroy then
 * returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

/**
 * A pooled sprite-sheet effect: plays a loaded frame sequence once at a point and tells its
 * caller when done.
 */
public class SpriteVFX extends GameObject {
    public static ObjectPool pool;
    public static DictionaryKeyValue<String, SpriteFrame[]> frameSets = new DictionaryKeyValue<>();

    public Entity caller;

    public SpriteVFX() {
        super(438);
        animation = new FrameAnimation(this);
    }

    /**
     * Loads the frames of path once, e.g. "Images/Sprites/arm1/arm1".
     */
    public static SpriteFrame[] loadSpriteFrame(String path) {
        SpriteFrame[] frames = frameSets.get(path);
        if (frames == null) {
            try {
                frames = SpriteFrame.loadFrames(path);
                frameSets.put(path, frames);
            } catch (Exception e) {
                // A failed load is not cached, so the method returns null and the next call with
                // the same path tries again.
                Debug.logInfo("SpriteVFX frames missing: " + path);
            }
        }
        return frames;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.createPool(SpriteVFX.class, 10);
        } catch (Exception e) {
            Debug.logInfo("Error creating SpriteVFX Pool");
            e.printStackTrace();
        }
    }

    public static void _deallocateStatic() {
        pool = null;
        // A fresh cache, so frames are loaded again on demand after statics are released.
        frameSets = new DictionaryKeyValue<>();
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        // Nothing is drawn until frames for the current state exist.
        if (animation.frames == null || animation.frames[animation.state] == null) return;
        SpriteFrame frame = animation.frames[animation.state][animation.frameIndex];
        // Centred: a 64-wide frame at x = 100 is drawn from x = 68.
        Bitmap.drawFrame(batch, frame, position.x - frame.width / 2f, position.y - frame.height / 2f, cameraPosition);
    }

    @Override
    public void animationStateComplete(int state) {
        // Any completed state ends the effect, so a sequence plays only once per use.
        setRemove(true);
        if (caller instanceof GameObject) {
            ((GameObject) caller).onSpriteVFXComplete(this, state);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Updated even off screen, so completion and the caller's notice still happen.
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void onDestroy() {
        caller = null;
        if (pool != null) {
            // caller is cleared first, so a reused instance starts with no caller.
            pool.release(this);
        }
    }
}
