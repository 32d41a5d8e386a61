/*
 * Holds the bitmaps and font of a slot HUD, with slot images kept in three integer-keyed maps, and
 * frees them in deallocate. slotsVisible is one flag shared by all instances.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDSlots {
    public Bitmap background, selectedFrame, slotIcon, lockedIcon;
    public GameFont font;
    public DictionaryKeyValue<Integer, Bitmap> normalSlots;
    public DictionaryKeyValue<Integer, Bitmap> challengeSlots;
    public DictionaryKeyValue<Integer, Bitmap> clickSlots;
    public Bitmap overlay;
    public static boolean slotsVisible;


    public static void init() {
    }

    /**
     * font, all three maps, overlay, background, selectedFrame and slotIcon must be set, as they
     * are used without null checks; only lockedIcon may be null.
     */
    public void deallocate() {
        font.dispose();
        font = null;

        // Each map is emptied through its iterator, disposing every bitmap as its entry is
        // removed.
        Iterator<Integer> it = normalSlots.keyIterator();
        while (it.hasNext()) {
            Bitmap bitmap = normalSlots.get(it.next());
            bitmap.dispose();
            it.remove();
        }
        it = challengeSlots.keyIterator();
        while (it.hasNext()) {
            Bitmap bitmap = challengeSlots.get(it.next());
            bitmap.dispose();
            it.remove();
        }
        it = clickSlots.keyIterator();
        while (it.hasNext()) {
            Bitmap bitmap = clickSlots.get(it.next());
            bitmap.dispose();
            it.remove();
        }
        normalSlots.clear();
        clickSlots = null;
        normalSlots = null;
        challengeSlots = null;
        overlay.dispose();
        overlay = null;

        background.dispose();
        selectedFrame.dispose();
        slotIcon.dispose();
        background = null;
        if (lockedIcon != null) lockedIcon.dispose();
        lockedIcon = null;
        slotIcon.dispose();
        lockedIcon = null;

    }
}
