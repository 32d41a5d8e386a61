/*
 * Builds the same three-slot row for an upgrade confirmation button: the original in slot 1 plus
 * "PC" and "USD" copies. slotIndex is set to 0, 1 and 2 so that each button can return to its
 * slot. refresh, reached from the main button's refreshVisuals, enables, disables and hides the
 * buttons. updateAll reloads each button's selected item and level.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonState;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;

public class MultiStateDuplicationManagerUpgrade {

    public boolean disposing = false;
    public UpgradeConfirmationButton mainButton;
    public UpgradeConfirmationButton pcButton;
    public UpgradeConfirmationButton usdButton;


    public UpgradeConfirmationButton[] buttons;
    public Point[] points;


    public MultiStateDuplicationManagerUpgrade(UpgradeConfirmationButton button) {
        initArrays(button);
        initUnlockInfo(button);

        buttons[button.buttonState] = button;

        pcButton=createDuplicate(button, "PC");
        // slotIndex is the buttonState that refreshCurrentData falls back to when nothing is
        // building, and it matches this button's place in buttons.
        pcButton.slotIndex = 0;

        usdButton=createDuplicate(button, "USD");
        usdButton.slotIndex = 2;

        mainButton=button;
        button.slotIndex = 1;

        // remember the slot positions in reverse order, then swap the first two
        for (int i=0; i<buttons.length; i++)
            points[2-i]=new Point(buttons[i].position.x, buttons[i].position.y);

        Point temp = points[1];
        points[1] = points[0];
        points[0] = temp;
    }

    public void dispose(){
        // When reached from UpgradeConfirmationButton.dispose, that button's own flag is already
        // set, so mainButton.dispose below returns at once; this flag covers the reverse path.
        if (disposing)
            return;
        disposing = true;

        buttons = null;
        points = null;

        if (mainButton!=null){
            mainButton.dispose();
        }
        mainButton = null;

        if (pcButton!=null){
            pcButton.dispose();
        }
        pcButton = null;

        if (usdButton!=null){
            usdButton.dispose();
        }
        usdButton = null;

        disposing = false;

    }


    public final void initUnlockInfo(UpgradeConfirmationButton button) {
        for (int ii = 0; ii < button.states.length; ii++) {
            if (button.states[ii].onText != null)
                ((DecorationTextUnlockInfo) button.states[ii].onText).setRank(button.buttonState);
            if (button.states[ii].offText != null)
                ((DecorationTextUnlockInfo) button.states[ii].offText).setRank(button.buttonState);
        }

    }

    /**
     * Takes the same steps as the purchase manager: name suffix, registration, child link, and a
     * rebuild of each state at the copy's offset.
     */
    public final UpgradeConfirmationButton createDuplicate(UpgradeConfirmationButton button, String duplicateType) {
        UpgradeConfirmationButton button2 = new UpgradeConfirmationButton(button, button.name + "_" + duplicateType);
        configureDuplicate(button, duplicateType, button2);

        PolygonMap.entityMap.put(button2.name, button2);
        button.addChild(button2);

        buttons[button2.buttonState] = button2;

        //create duplicate states
        for (int ii = 0; ii < button2.states.length; ii++) {
            button2.states[ii] = new GUIButtonState(button.states[ii], button2.position.x - button.position.x, button2.position.y - button.position.y, button2, PlayerWallet.getCurrencyIndex(duplicateType));
        }

        return button2;
    }


    public final void initArrays(UpgradeConfirmationButton button) {
        buttons= new UpgradeConfirmationButton[3];
        points=new Point[3];

        button.rankLocked=true;
        button.buttonState = 1;
    }

    /**
     * Each button reloads the selected item and level and recomputes its buttonState from the
     * building status.
     */
    public void updateAll(){
        //refresh indexes
        for (int i=0; i<buttons.length; i++){
            buttons[i].refreshCurrentData();
        }
    }

    public final void configureDuplicate(UpgradeConfirmationButton button, String duplicateType, UpgradeConfirmationButton button2) {
        button2.mapInfo.name = button.name + "_" + duplicateType;
        button2.rankLocked = true;
        button2.buttonState = PlayerWallet.getCurrencyIndex(duplicateType);
        // The offset is mirrored: with width 120 and original x 200, currency index 0 gives x 320
        // and index 2 gives x 80.
        button2.position.x = button.position.x - (button2.buttonState - 1) * button.collider.getWidth();
        button2.collider.setPosition(button2.position.x, button2.position.y);
        button2.states = new GUIButtonState[button.states.length];
        button2.isDuplicate = true;
    }

    /**
     * The checks run in order for each slot. A lockedValue below 100 with saved data whose level
     * is not unlocked disables the slot. Otherwise a nonzero price enables it, with buttonState 0
     * while the item is building and the slot index otherwise. Otherwise it is disabled at its
     * slot index.
     */
    public void refreshButtonStates(){
        for (int ii=0;ii<buttons.length;ii++){
            if(buttons[ii].lockedValue != -999 && buttons[ii].lockedValue < 100 && buttons[ii].savedData!=null && !InformationCenter.isLevelUnlocked(buttons[ii].savedData, buttons[ii].lockedValue)){
                buttons[ii].setDisabled(true);
            }
            else if (buttons[ii].lockedValue != -999 && InformationCenter.getPrice(buttons[ii].savedData, buttons[ii].lockedValue, buttons[ii].buttonState) != 0){
                if(ItemBuilder.isBuilding(buttons[ii].savedData, buttons[ii].lockedValue)){
                    buttons[ii].setDisabled(false);
                    buttons[ii].buttonState = 0;

                }
                else{
                    buttons[ii].setDisabled(false);
                    buttons[ii].buttonState = ii;
                }
            }
            else {
                buttons[ii].setDisabled(true);
                buttons[ii].buttonState = ii;
            }
            if(buttons[ii].savedData!=null && buttons[ii].lockedValue !=-999 && InformationCenter.requiresBuilding(buttons[ii].savedData))
            {
                // While an item that requires building is being built, every button except
                // mainButton is hidden; nothing in this method unhides them.
                if(ItemBuilder.isBuilding(buttons[ii].savedData, buttons[ii].lockedValue) && !(buttons[ii].equals(mainButton))){
                    buttons[ii].hidden = true;
                }
            }

        }
    }

    public void refresh(){
        refreshButtonStates();
    }

}
