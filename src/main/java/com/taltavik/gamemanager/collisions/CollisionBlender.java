/*
 * Collider from exported map data: a box or a polygon given relative to the owner. The constructor
 * turns the data into local x,y points. update() rebuilds the world points and their bounds from
 * the owner's position each time it runs. getShapes() hands out the world-point array itself, so
 * its contents change with every update().
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

/**
 * An outline exported with the map entity, relative to the owner's position: four values are a box
 * (left, top, right, bottom), more are x,y pairs of a polygon. update() moves it with the owner.
 */
public class CollisionBlender extends Collision {
    public float[] localPoints;
    public float[] worldPoints;

    public CollisionBlender(GameObject owner, float[] data) {
        this.owner = owner;
        // Missing data becomes a zero-size box at the owner's position.
        if (data == null) data = new float[]{0, 0, 0, 0};
        if (data.length == 4) {
            // The box is spread into its four corners, clockwise in y-down space.
            localPoints = new float[]{data[0], data[1], data[2], data[1], data[2], data[3], data[0], data[3]};
        } else {
            // An odd trailing value is dropped: seven values keep six, three points.
            localPoints = new float[data.length - data.length % 2];
            System.arraycopy(data, 0, localPoints, 0, localPoints.length);
        }
        worldPoints = new float[localPoints.length];
        update();
    }

    @Override
    public void update() {
        // Without an owner position the world points stay zero and the bounds keep their last
        // values.
        if (owner == null || owner.position == null || localPoints.length == 0) return;
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (int i = 0; i < localPoints.length; i += 2) {
            worldPoints[i] = localPoints[i] + owner.position.x;
            worldPoints[i + 1] = localPoints[i + 1] + owner.position.y;
            left = Math.min(left, worldPoints[i]);
            right = Math.max(right, worldPoints[i]);
            top = Math.min(top, worldPoints[i + 1]);
            bottom = Math.max(bottom, worldPoints[i + 1]);
        }
    }

    @Override
    public float[][] getShapes() {
        // The live array, not a copy; it is rewritten in place by update().
        return new float[][]{worldPoints};
    }
}
