/*
 * Turns one purchase-and-unlock button into a row of three: the original in slot 1 plus "PC" and
 * "USD" copies, each registered in PolygonMap.entityMap and attached as a child of the original.
 * onStateChanged reads the main button's state key, hides or shows buttons, may pick a follow-up
 * state, and calls layoutButtons, which repositions the visible buttons around the panel2 entity.
 * refreshAll reselects each button's stored unusedLabel, then updateStates enables slots by price
 * and lays the row out again.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttons.GUIButtonState;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

public class MultiStateDuplicationManager {

    public boolean disposing = false;
    public GUIButtonPurchaseAndUnlock mainButton,pcButton,usdButton;


    /**
     * Indexed by buttonState at creation: the original at 1 and each copy at its currency index,
     * so all three slots are filled only when those indices are 0 and 2.
     */
    public GUIButtonPurchaseAndUnlock[] buttons;
    public Point[] points;


    public MultiStateDuplicationManager(GUIButtonPurchaseAndUnlock button) {
        // initArrays must run first because it sets buttonState to 1, the rank that initUnlockInfo
        // then writes into every state text.
        initArrays(button);
        initUnlockInfo(button);

        buttons[button.buttonState] = button;

        pcButton=createDuplicate(button, "PC");
        usdButton=createDuplicate(button, "USD");
        mainButton=button;

        // remember the slot positions in reverse order, then swap the first two
        for (int i=0; i<buttons.length; i++)
            points[2-i]=new Point(buttons[i].position.x, buttons[i].position.y);

        // Trace: the loop stores buttons[2] at points[0], buttons[1] at points[1] and buttons[0]
        // at points[2]; after the swap, points[0] is the original's position, points[1] is
        // buttons[2]'s and points[2] is buttons[0]'s. The loop needs every slot filled, or it
        // fails on a null entry.
        Point temp = points[1];
        points[1] = points[0];
        points[0] = temp;
    }

    public void dispose(){
        // A nested call made while disposal is running returns at once; afterwards the arrays and
        // button fields are null, so no other method may be called.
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


    /**
     * Every non-null state text must be a DecorationTextUnlockInfo, or the cast throws
     * ClassCastException; each one gets the button's current buttonState as its rank.
     */
    public final void initUnlockInfo(GUIButtonPurchaseAndUnlock button) {
        for (int ii = 0; ii < button.states.length; ii++) {
            if (button.states[ii].onText != null)
                ((DecorationTextUnlockInfo) button.states[ii].onText).setRank(button.buttonState);
            if (button.states[ii].offText != null)
                ((DecorationTextUnlockInfo) button.states[ii].offText).setRank(button.buttonState);
        }

    }

    /**
     * The copy is named original_type, so a button named shop with "USD" becomes shop_USD. The
     * copy is registered under that name, made a child of the original and stored in the slot
     * given by its currency index. configureDuplicate leaves its states array empty, and the loop
     * below must fill it.
     */
    public final GUIButtonPurchaseAndUnlock createDuplicate(GUIButtonPurchaseAndUnlock button, String duplicateType) {
        GUIButtonPurchaseAndUnlock button2 = new GUIButtonPurchaseAndUnlock(button, button.name + "_" + duplicateType);
        configureDuplicate(button, duplicateType, button2);

        PolygonMap.entityMap.put(button2.name, button2);
        button.addChild(button2);

        buttons[button2.buttonState] = button2;

        //create duplicate states
        for (int ii = 0; ii < button2.states.length; ii++) {
            if(button.states[ii].equals("canUnlockByRank")){
                Debug.log("STOP");
            }
            // Each state is rebuilt from the original's state at the same index, shifted by the
            // copy's offset from the original and tagged with the copy's currency index.
            button2.states[ii] = new GUIButtonState(button.states[ii], button2.position.x - button.position.x, button2.position.y - button.position.y, button2, PlayerWallet.getCurrencyIndex(duplicateType));
        }

        return button2;
    }

    public void enableAll(){
        PolygonMap.entityMap.get(buttons[0].name).hidden=true;
        PolygonMap.entityMap.get(buttons[1].name).hidden=true;
        PolygonMap.entityMap.get(buttons[2].name).hidden=true;
    }

    public final void disableSecond(){
        PolygonMap.entityMap.get(buttons[0].name).hidden=true;
        PolygonMap.entityMap.get(buttons[1].name).hidden=false;
        PolygonMap.entityMap.get(buttons[2].name).hidden=true;
    }

    public final void initArrays(GUIButtonPurchaseAndUnlock button) {
        buttons=new GUIButtonPurchaseAndUnlock[3];
        points=new Point[3];

        button.rankLocked=true;
        button.buttonState = 1;
    }

    /**
     * Purchase, upgrade and build keys collapse the row to the main button, which takes a
     * follow-up state. Unlock keys reselect every button through refreshAll. Speed-build keys
     * enable only slots with a nonzero speed-build cost. Any other key unhides all three.
     */
    public void onStateChanged(String stateKey) {
        if (stateKey.equals("canUnlockByRank")) {
            disableSecond();
        } else if (stateKey.equals("purchased")) {
            disableSecond();
        } else if (stateKey.equals("canPurchase") || stateKey.equals("insufficientPurchaseCredits") ||
                stateKey.equals("canUpgrade") ||
                stateKey.equals("canBuild") || stateKey.equals("insufficientBuildCredits") ) {

            if (Game.skipBuildNowOption) {
                pcButton.hidden=true;
                usdButton.hidden=true;

                layoutButtons();

                // State refreshes through EquipButton are switched off while labels are recorded;
                // refreshAll switches them back on, but the branch further down leaves them off.
                EquipButton.allowStateRefresh = false;

                mainButton.currentState.setImage(false);
                mainButton.unusedLabel = stateKey;
                pcButton.unusedLabel = pcButton.getStatusKey();
                usdButton.unusedLabel = usdButton.getStatusKey();
                refreshAll();
                return;
            }

            // offer building right away when there is a build price, otherwise buying
            if(InformationCenter.getItemType(mainButton.savedData) != 9
                    && (InformationCenter.getPrice(mainButton.savedData, mainButton.lockedValue, 1) != 0 || InformationCenter.getPrice(mainButton.savedData, mainButton.lockedValue, 0) != 0)){
                mainButton.selectState("singleBuildNow", false);
            }else if(InformationCenter.isPurchased(mainButton.savedData, mainButton.lockedValue)){
                // With no build or buy price and the item already purchased, the main button is
                // hidden as well, so layoutButtons moves none of the three.
                mainButton.hidden=true;
            }else {
                mainButton.selectState("BuyNow", false);
            }


            pcButton.hidden=true;
            usdButton.hidden=true;

            layoutButtons();

            EquipButton.allowStateRefresh = false;

            mainButton.currentState.setImage(false);
            mainButton.unusedLabel = stateKey;
            pcButton.unusedLabel = pcButton.getStatusKey();
            usdButton.unusedLabel = usdButton.getStatusKey();

        } else if (stateKey.contains("fbShare")) {
            enableAll();
            mainButton.hidden=false;
            layoutButtons();

        }else if (stateKey.equals("canUnlock") || stateKey.equals("insufficientUnlockCredits")) {
            mainButton.unusedLabel = stateKey;
            pcButton.unusedLabel = pcButton.getStatusKey();
            usdButton.unusedLabel = usdButton.getStatusKey();
            refreshAll();

        }else if(stateKey.equals("insufficientSpeedBuildCredits") || stateKey.equals("canSpeedBuild")){
            // A slot is enabled only when its lockedValue is set (not -999) and its speed-build
            // cost at its current buttonState is nonzero.
            for (int ii = 0; ii < buttons.length; ii++) {
                if (buttons[ii].lockedValue != -999 && InformationCenter.getSpeedBuildCost(buttons[ii].savedData, buttons[ii].lockedValue, buttons[ii].buttonState) != 0)
                    buttons[ii].setDisabled(false);
                else
                    buttons[ii].setDisabled(true);
            }

        } else {
            for (int ii = 0; ii < buttons.length; ii++) {
                buttons[ii].hidden = false;
            }
        }
    }

    /**
     * Enablement depends on the price for the slot's lockedValue at its buttonState. buttonState
     * is then reset to the slot index in both branches, so after this call each button's state
     * matches its position in buttons.
     */
    public void updateStates() {
        for (int ii = 0; ii < buttons.length; ii++) {
            if (buttons[ii].lockedValue != -999 && InformationCenter.getPrice(buttons[ii].savedData, buttons[ii].lockedValue, buttons[ii].buttonState) != 0) {
                buttons[ii].setDisabled(false);
                buttons[ii].buttonState = ii;
            }
            else {
                buttons[ii].setDisabled(true);
                buttons[ii].buttonState = ii;
            }
        }

        layoutButtons();
    }

    public final void detachDuplicates(){
        mainButton.removeChild(pcButton);
        mainButton.removeChild(usdButton);
    }
    public final void attachDuplicates() {
	    mainButton.addChild(pcButton);
        mainButton.addChild(usdButton);
    }

    public void updateAll(){
        //refresh indexes
        for (int i=0; i<buttons.length; i++){
            buttons[i].refreshCurrentData();
        }
    }

    /**
     * Example for a purchase or build key: a panel centre of 400 and a button width of 100 give
     * startX 300. Two visible buttons land at x 300 and 400, and three land at 300, 400 and 500. A
     * single visible button sends all three to the main button's map x at points[0].y. Other keys
     * stack the visible buttons at points[0].x, taking y from points[0], points[1] and so on.
     */
    public void layoutButtons(){
        detachDuplicates();
        //layout reflect current state
        Entity panel = PolygonMap.entityMap.get("panel2");
        float startX = panel.centerX-mainButton.collider.getWidth();
        if(mainButton.currentState.stateKey.equals("canPurchase") ||
                mainButton.currentState.stateKey.equals("insufficientPurchaseCredits")||
                mainButton.currentState.stateKey.equals("canBuild") ||
                mainButton.currentState.stateKey.equals("insufficientBuildCredits")){
            int activeButtons=0;
            for (int ii=0; ii<buttons.length; ii++){
                if (!buttons[ii].hidden)
                    activeButtons++;
            }

            if (activeButtons==2)
                startX=panel.centerX-mainButton.collider.getWidth();

            for (int ii=0, current=0; ii<buttons.length; ii++){
                if (activeButtons==1 || buttons[ii].hidden){
                    if (activeButtons==1){
                        buttons[ii].setPosition(mainButton.mapInfo.position[0], points[current].y);
                    }
                    continue;
                }
                buttons[ii].setPosition(startX, points[current].y);

                current++;
                startX+=buttons[ii].collider.getWidth();
            }

        }else{
            for (int ii=0, current=0; ii<buttons.length; ii++){
                if (buttons[ii].hidden)
                    continue;
                buttons[ii].setPosition(points[0].x, points[current].y);
                current++;
            }
        }

        attachDuplicates();
        // Each main-state text takes the y of the PC copy's text at the same index, which assumes
        // the copy's state has that text whenever the main state does.
        for (int ii=0; ii<mainButton.states.length; ii++){

            if (mainButton.states[ii].onText!=null)
                mainButton.states[ii].onText.position.y=pcButton.states[ii].onText.position.y;
            if (mainButton.states[ii].offText!=null)
                mainButton.states[ii].offText.position.y= pcButton.states[ii].offText.position.y;
        }

    }

    /**
     * EquipButton refreshes are allowed again before each button is forced to reselect its stored
     * unusedLabel with a render reset; updateStates then fixes enablement and runs layoutButtons.
     */
    public void refreshAll(){
        EquipButton.allowStateRefresh = true;

        for (int ii=0; ii<buttons.length; ii++){
            buttons[ii].forceRefresh = true;
            buttons[ii].selectState(buttons[ii].unusedLabel, true);

            buttons[ii].currentBitmap = buttons[ii].currentState.setImage(false);
        }

        updateStates();
    }

    /**
     * Example with width 120 and original x 200: currency index 0 gives x 80 and index 2 gives x
     * 320. Only x moves, and the empty states array is left for createDuplicate to fill.
     */
    public final void configureDuplicate(GUIButtonPurchaseAndUnlock button, String duplicateType, GUIButtonPurchaseAndUnlock button2) {
        button2.mapInfo.name = button.name + "_" + duplicateType;
        button2.rankLocked = true;
        button2.buttonState = PlayerWallet.getCurrencyIndex(duplicateType);
        button2.position.x = button.position.x + (button2.buttonState - 1) * button.collider.getWidth();
        button2.collider.setPosition(button2.position.x, button2.position.y);
        button2.states = new GUIButtonState[button.states.length];
        button2.isDuplicate = true;
    }

}
