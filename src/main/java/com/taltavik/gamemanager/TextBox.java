/*
 * Holds a block of text wrapped to a fixed width and draws it line by line around a center point.
 * The constructor and setText build lines through TextLine.layoutLines, derive height from the
 * line count, then call TextLine.alignLines so each line is placed by the final height. render can
 * realign again when given a new scale, and draws each line either tinted or with its highlight
 * span.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

public class TextBox {
    public GameFont font;
    /**
     * The x and y of each line are offsets from the center point passed to render.
     */
    public TextLine[] lines;
    public int width;
    /**
     * Derived from the other fields: line count times (font line height + lineSpacing) times
     * scale, truncated to int.
     */
    public int height;
    public float scale;
    public String[] highlightTexts;
    public Color[] highlightColors;
    public final int alignX;
    public final int alignY;
    public int lineSpacing;
    /**
     * True only while dispose runs, so a nested dispose call made during font.dispose returns at
     * once.
     */
    public boolean disposing = false;

    public TextBox(GameFont newFont, int newWidth, String text, int alignX, int alignY, float newScale, int lineSpacing, String[] highlightTexts, Color[] highlightColors) {
        font = newFont;
        width = newWidth;
        scale = newScale;
        this.highlightTexts = highlightTexts;
        this.highlightColors = highlightColors;
        // Layout runs before height is set, so the height passed in here is still 0; alignLines
        // below places the lines again by the final height.
        lines = TextLine.layoutLines(text, newFont, newWidth, height, alignX, alignY, lineSpacing, newScale, highlightTexts, highlightColors);
        // Example: 3 lines, line height 20, lineSpacing 4 and scale 1 give (int)(3 * 24 * 1) = 72.
        height = (int) (lines.length * (newFont.getLineHeight() + lineSpacing) * scale);
        this.alignX = alignX;
        this.alignY = alignY;
        this.lineSpacing = lineSpacing;
        TextLine.alignLines(newFont, this);
    }

    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        highlightColors = null;
        highlightTexts = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        // With font and lines null, render, setText and drawWithCursor must not be called after
        // dispose.
        lines = null;
        disposing = false;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float newScale, int red, int green, int blue, int alpha) {
        // -999 keeps the current scale and line layout
        if (newScale != -999) {
            scale = newScale;
            // Most alignment modes scale x and y, so each call with a real scale moves the lines.
            TextLine.alignLines(font, this);
        }
        for (int i = 0, l = lines.length; i < l; i++) {
            TextLine textLine = lines[i];
            int[] highlights = textLine.highlight;
            if (highlights == null) {
                font.drawTinted(textLine.text, polygonSpriteBatch, x + textLine.x, y + textLine.y, red, green, blue, alpha, scale);
            } else {
                font.drawWithHighlights(textLine.text, polygonSpriteBatch, x + textLine.x, y + textLine.y, highlights, scale, scale);
            }
        }
        if (Debug.collisionsAndPaths) {
            // The outline is centered on (x, y) because line offsets are measured from the box
            // center.
            Bitmap.drawPixelRect(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPointMarker(polygonSpriteBatch, x, y);
            Bitmap.drawString(polygonSpriteBatch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * Replaces the text and wraps it again at the current width and scale.
     */
    public void setText(String text) {
        // height still holds the previous text's value here, and alignLines below places the lines
        // by the new one.
        lines = TextLine.layoutLines(text, font, width, height, alignX, alignY, lineSpacing, scale, highlightTexts, highlightColors);
        height = (int) (lines.length * (font.getLineHeight() + lineSpacing) * scale);
        TextLine.alignLines(font, this);
    }

    /**
     * Draws like render, then a cursor bar after the end of the last line when cursorVisible.
     */
    public void drawWithCursor(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float newScale, int red, int green, int blue, int alpha, boolean cursorVisible) {
        render(polygonSpriteBatch, x, y, newScale, red, green, blue, alpha);
        if (!cursorVisible || lines == null || lines.length == 0) return;
        TextLine last = lines[lines.length - 1];
        // The cursor's x is the last line's left offset plus its scaled measured width, which puts
        // it just past the final character.
        font.drawTinted("|", polygonSpriteBatch, x + last.x + font.measureWidth(last.text) * scale, y + last.y, red, green, blue, alpha, scale);
    }
}
