/*
 * Text decoration showing how many loot crates of one rarity the player owns; the rarity comes
 * from the "refdata" label, and the count is read from PlayerProfile on every draw.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.LootCrate;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextCrateNumber extends DecorationText {

    public LootCrate.CrateRarity rarity;
    public boolean disposing = false;

    public DecorationTextCrateNumber(EntityMapInfo eme) {
        super(eme);
        String label = eme.properties.getString("refdata");
        // Any label other than common, rare or legendary leaves rarity null.
        if (label.equals("common")) {
            rarity = LootCrate.CrateRarity.Common;
        } else if (label.equals("rare")) {
            rarity = LootCrate.CrateRarity.Rare;
        } else if (label.equals("legendary")) {
            rarity = LootCrate.CrateRarity.Legendary;
        }
    }

    @Override
    public void dispose() {

        if(disposing){
            return;
        }

        // Re-entry guard; rarity is cleared before the parent disposes.
        disposing = true;

        rarity = null;
        super.dispose();

        disposing = false;
    }

    public final int getOwnedCount(LootCrate.CrateRarity rarity) {
        // rarity must be set here, because switching on a null enum throws NullPointerException,
        // and that includes after dispose.
        switch (rarity) {
            case Common:
                return PlayerProfile.commonLootCrates;
            case Rare:
                return PlayerProfile.rareLootCrates;
            case Legendary:
                return PlayerProfile.legendaryLootCrates;
            default:
                return 0;
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        int crateNum = getOwnedCount(rarity);
        // Nothing is drawn for zero crates; 3 owned crates draw as "x 3".
        if (crateNum == 0) {
            return;
        }
        setText("x "+crateNum);
        super.draw(g, drawPoint);
    }
}
