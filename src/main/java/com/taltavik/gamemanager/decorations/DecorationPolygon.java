/*
 * Builds a map polygon entity from its record. It copies the name, position and tint, then
 * triangulates the local vertices once into an index list and a mesh of five floats per vertex,
 * and computes the bounds from the vertices. paint then draws either the outline or the filled
 * mesh at position minus the camera, in the record's colour.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A map polygon filled with the record's tint (its vertices are relative to the position). With the
 * attribute "outline" only the edges are drawn.
 */
public class DecorationPolygon extends Entity {
    /**
     * Flat x,y pairs relative to position. The array is empty when the record has none, so the
     * length checks below never meet null.
     */
    public float[] points;
    public short[] triangles;
    public float[] meshVertices;
    public boolean outline;
    public int red = 255;
    public int green = 255;
    public int blue = 255;
    public int alpha = 255;

    public DecorationPolygon(EntityMapInfo info) {
        entityMapInfo = info;
        mapInfo = info;
        name = info.name;
        // A two-element position leaves z at 0. z also becomes the draw order.
        position = new Point(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
        drawOrder = position.z;
        points = info.points != null ? info.points : new float[0];
        if (info.tint != null) {
            red = (int) info.tint[0];
            green = (int) info.tint[1];
            blue = (int) info.tint[2];
            if (info.tint.length > 3) alpha = (int) info.tint[3];
        }
        outline = info.attributes != null && info.attributes.containsKey("outline");
        // Six floats are three vertices, the fewest that make a triangle. Below that, triangles
        // and meshVertices stay null and paint draws nothing.
        if (points.length >= 6) {
            triangles = new EarClippingTriangulator().computeTriangles(points).toArray();
            float white = Color.WHITE.toFloatBits();
            // Each vertex becomes x, y, packed white colour, u, v: five floats, so 4 vertices (8
            // floats) give 20. Every vertex samples the same texel of pixelBitmap, so the colour
            // comes from the tint.
            meshVertices = new float[points.length / 2 * 5];
            for (int i = 0, j = 0; i < points.length; i += 2, j += 5) {
                meshVertices[j] = points[i];
                meshVertices[j + 1] = points[i + 1];
                meshVertices[j + 2] = white;
                meshVertices[j + 3] = 0.5f;
                meshVertices[j + 4] = 0.5f;
            }
        }
        updateObjectBounds();
    }

    /**
     * Called by the map once every object of the map exists.
     */
    public static void onAllCreated() {
    }

    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    @Override
    public void updateObjectBounds() {
        // With no complete vertex, the base class bounds are used.
        if (points.length < 2) {
            super.updateObjectBounds();
            return;
        }
        // Bounds start at the first vertex and widen over the rest, with top the smallest y.
        // Example: position (100,50) and points (0,0, 10,-5, 4,8) give left 100, right 110, top
        // 45, bottom 58.
        left = right = position.x + points[0];
        top = bottom = position.y + points[1];
        for (int i = 2; i + 1 < points.length; i += 2) {
            left = Math.min(left, position.x + points[i]);
            right = Math.max(right, position.x + points[i]);
            top = Math.min(top, position.y + points[i + 1]);
            bottom = Math.max(bottom, position.y + points[i + 1]);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (hidden || points.length < 6) return;
        float x = position.x - cameraOffset.x;
        float y = position.y - cameraOffset.y;
        // Without pixelBitmap there is no texture for the filled mesh, so the outline is drawn
        // instead.
        if (outline || Bitmap.pixelBitmap == null) {
            Bitmap.drawPolyline(g, points, 2, points.length / 2, red, green, blue, alpha, x, y);
        } else {
            Bitmap.drawMesh(g, meshVertices, x, y, 0, 0, 0, 1, triangles, Bitmap.pixelBitmap, red, green, blue, alpha);
        }
    }
}
