/*
 * Holds one glyph's bitmap, horizontal advance and vertical offset; the shared TAB instance marks
 * a tab character.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, the advance to the next glyph and its vertical offset.
 * TAB marks a tab character.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
