/*
 * Acts as a tappable level marker on the level-select map. The constructor looks the level up in
 * LevelInfo, sets areaType from whether it is the current, an unlocked or a locked level, creates
 * a MissionSpot that draws the marker, adds it to the PolygonMap, and loads the area's mission
 * settings. Taps are tested against the screen-space box left/right/top/bottom: onSelected only
 * gives feedback, while activateLevel makes the level current and starts it if stamina allows.
 * Size, scale and painting are delegated to the MissionSpot, which disposeEntity also disposes.
 * The static font is shared by all instances.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.Area;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelSelectArea extends Entity implements SelectableButton {
    /**
     * stateCurrent is the key the constructor passes to applyMissionInfo to pick an entry of
     * area.missions.
     */
    public static int stateNone = 0, stateLocked = 1, stateUnlocked = 2, stateCurrent = 3;

    /**
     * onSelected and activateLevel treat 0 and 2 as playable; any other value only gets the
     * rejection sound or nothing.
     */
    public int areaType = 0; //0 = current level, 1 = locked, 2 = unlocked
    public Level level;
    public Area area;
    public Area.MissionInfo missionInfo;
    /**
     * savedScale holds the MissionSpot's scale captured on selection; applyScaleFactor multiplies
     * it and deselection restores it.
     */
    public float missionOffsetX, missionOffsetY, missionScale, savedScale;
    public MissionSpot missionSpot;

    /**
     * Set while disposeEntity runs so a nested call returns at once instead of disposing twice.
     */
    public boolean releasing = false;

    public static GameFont font;

    public LevelSelectArea(int id, EntityMapInfo emi) {
    }


    /**
     * Disposes the shared font and clears it, so the next constructed area loads a fresh one.
     */
    public static void disposeFont() {
        if (font != null)
            font.dispose();
        font = null;
    }

    /**
     * Drops the shared reference without disposing it; the next constructor then loads a new font.
     */
    public static void clearFontCache() {
        font = null;
    }

    @Override
    public void disposeEntity() {
        if (releasing) {
            return;
        }
        releasing = true;
        if (missionSpot != null)
            missionSpot.disposeEntity();

        // Cleared before the base disposal so the spot is not reached through this area
        // afterwards.
        missionSpot = null;
        super.disposeEntity();
        releasing = false;
    }

    // For boxed hit detection
    public float left, right, top, bottom;

    /**
     * Strict comparisons exclude the edges and assume left < right and top < bottom; with left 10
     * and right 50, x = 10 misses and x = 11 hits.
     */
    public boolean containsPoint(float x, float y) {
        if (x > left && x < right && y > top && y < bottom)
            return true;
        return false;
    }

    /**
     * Picks the mission info of the area for the given state.
     * An index of -999 means a random entry is used.
     */
    public void applyMissionInfo(int state) {
        // The state value is the lookup key into area.missions.
        Area.MissionInfo mi = area.missions.get(state);
        float rand = 0;
        int randomMission = mi.progressIndex;
        // The random index is bounded by waves.length, and timers is read at the same index, so
        // timers needs at least as many entries as waves.
        if (randomMission == -999)
            randomMission = PlatformService.randomIntBelow(mi.waves.length);
        rand = mi.waves[randomMission];
        missionOffsetX = mi.offsetX;
        missionOffsetY = mi.offsetY;
        missionScale = mi.scale;
        rand = mi.timers[randomMission];
        missionInfo = mi;
    }

    @Override
    public void setSelected(boolean activate) {
        if (activate) {
            // Selecting stores the current scale as the base; deselecting puts that base back,
            // undoing any applyScaleFactor.
            savedScale = missionSpot.getScale();

        } else {
            missionSpot.setScale(savedScale);
        }
    }

    @Override
    public void applyScaleFactor(float value) {
        // Scales relative to the saved base, e.g. saved 1.2 and value 1.1 gives 1.32; it needs
        // setSelected(true) first to have a base.
        missionSpot.setScale(value * savedScale);
    }

    @Override
    public boolean isToggled() {
        return false;
    }

    @Override
    public void pointerReleased(int keyCode, int x, int y) {

        // The raw pointer coordinates are mapped to screen space before the box test, matching how
        // LevelSelectScreen tests taps; the tutorial is marked touched only on a hit.
        if (containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
            onSelected(keyCode, x, y);
            if (GUIGameView.tutorial != null)
                GUIGameView.tutorial.touched = true;
        }

    }

    public void onSelected(int keyCode, int x, int y) {
        // The tap animation plays for every area, locked or not.
        missionSpot.playTapAnimation();
        if (areaType == 0 || areaType == 2) {
            // For playable areas one sound plays when the level is config-locked or stamina is
            // short and another when it could start; locked areas stay silent here.
            if (level.lockedByConfig || !PlayerProfile.hasEnoughStamina(level.getStaminaCost())) {
                SoundManager.playSound(152, false);
            } else {
                SoundManager.playSound(157, false);
            }

        }
    }

    public void activateLevel() {
        if (areaType == 0 || areaType == 2) {
            if (PlayerProfile.hasEnoughStamina(level.getStaminaCost())) {
                // The level becomes current first, then two cinematic nodes play and the parsed
                // unhide actions run, in that order.
                LevelInfo.setCurrentLevel(level);
                ButtonAction a1 = ButtonAction.create("playCinematic", "s_Cinematic_Node.050", null);
                ButtonAction a2 = ButtonAction.create("playCinematic", "s_Cinematic_Node.008", null);
                // Each comma-separated entry is an action and its target joined by '>', giving two
                // unhide actions here.
                ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);

                a1.execute(PolygonMap.getInstance(), null);
                a2.execute(PolygonMap.getInstance(), null);
                for (int n = 0; n < actions.length; n++) {
                    actions[n].execute(PolygonMap.getInstance(), null);
                }

                // These objects are fetched by name and cast; each name must exist in entityMap
                // with the cast type or this block fails.
                DecorationPolygon deco = (DecorationPolygon) PolygonMap.entityMap.get("levelSelectGUI_Deco_Polygon.005");
                deco.setVisible(true);
                GUIButtonToggle b1 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.002");
                GUIButtonToggle b2 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.016");
                GUIButtonToggle button = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.003");
                GUIButtonNormal playButton = ((GUIButtonNormal) PolygonMap.entityMap.get("s_GUI_Button.001"));
                GUIButtonToggle survButton = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.004");
                // The toggle buttons refresh their state after the level change and the play
                // button is unlocked.
                b1.refreshState();
                b2.refreshState();
                button.refreshState();
                playButton.locked = false;
                survButton.refreshState();


            } else {
                // Shows a dialog with a single button and enables that first button's GUI object.
                PlatformService.showDialog(2021, "Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", new String[]{"Recharge"}, null).buttons[0].guiObject.enabled = true;
            }

        } else
            SoundManager.playSound(152, false);

    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public void update() {
    }

    @Override
    public void animationEvent(int keyCode, float x, String y) {
    }

    @Override
    public void animationComplete(int keyCode) {
    }

    @Override
    public void pointerPressed(int keyCode, int x, int y) {
    }


    /**
     * Takes the hit box in screen space and the index of the level in LevelInfo.levels.
     */
    public LevelSelectArea(EntityMapInfo emi, int levelNo, float left, float right, float top, float bottom) {

        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;

        try {
            // A failed lookup is only printed; level stays null in that case.
            level = (Level) LevelInfo.levels.get(levelNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        entityMapInfo = emi;
        if (font == null) {
            try {
                font = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Rotation is zeroed before the same map info is handed to the MissionSpot.
        entityMapInfo.rotation = new float[]{0, 0, 0};
        // The current level always gets type 0 even if it is also unlocked; otherwise the unlock
        // state chooses 2 or 1.
        if (levelNo == LevelInfo.getCurrentLevel().getIndex()) {
            areaType = 0;
        } else {
            if (level.isUnlocked()) {
                areaType = 2;
            } else
                areaType = 1;
        }

        // The spot receives areaType and is linked back to this area, then registered with the
        // map.
        missionSpot = new MissionSpot(10, entityMapInfo, areaType, level);
        missionSpot.setSelectArea(this);

        PolygonMap.getInstance().addEntity(missionSpot);

        this.position = new Point(entityMapInfo.position[0], entityMapInfo.position[1]);

        // The area id is stored as a string, so a non-numeric value throws NumberFormatException
        // here.
        this.area = AreaInfo.getArea(Integer.parseInt(level.getArea()));

        // The stateCurrent mission settings are loaded whatever areaType was chosen.
        applyMissionInfo(stateCurrent);
    }

    @Override
    public float getX() {
        return Utility.worldToScreenX(position.x);
    }

    @Override
    public float getY() {
        return Utility.worldToScreenY(position.y);
    }

    @Override
    public float getHeight() {
        return missionSpot.collision.getHeight();
    }

    @Override
    public float getDepth() {
        return position.z;
    }

    @Override
    public float getHalfWidth() {
        // abs makes the box order irrelevant; left 100 and right 160 give 30.
        return Math.abs(left - right) / 2;
    }

    @Override
    public float getHalfHeight() {
        return Math.abs(top - bottom) / 2;
    }

    @Override
    public void release() {
        // A programmatic release behaves like a tap at the world position: it runs onSelected, not
        // activateLevel.
        onSelected(0, (int) position.x, (int) position.y);
    }

    @Override
    public float getWidth() {
        return missionSpot.collision.getWidth();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void press() {
    }

    @Override
    public void postUpdate() {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, Point cameraOffset) {
        // The spot's debug layer is drawn before its overlay, so the overlay sits on top.
        missionSpot.paintDebug(g, cameraOffset);
        missionSpot.paintOverlay(g, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {

        Point p = position;
        // Shows the screen coordinates as text at the world position shifted by the camera offset.
        String temp = getX() + ", " + getY();
        Bitmap.drawString(g, temp, p.x - cameraOffset.x - 0, p.y - cameraOffset.y - 0);

    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        super.paint(g, cameraOffset);
    }

    @Override
    public String toString() {
        // The trimmed level text identifies the area; without a level the entity's default text is
        // used.
        if (level != null) {
            return level.toString().trim();
        }
        return super.toString();
    }

    @Override
    public float getPositionX() {
        return getX();
    }

    @Override
    public float getPositionY() {
        return getY();
    }
}
