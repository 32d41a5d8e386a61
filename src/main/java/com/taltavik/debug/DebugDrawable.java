/*
 * Stores one textured quad, its texture plus a private copy of its vertex array, until a batch
 * exists; DebugScreenDisplay.renderWorld draws every queued instance and then empties its queue.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A sprite quad that was asked to draw without a batch, queued to be drawn by DebugScreenDisplay.
 * The vertices are copied, since the sprite reuses its array.
 */
public class DebugDrawable {
    public Texture texture;
    public float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }

    public void draw(PolygonSpriteBatch batch) {
        // Passes the whole copied array, so the vertex count and layout are exactly what the
        // sprite supplied when this was built.
        batch.draw(texture, vertices, 0, vertices.length);
    }
}
