/*
 * Shows a crate's already-rolled items. init builds one LootCard per item of view.crate,
 * updateFlow and render drive every card each frame, and a touch release either reveals cards or,
 * once all are shown, destroys the view. The screen owns the card list and destroys it in
 * deallocate.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.LootCard;
import com.taltavik.platform.ArrayList;

/**
 * After the crate opens: one face-down card per item in a row; a tap turns a card over, and a tap
 * once all are shown leaves the view.
 */
public class OpenCardScreen extends Screen {
    public ViewOpenCrate view;
    public ArrayList<LootCard> cards = new ArrayList<>();

    public OpenCardScreen(int id, ViewOpenCrate view) {
        super(id, view);
        this.view = view;
    }

    @Override
    public void init() {
        cards.clear();
        // Card resources are loaded before any card is built.
        LootCard.loadResources();
        ArrayList<LootCrate.Item> items = view.crate.items;
        // Cards sit evenly, with gaps at both ends: a screen width of 1200 and 3 items give
        // spacing 300 and cards at x 300, 600 and 900, at mid height. Card ids start at 900.
        float spacing = GameManager.screenWidth / (items.size() + 1f);
        for (int i = 0; i < items.size(); i++) {
            cards.add(new LootCard(900 + i, spacing * (i + 1), GameManager.screenHeight / 2f, items.get(i), this));
        }
    }

    public boolean allRevealed() {
        for (int i = 0; i < cards.size(); i++) {
            if (!cards.get(i).isRevealed()) return false;
        }
        // An empty list counts as all revealed, so the first release leaves the view.
        return true;
    }

    @Override
    public void updateFlow() {
        for (int i = 0; i < cards.size(); i++) cards.get(i).update();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        for (int i = 0; i < cards.size(); i++) {
            // Point.ZERO draws the cards without a camera offset, in screen coordinates.
            cards.get(i).paint(g, Point.ZERO);
            cards.get(i).drawSkeleton(g, Point.ZERO);
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // Checked before the touch is passed on, so the release that reveals the last card does
        // not also close the view; the next release does.
        if (allRevealed()) {
            view.destroyView();
            return;
        }
        for (int i = 0; i < cards.size(); i++) cards.get(i).onTouch(id, x, y);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void deallocate() {
        for (int i = 0; i < cards.size(); i++) cards.get(i).destroyObject();
        cards.clear();
    }

    @Override
    public void reset() {
    }

    @Override
    public void load() {
    }

    @Override
    public void onAnimationStart(int animID) {
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void checkAnimationWait() {
    }

    @Override
    public void onCommand(int cmd, int i, String[] arg) {
    }

    @Override
    public void onCloudMessage(String message) {
    }
}
