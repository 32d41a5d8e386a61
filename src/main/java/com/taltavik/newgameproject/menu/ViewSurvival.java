/*
 * Implements a GUIGameView with view id 514. The constructor queues cinematic start actions and
 * clears the selected level, and the first update runs those actions once. initLayout sets the
 * default screen and fills the button name lists the base view uses for selection. The back key
 * presses a particular visible, selectable toggle when one exists, and deallocate clears
 * survivalActive and, unless the next view is 500, resets level info and returns all guns.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;

public class ViewSurvival extends GUIGameView {

    public boolean disposing2 = false;

    public ViewSurvival() {
        super(514);
        // Each comma-separated entry is an action and its cinematic node joined by '>'.
        startActions = Utility.parseButtonActions("playCinematic>Cinematic_Node.003,playCinematic>Cinematic_Node.001,playCinematic>Cinematic_Node.007,playCinematic>Cinematic_Node.018,playCinematic>Cinematic_Node.020,playCinematic>s_Cinematic_Node.28621,playCinematic>s_Cinematic_Node.001", null);
        LevelInfo.selectedLevel = null;
    }

    public static boolean survivalActive = false;

    @Override
    public void onBackKey() {
        ArrayList<SelectableButton> arr = buttonSelector.getButtons();        //Get the current list of buttons from the buttonSelector
        if(arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                //Press the first shown, selectable button whose name contains s_GUI_ButtonToggle.001
                if (!arr.get(i).isHidden() && ButtonSelector.isSelectable(arr.get(i)) && arr.get(i).toString().contains("s_GUI_ButtonToggle.001")) {
                    arr.get(i).press();
                    arr.get(i).release();
                    return;
                }
            }
        }
        super.onBackKey();          //Otherwise fall back to the default handling
    }

    @Override
    public void initLayout() {
        // The default screen gets id 2007 and this view's initial settings from Constants.
        defaultScreen = new GuiScreens(2007, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
        initialSelection = "survivalOptionPanel_GUI_Button.001";
        primaryButtonNames.add("s_button_1");
        secondaryButtonNames.add("s_GUI_MultiStateButton.003");
        secondaryButtonNames.add("s_GUI_MultiStateButton.022");
        secondaryButtonNames.add("s_GUI_MultiStateButton.001");
        secondaryButtonNames.add("s_GUI_MultiStateButton.043");
        secondaryButtonNames.add("s_GUI_MultiStateButton.068");
        secondaryButtonNames.add("s_GUI_MultiStateButton.044");
        secondaryButtonNames.add("s_GUI_MultiStateButton.075");
        secondaryButtonNames.add("s_GUI_MultiStateButton.017");
        secondaryButtonNames.add("s_GUI_MultiStateButton");
        secondaryButtonNames.add("s_GUI_MultiStateButton.011");
        secondaryButtonNames.add("s_GUI_MultiStateButton.035");
        secondaryButtonNames.add("s_GUI_MultiStateButton.065");
        secondaryButtonNames.add("s_GUI_MultiStateButton.034");
        secondaryButtonNames.add("s_GUI_MultiStateButton.060");

        selectableNames.add("s_GUI_Button.35882");
        selectableNames.add("s_GUI_Button.35885");
        selectableNames.add("s_GUI_Button.35883");
        selectableNames.add("s_GUI_Button.35884");
        selectableNames.add("s_GUI_Button.001");
        selectableNames.add("s_GUI_Button.009");

    }


    @Override
    public void disposeResources() {
        if (disposing2) {
            return;
        }
        disposing2 = true;
        super.disposeResources();
        disposing2 = false;
    }

    @Override
    public void deallocate() {
        survivalActive = false;
        super.deallocate();
        // Moving on to view 500 keeps the level info and guns; any other next view resets them.
        if (getNextViewId() != 500) {
            LevelInfo.reset();
            GunSlotAndEquip.returnAllGuns();
        }
    }

    @Override
    public void updateButtons() {
        // Only a hidden or unselectable selection whose name contains s_GUI_MultiStateButton.053
        // is moved to s_button_1; any other case leaves the selection alone.
        SelectableButton selectedButton = buttonSelector.getSelectedButton();
        if (selectedButton != null && (selectedButton.isHidden() || !ButtonSelector.isSelectable(selectedButton))) {
            if (selectedButton.toString().contains("s_GUI_MultiStateButton.053")) {
                buttonSelector.select("s_button_1");
            }
        }
    }

    public static void disposeStaticScreens() {

    }


    @Override
    public void keyReleased(int key, int button) {
        super.keyReleased(key, button);
    }



    /**
     * Hides the buttons that would buy something.
     */
    public static boolean hidePurchaseButtons;

    /**
     * Cinematics the view starts with, run on its first update.
     */
    public ButtonAction[] startActions;

    @Override
    public void update() {
        // Runs the queued actions on the first update only, since the array is nulled afterwards.
        if (startActions != null) {
            for (int i = 0; i < startActions.length; i++) startActions[i].execute(PolygonMap.getInstance(), null);
            startActions = null;
        }
        super.update();
    }
}
