/*
 * Crate selection view: lays out a CrateSelectScreen, paints the player profile over the base
 * view, and on construction may start a two-step tutorial that points at crate buttons.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewCrateSelect extends GUIGameView{

    public ViewCrateSelect(int id){
        super(id);
        showTutorial();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        PlayerProfile.paint(g);
    }

    @Override
    public void initLayout() {
        defaultScreen = new CrateSelectScreen(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void updateButtons() {
    }

    @Override
    public void deallocate() {
        if(tutorial != null)
            tutorial.deallocate();
        // The tutorial is released before the base view is deallocated.
        tutorial = null;
        super.deallocate();
    }

    public void showTutorial(){
        // A tutorial is created only for view 526 and only when none exists yet.
        if(viewId == 526){
            // First crate visit gets the common-crate tutorial and deactivates the menu. Each
            // tutorial takes target button names, one message per step, words to highlight and
            // their colours.
            if(tutorial == null && !PlayerProfile.hasVisitedCrate)
            {
                ViewMenu.menuActive = false;
                tutorial = new GameTutorial(10035,new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"}, new String[]{"This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.","Common crate contains COMMON and RARE items, click here to open it."}, new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"}, new Color[]{Color.NAVY,Color.NAVY,Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY,Color.NAVY,Color.NAVY});
                tutorial.pointDirection = -1;
            }
            else if(tutorial == null  && PlayerProfile.currentLevel >= 4 && !PlayerProfile.hasVisitedRareCrate){
                if(!ViewMenu.menuActive) return;
                tutorial = new GameTutorial(10035,new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"}, new String[]{"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.","Rare crate contains COMMON, RARE and EPIC items, click here to open it."}, new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"}, new Color[]{Color.NAVY,Color.NAVY,Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY, Color.NAVY,Color.NAVY});
                tutorial.pointDirection = -1;
            }
        }
    }
}
