/*
 * Lays out and draws the credits as a tree: subclasses give the font and spacing, setY places each
 * line below the one before it, and paint draws the lines on screen before recursing into the
 * children. The base class has no font, so a bare CreditComponent takes no height and draws
 * nothing, which suits a root.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

/**
 * A line of the credits with the lines listed under it; setY stacks the whole tree downwards from
 * the given y, so top and bottom span this line and all its children.
 */
public class CreditComponent {
    public String text;
    public ArrayList<CreditComponent> children = new ArrayList<>();
    public float y;
    public int top;
    public int bottom;

    public CreditComponent(String text) {
        this.text = text;
    }

    public void add(CreditComponent child) {
        children.add(child);
    }

    public GameFont getFont() {
        return null;
    }

    public int getSpacing() {
        return 0;
    }

    public float getLineHeight() {
        GameFont font = getFont();
        return (font == null ? 0 : font.getLineHeight()) + getSpacing();
    }

    /**
     * Example: a heading 40 high at y 100 places its first child at 140; a child 20 high ends at
     * 160, where the next child starts, and the heading's bottom becomes the last child's bottom,
     * truncated to int.
     */
    public void setY(float y) {
        this.y = y;
        top = (int) y;
        float next = y + getLineHeight();
        for (int i = 0; i < children.size(); i++) {
            CreditComponent child = children.get(i);
            child.setY(next);
            next = child.bottom;
        }
        bottom = (int) next;
    }

    /**
     * Lines are centred across the screen; only those on screen are drawn.
     */
    public void paint(PolygonSpriteBatch g) {
        GameFont font = getFont();
        if (font != null && text != null && !text.equals("") && y + getLineHeight() > 0 && y < GameManager.virtualHeight) {
            font.drawAt(text, g, GameManager.virtualWidth / 2f - font.measureWidth(text) / 2f, y);
        }
        for (int i = 0; i < children.size(); i++) children.get(i).paint(g);
    }

    public void deallocate() {
        for (int i = 0; i < children.size(); i++) children.get(i).deallocate();
        children.clear();
    }
}
