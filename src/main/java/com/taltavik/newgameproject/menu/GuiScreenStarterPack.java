/*
 * Shows a side-pack offer on top of a GuiScreens menu. A StarterPackObject built with this screen
 * loads the pack. While it has pack info, it is updated after the screen, drawn over it, and given
 * every pointer release.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;

/**
 * Offers the featured or next side pack as a panel over the menu; the panel buys it on a tap and
 * answers the last-chance dialog (2017).
 */
public class GuiScreenStarterPack extends GuiScreens {
    public StarterPackObject purchaseHandler;
    public ActivePacksAndTimeInfo packData;
    public boolean disposing;

    public GuiScreenStarterPack(int id, String[] rawData, GUIGameView view) {
        super(id, rawData, view);
        purchaseHandler = new StarterPackObject(this);
        // An empty pack, with no product, when nothing is on offer.
        packData = purchaseHandler.packInfo != null ? purchaseHandler.packInfo : new ActivePacksAndTimeInfo();
    }

    @Override
    public void update() {
        super.update();
        // Without pack info the screen behaves like a plain GuiScreens.
        if (purchaseHandler != null && purchaseHandler.packInfo != null) purchaseHandler.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        if (purchaseHandler != null && purchaseHandler.packInfo != null) purchaseHandler.draw(g);
    }

    @Override
    public boolean pointerReleased(int id, int x, int y) {
        if (purchaseHandler == null || purchaseHandler.packInfo == null) return super.pointerReleased(id, x, y);
        // While a pack is shown, every release is consumed here and never reaches the base screen.
        purchaseHandler.onTouch(id, x, y);
        return true;
    }

    @Override
    public void dispose() {
        // The flag stops a nested dispose call from releasing the handler twice. It is cleared
        // once the base dispose returns.
        if (disposing) return;
        disposing = true;
        if (purchaseHandler != null) purchaseHandler.releaseResources();
        purchaseHandler = null;
        super.dispose();
        disposing = false;
    }
}
