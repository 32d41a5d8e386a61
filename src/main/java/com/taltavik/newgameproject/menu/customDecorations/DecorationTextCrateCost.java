/*
 * Price label for a loot crate whose id, base price and currency come from the "refdata" property.
 * The label is recomputed on every draw. Owned free crates show "FREE", rare and legendary crates
 * show nothing while GUIData reports them available, and otherwise the price from
 * InformationCenter is shown.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextCrateCost extends DecorationText {

    public String crateId;
    public int price;
    public int walletType;
    public boolean disposing = false;

    public DecorationTextCrateCost(EntityMapInfo eme) {
        super(eme);
        parseData(eme.properties.getString("refdata"));
    }

    @Override
    public void dispose() {

        if(disposing){
            return;
        }

        disposing = true;

        super.dispose();

        disposing = false;
    }

    public final void parseData(String refData) {
        // refdata must hold three pipe-separated fields: the crate id, an integer price and a
        // currency name.
        String[] temp = Utility.splitString(refData, "\\|");
        crateId = temp[0];
        price = Integer.parseInt(temp[1]);
        walletType = PlayerWallet.getCurrencyIndex(temp[2]);
    }

    public void updateLabel() {
        // Ids other than commonCrate, rareCrate and legendaryCrate never change the text.
        if (crateId.equals("commonCrate")) {
            if (PlayerProfile.commonLootCrates > 0) {
                setText("FREE");
            } else if (Game.isFree) {
                setPriceText(crateId, price, walletType);
            } else {
                setPriceText(crateId, price, walletType);
            }
        } else if (crateId.equals("rareCrate")) {
            // Availability is checked before owned crates, so an available rare crate shows an
            // empty label even when some are owned.
            if (GUIData.isRareAvailable()) {
                setText("");
            } else if (PlayerProfile.rareLootCrates > 0) {
                setText("FREE");
            } else {
                setPriceText(crateId, price, walletType);
            }
        } else if (crateId.equals("legendaryCrate")) {
            if (GUIData.isLegendaryAvailable()) {
                setText("");
            } else if (PlayerProfile.legendaryLootCrates > 0) {
                setText("FREE");
            } else {
                setPriceText(crateId, price, walletType);
            }
        }
    }

    public void setPriceText(String crateId, int price, int walletType) {
        String prefix = "";
        // Only currency index 0 gets the icon; other currencies start with a bare space. For
        // example, 49.9 at index 1 becomes " 49".
        if (walletType == 0){
            prefix = GameFont.currencyIcon;
        }

        text = prefix+" "+(int)InformationCenter.getPrice(crateId,price,walletType);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        // Recomputed every draw, so the label follows crate counts and availability without
        // needing messages.
        updateLabel();
        super.draw(g, drawPoint);
    }
}
