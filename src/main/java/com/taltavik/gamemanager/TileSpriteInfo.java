/*
 * Pairs a tile id with a position. toString reads position.x and position.y, so position must be
 * set before it is called.
 */
package com.taltavik.gamemanager;

public class TileSpriteInfo {
    public int tileId;
    public Point position;

    public TileSpriteInfo() {
    }

    @Override
    public String toString() {
        return "TileID :" + tileId + ", Position:" + position.x + "," + position.y;
    }
}
