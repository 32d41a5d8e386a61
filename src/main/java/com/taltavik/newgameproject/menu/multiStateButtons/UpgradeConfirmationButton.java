/*
 * A confirmation button for upgrades that, once initialised with a collider, owns a
 * MultiStateDuplicationManagerUpgrade holding its PC and USD copies. Its data follows the item and
 * level currently selected in GUIData. refreshVisuals and onEvent forward to the manager, and
 * dispose tears the manager down before the button itself.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.shop.ItemBuilder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class UpgradeConfirmationButton extends GUIButtonMultiState{

    public int slotIndex;

    public MultiStateDuplicationManagerUpgrade manager;

    public boolean disposing = false;

    public UpgradeConfirmationButton(EntityMapInfo info, int lockedValue, int orderID) {
        super(info, lockedValue, orderID);
        this.isGated = true;
        useCurrentType = true;
        useCurrentLevel = true;
    }

    @Override
    public void dispose(){
        if (disposing)
            return;
        disposing = true;

        if (manager!=null){
            manager.dispose();
        }
        manager=null;

        super.dispose();

        disposing = false;
    }

    @Override
    public void refreshVisuals() {
        super.refreshVisuals();

        if (manager!=null){
            manager.refresh();
        }
    }

    @Override
    public void init() {
        if (!isGated)
            return;

        super.init();

        // The manager reads the collider width to place the copies, so no manager is built without
        // a collider. A failed build leaves manager null, and every use checks for that.
        if (collider==null)
            return;

        try {
            manager=new MultiStateDuplicationManagerUpgrade(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTextureSuffix() {
        return "jsonFiles/confirmButton.json";
    }

    @Override
    public void refreshCurrentData() {
        if(useCurrentType) savedData = GUIData.getSelectedItem();
        if(useCurrentLevel) lockedValue = GUIData.getSelectedIndex();

        // While the item is building, buttonState is forced to 0; otherwise it returns to the slot
        // the manager assigned.
        if(ItemBuilder.isBuilding(savedData, lockedValue)){buttonState = 0; }else {buttonState = slotIndex;}
    }



    @Override
    public void selectState(String msg, boolean resetRender) {
        if (msg==null)
            return;

        super.selectState(msg, resetRender);
        // Passes the current buttonState to the newly selected state's unlock info.
        if (currentState != null) currentState.setUnlockInfo(buttonState);
    }

    @Override
    public void onEvent(int event) {
        super.onEvent(event);

        if (manager!=null){
            manager.updateAll();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        super.draw(g, cameraOffset);
    }

    /**
     * Copies get no manager here, and their slotIndex stays 0 until the manager sets it.
     */
    public UpgradeConfirmationButton(UpgradeConfirmationButton button, String name) {
        super(button, name);
    }
}
