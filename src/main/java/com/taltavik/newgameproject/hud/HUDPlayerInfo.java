/*
 * Holds the bitmaps, positions and font of one player-info HUD panel, and frees them in
 * deallocate. A static infoCount is shared by all instances and is only reset here.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {

    public static int infoCount;
    public Point goalPosition;
    public Bitmap goalIcon;
    public Point coinPosition;
    public Point heartPosition;
    public Bitmap coinIcon;
    public Bitmap timeIcon;
    public Bitmap scoreIcon;
    public Bitmap heartIcon;
    public Bitmap icon;
    public Point timePosition;
    public Bitmap background;
    public Bitmap frame;
    public Bitmap overlay;
    public Bitmap button;
    public Bitmap bitmap;
    public Point scorePosition;

    public GameFont font;

    public Bitmap marker;
    public DictionaryKeyValue<Integer, Bitmap> bitmapsById;

    public static void init() {
    }

    public static void resetInfoCount() {
        infoCount = 0;
    }

    /**
     * Every bitmap except overlay, and the font, must be set, since each is disposed without a
     * null check and a null one would throw before the rest are freed. bitmapsById may be null.
     */
    public void deallocate() {
        background.dispose();
        frame.dispose();
        icon.dispose();
        button.dispose();
        if (overlay != null) overlay.dispose();
        coinIcon.dispose();
        heartIcon.dispose();
        scoreIcon.dispose();
        timeIcon.dispose();
        goalIcon.dispose();
        marker.dispose();
        bitmap.dispose();
        font.dispose();
        try {
            // Each map bitmap is disposed and its entry removed through the iterator. Any
            // exception is swallowed, so the fields below are still nulled.
            if (bitmapsById != null) {
                Iterator<Integer> it = bitmapsById.keyIterator();
                Bitmap bitmap;
                while (it.hasNext()) {
                    bitmap = bitmapsById.get(it.next());
                    bitmap.dispose();
                    it.remove();
                }
                bitmapsById.clear();
            }
        } catch (Exception ex) {

        }
        // Nulling every field, positions included, leaves the instance unusable until its fields
        // are set again.
        background = null;
        frame = null;
        icon = null;
        button = null;
        overlay = null;
        coinIcon = null;
        heartIcon = null;
        scoreIcon = null;
        timeIcon = null;
        goalIcon = null;
        marker = null;
        bitmapsById = null;
        font = null;
        scorePosition = null;
        timePosition = null;
        bitmap = null;
        goalPosition = null;
        coinPosition = null;
        heartPosition = null;

    }
}
