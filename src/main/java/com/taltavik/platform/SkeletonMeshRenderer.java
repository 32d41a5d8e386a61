/*
 * Draws bitmaps and prebuilt meshes onto a PolygonSpriteBatch. drawBitmap goes through the
 * bitmap's sprite. drawMesh transforms 5-float vertices into one shared static buffer and submits
 * them as triangles. cacheSlots turns a posed Spine skeleton into such vertex arrays, keyed by
 * draw-order index.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Draws a Bitmap as a textured mesh with the public Spine/libGDX API, in place of the mesh calls the
 * game's own Spine renderer had. Vertices use 5 floats each: x, y, packed color, u, v, with u and v
 * from 0 to 1 inside the bitmap's region.
 */
public class SkeletonMeshRenderer {
    // An alternate renderer that takes over Bitmap.drawRegion while it is enabled.
    public static SkeletonMeshRenderer alternate;
    public boolean enabled;
    /**
     * Starts at 512 floats, room for 102 vertices, and is replaced by a larger array when a mesh
     * needs more; it never shrinks.
     */
    private static float[] buffer = new float[512];

    public boolean isEnabled() {
        return enabled;
    }

    public void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float angle, float scaleX, float scaleY, int r, int g, int b, int a) {
        // Colour channels run from 0 to 255 and are scaled to libGDX's 0 to 1; all these settings
        // stay on the sprite after the call.
        bitmap.sprite.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        bitmap.sprite.setPosition(x, y);
        // A centred origin makes rotation and scale act about the sprite's middle, while the
        // position places its lower-left corner.
        bitmap.sprite.setOriginCenter();
        bitmap.sprite.setRotation(-angle);
        bitmap.sprite.setScale(scaleX, scaleY);
        bitmap.sprite.draw(batch);
    }

    public static void drawMesh(PolygonSpriteBatch batch, float[] vertices, float x, float y, float originX, float originY, float angle, float scale, short[] triangles, Bitmap bitmap, int r, int g, int b, int a) {
        drawMesh(batch, vertices, x, y, originX, originY, angle, scale, triangles, bitmap, r, g, b, a, 0, 0);
    }

    // The offset moves the mesh in its own space, before rotation and scale.
    public static void drawMesh(PolygonSpriteBatch batch, float[] vertices, float x, float y, float originX, float originY, float angle, float scale, short[] triangles, Bitmap bitmap, int r, int g, int b, int a, float offsetX, float offsetY) {
        // vertices must hold whole 5-float vertices; triangles index vertices, not floats.
        if (buffer.length < vertices.length) {
            buffer = new float[vertices.length];
        }
        // Vertex u from 0 to 1 spans U to U2, and v from 0 to 1 spans V2 to V, opposite to the
        // texture's v; with U 0.25 and U2 0.5, u 0.5 lands on 0.375.
        float minU = bitmap.sprite.getU();
        float minV = bitmap.sprite.getV2();
        float diffU = bitmap.sprite.getU2() - minU;
        float diffV = bitmap.sprite.getV() - minV;
        float sin = MathUtils.sinDeg(-angle);
        // Rotation is about (x + originX, y + originY): with origin 0, angle 90 and scale 1,
        // vertex (10, 0) lands at (0, -10), which is clockwise in y-up coordinates.
        float cos = MathUtils.cosDeg(-angle);
        // A fully opaque white tint keeps each vertex's own packed colour; any other tint replaces
        // it outright.
        boolean white = r == 255 && g == 255 && b == 255 && a == 255;
        float color = Color.toFloatBits(r, g, b, a);
        for (int i = 0; i < vertices.length; i += 5) {
            float lx = (vertices[i] + offsetX - originX) * scale;
            float ly = (vertices[i + 1] + offsetY - originY) * scale;
            buffer[i] = x + originX + lx * cos - ly * sin;
            buffer[i + 1] = y + originY + lx * sin + ly * cos;
            buffer[i + 2] = white ? vertices[i + 2] : color;
            buffer[i + 3] = minU + vertices[i + 3] * diffU;
            buffer[i + 4] = minV + vertices[i + 4] * diffV;
        }
        batch.draw(bitmap.texture, buffer, 0, vertices.length, triangles, 0, triangles.length);
    }

    private static final short[] QUAD = {0, 1, 2, 2, 3, 0};

    /**
     * Keeps the skeleton's pose as it would be drawn, one entry per draw-order slot: the vertices
     * (x, y, packed color, u, v), the triangles and the texture; slots with no region or mesh are
     * left out. The bullet manager draws every bullet of an animation from the pose of one.
     */
    public static void cacheSlots(Skeleton skeleton, DictionaryKeyValue vertices, DictionaryKeyValue triangles, DictionaryKeyValue textures) {
        // Clearing first leaves only this pose in the dictionaries; keys are draw-order indices,
        // so skipped slots leave gaps.
        vertices.clear();
        triangles.clear();
        textures.clear();
        Color tint = new Color();
        for (int i = 0; i < skeleton.getDrawOrder().size; i++) {
            Slot slot = skeleton.getDrawOrder().get(i);
            float[] world, uvs;
            short[] indices;
            com.badlogic.gdx.graphics.Texture texture;
            Color color;
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) slot.getAttachment();
                world = new float[8];
                // Four corners at stride 2 fill the 8 floats, which pair with the 8 entries of
                // getUVs.
                region.computeWorldVertices(slot.getBone(), world, 0, 2);
                uvs = region.getUVs();
                indices = QUAD;
                texture = region.getRegion().getTexture();
                color = region.getColor();
            } else if (slot.getAttachment() instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) slot.getAttachment();
                world = new float[mesh.getWorldVerticesLength()];
                mesh.computeWorldVertices(slot, 0, world.length, world, 0, 2);
                uvs = mesh.getUVs();
                indices = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
                color = mesh.getColor();
            } else {
                continue;
            }
            // One colour per slot: the skeleton, slot and attachment colours are multiplied,
            // packed once and written to every vertex of the slot.
            float packed = tint.set(skeleton.getColor()).mul(slot.getColor()).mul(color).toFloatBits();
            // Each x, y pair becomes 5 floats, so a quad's 8 world floats give 20.
            float[] v = new float[world.length / 2 * 5];
            for (int j = 0, k = 0; j < world.length; j += 2, k += 5) {
                v[k] = world[j];
                v[k + 1] = world[j + 1];
                v[k + 2] = packed;
                v[k + 3] = uvs[j];
                v[k + 4] = uvs[j + 1];
            }
            vertices.put(i, v);
            triangles.put(i, indices);
            textures.put(i, texture);
        }
    }
}
