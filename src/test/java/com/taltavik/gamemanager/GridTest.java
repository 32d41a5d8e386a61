/*
 * Checks how Grid maps points and rectangles to cell indices, and how updateEntityCells lists an
 * object in every cell its bounds touch.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GridTest {

    @Test
    public void cellsAreFoundByPointAndByRectClippedToTheMap() {
        // A 2 by 2 grid whose left edge is at x = -100, so it has four cells.
        Grid grid = new Grid(-100, 0, 2 * Grid.CELL_SIZE, 2 * Grid.CELL_SIZE);
        assertEquals(4, grid.cells.length);
        assertEquals(0, grid.getCellIndex(-100, 0));
        // One unit past the cell size on both axes, measured from the map's corner, lands in the
        // second row and second column: index 3.
        assertEquals(3, grid.getCellIndex(-100 + Grid.CELL_SIZE + 1, Grid.CELL_SIZE + 1));
        // One unit left of the map gives -1.
        assertEquals(-1, grid.getCellIndex(-101, 10));
        // A rect far larger than the map is clipped to all four cells.
        assertArrayEquals(new int[]{0, 1, 2, 3}, grid.getCellIdsInRect(-500, 5000, -500, 5000));
        assertArrayEquals(new int[]{1}, grid.getCellIdsInRect(Grid.CELL_SIZE, Grid.CELL_SIZE + 10, 5, 10));
    }

    @Test
    public void aLiveObjectIsListedInEveryCellItOverlapsAndLeavingTheMapGivesCellMinusOne() {
        Grid grid = new Grid(0, 0, 2 * Grid.CELL_SIZE, Grid.CELL_SIZE);
        GameObject o = new GameObject(5);
        o.targetable = true;
        o.left = Grid.CELL_SIZE - 10;
        o.right = Grid.CELL_SIZE + 10;
        o.top = 10;
        o.bottom = 20;
        grid.updateEntityCells(o);
        // Bounds 10 either side of the x = CELL_SIZE boundary touch both cells, and targetable
        // also lists the object among the targets.
        assertArrayEquals(new int[]{0, 1}, o.cellID);
        assertTrue(grid.getCell(1).getObjects().containsKey(o.UIDInteger));
        assertTrue(grid.getCell(0).getTargets().containsKey(o.UIDInteger));
        assertEquals(1, grid.getCell(1).getEntitySet().size());
        grid.getCell(1).getObjects().remove(o.UIDInteger);
        // The entity set follows removals from getObjects and drops to 0.
        assertEquals(0, grid.getCell(1).getEntitySet().size());

        o.left = -50;
        o.right = -40;
        grid.updateEntityCells(o);
        // Bounds lying wholly left of the map give the single cell -1.
        assertArrayEquals(new int[]{-1}, o.cellID);
    }
}
