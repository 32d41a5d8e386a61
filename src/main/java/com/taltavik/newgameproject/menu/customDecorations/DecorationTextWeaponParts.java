/*
 * Shows the selected shop item's part count as "Parts: n / max", tinted by the item's rarity. The
 * text and tint are rebuilt on every `render`, and the text is drawn only when the item reports
 * that it has parts.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextWeaponParts extends DecorationText {

    public DecorationTextWeaponParts(EntityMapInfo instance) {
        super(instance);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void render(PolygonSpriteBatch g, Point cameraOffset) {
        // The lookup, tint and text are refreshed every frame, so a selection change shows up
        // without any extra call; they are updated even when nothing is drawn.
        Information information = InformationCenter.getInformation(GUIData.getSelectedItem());
        applyRarityColor(information);
        setText("Parts: " + information.parts + " / " + information.maxParts);
        if (information.hasParts()) {
            super.render(g, cameraOffset);
        }
    }

    /**
     * Upper-cases both sides, so the rarity match ignores case; a rarity outside the four listed
     * keeps whatever tint was already set.
     */
    public final void applyRarityColor(Information info) {
        if (info.rarity.toUpperCase().equals("common".toUpperCase())) {
            tintRed = 255;
            tintGreen = 255;
            tintBlue = 255;
        } else if (info.rarity.toUpperCase().equals("rare".toUpperCase())) {
            tintRed = 5;
            tintGreen = 220;
            tintBlue = 237;
        } else if (info.rarity.toUpperCase().equals("legendary".toUpperCase())) {
            tintRed = 232;
            tintGreen = 199;
            tintBlue = 0;
        } else if (info.rarity.toUpperCase().equals("epic".toUpperCase())) {
            tintRed = 115;
            tintGreen = 50;
            tintBlue = 189;
        }
    }
}
