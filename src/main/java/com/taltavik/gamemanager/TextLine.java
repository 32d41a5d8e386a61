/*
 * Turns a string into positioned lines for a TextBox. layoutLines wraps the text through
 * GameFont.wrapText, makes one TextLine per returned string, attaches at most one highlight span,
 * and computes x and y as offsets from the box center. alignLines recomputes only those offsets
 * from a TextBox's current fields. Both methods use the same placement formulas, so a change to
 * one must be matched in the other.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

class TextLine {

    public String text;
    public int x;
    public int y;
    // {start, end, color channels 0..255 x4} of a highlighted part, or null
    public int[] highlight;

    // horizontal modes are 0, 1 and 2; vertical modes are 3, 4 and 5
    public static TextLine[] layoutLines(String text, GameFont font, int width, int height, int horizontalAlignment, int verticalAlignment, int lineSpacing, float scale, String[] highlightedTexts, Color[] highlightedColors) {

        String[] explodedText = GameFont.wrapText(text, width, font, ' ', scale);
        TextLine[] lines = new TextLine[explodedText.length];

        for (int i = 0, cols = explodedText.length; i < cols; i++) {
            lines[i] = new TextLine();
            lines[i].text = explodedText[i];
            if(highlightedTexts != null) {
                int matchingColorIndex;
                for (int j = 0, len = highlightedTexts.length; j < len; j++) {
                    // indexOf marks only the first occurrence in the line. When several highlight
                    // texts match, each later match replaces the array, so the last matching entry
                    // in highlightedTexts wins.
                    if(lines[i].text.contains(highlightedTexts[j])) {
                        matchingColorIndex = j;
                        int[] highlight = new int[6];
                        highlight[0] = lines[i].text.indexOf(highlightedTexts[j]);
                        highlight[1] = highlight[0] + highlightedTexts[j].length();
                        // Channels are read as r, g, b, a in that order and truncated to the range
                        // 0..255. highlightedColors must be at least as long as highlightedTexts.
                        highlight[2] = (int) (highlightedColors[matchingColorIndex].r * 255f);
                        highlight[3] = (int) (highlightedColors[matchingColorIndex].g * 255f);
                        highlight[4] = (int) (highlightedColors[matchingColorIndex].b * 255f);
                        highlight[5] = (int) (highlightedColors[matchingColorIndex].a * 255f);
                        lines[i].highlight = highlight;
                    }
                }
            }
            // A horizontal value outside 0..2 leaves x at 0, and a vertical value outside 3..5
            // leaves y at 0.
            switch (horizontalAlignment) {
                case 0:
                    // Mode 0 puts the line's right edge at the box's right edge, width / 2.
                    lines[i].x = width / 2 - (int) (font.measureWidth(lines[i].text) * scale);
                    break;

                case 1:
                    // Mode 1 centers the line on 0, whatever the box width.
                    lines[i].x = (int) (-font.measureWidth(lines[i].text) / 2 * scale);
                    break;

                case 2:
                    lines[i].x = -width / 2;
                    break;
            }
            switch (verticalAlignment) {
                case 3:
                    // Mode 3 starts the first line at the top edge, -height / 2. Each later line
                    // steps by (int)(lineHeight * scale) + lineSpacing, for example 24 for height
                    // 20, scale 1 and spacing 4.
                    lines[i].y = -height / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;
                case 4:
                    // Mode 4 centers the block on 0. With 3 lines and a step of 24, -3 * 24 / 2 +
                    // 24 * i gives -36, -12 and 12.
                    lines[i].y = -explodedText.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;
                case 5:
                    // Mode 5 ends the last line at height / 2. With height 72, 3 lines and a step
                    // of 24, 36 - (3 - i) * 24 gives -36, -12 and 12.
                    lines[i].y = height / 2 - (explodedText.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing);
                    break;
            }
        }
        return lines;
    }

    /**
     * Reads width, height, alignment, scale and lineSpacing from the box and overwrites each
     * line's x and y in place, leaving text and highlights unchanged. box.lines must be non-null.
     */
    public static void alignLines(GameFont font, TextBox box) {
        TextLine[] lines = box.lines;
        int width = box.width;
        int height = box.height;
        int horizontalAlignment = box.alignX;
        int verticalAlignment = box.alignY;
        float scale = box.scale;
        int lineSpacing = box.lineSpacing;
        for (int i = 0; i<lines.length; i++) {
            switch (horizontalAlignment) {
                case 0:
                    lines[i].x = width / 2 - (int) (font.measureWidth(lines[i].text) * scale);
                    break;

                case 1:
                    lines[i].x = (int) (-font.measureWidth(lines[i].text) / 2 * scale);
                    break;

                case 2:
                    lines[i].x = -width / 2;
                    break;
            }
            switch (verticalAlignment) {
                case 3:
                    lines[i].y = -height / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;
                case 4:
                    lines[i].y = -lines.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;
                case 5:
                    lines[i].y = height / 2 - (lines.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing);
                    break;
            }
        }
    }

    public TextLine() {
    }

}
