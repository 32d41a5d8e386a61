/*
 * Gives every plain credits line the font and spacing kept in statics shared by all CreditContent
 * objects; without setFont before setY, each line is only its spacing high. resetStatic clears
 * both values, while deallocateStatics clears the font alone.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;

/**
 * A plain line of the credits.
 */
public class CreditContent extends CreditComponent {
    public static GameFont font;
    public static int spacing;

    public CreditContent(String text) {
        super(text);
    }

    public static void setFont(GameFont contentFont, int lineSpacing) {
        font = contentFont;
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
