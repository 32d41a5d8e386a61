/*
 * Image decoration whose picture is chosen by a key taken from the "data" property. loadItemImage
 * maps the key to the player's skin, a primary, pistol or melee icon from GunSlotAndEquip, or an
 * item image named by the key itself. Event 8001 reloads the picture, and draw does nothing while
 * no image is set.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationImagePlayerInfo extends GUIDecoImages {
    public boolean disposing = false;
    public String dataKey;
    public DecorationImagePlayerInfo(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        dataKey = entityMapInfo.properties.getString("data");
        if(dataKey != null) {
            // The data value needs a '>' separator, and only the second segment is kept; without a
            // data property, no image is ever loaded.
            dataKey = Utility.splitString(dataKey, ">")[1];
            loadItemImage();
        }

    }

    @Override
    public void dispose(){

        if(disposing){
            return;
        }

        disposing = true;

        super.dispose();

        disposing = false;
    }

    public final void loadItemImage() {
        // Clearing first means a lookup that returns null leaves nothing to draw, not the previous
        // picture.
        this.image = null;
        if(dataKey.contains("playerSkin") || dataKey.contains("currentSkin")){
            // Keys containing playerSkin or currentSkin use the player id as the item name; the
            // other keys must match exactly, and currentPrimaryGun and currentPrimaryGun1 both
            // read primary slot 0.
            image = GUIData.getItemImage(PlayerProfile.getPlayerId());
        } else if (dataKey.equals("currentPrimaryGun")){
            image = GunSlotAndEquip.getPrimaryIcon(0);
        } else if (dataKey.equals("currentPrimaryGun1")){
            image = GunSlotAndEquip.getPrimaryIcon(0);
        } else if (dataKey.equals("currentPrimaryGun2")){
            image = GunSlotAndEquip.getPrimaryIcon(1);
        } else if (dataKey.equals("currentMelee")){
            image = GUIData.getItemImage(GunSlotAndEquip.getMeleeGunName());
        } else if (dataKey.equals("currentPistol")){
            image = GunSlotAndEquip.getPistolIcon(0);
        } else if (dataKey.equals("rc")){
            image = GUIData.getItemImage("rc");
        } else if (dataKey.equals("pc")){
            image = GUIData.getItemImage("pc");
        } else {
            image = GUIData.getItemImage(dataKey);
        }
    }

    @Override
    public void onMessage(int eventID) {
        switch (eventID){
            case 8001:

                // dataKey is null when the entity had no data property, so there is nothing to
                // reload.
                if (dataKey != null) {
                    loadItemImage();
                }
                break;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        if (image == null) {
            return;
        }
        super.draw(g, drawPoint);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point drawPoint) {
        super.drawOverlay(g, drawPoint);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
        super.drawBackground(g);
    }

}
