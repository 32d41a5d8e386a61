/*
 * Bitmap font built from a text atlas description and one image. The constructor cuts each listed
 * glyph out of the image and stores it under its character, with a horizontal advance and a
 * vertical offset. Text is drawn glyph by glyph through getSprites, which maps each character to
 * its sprite, to null when there is no glyph, or to the tab marker. Nulls advance by spaceWidth
 * and tabs jump to fixed columns. The draw variants differ in tint, scale, rotation and highlight
 * ranges, and each one that draws reports the text to the gameplay recorder first. measureWidth
 * and wrapText use the same advances to size and break text.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {
    public static String separator = "|";
    // glyphs the fonts carry for the coin and gold currencies
    public static String currencyIcon = "~";
    public static String goldSymbol = "^";
    public static String goldSuffix = goldSymbol;
    public final int fontSize = 50;
    public DictionaryKeyValue sprites;
    public Bitmap bitmap;

    /**
     * Gap used for any character with no glyph, whether in drawing or in measureWidth.
     */
    public int spaceWidth;
    /**
     * Height of the "B" glyph, used as the line height for every line.
     */
    public int lineHeight;
    /**
     * The "B" glyph's vertical offset; glyphs are drawn at their offset minus this value, so all
     * of them line up with "B".
     */
    public float baseline;

    /**
     * Loads a font from the "name.sprites" atlas description and the "name.png" image
     */
    public GameFont(final String fileName) throws IOException {
        sprites = new DictionaryKeyValue();

        //parse the atlas file
        String atlas = LoadResources.readFileText(fileName + ".sprites");

        //get the number of sprites
        int spriteCount = 0;
        // Searching from lastIndex + 1 moves past each match, so every later "<spr" tag adds one
        // to the count.
        int lastIndex = 0;
        while ((lastIndex = atlas.indexOf("<spr", lastIndex + 1)) != -1)
            spriteCount++;

        bitmap = new Bitmap(fileName + ".png");

        int index = 0;
        for (int i = 0; i < spriteCount; i++) {
            String image; //x and y are actual coordinates on the atlas
            int x, y, w, h;
            int originX, originY;

            // 11 is the length of the searched prefix, so nameStart lands on the first character
            // of the name.
            int nameStart = atlas.indexOf("<spr name=\"", index) + 11; //go to the letter after this

            // The name ends at the last quote before the x attribute. Example: in name="A" x=...
            // the closing quote ends the name and gives "A".
            index = atlas.lastIndexOf('\"', atlas.indexOf("x=", nameStart)); //point to the closest quote before x=

            image = atlas.substring(nameStart, index); //get the letter

            // An empty name is stored under the double-quote key. A name of only whitespace gets
            // no sprite, so a space is drawn and measured with spaceWidth.
            if (image.equals(""))
                image = "\"";
            else if (image.trim().equals(""))
                continue;         //ignore if we get a space[''] as character

            // Each attribute is searched from the previous value's position, so the tag must list
            // x, y, w, h, fx and fy in that order.
            int valueStart = atlas.indexOf("x=\"", nameStart) + 3;
            x = Integer.parseInt(atlas.substring(valueStart, atlas.indexOf("\"", valueStart)));

            valueStart = atlas.indexOf("y=\"", valueStart) + 3;   //similarly as for 'x'
            y = Integer.parseInt(atlas.substring(valueStart, atlas.indexOf("\"", valueStart)));

            valueStart = atlas.indexOf("w=\"", valueStart) + 3;   //similarly as for 'x'
            w = Integer.parseInt(atlas.substring(valueStart, atlas.indexOf("\"", valueStart)));

            valueStart = atlas.indexOf("h=\"", valueStart) + 3;   //similarly as for 'x'
            h = Integer.parseInt(atlas.substring(valueStart, atlas.indexOf("\"", valueStart)));

            // fx becomes the glyph's horizontal advance and fy its vertical offset.
            valueStart = atlas.indexOf("fx=\"", valueStart) + 4;   //similarly as for 'x'
            originX = Integer.parseInt(atlas.substring(valueStart, atlas.indexOf("\"", valueStart)));

            valueStart = atlas.indexOf("fy=\"", valueStart) + 4;   //similarly as for 'x'
            index = atlas.indexOf("\"", valueStart);
            originY = Integer.parseInt(atlas.substring(valueStart, index));

            // a sprite with zero width or height is ignored
            if (w == 0 || h == 0)
                continue;

            FontSprite sprite = new FontSprite();
            sprite.bitmap = Bitmap.subBitmap(bitmap, x, y, w, h);
            // Downscaling shrinks the glyph image; the check below scales the stored offsets to
            // match.
            Entity.downScaleTexture(sprite.bitmap);
            sprite.bitmap.path = sprite.bitmap.path + " > " + image;
            // downscaled bitmaps use two thirds of the offsets
            if (sprite.bitmap.isDownScaled) {
                // Example: fx 30 and fy 12 become an advance of 20 and an offset of 8.
                sprite.advance = originX * 2 / 3f;
                sprite.offsetY = originY * 2 / 3f;
            } else {
                sprite.advance = originX;
                sprite.offsetY = originY;

            }
            // A later entry with the same character replaces the earlier sprite.
            sprites.put(image, sprite);
        }

        // If the font has no "1" glyph, the cast lookup fails and the catch falls back to "B". The
        // font must contain "B", since the next lines read it without a check.
        try {
            spaceWidth = ((FontSprite) sprites.get("1")).bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = ((FontSprite) sprites.get("B")).bitmap.getWidth();
        }

        lineHeight = ((FontSprite) sprites.get("B")).bitmap.getHeight();   //this will ensure all line heights are same
        baseline = ((FontSprite) sprites.get("B")).offsetY;
    }

    /**
     * Returns null for null text. Each newline-separated line is broken greedily at delimiter
     * positions, and the pieces after the first start just past a delimiter. An empty line gives
     * one empty entry.
     */
    public static String[] wrapText(final String text, final int width, GameFont font, char delimiter, float scaling) {
        if (text == null) {
            return null;
        }

        // Hard line breaks are kept; each piece is wrapped on its own.
        String[] lines = Utility.splitString(text, "\n");

        ArrayList allLines = new ArrayList();
        for (String line : lines) { //for each line

            boolean wrapping = true;
            int from = 0, to = -1;

            while (wrapping) {

                //wrap
                int next;
                // Example, delimiter space, line "ab cd ef": "ab" and "ab cd" fit, "ab cd e" does
                // not. The result is "ab cd " with its trailing space, then "ef".
                while (true) {

                    // Reaching the last character ends wrapping for this line; the final pass
                    // below adds what remains.
                    if (to == line.length() - 1) {
                        wrapping = false;
                        next = to;
                        break;
                    }

                    // Without another delimiter, the segment is measured up to the last index;
                    // substring excludes that index, so the last character is not counted.
                    next = line.indexOf(delimiter, to + 1);
                    if (next == -1) {
                        next = line.length() - 1;
                    }
                    // Width is measured from the start of the current piece and scaled, then
                    // compared with the pixel limit.
                    int pixelLength = (int) (font.measureWidth(line.substring(from, next)) * scaling);
                    if (pixelLength > width) {
                        break;
                    }
                    to = next;
                }

                // to pointed at the last delimiter that fit, or at -1, so adding one includes that
                // delimiter in the piece and makes it the start of the next.
                to++;
                allLines.add(line.substring(from, to));
                from = to;
                to = next;
            }
        }

        return (String[]) allLines.toArray();
    }

    /**
     * Shifts the start by half the scaled width and line height; half of each shift is passed as
     * the rotation origin.
     */
    public void drawCentered(PolygonSpriteBatch pbatch, String text, float x, float y, float scale, float angleDeg) {
        float w = (measureWidth(text) / 2) * scale;
        float h = (getLineHeight() / 2) * scale;
        drawRotated(text, pbatch, x - w, y - h, scale, w / 2.0f, h / 2.0f, angleDeg);
    }

    public void drawScaled(PolygonSpriteBatch pbatch, String text, float x, float y, float scale) {
        drawTinted(text, pbatch, x, y, 255, 255, 255, 255, scale);
    }

    /* draws text with different scaleX and scaleY */
    public void drawScaledXY(PolygonSpriteBatch pbatch, String text, float x, float y, float scaleX, float scaleY) {
        drawTintedScaled(text, pbatch, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    /**
     * Drawn opaque white at scale 1, with the position truncated to int.
     */
    public void drawAt(String text, PolygonSpriteBatch pbatch, float x, float y) { // normal draw

        drawColored(text, pbatch, (int) x, (int) y, 0xFF, 0xFF, 0xFF, 0xFF);
    }

    /**
     * Disposes every glyph bitmap and then the atlas bitmap. sprites is set to null afterwards, so
     * a second call does nothing.
     */
    public void dispose() {

        if (sprites != null) {

            Iterator iterator = sprites.keyIterator();

            while (iterator.hasNext()) {
                FontSprite fontSprite = (FontSprite) sprites.get((String) iterator.next());
                fontSprite.bitmap.dispose();
                fontSprite.bitmap = null;
            }
            bitmap.dispose();
            sprites.clear();
            sprites = null;
        }
    }

    public void drawRotated(String text, PolygonSpriteBatch pbatch, float x, float y, float scale, float originX, float originY, float direction) {
        drawRotatedCore(text, pbatch, x, y, 0xFF, 0xFF, 0xFF, 0xFF, scale, scale, originX, originY, direction);
    }

    public void drawTinted(String text, PolygonSpriteBatch pbatch, float x, float y, int a, int r, int g, int b, float scale) {
        drawTintedScaled(text, pbatch, x, y, a, r, g, b, scale, scale);
    }

    /* draws text with different scaleX and scaleY */
    public void drawTintedScaled(String text, PolygonSpriteBatch pbatch, float x, float y, int a, int r, int g, int b, float xScale, float yScale) {
        // The text is recorded before drawing, with the horizontal scale and space width.
        RIGamePlayRecorder.recordText(text, x, y, xScale, spaceWidth);
        float dx = 0;
        int tabCount = 0;
        // Characters with no glyph come back as null and tabs as the TAB marker; each is handled
        // below.
        FontSprite[] subImages = getSprites(text);

        for (int i = 0; i < subImages.length; i++) {

            if (subImages[i] == null) {
                dx += spaceWidth * xScale;
            } else if (subImages[i] == FontSprite.TAB) {
                // Tabs set an absolute, unscaled column instead of advancing. Example: the second
                // tab puts the next glyph at dx 100.
                dx = ++tabCount * 50;
            } else {
                //draw the character
                Bitmap.drawImage(pbatch, subImages[i].bitmap, x + dx, y + (subImages[i].offsetY * yScale) - (baseline * yScale), -1f, -1f, -1f, -1f, a, r, g, b, 0, 0, 0, xScale, yScale);

                // Advance is scaled horizontally; the vertical offset above uses yScale, so each
                // glyph's baseline matches "B".
                dx += subImages[i].advance * xScale;
            }
        }
    }

    /**
     * Lays glyphs out like drawTintedScaled, then rotates each glyph's position about (x + ax, y +
     * ay) by -direction and passes -rot to the bitmap too.
     */
    public void drawTransformed(String text, PolygonSpriteBatch pbatch, float x, float y, int a, int r, int g, int b, float scale, float ax, float ay, float direction) {
        RIGamePlayRecorder.recordText(text, x, y, scale, spaceWidth);
        float rot = -direction;
        float dx = 0;
        int tabCount = 0;
        // Pivot of the rotation in screen coordinates.
        float ox = ax + x;
        float oy = ay + y;

        FontSprite[] subImages = getSprites(text);
        for (int i = 0; i < subImages.length; i++) {
            if (subImages[i] == null) {
                dx += spaceWidth * scale;
            } else if (subImages[i] == FontSprite.TAB) {
                dx = ++tabCount * 50;
            } else {
                float xx = x + dx;
                float yy = y + (subImages[i].offsetY * scale) - (baseline * scale);

                // Position relative to the pivot, which the standard 2D rotation below turns by
                // rot degrees.
                float x1 = xx - ox;
                float y1 = yy - oy;
                //transform this point to rotate it about ox, oy by rot

                float x2 = Utility.cosDegrees(rot) * x1 - Utility.sinDegrees(rot) * y1;
                float y2 = x1 * Utility.sinDegrees(rot) + y1 * Utility.cosDegrees(rot);
                xx = ox + x2;
                yy = oy + y2;

                // Rotated positions are truncated to int before drawing.
                Bitmap.drawImage(pbatch, subImages[i].bitmap, (int) xx, (int) yy, -1f, -1f, -1f, -1f, a, r, g, b, ax, ay, -rot, scale, scale);

                dx += subImages[i].advance * scale;
            }
        }
    }

    /**
     * Unlike the other drawers, this places each glyph along the text direction without its
     * vertical offset. Tab markers are skipped and do not advance.
     */
    public void drawRotatedCore(String text, PolygonSpriteBatch pbatch, float x, float y, int a, int r, int g, int b, float xScale, float yScale, float ax, float ay, float angleDeg) {
        RIGamePlayRecorder.recordText(text, x, y, xScale, spaceWidth);
        float rot = -angleDeg;
        FontSprite[] subImages = getSprites(text);
        float dx = 0;
        // dx is the distance along the text direction; the position is (x + dx·cos(rot), y −
        // dx·sin(rot)).
        for (FontSprite subImage : subImages) {
            if (subImage == null) {
                dx += spaceWidth * xScale;
            } else if (subImage != FontSprite.TAB) {
                // Each glyph advances along the text's direction.
                Bitmap.drawImage(pbatch, subImage.bitmap, x + dx * Utility.cosDegrees(rot), y - dx * Utility.sinDegrees(rot), -1f, -1f, -1f, -1f, a, r, g, b, ax, ay, -rot, xScale, yScale);
                // Only the horizontal scale sets the distance between glyphs.
                dx += subImage.advance * xScale;
            }
        }
    }

    /**
     * ranges holds groups of six ints: first index, last index, a, r, g, b. Indices count
     * characters, including spaces. Example: {0, 2, 255, 255, 0, 0} draws characters 0 to 2 red
     * and the rest white.
     */
    public void drawWithHighlights(String text, PolygonSpriteBatch pbatch, float x, float y, int[] ranges, float xScale, float yScale) {
        RIGamePlayRecorder.recordText(text, x, y, xScale, spaceWidth);

        float dx = 0;
        int tabCount = 0;
        // Offset of the current group in ranges; it only moves forward.
        int index = 0;
        int a = 255, r = 255, g = 255, b = 255;
        FontSprite[] subImages = getSprites(text);
        for (int i = 0; i < subImages.length; i++) {
            if (subImages[i] == null) {
                dx += spaceWidth * xScale;
                // A space ending a range still moves on to the next group, though it draws
                // nothing.
                if (ranges.length > index + 6 && i == ranges[index + 1]) {
                    index += 6;
                }
            } else {
                // Requires at least one group, because non-space characters always read the
                // current group.
                if (i >= ranges[index] && i <= ranges[index + 1]) {
                    a = ranges[index + 2];
                    r = ranges[index + 3];
                    g = ranges[index + 4];
                    b = ranges[index + 5];
                    // The last group stays current once it ends, so later characters fall back to
                    // white.
                    if (i == ranges[index + 1] && ranges.length > index + 6) {
                        index += 6;
                    }
                } else {
                    // Characters outside the current range are drawn opaque white.
                    a = r = g = b = 255;
                }
                // Tabs take part in range matching above but only move to the next 50-pixel
                // column.
                if (subImages[i] == FontSprite.TAB) {
                    dx = ++tabCount * 50;
                } else {
                    //draw the character
                    Bitmap.drawImage(pbatch, subImages[i].bitmap, x + dx, y + (subImages[i].offsetY * yScale) - (baseline * yScale), -1f, -1f, -1f, -1f, a, r, g, b, 0, 0, 0, xScale, yScale);
                    dx += subImages[i].advance * xScale;
                }
            }
        }
    }

    public void drawColored(String text, PolygonSpriteBatch pbatch, int x, int y, int a, int r, int g, int b) {
        drawTintedScaled(text, pbatch, x, y, a, r, g, b, 1, 1);
    }

    public void drawCenteredScaled(PolygonSpriteBatch pbatch, String text, float x, float y, float scale) {
        float w = measureWidth(text) * scale / 2;
        float h = getLineHeight() * scale / 2;
        drawScaled(pbatch, text, x - w, y - h, scale);
    }

    public void drawCenteredTinted(PolygonSpriteBatch pbatch, String text, float x, float y, float scale, int a, int r, int g, int b) {
        float w = measureWidth(text) * scale / 2;
        float h = getLineHeight() * scale / 2;
        drawTintedScaled(text, pbatch, x - w, y - h, a, r, g, b, scale, scale);
    }

    /**
     * Returns one entry per character, so indices match the text positions that drawWithHighlights
     * ranges use.
     */
    public FontSprite[] getSprites(final String text) {
        FontSprite[] subImages = new FontSprite[text.length()];

        for (int i = 0; i < text.length(); i++) {

            subImages[i] = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            //a tab character maps to the tab marker
            if (text.charAt(i) == '\t') {
                // A tab always becomes the marker, even if the atlas has a glyph for it.
                subImages[i] = FontSprite.TAB;
            }
        }

        return subImages;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Unscaled width: advances plus spaceWidth for each character with no glyph, tabs included.
     */
    public int measureWidth(final String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            FontSprite f = (FontSprite) sprites.get(String.valueOf(text.charAt(i)));
            if (f == null) {
                length += spaceWidth;
                continue;
            }
            // Compound assignment truncates the running sum to int at each step. Example: two
            // advances of 20.5 give 20, then 40.
            length += f.advance;
        }
        return length;
    }

}
