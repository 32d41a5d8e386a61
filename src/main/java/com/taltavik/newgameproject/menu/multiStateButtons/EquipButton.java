/*
 * Shows or hides an equip button for the item held in savedData. applyStatus shows the button and
 * selects the equipToggleKey state when the item can be equipped and is not yet equipped;
 * otherwise it hides the button, except that a button without a jsonPath property keeps its
 * current visibility for a non-empty item. init calls applyUpdate with 8000, which can reveal a
 * hidden button for an equippable item or an equipped non-default one. The static equipped flag is
 * shared by every instance: while it is set, refreshVisuals hides the button. Nothing is drawn
 * while savedData is null.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EquipButton extends GUIButtonMultiState {
    public boolean noJsonPath;
    public static boolean equipped;
    public static String equipToggleKey = "equipToggle";
    public String pendingPath;



    public EquipButton(EntityMapInfo entityMapInfo, int i, int i2) {
        super(entityMapInfo, i, i2);
        lockedValue = 100;
        useCurrentLevel = false;
        if (configString.equals("")) {
            useCurrentType = true;
        }
        // Constructing any equip button resets the shared equipped flag.
        equipped = false;
        if (!properties.containsKey("jsonPath")) {
            noJsonPath = true;
        }
        // Configs containing "recommeded" drop the saved item, so the button draws nothing until
        // setItemId supplies one.
        if (configString.contains("recommeded")) {
            savedData = null;
        }
    }

    public static void resetStatic(){
    }

    /**
     * Restores both static values to their initial state.
     */
    public static void resetEquipState(){
        equipToggleKey = "equipToggle";
        equipped = false;
    }

    public boolean disposing5 = false;

    @Override
    public void dispose() {
        if (disposing5) {
            return;
        }

        disposing5 = true;

        super.dispose();

        disposing5 = false;
    }

    @Override
    public void handleRelease(int lastX, int lastY, int pointer) {
        super.handleRelease(lastX, lastY, pointer);
    }

    @Override
    public void refreshVisuals() {
        super.refreshVisuals();
        if (!hidden) {
            applyStatus(savedData, lockedValue, buttonState, false);
        }
        // This check runs after applyStatus, so equipped hides the button even when the item could
        // be equipped.
        if (equipped) {
            hidden = true;
        }
    }


    @Override
    public String getTextureSuffix() {
        return mapInfo.properties.getOrDefault("jsonPath", "jsonFiles/equipButton.json");
    }

    @Override
    public void init() {
        super.init();
        applyUpdate(8000);
    }


    @Override
    public void applyStatus(String state, int weaponIndex, int value, boolean changedFlag) {
        if (state != null && !state.equals("")) {
            if (InformationCenter.canEquip(state) && !InformationCenter.isEquipped(state)) {
                hidden = false;
                selectState(equipToggleKey, false);
            } else if (!noJsonPath) {
                hidden = true;
            }
        } else {
            hidden = true;
        }
    }



    @Override
    public void applyUpdate(int index) {
        super.applyUpdate(index);
        if (!configString.contains("recommeded")) {
            // For index 8000, which init also passes, a hidden button is shown again for an
            // equippable item or for an equipped item that is not a default.
            if (index == 8000 && hidden) {
                if (InformationCenter.canEquip(savedData)) {
                    hidden = false;
                } else if (savedData != null && InformationCenter.isEquipped(savedData) && !InformationCenter.isDefaultItem(savedData)) {
                    hidden = false;
                }
            }
            if (equipped && !InformationCenter.isEquipped(savedData)) {
                equipped = false;
            }
        }
    }

    public void setItemId(String id) {
        // Changing the item reruns refreshVisuals, so visibility follows the new item at once.
        savedData = id;
        refreshVisuals();
    }

    @Override
    public void draw(PolygonSpriteBatch gl, Point point) {
        if (savedData == null) {
            return;
        }
        super.draw(gl, point);
    }

    @Override
    public void render(PolygonSpriteBatch gl, Point point) {
        if (savedData == null) {
            return;
        }
        super.render(gl, point);
    }

}
