/*
 * Gives every credits heading one font and one spacing, held in statics that setFont must fill
 * before setY, or each heading's height is the spacing alone. resetStatic clears both;
 * deallocateStatics drops only the font and keeps the spacing.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A heading of the credits.
 */
public class CreditCategory extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditCategory(String text) {
        super(text);
    }

    public static void setFont(GameFont headingFont, int lineSpacing) {
        font = headingFont;
        spacing = lineSpacing;
    }

    @Override
    public GameFont getFont() {
        return font;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }

    public static void resetStatic() {
        font = null;
        spacing = 0;
    }

    public static void deallocateStatics() {
        font = null;
    }
}
