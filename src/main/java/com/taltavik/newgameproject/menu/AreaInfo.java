/*
 * Keeps a static list of ten Area objects, filled by loadAreas from the side-mission JSON and the
 * game's level list. Lookups take 1-based area numbers, so area 1 is at list index 0. loadAreas
 * must run before getArea, getAreaGameOverCount or getStaminaCost.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

/**
 * Loads and holds the side mission information of every area.
 */
public class AreaInfo {
    public static ArrayList<Area> areas;
    public static LevelSelectArea levelSelectArea;
    /**
     * The area of the side mission last selected.
     */
    public static Area currentArea;

    public static Area getArea(int i) {
        return areas.get(i - 1);
    }

    public static int getAreaGameOverCount(int i) {
        return getArea(i).getGameOverCount();
    }

    /**
     * Returns the stamina cost of the first mission in the area with that type id, or 0 when none
     * has it.
     */
    public static int getStaminaCost(int areaNum, int missionTypeID) {

        Area area = areas.get(areaNum - 1);

        for(int i = 0; i< area.missions.size(); i++){
            if(area.missions.get(i).missionTypeId == missionTypeID){
                return area.missions.get(i).staminaCost;
            }
        }
        return 0;
    }

    public static void loadAreas() {

        levelSelectArea = null;

        JsonReader o = new JsonReader();
        JsonValue modelData = o.parse(Gdx.files.internal("jsonFiles/sideMission.json"));

        areas = new ArrayList<>();
        // The JSON's first child must hold at least ten area entries, because area i+1 is built
        // from entry i.
        for (int i = 0; i < 10; i++) {
            Area area = new Area(i + 1, modelData.get(0).get(i));
            areas.add(area);
        }

        ArrayList<Level> allLevels = LevelInfo.levels;
        // Levels 0 and 1 are skipped. Every other level goes to the area whose 1-based number its
        // getArea string parses to.
        for (int i = 2; i < allLevels.size(); i++) {
            areas.get(Integer.parseInt(allLevels.get(i).getArea()) - 1).addLevel(allLevels.get(i));
        }
    }

}
