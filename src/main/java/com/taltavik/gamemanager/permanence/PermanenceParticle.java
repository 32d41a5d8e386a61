/*
 * Keeps a static pool of at most MAX_PARTICLES mark entities in the order they were placed. spawn
 * either creates a particle and adds it to the map or, when the pool is full, takes the oldest
 * from the front, moves it to the back and reuses it with a new bitmap and placement. Each
 * particle draws its bitmap rotated and scaled about its centre.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * A mark left in the level (blood, shells) that stays where it fell. At most MAX_PARTICLES exist;
 * a new one then takes the place of the oldest.
 */
public class PermanenceParticle extends Entity {
    public static final int MAX_PARTICLES = 60;
    public static ArrayList<PermanenceParticle> pool = new ArrayList<PermanenceParticle>();

    public Bitmap bitmap;

    public static PermanenceParticle spawn(Bitmap bitmap, float x, float y, float drawOrder, float rotation, float scale) {
        PermanenceParticle particle;
        // Example: with 60 in the pool, the 61st spawn reuses the first one. It is already in the
        // map, so it is not added again.
        if (pool.size() >= MAX_PARTICLES) {
            particle = pool.remove(0);
        } else {
            particle = new PermanenceParticle();
            // Without a map the particle is pooled but added to no map.
            if (PolygonMap.getInstance() != null) PolygonMap.getInstance().addEntity(particle);
        }
        pool.add(particle);
        particle.bitmap = bitmap;
        // drawOrder also becomes the position's z.
        particle.position.set(x, y, drawOrder);
        particle.drawOrder = drawOrder;
        particle.rotation = rotation;
        particle.setScale(scale);
        particle.updateObjectBounds();
        return particle;
    }

    @Override
    public void updateObjectBounds() {
        // Half the scaled bitmap size each way from the centre.
        float halfWidth = bitmap == null ? 0 : bitmap.getWidth() * getScaleX() / 2;
        float halfHeight = bitmap == null ? 0 : bitmap.getHeight() * getScaleY() / 2;
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (bitmap == null) return;
        // The draw point is the bitmap's top-left, with rotation and scale about its centre, so
        // the mark stays centred on position.
        Bitmap.drawBitmapRotated(g, bitmap, position.x - bitmap.getWidth() / 2f - cameraOffset.x, position.y - bitmap.getHeight() / 2f - cameraOffset.y,
                bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, rotation, getScaleX(), getScaleY());
    }

    /**
     * Takes every mark out of the level.
     */
    public static void deallocatePool() {
        for (int i = 0; i < pool.size(); i++) {
            // Each particle is flagged for removal and loses its bitmap, so its paint returns
            // early from now on.
            pool.get(i).setRemove(true);
            pool.get(i).bitmap = null;
        }
        pool.clear();
    }
}
