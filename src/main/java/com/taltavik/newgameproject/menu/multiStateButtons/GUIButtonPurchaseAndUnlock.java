/*
 * A gated multi-state purchase button that starts in the "singleBuildNow" state. init runs the
 * base setup only while gated. Once a collider exists, it attaches a MultiStateDuplicationManager
 * for the character and gadget texture configs. applyStatus switches to "purchased" when
 * weaponIndex is -999. Update event 8006 reapplies the status directly; other events go through
 * the base update and then hide the button if its item is already purchased. refreshCurrentData
 * copies the selected item and index from GUIData when the use-current flags are set.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GUIButtonPurchaseAndUnlock extends GUIButtonMultiState {

    public String unusedLabel;


    public GUIButtonPurchaseAndUnlock(EntityMapInfo entityMapInfo, int i, int i2) {
        super(entityMapInfo, i, i2);
        selectState("singleBuildNow", false);
        isGated = true;
    }


    public boolean disposing6 = false;

    @Override
    public void dispose() {
        // Re-entry guard for dispose; it is cleared afterwards so a later dispose call runs again.
        if (disposing6) return;
        disposing6 = true;


        super.dispose();

        disposing6 = false;
    }


    @Override
    public String getTextureSuffix() {
        // A jsonPath map property overrides the default texture config.
        return mapInfo.properties.getOrDefault("jsonPath", "jsonFiles/purchaseAndUnlockCharacter.json");
    }

    @Override
    public void init() {
        if (isGated) {
            super.init();
            // Without a collider, init stops before creating a duplication manager.
            if (super.collider == null) {
                return;
            }
            if (getTextureSuffix().contains("purchaseAndUnlockCharacter") || getTextureSuffix().contains("purchaseAndUnlockGadgets")) {

                duplicationManager = new MultiStateDuplicationManager(this);
            }
        }
    }

    @Override
    public void parseCurrentInfo() {
        super.parseCurrentInfo();
    }

    @Override
    public void refreshCurrentData() {
        if (useCurrentType) {
            savedData = GUIData.getSelectedItem();
        }
        if (useCurrentLevel) {
            lockedValue = GUIData.getSelectedIndex();
        }
    }

    @Override
    public void applyStatus(String state, int weaponIndex, int value, boolean hasNewLevel) {

        // A weaponIndex of -999 is treated as purchased and skips the base status logic.
        if (weaponIndex == -999) {
            selectState("purchased", false);
            return;
        }

        super.applyStatus(state, weaponIndex, value, hasNewLevel);
    }



    @Override
    public void applyUpdate(int index) {
        // Event 8006 passes true as the new-level flag and skips the purchased check below.
        if (index == 8006) {
            applyStatus(savedData, lockedValue, buttonState, true);
            return;
        }
        super.applyUpdate(index);
        if (InformationCenter.isPurchased(savedData)) {
            hidden = true;
        }
    }

    /**
     * A copy built from an existing button plus extra states also starts in "singleBuildNow".
     */
    public GUIButtonPurchaseAndUnlock(GUIButtonPurchaseAndUnlock guibutton, String extraStates) {
        super(guibutton,extraStates);
        selectState("singleBuildNow", false);
    }
}
