/*
 * A HUD image that shows itself and its children only while the weapon slot named by its "data"
 * attribute reports "veryLow" ammo. On each update, no current level together with a missing game
 * mode or mode id 1001 hides the whole group and stops there. Otherwise the one slot that matches
 * indicatorType ("veryLowPrimary1", "veryLowPrimary2", "veryLowPistol" or "veryLowMelee") decides
 * visibility. Its paint, paintScreen and paintOverlay overrides only delegate to GUIDecoImages, so
 * the drawing comes entirely from the parent.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class VeryLowIndicator extends GUIDecoImages {

    public String indicatorType;

    public boolean isDisposing = false;

    public VeryLowIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        // update calls indicatorType.equals, so the "data" attribute must be set for the object to
        // update.
        indicatorType = entityMapInfo.attributes.get("data");
    }

    @Override
    public void deallocate() {
        // This guard makes a nested call during super.deallocate return at once; the flag is
        // cleared after.
        if (isDisposing)
            return;

        isDisposing = true;

        super.deallocate();
        isDisposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch graphics, Point cameraPos) {
        super.paint(graphics, cameraPos);
    }

    @Override
    public void paintScreen(PolygonSpriteBatch graphics) {
        super.paintScreen(graphics);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch graphics, Point cameraPos) {
        super.paintOverlay(graphics, cameraPos);
    }

    @Override
    public void update() {
        super.update();
        Level lvl = LevelInfo.getCurrentLevel();
        // In any other mode the ammo checks still run even with no current level.
        if ((lvl == null) && (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001)) {
            hidden = true;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = true;
                }
            }
            return;
        }

        // The status must equal exactly "veryLow". A status of "low" does not match here and
        // reaches the hiding branch.
        if (indicatorType.equals("veryLowPrimary1") && GunSlotAndEquip.getPrimaryAt(0) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(0).name).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (indicatorType.equals("veryLowPrimary2") && GunSlotAndEquip.getPrimaryAt(1) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPrimaryAt(1).name).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;

        } else if (indicatorType.equals("veryLowPistol") && GunSlotAndEquip.getPistolAt(0) != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getPistolAt(0).name).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (indicatorType.equals("veryLowMelee") && GunSlotAndEquip.getMeleeGunName() != null && GunSlotAndEquip.getAmmoStatus(GunSlotAndEquip.getMeleeGunName()).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else {
            // An unknown indicatorType, an empty slot or any other status all end here and hide
            // the group.
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = true;
                }
            }
            hidden = true;
        }

    }
}
