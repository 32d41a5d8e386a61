/*
 * Places a text label from a map record. The constructor reads position, scale, tint and the text
 * properties and may load its own font; init, run once all objects exist or on refresh, resolves
 * the parent entity. layoutWidth and layoutHeight are cached from the widest line and the line
 * count and feed updateObjectBounds, so they must be recomputed (setText, init) whenever text,
 * font or scale change. draw places each line separately with the same alignment. deallocate marks
 * the label removed and disposes the font only if this label loaded it.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;

/**
 * A map text label drawn at its position with the record's scale and tint. Properties: "text" ('\n'
 * starts a new line), "font" (a GameFont path; the game's default font otherwise), "alignX" (the
 * fraction of the width left of the position, 0.5 centres), "alignY" (line heights above the
 * position) and "parent" (the entity the text belongs to, linkedEntity).
 */
public class DecorationText extends Entity {
    public EntityMapInfo info;
    public GameFont font;
    /**
     * True only when the font was loaded here from the "font" property. The shared default font is
     * never disposed by this label.
     */
    public boolean ownsFont;
    public String text = "";
    public float alignX = 0.5f;
    public int alignY;
    public int tintRed = 255;
    public int tintGreen = 255;
    public int tintBlue = 255;
    public int tintAlpha = 255;
    /**
     * Scaled width of the widest line and total height of all lines, set by updateLayoutSize. They
     * use the absolute scale, so mirrored text still has a positive size.
     */
    public float layoutWidth;
    public float layoutHeight;

    public Entity linkedEntity;
    /**
     * Set when a button draws this text itself; the map then leaves it out.
     */
    public boolean linkedToButton;
    public boolean positionUpdated;
    public boolean removed;
    public int pageIndex;
    public GUIButtonMultiState parentButton;

    public DecorationText(EntityMapInfo info) {
        this.info = info;
        entityMapInfo = info;
        mapInfo = info;
        font = Game.defaultFont;
        // A null record skips every record field and keeps the defaults: empty text and the
        // default font.
        if (info != null) {
            name = info.name;
            position = new Point(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
            drawOrder = position.z;
            if (info.scale != null) setScale(info.scale[0], info.scale[1]);
            if (info.tint != null) {
                tintRed = (int) info.tint[0];
                tintGreen = (int) info.tint[1];
                tintBlue = (int) info.tint[2];
                if (info.tint.length > 3) tintAlpha = (int) info.tint[3];
            }
            if (info.properties != null) {
                text = info.properties.getOrDefault("text", "");
                // A non-numeric alignX or alignY throws NumberFormatException out of the
                // constructor. Only the font load is wrapped in a try.
                alignX = Float.parseFloat(info.properties.getOrDefault("alignX", "0.5"));
                alignY = Integer.parseInt(info.properties.getOrDefault("alignY", "0"));
                String fontPath = info.properties.get("font");
                if (fontPath != null) {
                    try {
                        font = new GameFont(fontPath);
                        ownsFont = true;
                    } catch (Exception e) {
                        Debug.logException("DecorationText font " + fontPath, e);
                    }
                }
            }
        }
        updateLayoutSize();
    }

    /**
     * Looks up the entity named by "parent" once every map object exists.
     */
    public void init() {
        // Resolves only while linkedEntity is still null, so a link that is already set is kept.
        if (linkedEntity == null && info != null && info.properties != null && info.properties.get("parent") != null && PolygonMap.entityMap != null)
            linkedEntity = PolygonMap.entityMap.get(info.properties.get("parent"));
        // Run again so the size reflects any scale or text set since construction.
        updateLayoutSize();
    }

    @Override
    public void onCreatedAllObjects() {
        init();
    }

    @Override
    public void refresh() {
        init();
    }

    public void onLayoutChanged(int orientation) {
    }

    public void setText(String text) {
        // Null becomes the empty string, so the split and measurement below never see null.
        this.text = text == null ? "" : text;
        updateLayoutSize();
    }

    public final void updateLayoutSize() {
        // After deallocate the font is null and the cached size keeps its last values.
        if (font == null) return;
        // Example: "ab\ncdef" gives two lines, a width equal to the width of "cdef" and a height
        // of two line heights, both times the absolute scale. String.split drops trailing empty
        // strings, so "a\n" counts as one line.
        String[] lines = text.split("\n");
        float widest = 0;
        for (String line : lines) widest = Math.max(widest, font.measureWidth(line));
        layoutWidth = widest * Math.abs(getScaleX());
        layoutHeight = font.getLineHeight() * lines.length * Math.abs(getScaleY());
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    public void setLinkedToButton(boolean linked) {
        linkedToButton = linked;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void updateObjectBounds() {
        // Example: alignX 0.5 with width 80 at x 200 gives left 160 and right 240. top moves up by
        // alignY scaled line heights.
        left = position.x - layoutWidth * alignX;
        right = left + layoutWidth;
        top = position.y - alignY * (font == null ? 0 : font.getLineHeight()) * Math.abs(getScaleY());
        bottom = top + layoutHeight;
    }

    @Override
    public void paintEntity(PolygonSpriteBatch g, Point cameraOffset) {
        // A label that its button draws is skipped here, so it is not drawn twice.
        if (linkedToButton) return;
        super.paintEntity(g, cameraOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        // removed makes any paint after deallocate return at once.
        if (hidden || removed || font == null || text == null) return;
        render(g, cameraOffset);
    }

    public void render(PolygonSpriteBatch g, Point cameraOffset) {
        draw(g, cameraOffset);
    }

    /**
     * Draws each line of the text, the first line's baseline alignY line heights above position.y.
     */
    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        if (font == null || text == null) return;
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // lineHeight uses the signed scale, unlike the layout size, so a negative scaleY stacks
        // the lines upward.
        float lineHeight = font.getLineHeight() * scaleY;
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Each line is aligned by its own width, so with alignX 0.5 every line is centred on
            // position.x separately.
            float x = position.x - font.measureWidth(lines[i]) * scaleX * alignX - cameraOffset.x;
            // Line i sits i line heights below the first. Example: with alignY 1 and lineHeight
            // 20, the first line is at position.y - 20 and the second at position.y.
            float y = position.y - alignY * lineHeight + i * lineHeight - cameraOffset.y;
            font.drawTintedScaled(lines[i], g, x, y, tintAlpha, tintRed, tintGreen, tintBlue, scaleX, scaleY);
        }
    }

    @Override
    public void deallocate() {
        // Set first, so any paint after this call returns early.
        removed = true;
        if (ownsFont && font != null) font.dispose();
        font = null;
        linkedEntity = null;
        parentButton = null;
        super.deallocate();
    }
}
