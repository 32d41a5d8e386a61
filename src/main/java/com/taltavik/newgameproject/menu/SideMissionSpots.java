/*
 * Places a mission marker on the level-select map, built from an EntityMapInfo record. The
 * constructor turns the record's bounds and attributes into map bounds, an area, a game mode and a
 * Spine skeleton whose looping animation and mission state follow the game mode id, then decides
 * whether the spot is locked. postInitialize gathers child entities through collectChildren.
 * update keeps those children locked while the spot is locked or map entities are hidden, and
 * paint and containsPoint do nothing while locked. onSelected spends stamina and then either opens
 * the mission panel through cinematics and button refreshes or shows an out-of-energy dialog.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SideMissionSpots extends LevelSelectArea {

    /**
     * Animation ids hashed from the marker animation names so they can be passed to playAnimation;
     * the game mode id decides which one loops.
     */
    public static final int shieldId = PlatformService.hashString("Shield");
    public static final int skullId = PlatformService.hashString("Skull");
    public static final int clockId = PlatformService.hashString("clock");

    /**
     * Built from the shared side mission spot resources and set to null by releaseResources, so
     * paint, update, the size methods and the scale methods must not run after a release.
     */
    public SpineSkeleton skeleton;

    /**
     * Set in the constructor only for game mode ids 1006 and 1007: a randomly drawn survival skin
     * base path plus a suffix chosen by area number.
     */
    public String skinPath;
    /**
     * Re-entry guard for releaseResources; true only while a release is running.
     */
    public boolean disposing = false;

    public GameMode gameMode;

    /**
     * Bounds are stored in map space by adding the entity position to its local bounds: bounds
     * {-50, -100, 50, 0} at position (200, 400) give left 150, top 300, right 250, bottom 400. The
     * area and gameMode attributes go through Integer.parseInt, so a missing or non-numeric value
     * throws NumberFormatException.
     */
    public SideMissionSpots(EntityMapInfo entityMapInfo) {
        super(2409, entityMapInfo);

        // Loads the resources the SpineSkeleton below is built from, so it has to run before the
        // skeleton is created.
        BitmapCacher.loadSideMissionSpotResources();

        this.left = entityMapInfo.bounds[0] + entityMapInfo.position[0];
        this.top = entityMapInfo.bounds[1] + entityMapInfo.position[1];
        this.right = entityMapInfo.bounds[2] + entityMapInfo.position[0];
        this.bottom = entityMapInfo.bounds[3] + entityMapInfo.position[1];
        mapInfo = entityMapInfo;
        angle = entityMapInfo.position[2];
        area = AreaInfo.getArea(Integer.parseInt(entityMapInfo.attributes.get("area")));
        gameMode = LevelInfo.getGameMode(Integer.parseInt(entityMapInfo.attributes.get("gameMode")));

        // Game mode ids 1006 and 1007 get a randomly drawn skin; each case sets only the base path
        // and the file suffix is appended afterwards.
        if (gameMode.id == 1006 || gameMode.id == 1007) {
            int r = PlatformService.randomIntRange(1, 6);

            switch (r) {
                case 1:
                    skinPath = "maps/survival/1-1_skin/1-1_skin";
                    break;
                case 2:
                    skinPath = "maps/survival/3-1_skin/3-1_skin";
                    break;
                case 3:
                    skinPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                case 4:
                    skinPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                case 5:
                    skinPath = "maps/survival/5-1_skin/5-1_skin";
                    break;

            }

            // Areas numbered up to 3 use the basic variant and later ones the cyborg variant; area
            // 4 with r = 2 gives maps/survival/3-1_skin/3-1_skin_cyborg.map.
            if (area.areaNumber <= 3) {
                skinPath += "_basic.map";
            } else {
                skinPath += "_cyborg.map";
            }
        }

        skeleton = new SpineSkeleton(this, BitmapCacher.sideMissionSpotResources);

        // Each handled game mode gets its own looping animation and mission state: 1005 plays the
        // skull with stateNone, 1007 the clock with stateLocked, 1006 the shield with
        // stateUnlocked. Other ids play no animation and apply no mission info here.
        if (gameMode.id == 1005) {
            skeleton.playAnimation(skullId, -1);
            applyMissionInfo(stateNone);

        } else if (gameMode.id == 1007) {
            skeleton.playAnimation(clockId, -1);
            applyMissionInfo(stateLocked);

        } else if (gameMode.id == 1006) {
            skeleton.playAnimation(shieldId, -1);
            applyMissionInfo(stateUnlocked);
        }

        // The spot locks when the area does not meet the mission's unlock requirement or is
        // disabled, and also while the level found through LevelInfo.getLevelId(1, 4) is not
        // completed.
        if (!area.isUnlocked(missionInfo.unlockRequirement) || area.isDisabled()) {
            this.locked = true;
        }
        if (!LevelInfo.getLevelByIndex(LevelInfo.getLevelId(1, 4)).isCompleted()) {
            this.locked = true;
        }

        // The skeleton origin sits at the entity x and is offset in y by half the bounds height:
        // with top 300 and bottom 400 it is placed at position y + 50.
        skeleton.skeleton.setPosition(entityMapInfo.position[0], entityMapInfo.position[1] + (Math.abs(this.top - this.bottom) / 2));
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        position.z = entityMapInfo.position[2];

        skeleton.update();

        skeleton.update();
        skeleton.update();

        this.locked = true;
    }

    @Override
    public void releaseResources() {
        // A nested call made while a release is running returns at once, so the skeleton is not
        // disposed twice; the flag is cleared at the end so a later call runs again.
        if (disposing) return;
        disposing = true;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        gameMode = null;

        super.releaseResources();
        disposing = false;
    }

    @Override
    public void applyScaleFactor(float scale) {
        // Scales relative to the value saved by setSelected(true): with savedScale 0.8, a factor
        // of 1.25 gives a root bone scale of 1.0 on both axes.
        skeleton.skeleton.getRootBone().setScale(scale * savedScale);
    }

    @Override
    public void setSelected(boolean save) {
        // With save true the current root bone x scale is recorded; with false that value is
        // restored on both axes, undoing any applyScaleFactor change.
        if (save) {
            savedScale = skeleton.skeleton.getRootBone().getScaleX();
        } else {
            skeleton.skeleton.getRootBone().setScale(savedScale);
        }
    }

    @Override
    public float getHeight() {
        // Height of the 'boundingbox' attachment in the 'boundingbox' slot, read from its vertex
        // array of x,y pairs; it stays 0 when the slot or attachment is missing.
        float height = 0;

        if (skeleton.skeleton.findSlot("boundingbox") != null &&
                skeleton.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] vertices = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
            float maxY = vertices[1];
            float minY = vertices[1];
            // The first pair seeds min and max, then the y values at odd indices are scanned: y
            // values 10, -20, 30 give 50. The difference is truncated to a whole number before
            // being returned as float.
            for (int i = 2; i < vertices.length - 1; i += 2) {
                if (vertices[i + 1] > maxY)
                    maxY = vertices[i + 1];
                if (vertices[i + 1] < minY)
                    minY = vertices[i + 1];
            }

            height = (int) (maxY - minY);
        }

        return height;
    }

    @Override
    public float getWidth() {
        // Same scan as getHeight over the x values at even indices: x values -40, 25, 10 give a
        // width of 65, truncated to a whole number.
        float width = 0;

        if (skeleton.skeleton.findSlot("boundingbox") != null &&
                skeleton.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] vertices = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
            float maxX = vertices[0];
            float minX = vertices[0];
            for (int i = 2; i < vertices.length - 1; i += 2) {
                if (vertices[i] > maxX)
                    maxX = vertices[i];
                if (vertices[i] < minX)
                    minX = vertices[i];
            }

            width = (int) (maxX - minX);
        }

        return width;
    }

    @Override
    public void paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics, Point cameraCords) {
        // A locked spot is not drawn; containsPoint likewise ignores touches on it.
        if (locked) return;

        SpineSkeleton.render(graphics, skeleton.skeleton, cameraCords);
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) { }

    @Override
    public void animationComplete(int entryNumber) { }


    @Override
    public void resetState() {

    }

    @Override
    public void update() {
        // While the spot is locked or map entities are hidden globally, every child collected in
        // postInitialize is locked again on each update, so a child unlocked elsewhere does not
        // stay unlocked; the skeleton keeps animating either way.
        if (this.locked || Game.hideMapEntities) {
            if (entities != null) {
                for (int h = 0; h < entities.size(); h++) {
                    entities.get(h).locked = true;
                }
            }
        }
        skeleton.update();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Strict comparisons against the stored bounds, with the bottom edge extended by 100 units
        // so touches just past it still count; points exactly on an edge miss.
        return !locked &&
                (x > left && x < right &&
                        y > top && y < bottom + 100);
    }

    @Override
    public void onSelected(int pointerId, int x, int y) {
        // The spot, its mission and the selected game mode are set before stamina is checked, so
        // they stay selected even when the out-of-energy path runs.
        AreaInfo.levelSelectArea = this;
        missionInfo.select();

        LevelInfo.setSelectedGameMode(gameMode.index);
        // consumeStamina chooses the branch: on success the mission panel is opened, otherwise the
        // out-of-energy dialog is shown.
        if (PlayerProfile.consumeStamina(missionInfo.staminaCost)) {
            SoundManager.playSound(157, false);
            // Both cinematic actions run at once in this order, then the selection is set again
            // and the comma-separated unhide actions parsed from the string are executed.
            ButtonAction showCinematic = ButtonAction.create("playCinematic", "s_Cinematic_Node.050", null);
            ButtonAction hideCinematic = ButtonAction.create("playCinematic", "s_Cinematic_Node.008", null);
            ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
            showCinematic.execute(PolygonMap.getInstance(), null);
            hideCinematic.execute(PolygonMap.getInstance(), null);
            AreaInfo.levelSelectArea = this;
            missionInfo.select();
            for (int i = 0; i < actions.length; i++) {
                actions[i].execute(PolygonMap.getInstance(), null);
            }
            // refresh the toggle buttons of the mission panel
            GUIButtonAbstract button002 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.002");
            GUIButtonAbstract button016 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.016");
            GUIButtonAbstract button003 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.003");
            GUIButtonAbstract button004 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.004");
            GUIButtonAbstract button014 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.014");
            GUIButtonAbstract button011 = (GUIButtonToggle) PolygonMap.entityMap.get("s_GUI_Button.011");
            button002.refreshState();
            button016.refreshState();
            button003.refreshState();
            button004.refreshState();
            button014.refreshState();
            button011.refreshState();
            ((GUIButtonNormal) PolygonMap.entityMap.get("s_GUI_Button.001")).buttonLocked = false;
        } else {
            // The dialog just shown is taken as the first entry of the active dialog list and
            // flagged as an energy dialog, so this needs showDialogOptions to have added it there
            // before returning.
            PlatformService.showDialogOptions(2, "Out of Energy!",
                    "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.",
                    new String[]{"Recharge"});
            ((DialogBoxView) GameManager.currentView.getActiveDialogs().get(0)).energyDialog = true;
            Cinematic cinematic;
            cinematic = (Cinematic) PolygonMap.entityMap.get("upperPanel_Cinematic_Node.013");
            // A failure activating the upper panel cinematic, including a missing map entry, is
            // printed and does not stop the failure sound below.
            try {
                cinematic.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoundManager.playSound(152, false);

        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void postInitialize() {
        super.postInitialize();
        // Children are captured after super.postInitialize. Unless Game.keepHideConditions is set,
        // data bars and decoration images lose their hideCondition both in their map attributes
        // and on the object; each removal has its own try so one failing still lets the other run,
        // and any other failure ends the loop and is printed.
        entities = collectChildren();

        try {
            if (this.entities == null) return;

            for (int i = 0; i < this.entities.size(); i++) {
                if (this.entities.get(i) instanceof GUIDataBarAbstract && !Game.keepHideConditions) {
                    try {
                        this.entities.get(i).mapInfo.attributes.remove("hideCondition");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((GUIDataBarAbstract) this.entities.get(i)).hideCondition = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (this.entities.get(i) instanceof DecorationImage && !Game.keepHideConditions) {
                    try {
                        this.entities.get(i).mapInfo.attributes.remove("hideCondition");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((DecorationImage) this.entities.get(i)).hideCondition = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map entities hung under this spot.
     */
    public ArrayList<Entity> entities;

    /**
     * Copies only the Entity instances of childrenList, in order, into a new list; a null
     * childrenList gives an empty list rather than null.
     */
    public ArrayList<Entity> collectChildren() {
        ArrayList<Entity> list = new ArrayList<>();
        if (childrenList == null) return list;
        for (int i = 0; i < childrenList.size(); i++) {
            if (childrenList.get(i) instanceof Entity) list.add((Entity) childrenList.get(i));
        }
        return list;
    }
}
