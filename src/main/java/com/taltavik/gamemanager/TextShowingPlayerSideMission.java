/*
 * Shows a mission goal line and two reward values on the level-select map when the selected
 * mission can be shown, and otherwise shows all of its child decorations. The constructor builds
 * the goal text box, onMapLoaded links two text entities from the map, and paint decides each
 * frame which state applies and fills in the text. Because all per-frame logic sits in paint,
 * which also calls the parent's update, the empty update and the always-true screen tests keep the
 * work running regardless of camera position. updateMissionValues depends on onMapLoaded having
 * run first.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TextShowingPlayerSideMission extends DecorationImage {


    public GameFont font = null;
    public TextBox goalText = null;
    public DecorationText primaryValueText = null;
    public DecorationText secondaryValueText = null;
    public boolean disposed = false;

    public TextShowingPlayerSideMission(EntityMapInfo e) {
        super(e);
        try{
            // On an IOException the trace is printed and font stays null, which the next line then
            // reads.
            font = new GameFont("fonts/dialogueBoxFont/font");
        }catch (IOException i){ i.printStackTrace();}
        // The box is 1.3 times the image's width, with line spacing a fifth of the font's line
        // height; the default wording is replaced once paint finds a showable mission.
        goalText = new TextBox(font,(int)(image.getWidth() *1.3f),"Goal: Compelete 30 waves \n in 5 mins".toUpperCase(),1,4,0.8f,(int)(font.lineHeight*0.2f),null,null);
    }

    @Override
    public void dispose() {
        // The flag blocks re-entry while the children are disposed; each field is nulled after
        // disposal so a second call finds nothing left to release.
        if(disposed)return; disposed = true;

        if(font!=null)font.dispose();font = null;
        if(goalText != null) goalText.dispose(); goalText = null;
        if(primaryValueText!=null)primaryValueText.dispose(); primaryValueText=null;
        if(secondaryValueText!=null)secondaryValueText.dispose(); secondaryValueText=null;
        super.dispose();
        disposed=false;

    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // Fixed keys into the map's entity table; they must name DecorationText entities, or the
        // casts fail.
        primaryValueText = (DecorationText)PolygonMap.entityMap.get("s_DecorationText.60489") ;
        secondaryValueText = (DecorationText)PolygonMap.entityMap.get("s_DecorationText.60492");
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        super.update();
        // Any of these conditions means there is no mission to describe, so every decoration is
        // shown and the goal text is not drawn.
        if(LevelInfo.currentGameMode == null) {active = true;}
        else if (!LevelInfo.currentGameMode.isMissionMode )  {active = true; }
        else if(AreaInfo.levelSelectArea ==null) {active = true;}
        else if(!AreaInfo.levelSelectArea.area.selectedMissions.contains(AreaInfo.levelSelectArea.missionInfo)) { active = true;}
        else if(AreaInfo.levelSelectArea.missionInfo.progressIndex == -999) {active = true;}
        else {

            // Wave count and time limit are both read at progressIndex; for example, with waves[2]
            // = 30.0 the goal begins "GOAL: COMPLETE 30 WAVES", followed by Time.formatSeconds of
            // timers[2].
            if(LevelInfo.currentGameMode.id == 1007){

                goalText.setText(("Goal: Complete "+(int)(AreaInfo.levelSelectArea.missionInfo.waves[AreaInfo.levelSelectArea.missionInfo.progressIndex])+" waves \n within "+ Time.formatSeconds((int)(AreaInfo.levelSelectArea.missionInfo.timers[AreaInfo.levelSelectArea.missionInfo.progressIndex]))).toUpperCase());
                updateMissionValues();
                active  = false;
            }
            else if(LevelInfo.currentGameMode.id == 1006){
                // Only the wave count is shown; the extra " " puts two spaces before the number.
                goalText.setText(("Goal: Complete "+" "+(int)(AreaInfo.levelSelectArea.missionInfo.waves[AreaInfo.levelSelectArea.missionInfo.progressIndex])+" waves").toUpperCase());
                updateMissionValues();
                active  = false;
            }
            else {
                goalText.setText(("Goal: Defeat Boss").toUpperCase());
                updateMissionValues();
                active  = false;
            }
        }
        // Whichever branch ran, active drives this: true shows every child, and false hides the
        // conditional ones and draws the goal text 10 units below the entity's camera-relative
        // position.
        if(active)showDecorations();
        else {
            hideConditionalDecorations();
            goalText.render(g, position.x-cameraPos.x,position.y-cameraPos.y+10, 1f, 0xFF, 165, 0, 0xFF);
        }

    }
    public final void showDecorations(){
        if (this.decorations != null) {
            for (int i = 0; i < this.decorations.size(); i++) {
                this.decorations.get(i).active = true;
            }
        }
    }
    /**
     * Cash and gold are truncated to int; both text fields must already have been set by
     * onMapLoaded.
     */
    public final void updateMissionValues(){
            primaryValueText.setText(""+(int)(AreaInfo.levelSelectArea.missionInfo.cash));
            secondaryValueText.setText(""+(int)(AreaInfo.levelSelectArea.missionInfo.gold));
    }
    /**
     * Only restricted builds hide anything, and only children without a "hideCondition" attribute;
     * other children keep whatever state showDecorations last gave them.
     */
    public final void hideConditionalDecorations() {
        if (this.decorations != null) {
            for (int i = 0; i < this.decorations.size(); i++) {
                if(Game.isRestrictedBuild && !decorations.get(i).mapInfo.attributes.containsKey("hideCondition")){
                    this.decorations.get(i).active = false;
                }
            }
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, Point cameraPos) {

    }


    @Override
    public void paintDebug(PolygonSpriteBatch g) {

    }

    @Override
    public void update() {

    }

    @Override
    public boolean isOnScreen(Rect screenR) {
        return true;
    }

    @Override
    public boolean isInUpdateRect(Rect screenR) {
        return true;
    }

}
