/*
 * Runs crate opening as one view. The constructor builds the crate and shows the crate screen.
 * onCrateOpened, called once the crate bursts, opens the crate, takes one crate of its rarity from
 * the profile and swaps in the card screen. destroyView returns to the warehouse, and deallocate
 * releases the cards and the font.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.OpenCrateScreen;

import java.io.IOException;

/**
 * Opens one crate of the warehouse: the crate screen until it bursts open, then the item cards.
 * Opening uses up one crate of that rarity and grants its items; leaving returns to the warehouse (526).
 */
public class ViewOpenCrate extends GameView {
    public static final int WAREHOUSE_VIEW = 526;

    public LootCrate crate;
    public GameFont font;
    public OpenCrateScreen crateScreen;
    public OpenCardScreen cardScreen;
    public boolean destroyed;

    public ViewOpenCrate(LootCrate.CrateRarity rarity) {
        super("ViewOpenCrate");
        crate = new LootCrate(rarity);
        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        crateScreen = new OpenCrateScreen(0, this);
        crateScreen.initialize();
        showScreen(crateScreen, false);
    }

    /**
     * The crate burst at (x, y): the items are rolled and granted, and the cards come up.
     */
    public void onCrateOpened(float x, float y) {
        // Guards against a second burst, which would roll the crate again and take another crate
        // from the profile.
        if (cardScreen != null) return;
        crate.open();
        // Any rarity other than Common or Rare is charged as Legendary.
        if (crate.rarity == LootCrate.CrateRarity.Common) PlayerProfile.addCommonLootCrates(-1);
        else if (crate.rarity == LootCrate.CrateRarity.Rare) PlayerProfile.addRareLootCrates(-1);
        else PlayerProfile.addLegendaryLootCrates(-1);
        cardScreen = new OpenCardScreen(1, this);
        cardScreen.init();
        showScreen(cardScreen, false);
    }

    public void destroyView() {
        // The flag makes repeated calls switch to the warehouse only once.
        if (destroyed) return;
        destroyed = true;
        Game.setView(WAREHOUSE_VIEW);
    }

    @Override
    public void deallocate() {
        if (cardScreen != null) cardScreen.deallocate();
        cardScreen = null;
        crateScreen = null;
        if (font != null) font.dispose();
        font = null;
    }
}
