/*
 * Buckets the map bounds into square cells of 720 world units so that work can be limited to cells
 * near the camera. The constructor lays out the cells. Static entities and collision polys are
 * placed once into every cell their bounds overlap. Live entities are placed again through
 * updateEntityCells, which also writes the cell ids into the entity's cellID. Every lookup goes
 * through getCellIdsInRect, which clips a rectangle to the grid, and the camera queries read the
 * shared CameraController.cameraRect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.Bitmap;

/**
 * Splits the map bounds into square cells so the map only updates, paints and collides what is
 * near the camera. Cell ids run row by row from the top-left; an id outside 0..cells.length-1
 * means outside the map.
 */
public class Grid {
    public static final float CELL_SIZE = 720;

    public float left, top, width, height;
    public int columns, rows;
    public GridCell[] cells;
    public int polyCount;

    public Grid(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // Rounds up so a partial strip at the right or bottom still gets a cell, and keeps at
        // least one: a width of 1500 gives ceil(2.08) = 3 columns, and a width of 0 gives 1.
        columns = Math.max(1, (int) Math.ceil(width / CELL_SIZE));
        rows = Math.max(1, (int) Math.ceil(height / CELL_SIZE));
        cells = new GridCell[columns * rows];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                cells[r * columns + c] = new GridCell(r * columns + c, left + c * CELL_SIZE, top + r * CELL_SIZE, CELL_SIZE, CELL_SIZE);
    }

    public GridCell getCell(int id) {
        return cells[id];
    }

    /**
     * The id of the cell holding (x, y), or -1 outside the grid.
     */
    public int getCellIndex(float x, float y) {
        // Using floor rather than a plain cast keeps points just left of or above the grid
        // negative: x = left - 10 gives floor(-0.014) = -1, which the range check rejects, where a
        // cast would give 0.
        int c = (int) Math.floor((x - left) / CELL_SIZE);
        int r = (int) Math.floor((y - top) / CELL_SIZE);
        if (c < 0 || r < 0 || c >= columns || r >= rows) return -1;
        return r * columns + c;
    }

    /**
     * Ids of the cells overlapping the rectangle, clipped to the grid.
     */
    public int[] getCellIdsInRect(float rectLeft, float rectRight, float rectTop, float rectBottom) {
        // Each edge becomes a column or row index and is clamped, so a rectangle partly outside
        // still returns the cells it overlaps; with 3 columns, rectLeft = left - 100 and rectRight
        // = left + 800 give columns 0 to 1.
        int c0 = Math.max(0, (int) Math.floor((rectLeft - left) / CELL_SIZE));
        int c1 = Math.min(columns - 1, (int) Math.floor((rectRight - left) / CELL_SIZE));
        int r0 = Math.max(0, (int) Math.floor((rectTop - top) / CELL_SIZE));
        int r1 = Math.min(rows - 1, (int) Math.floor((rectBottom - top) / CELL_SIZE));
        // A rectangle wholly outside the grid clamps to an empty range and returns an empty array.
        if (c1 < c0 || r1 < r0) return new int[0];
        int[] ids = new int[(c1 - c0 + 1) * (r1 - r0 + 1)];
        int n = 0;
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++)
                ids[n++] = r * columns + c;
        return ids;
    }

    public int[] getCameraCellIds(int[] reuse) {
        return getCellIdsAround(1, 1, reuse);
    }

    /**
     * Ids of the cells overlapping the camera rect scaled about its centre by (scaleX, scaleY).
     */
    public int[] getCellIdsAround(float scaleX, float scaleY, int[] reuse) {
        Rect cam = CameraController.cameraRect;
        if (cam == null) return reuse == null ? new int[0] : reuse;
        float halfW = cam.getWidth() * scaleX / 2;
        float halfH = cam.getHeight() * scaleY / 2;
        return getCellIdsInRect(cam.getCenterX() - halfW, cam.getCenterX() + halfW, cam.getCenterY() - halfH, cam.getCenterY() + halfH);
    }

    public void addStaticEntity(Entity e) {
        e.updateObjectBounds();
        int[] ids = getCellIdsInRect(e.left, e.right, e.top, e.bottom);
        e.cellID = ids;
        for (int i = 0; i < ids.length; i++) cells[ids[i]].addStaticEntity(e);
    }

    public void addCollisionPoly(CollisionPoly poly) {
        int[] ids = getCellIdsInRect(poly.left, poly.right, poly.top, poly.bottom);
        // Each poly gets the next running number, and the same key is used in every cell it spans,
        // so a poly shared by several cells has one identity.
        Integer key = polyCount++;
        for (int i = 0; i < ids.length; i++) cells[ids[i]].addCollisionPoly(key, poly);
    }

    /**
     * Places a live object in the cells its bounds overlap and records them in its cellID. An
     * object wholly outside the map gets cell id -1.
     */
    public void updateEntityCells(Entity e) {
        int[] ids = getCellIdsInRect(e.left, e.right, e.top, e.bottom);
        // An entity with no overlapping cell is marked by the single id -1, so callers can test
        // cellID[0].
        if (ids.length == 0) ids = new int[]{-1};
        e.cellID = ids;
        // The ids are stored in cellID even when the entity is not added to any cell.
        if (e.gameObject == null || ids[0] == -1 || !e.gameObject.shouldAddGameObjectToCell()) return;
        for (int i = 0; i < ids.length; i++) cells[ids[i]].addObject(e);
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        for (int i = 0; i < cells.length; i++) {
            GridCell cell = cells[i];
            Bitmap.drawRect(g, cell.left - cameraOffset.x, cell.top - cameraOffset.y, CELL_SIZE, CELL_SIZE, 255, 255, 0, 120, 1);
            Bitmap.drawTextColored(g, "" + i, cell.left - cameraOffset.x + 5, cell.top - cameraOffset.y + 5, 255, 255, 0, 200);
        }
    }

    public void deallocate() {
        for (int i = 0; i < cells.length; i++) cells[i].deallocate();
    }
}
