/*
 * Level-select menu view with id 505 that sets game mode 1001 on construction and, when a tutorial
 * object already exists, replaces it with a four-step tutorial for this screen. initLayout builds
 * a LevelSelectScreen and registers the named buttons the base class navigates between, starting
 * on "1-1-1". The button selector is drawn only while the map camera is not scrolling
 * horizontally, dialog 2021 plays an upper-panel cinematic, back presses prefer one toggle button
 * and swipes go to the current screen.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewLevelSelect extends GUIGameView {

    public ViewLevelSelect() {
        super(505);

        // Three comma-separated playCinematic actions, one for each named cinematic node.
        buttonActions = Utility.parseButtonActions("playCinematic>s_Cinematic_Node.003,playCinematic>s_Cinematic_Node.001,playCinematic>s_Cinematic_Node.007", null);

        LevelInfo.setGameMode(1001);
        LevelInfo.refresh();
        PlatformService.noOp();

        // The tutorial is rebuilt only when one already exists; with none set, none is created
        // here.
        if (GUIGameView.tutorial != null) {
            GUIGameView.tutorial = null;
            // The first marker is upper-cased; markerPointers and markersTexts hold four entries
            // each, backButtons and backButtonPositions two each, and all are passed to
            // GameTutorial in that order after 10000.
            String[] markerPointers = new String[]{"levelSelectMainlevelSelectArea.000".toUpperCase(), "s_GUI_Button.014", "s_GUI_MultiStateButton.017", "s_button_1"};
            String[] markersTexts = new String[]{"Select your first mission.", "You are low on Airstrike Gadget, click here to buy it.", "Press buy to purchase airstrike.", "Press START to start the mission. \n GOOD LUCK!"};
            String[] backButtons = new String[]{"START", "buy"};
            Color[] backButtonPositions = new Color[]{Color.NAVY, Color.NAVY};


            GUIGameView.tutorial = new GameTutorial(
                    10000,
                    markerPointers,
                    markersTexts,
                    backButtons,
                    backButtonPositions
            );
            GUIGameView.tutorial.dimBackground = false;
        }
    }



    @Override
    public void prepareScreens(){
        // Dragging is switched on before the base class prepares the screens.
        CameraController.dragEnabled =true;
        super.prepareScreens();
    }
    @Override
    public void setupScreens() {
        super.setupScreens();
    }


    @Override
    public void initLayout() {
        defaultScreen =new LevelSelectScreen(2006,Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId),this);

        // This name is also registered in primaryButtonNames below, so the initial selection is
        // one of the mission buttons.
        initialSelection = "1-1-1";

        //MainlevelSelect
        this.primaryButtonNames		.add("s_button_1"				);
        {
            // Nine mission entries, "1-1-1" through "1-9-1", follow the start button "s_button_1".
            this.primaryButtonNames		.add("1-1-1"				);
            this.primaryButtonNames		.add("1-2-1"				);
            this.primaryButtonNames		.add("1-3-1"				);
            this.primaryButtonNames		.add("1-4-1"				);
            this.primaryButtonNames		.add("1-5-1"				);
            this.primaryButtonNames		.add("1-6-1"				);
            this.primaryButtonNames		.add("1-7-1"				);
            this.primaryButtonNames		.add("1-8-1"				);
            this.primaryButtonNames		.add("1-9-1"				);
        }

        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.003"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.022"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.001"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.043"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.068"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.044"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.075"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.017"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton"		);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.011"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.035"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.065"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.034"	);
        this.secondaryButtonNames	.add("s_GUI_MultiStateButton.060"	);

        this.selectableNames		.add("s_GUI_Button.35882"	);
        this.selectableNames		.add("s_GUI_Button.35885"	);
        this.selectableNames		.add("s_GUI_Button.35883"	);
        this.selectableNames		.add("s_GUI_Button.35884"	);
        this.selectableNames		.add("s_GUI_Button.001"	);
        this.selectableNames		.add("s_GUI_Button.009"	);
        this.selectableNames		.add("upperPanel_GUI_Button.008"	);

    }

    @Override
    public void drawButtonSelector(PolygonSpriteBatch g) {

        // the selector is drawn only while a map exists and it is not scrolling
        if(PolygonMap.getInstance()!=null) {
            float t = Math.abs(PolygonMap.getInstance().cameraOffset.x -
                    PolygonMap.getInstance().cameraTarget.x);
            // Only the x axis is compared, and drawing needs the offset to equal the target
            // exactly; example: offset 120 and target 300 differ by 180, so nothing is drawn until
            // the camera arrives.
            if (!(Math.abs(PolygonMap.getInstance().cameraOffset.x -
                    PolygonMap.getInstance().cameraTarget.x) > 0))
                super.drawButtonSelector(g);
        }
    }

    @Override
    public void dialogResult(int pID, int t, String[] args) {
        // Dialog 2021 closes the first active dialog and activates cinematic
        // "upperPanel_Cinematic_Node.013"; every other id goes to the base handler.
        if(2021 == pID){
            ((DialogBoxView)(GameManager.currentView.getActiveDialogs().get(0))).close();

            Cinematic c = ((Cinematic)PolygonMap.entityMap.get("upperPanel_Cinematic_Node.013"));
            // An exception from activate, including a NullPointerException when the entity map
            // holds no such cinematic, is printed and swallowed so the dialog result still
            // completes.
            try {
                c.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
        super.dialogResult(pID, t, args);
        }
    }


    @Override
    public void deallocate() {
        super.deallocate();
        PlatformService.noOp();
    }



    public void updateButtons() {
        SelectableButton button = buttonSelector.getSelectedButton();

        // Nothing to correct when no button is selected or the selected one is enabled and
        // selectable.
        if (button == null){
            return;
        }
        if (!button.isDisabled() && ButtonSelector.isSelectable(button) && true) {
            return;
        }

        // A disabled or unselectable button whose name contains one of these two ids moves the
        // selection to the start button; any other such button keeps the selection.
        if (button.toString().contains("s_GUI_MultiStateButton.053") || button.toString().contains("s_GUI_MultiStateButton.054")){
            buttonSelector.select("s_button_1");
        }

    }

    public int getInitialFocusIndex() { return -1; }
    public void keyPressed(int i, int i2) {
        super.keyPressed(i,i2);
    }
    public void onBackPressed() {
        ArrayList<SelectableButton> selectableButtons = buttonSelector.getButtons();
        if (selectableButtons != null) {
            // The first enabled, selectable button whose name contains "s_GUI_ButtonToggle.001"
            // gets a press and release and ends back handling; the base behaviour runs only if
            // none is found.
            for (int i = 0; i < selectableButtons.size(); i++) {
                if (!selectableButtons.get(i).isDisabled() && ButtonSelector.isSelectable(selectableButtons.get(i)) && selectableButtons.get(i).toString().contains("s_GUI_ButtonToggle.001")) {
                    selectableButtons.get(i).press();
                    selectableButtons.get(i).release();
                    return;
                }
            }
        }
        super.onBackPressed();
    }
    public void onSwipe(int x, int y) {
        Debug.log("HAND SWIPE "+x);
        // Swipes are dropped while no screen is current.
        if(currentScreen != null){
            currentScreen.handleSwipe(x,y);
        }
    }
    public void paintOverlay(PolygonSpriteBatch g){
        super.paintOverlay(g);

    }

}
