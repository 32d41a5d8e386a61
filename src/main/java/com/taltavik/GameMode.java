package com.taltavik;

/**
 * A way of playing a level (ids such as 1001 story, 1005-1007 side missions), as LevelInfo lists
 * them; index is its place in that list.
 */
public class GameMode {
    public int id;
    public int index;
    public boolean isMissionMode;
    public boolean areaMode;

    public GameMode(int id, int index) {
        this.id = id;
        this.index = index;
    }
}
