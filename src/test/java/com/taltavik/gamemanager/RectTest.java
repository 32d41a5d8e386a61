/*
 * Checks Rect's point containment, its overlap tests against a camera-sized rect, and scaling
 * about its centre.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RectTest {

    @Test
    public void containsPointsOnAndInsideItsEdges() {
        // x 10, y 20, width 100, height 50 gives edges at 10..110 and 20..70, both inclusive.
        Rect r = new Rect(10, 20, 100, 50);
        assertTrue(r.containsPoint(new Point(10, 20)));
        assertTrue(r.containsPoint(new Point(110, 70)));
        assertTrue(r.containsPoint(new Point(60, 45)));
        assertFalse(r.containsPoint(new Point(9, 45)));
        assertFalse(r.containsPoint(new Point(60, 71)));
    }

    @Test
    public void entityBoundsCountAsInsideWhenTheyOverlapTheRect() {
        Rect camera = new Rect(0, 0, 720, 1280);
        Entity e = new Entity();
        e.position.set(-50, 600);
        e.left = -60;
        // Bounds of -60..-5 end left of the camera's 0, so the entity is not inside; moving the
        // right edge to 5 makes it overlap.
        e.right = -5;
        e.top = 590;
        e.bottom = 610;
        assertFalse(e.areObjectBoundsInsideRect(camera));
        e.right = 5;
        assertTrue(e.areObjectBoundsInsideRect(camera));
        assertTrue(new Rect(700, 1200, 100, 100).intersects(camera));
        // A rect starting at x 721 lies past the camera's right edge at 720.
        assertFalse(new Rect(721, 0, 10, 10).intersects(camera));
    }

    @Test
    public void scaleIsAppliedAboutTheCentreAndCanBeRestored() {
        Rect r = new Rect(0, 0, 100, 200);
        // Scaling is about the centre (50, 100): width 200 gives left -50 and right 150, and
        // height 300 gives top -50 and bottom 250.
        r.setScaleXY(2, 1.5f);
        assertEquals(-50, r.left, 0.001f);
        assertEquals(150, r.right, 0.001f);
        assertEquals(-50, r.top, 0.001f);
        assertEquals(250, r.bottom, 0.001f);
        float w = r.getScaleX(), h = r.getScaleY();
        r.setScale(3);
        r.setScaleX(w);
        // Setting the saved scales back after setScale(3) restores a 200 by 300 rect, with the
        // centre still at x 50.
        r.setScaleY(h);
        assertEquals(200, r.getWidth(), 0.001f);
        assertEquals(300, r.getHeight(), 0.001f);
        assertEquals(50, r.getCenterX(), 0.001f);
    }
}
