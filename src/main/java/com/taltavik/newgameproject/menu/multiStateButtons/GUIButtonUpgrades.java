/*
 * Upgrade slot button for one stat level (lockedValue) of the item in savedData. A press on a
 * visible button makes its level the selected index in GUIData and sends external event 8000 to
 * the PolygonMap instance. refreshVisuals hides the button when that stat is unavailable.
 * refreshCurrentData sets buttonState to 0 while the level is upgrading and to 1 otherwise.
 * GUIDataBarUpgradable previews the next-level value for whichever level is selected.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonUpgrades extends GUIButtonMultiState {


    public GUIButtonUpgrades(EntityMapInfo entityMapInfo, int i, int i2) {
        super(entityMapInfo, i, i2);
    }


    @Override
    public void handlePress(int lastX, int lastY, int pointer) {
        if (hidden) return;
        if (!stopped) {
            super.handlePress(lastX, lastY, pointer);
        }
        // Selection and the 8000 notification happen even when stopped, so a stopped slot still
        // changes which level the bars preview.
        GUIData.setSelectedIndex(lockedValue);
        PolygonMap.getInstance().notifyGUIExternalEvent(8000);
    }

    @Override
    public void handleRelease(int lastX, int lastY, int pointer) {
        if (hidden || stopped) return;

        super.handleRelease(lastX, lastY, pointer);
    }

    @Override
    public void refreshVisuals() {
        super.refreshVisuals();
        // Visibility is recomputed after the base refresh, so stat availability decides it and
        // applyStatus sees the result.
        hidden = !InformationCenter.isStatAvailable(savedData, lockedValue);
        applyStatus(savedData, lockedValue, buttonState, false);
    }

    @Override
    public void refreshCurrentData() {
        if (useCurrentType) {
            savedData = GUIData.getSelectedItem();
        }

        if (ItemBuilder.isUpgrading(savedData, lockedValue)) {
            // State 0 marks a level being upgraded and state 1 marks an idle level.
            buttonState = 0;
        } else {
            buttonState = 1;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch gl, Point point) {
        super.draw(gl, point);
    }

    @Override
    public String getTextureSuffix() {
        return "jsonFiles/upgradeButton.json";
    }
}
