/*
 * Recommends a weapon whenever an equipped gun's ammo status is anything other than "ok". On each
 * update it reads the current game mode, or the level loadout in mode 1001, and recommends a
 * primary or a secondary gun depending on whether the "data" property contains "primary" or
 * "secondary". It then sets the image, recommendedGunId and the power label. The visible flag is
 * used the other way round: showRecommended clears it and draw renders only while it is false,
 * while resetButtons sets it true to stop drawing.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationImageRecommendedGun extends GUIDecoImages{
    /**
     * The first child with ID 1008 seen by showRecommended; update keeps it to change which gun it
     * equips when the preferred gun is locked.
     */
    public EquipButton equipButton;
    /**
     * Either 1 or 2; showRecommended writes slotIndex - 1 as the button's pendingPath, so slot 1
     * becomes "0".
     */
    public int slotIndex;
    /**
     * The gun whose power is shown; it keeps its last value when the recommendation is reset.
     */
    public String recommendedGunId;
    /**
     * The child text carrying a "power" property, found in init.
     */
    public DecorationText powerText;

    public DecorationImageRecommendedGun(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        visible = true;
        resetButtons();
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        // Re-entry guard; the equip button and the power text are disposed before the parent so
        // their references can be cleared.
        disposing = true;
        if (equipButton != null) equipButton.dispose();
        equipButton = null;
        if (powerText != null) powerText.dispose();
        powerText = null;
        super.dispose();

        disposing = false;
    }

    /**
     * Stops the recommendation: setting visible true makes draw skip, the children are shown
     * again, and the equip button's savedData is cleared. When called from the constructor, a null
     * children list makes it return early.
     */
    public final void resetButtons(){
        visible = true;
        if (children == null) return;
        for (int i = 0; i < children.size(); i++) {
            ((GUIEntity) children.get(i)).visible = true;
            if(children.get(i).ID == 1008) {
                ((EquipButton) children.get(i)).savedData = null;
            }
        }
    }

    /**
     * Starts drawing and points the equip button at itemID; slotIndex must be set before the call
     * because pendingPath is built from it.
     */
    public final void showRecommended(String itemID){
        visible = false;
        if (children == null) return;
        for (int i = 0; i < children.size(); i++) {
            ((GUIEntity) children.get(i)).visible = false;
                if(children.get(i).ID == 1008) {
                    ((EquipButton) children.get(i)).pendingPath = slotIndex-1+"";
                    ((EquipButton) children.get(i)).setItemId(itemID);
                    if(equipButton == null){
                        equipButton = ((EquipButton) children.get(i));
                    }
                }
        }
    }

    @Override
    public void init() {
        super.init();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof DecorationText){
                // If several text children carry "power", the last one found is used.
                if (((GUIEntity) children.get(i)).info.properties.containsKey("power")){
                    powerText = (DecorationText) children.get(i);
                }
            }
        }
    }

    @Override
    public void onMessage(int eventID) {
        super.onMessage(eventID);
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        // Draws only after showRecommended has cleared visible.
        if (visible) return;
        super.draw(g, drawPoint);
    }

    @Override
    public void update() {
        super.update();

        // With no game mode, or in mode 1001 without a loadout, there is nothing to recommend
        // from.
        if(LevelInfo.currentGameMode == null) {
            resetButtons();
            return;
        }
        if(LevelInfo.currentGameMode.id == 1001 && LevelInfo.getLoadout() == null){
            resetButtons();
            return;
        }


        // Mode 1001 reads from LevelInfo.getLoadout(). Other modes read from LevelInfo.currentGameMode.
        if(LevelInfo.currentGameMode.id == 1001){

            // The match is case-insensitive; a data value containing neither word leaves the image
            // and id unchanged.
            if(info.properties.getString("data").toLowerCase().contains("primary")) {
                // Primary slot 0 comes first; the second slot is checked only if slot 0 is empty
                // or "ok" and the second primary slot is unlocked.
                if(GunSlotAndEquip.getPrimaryAt(0) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(0).name).equals("ok")) {
                    slotIndex = 1;
                    showRecommended(LevelInfo.getLoadout().primaryGun);
                    // If the preferred gun is locked, the other primary is shown and the button,
                    // already set to the locked gun by showRecommended, is switched to it.
                    // Example: primaryGun locked gives image, id and button secondPrimaryGun, with
                    // pendingPath "0".
                    if(!InformationCenter.isLocked(LevelInfo.getLoadout().primaryGun)){
                        recommendedGunId = LevelInfo.getLoadout().primaryGun;
                        image = GUIData.getItemImage((LevelInfo.getLoadout().primaryGun));
                    } else {
                        recommendedGunId = LevelInfo.getLoadout().secondPrimaryGun;
                        image = GUIData.getItemImage((LevelInfo.getLoadout().secondPrimaryGun));
                        if(equipButton != null) equipButton.setItemId(LevelInfo.getLoadout().secondPrimaryGun);
                    }
                }else if(InformationCenter.isSlotUnlocked("secondPrimaryGunSlot") &&
                        GunSlotAndEquip.getPrimaryAt(1) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(1).name).equals("ok")) {
                    slotIndex = 2;
                    showRecommended(LevelInfo.getLoadout().secondPrimaryGun);
                    if(!InformationCenter.isLocked(LevelInfo.getLoadout().secondPrimaryGun)){
                        recommendedGunId = LevelInfo.getLoadout().secondPrimaryGun;
                        image = GUIData.getItemImage((LevelInfo.getLoadout().secondPrimaryGun));
                    } else {
                        image = GUIData.getItemImage((LevelInfo.getLoadout().primaryGun));
                        recommendedGunId = LevelInfo.getLoadout().primaryGun;
                        if(equipButton != null) equipButton.setItemId(LevelInfo.getLoadout().primaryGun);
                    }

                }else {
                    resetButtons();
                }
            } else if (info.properties.getString("data").toLowerCase().contains("Secondary".toLowerCase())) {
                // Secondary recommendations always use slot index 1, and the pistol in slot 0 is
                // checked before the melee weapon.
                slotIndex = 1;
                if(GunSlotAndEquip.getPistolAt(0) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPistolAt(0).name).equals("ok")) {
                    recommendedGunId = LevelInfo.getLoadout().pistolGun;
                    showRecommended(LevelInfo.getLoadout().pistolGun);
                    image = GUIData.getItemImage((LevelInfo.getLoadout().pistolGun));
                }else if(GunSlotAndEquip.getMeleeGunName() != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok")) {
                    recommendedGunId = LevelInfo.getLoadout().meleeGun;
                    showRecommended(LevelInfo.getLoadout().meleeGun);
                    image = GUIData.getItemImage((LevelInfo.getLoadout().meleeGun));
                }else {
                    resetButtons();
                }
            }

        }else {

            // Same choice as the loadout branch, but the guns come from the current game mode.
            if(info.properties.getString("data").toLowerCase().contains("primary")) {
                if(GunSlotAndEquip.getPrimaryAt(0) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(0).name).equals("ok")) {
                    slotIndex = 1;
                    showRecommended(LevelInfo.currentGameMode.primaryGun);
                    if(!InformationCenter.isLocked(LevelInfo.currentGameMode.primaryGun)){
                        // The assignment inside the call sets recommendedGunId and loads its image
                        // in one step.
                        image = GUIData.getItemImage((recommendedGunId = LevelInfo.currentGameMode.primaryGun));
                    } else {
                        image = GUIData.getItemImage((recommendedGunId = LevelInfo.currentGameMode.secondPrimaryGun));
                        if (equipButton != null) equipButton.setItemId(LevelInfo.currentGameMode.secondPrimaryGun);
                    }
                }else if(InformationCenter.isSlotUnlocked("secondPrimaryGunSlot") &&
                        GunSlotAndEquip.getPrimaryAt(1) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(1).name).equals("ok")) {
                    slotIndex = 2;
                    showRecommended(LevelInfo.currentGameMode.secondPrimaryGun);
                    if(!InformationCenter.isLocked(LevelInfo.currentGameMode.secondPrimaryGun)){
                        image = GUIData.getItemImage((recommendedGunId = LevelInfo.currentGameMode.secondPrimaryGun));
                    } else {
                        image = GUIData.getItemImage((LevelInfo.currentGameMode.primaryGun));
                        recommendedGunId = LevelInfo.currentGameMode.primaryGun;
                        if (equipButton != null) equipButton.setItemId(recommendedGunId);
                    }

                }else {
                    resetButtons();
                }
            } else if (info.properties.getString("data").toLowerCase().contains("Secondary".toLowerCase())) {
                slotIndex = 1;
                if(GunSlotAndEquip.getPistolAt(0) != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPistolAt(0).name).equals("ok")) {
                    showRecommended(recommendedGunId = LevelInfo.currentGameMode.pistolGun);
                    image = GUIData.getItemImage((LevelInfo.currentGameMode.pistolGun));
                }else if(GunSlotAndEquip.getMeleeGunName() != null && !GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok")) {
                    showRecommended(recommendedGunId = LevelInfo.currentGameMode.meleeGun);
                    image = GUIData.getItemImage((LevelInfo.currentGameMode.meleeGun));
                }else {
                    resetButtons();
                }
            }
        }

        // The power label is refreshed only while a recommendation is drawn and a gun id exists.
        if(!visible && powerText != null && recommendedGunId != null){
            powerText.setText(""+InformationCenter.getPower(recommendedGunId));
        }

        // Runs last, so hideRecommendation stops drawing even after a branch above has picked a
        // gun.
        if(LevelInfo.currentGameMode.hideRecommendation){
            resetButtons();
        }
    }
}
