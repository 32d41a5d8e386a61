/*
 * Plain mutable colour value. The static instances are shared palette entries that any caller can
 * change in place; the copy constructor gives a private copy to edit instead. Channels are stored
 * as given, with no clamping.
 */
package com.taltavik.gamemanager;

/**
 * An RGBA colour with 0-255 channels.
 */
public class ColorRGBA {
    public static ColorRGBA clearColor = new ColorRGBA(0, 0, 0, 255);
    public static ColorRGBA defaultClearColor = new ColorRGBA(0, 0, 0, 255);
    /**
     * HIGHLIGHT (translucent black) and highlight (opaque yellow) are different colours.
     */
    public static ColorRGBA HIGHLIGHT = new ColorRGBA(0, 0, 0, 150);
    public static ColorRGBA highlight = new ColorRGBA(255, 255, 0, 255);
    public static ColorRGBA DEBUG_PRIMARY = new ColorRGBA(255, 0, 0, 255);
    public static ColorRGBA DEBUG_SECONDARY = new ColorRGBA(0, 255, 0, 255);
    public static ColorRGBA debugColor = new ColorRGBA(255, 0, 255, 255);
    public static ColorRGBA markerColor = new ColorRGBA(255, 255, 0, 255);
    public static ColorRGBA textColor = new ColorRGBA(255, 255, 255, 255);

    public int r;
    public int g;
    public int b;
    public int a;

    public ColorRGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public ColorRGBA(ColorRGBA other) {
        this(other.r, other.g, other.b, other.a);
    }

    /**
     * Holds no resources, so this does nothing.
     */
    public void dispose() {
    }
}
