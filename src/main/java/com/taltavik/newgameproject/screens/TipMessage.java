/*
 * Holds a fixed table of two-line tip texts with a font, screen position, colours and a title
 * prefix. createTip builds an instance, loads the table and sets the title. dispose and deallocate
 * both drop references.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;

public class TipMessage {
    public String [][] messages;
    public int messageCount;
    public GameFont f17pt;
    public final ColorRGBA colorBlack = new ColorRGBA(255,255,255,255);
    public final ColorRGBA txtColor = new ColorRGBA(255,255,255,255);
    public Point position;
    public boolean active;
    public String title = "";

    public String endText = ".";
    public boolean disposed = false;
    public long displayDuration = 400;

    /**
     * Factory method. The constructor alone leaves messages null and the title empty.
     */
    public static TipMessage createTip(GameFont font, int x, int y) {
        TipMessage tip = new TipMessage(font, x, y);
        tip.loadMessages();
        tip.title = "TIP :";
        return tip;
    }

    /**
     * Stores the font and position and starts inactive.
     */
    public TipMessage(GameFont font, int posX, int posY) {
        position = new Point();

        position.x = posX;
        position.y = posY;
        f17pt = font;
        active = false;
    }

    /**
     * Returns early if already flagged disposed. Clears the table, then calls dispose on the point
     * only when position is non-null, so a position already nulled by deallocate is skipped.
     */
    public void dispose() {
        if (disposed) {
            return;
        }

        disposed = true;
        messages = null;

        if (position != null) {
            position.dispose();
        }

        position = null;
        disposed = false;
    }

    /**
     * Each inner array is one tip split into two display lines, giving seven tips. Calling this
     * again replaces the table and recomputes messageCount.
     */
    public final void loadMessages() {
        messages = new String[][]{
                {
                "Spend your earned cash in Armory to buy additional", "lives and stronger weapons."
                },
                {
                "Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."
                },
                {
                "Armory has many useful power ups and guns which can", "ease your journey."
                },
                {
                "Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."
                },
                {
                "If you cannot afford a new gun, consider upgrading the", "one you have."
                },
                {
                "Use AirStrike gadget to summon several missiles to kill", "all enemies in the screen."
                },
                {
                "Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."
                }
        };
        // Computed from the table length, which is 7 here.
        messageCount = PlatformService.randomIntBelow(messages.length);
    }

    /**
     * Drops the table, font and position references without calling position.dispose, unlike
     * dispose.
     */
    public void deallocate() {
        messages = null;
        f17pt = null;
        position=null;
    }
}
