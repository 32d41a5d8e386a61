/*
 * Static manager of the menu side packs. initialize rebuilds the offered list from the store
 * cache, getNextPack rotates among the offered packs, and paint and the pointer methods draw and
 * open them. Start times and rejections are kept in Storage, so offer windows survive restarts.
 * Only initialize and rejectPack change the lists; expired packs stay in them until the next
 * initialize, though getNextPack skips them.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * The limited-time packs offered at the side of the menu: the shop's combo packs and deals, each
 * on offer for a day from when it was first shown. The daily and weekly deals are featured. A
 * pack turned down for good, or past its time, is not offered again.
 */
public class SidePacksManager {
    /**
     * Length of each pack's offer window in milliseconds.
     */
    public static final long OFFER_TIME = 24L * 60 * 60 * 1000;
    /**
     * isLastChance reports true when less than one hour is left.
     */
    public static final long LAST_CHANCE_TIME = 60L * 60 * 1000;
    public static final int ICON_SIZE = 120;

    public static ArrayList<ActivePacksAndTimeInfo> packs = new ArrayList<>();
    public static ArrayList<ActivePacksAndTimeInfo> featuredPacks = new ArrayList<>();
    public static boolean visible;
    public static int x;
    public static int y;
    public static boolean pressed;

    public static void initialize() {
        packs.clear();
        featuredPacks.clear();
        // Without the store cache nothing is offered and the lists stay empty.
        if (StoreConstants.cachedItems == null) return;
        // Categories 13 and 14 are added first and are featured; category 6 comes after and is
        // not.
        addCategory("13", true);
        addCategory("14", true);
        addCategory("6", false);
    }

    public static void addCategory(String category, boolean featured) {
        String[] names = (String[]) StoreConstants.cachedItems.get(category);
        if (names == null) return;
        long now = PlatformService.getCurrentTime();
        for (int i = 0; i < names.length; i++) {
            // The first sighting stores now as the start, so the window runs one day from the
            // first initialize that saw the pack. Example: started at T, the pack has one hour
            // left at T plus 23 hours, and at T plus 25 hours it is skipped.
            long start = Long.parseLong(Storage.get("sidePack_start_" + names[i], "" + now));
            Storage.save("sidePack_start_" + names[i], "" + start);
            // packIndex is taken before the skip check, so only added packs use up indices, which
            // run 0, 1, 2 in order of addition.
            ActivePacksAndTimeInfo info = new ActivePacksAndTimeInfo(names[i], packs.size(), start + OFFER_TIME);
            info.rejected = Storage.get("sidePack_rejected_" + names[i], "false").equals("true");
            if (info.rejected || info.getTimeLeft(now) <= 0) continue;
            packs.add(info);
            if (featured) featuredPacks.add(info);
        }
    }

    public static ActivePacksAndTimeInfo getPack(int packIndex) {
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).packIndex == packIndex) return packs.get(i);
        }
        return null;
    }

    /**
     * The offered pack that has been shown least.
     */
    public static ActivePacksAndTimeInfo getNextPack() {
        ActivePacksAndTimeInfo best = null;
        long now = PlatformService.getCurrentTime();
        for (int i = 0; i < packs.size(); i++) {
            ActivePacksAndTimeInfo p = packs.get(i);
            if (p.rejected || p.getTimeLeft(now) <= 0) continue;
            if (best == null || p.timesShown < best.timesShown) best = p;
        }
        // Counting the pick makes repeated calls rotate: with shown counts 2, 1, 1 the second pack
        // is picked, then the third, since ties keep the earlier pack.
        if (best != null) best.timesShown++;
        return best;
    }

    public static String getRemainingTimeText(int packIndex) {
        ActivePacksAndTimeInfo p = getPack(packIndex);
        // Unknown indices give an empty string.
        return p == null ? "" : Time.formatCountdown(p.getTimeLeft(PlatformService.getCurrentTime()));
    }

    public static boolean isLastChance(int packIndex) {
        ActivePacksAndTimeInfo p = getPack(packIndex);
        return p != null && p.getTimeLeft(PlatformService.getCurrentTime()) < LAST_CHANCE_TIME;
    }

    public static void rejectPack(int packIndex) {
        ActivePacksAndTimeInfo p = getPack(packIndex);
        if (p == null) return;
        p.rejected = true;
        // Saved so that later initialize calls skip the pack. The other packs' indices are not
        // renumbered, which works because getPack searches by the field.
        Storage.save("sidePack_rejected_" + p.packName, "true");
        packs.remove(p);
        featuredPacks.remove(p);
    }

    public static void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    public static void show(ViewMenu view) {
        // Visible only while at least one pack is offered.
        visible = packs.size() > 0;
    }

    public static void hide() {
        visible = false;
    }

    /**
     * Opens the pack screen over the view when a pack is on offer.
     */
    public static boolean showPacks(GUIGameView view) {
        // getNextPack also raises the chosen pack's shown count, so every opening advances the
        // rotation.
        if (view == null || getNextPack() == null) return false;
        // A new screen replaces GUIGameView.starterPack on each opening.
        GUIGameView.starterPack = new GuiScreenStarterPack(2010, null, view);
        view.setScreen(GUIGameView.starterPack);
        return true;
    }

    public static boolean tryShowSidePack(GUIGameView view) {
        // Short-circuits, so nothing is counted while the packs are hidden.
        return visible && showPacks(view);
    }

    public static void paint(PolygonSpriteBatch g) {
        if (!visible || packs.size() == 0) return;
        // Always draws the first pack in the list, not the one getNextPack would choose.
        ActivePacksAndTimeInfo p = packs.get(0);
        Bitmap icon = GUIData.getItemImage(p.packName);
        // Scales the icon to ICON_SIZE wide, so a 240-wide icon draws at 0.5; the max guards
        // against a zero width. The countdown is drawn below the icon.
        if (icon != null) Bitmap.drawBitmapScaled(g, icon, x - ICON_SIZE / 2f, y - ICON_SIZE / 2f, (float) ICON_SIZE / Math.max(1, icon.getWidth()));
        Bitmap.drawString(g, getRemainingTimeText(p.packIndex), x - ICON_SIZE / 2f, y + ICON_SIZE / 2f);
    }

    public static boolean isOnIcon(int px, int py) {
        // A square centred on x, y: with ICON_SIZE 120 the point must be within 59 pixels on each
        // axis.
        return visible && Math.abs(px - x) < ICON_SIZE / 2 && Math.abs(py - y) < ICON_SIZE / 2;
    }

    public static void pointerPressed(int px, int py) {
        pressed = isOnIcon(px, py);
    }

    public static void pointerReleased(int px, int py) {
        // Opens only when both the press and the release fell on the icon and the current view is
        // a GUIGameView; pressed is cleared either way.
        if (pressed && isOnIcon(px, py) && GameManager.currentView instanceof GUIGameView) showPacks((GUIGameView) GameManager.currentView);
        pressed = false;
    }
}
