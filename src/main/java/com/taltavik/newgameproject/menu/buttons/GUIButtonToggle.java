/*
 * Implements an on/off toggle button whose state comes from a condition string (valueString)
 * evaluated by GUIData. Releasing flips toggled, runs the "actionsOn" or "actionsOff" list, and
 * updates the image and texts. Locked buttons show a dialog instead, and items behind checkLock
 * open the shop's locked-item view. refreshVisuals can recompute the state and a count-based lock
 * on each update. Cinematic events run separate on/off lists, and key events 8003 and 8004 write a
 * keyboard or button label into the off text.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonToggle extends GUIButtonAbstract {
    public ButtonAction[] onActions;
    public ButtonAction[] offActions;
    public ButtonAction[] cinematicOnActions;
    public ButtonAction[] cinematicOffActions;
    public boolean toggled;
    public boolean restrictOff;
    public boolean updateCheck;
    public boolean wasOff;
    public boolean disposing = false;
    /**
     * One point shared by all instances; initShared recreates it, and disposeShared releases it
     * and sets it to null.
     */
    public static Point sharedPoint = new Point();

    public static void initShared() {
        sharedPoint = new Point();
    }

    public static void disposeShared() {
        if(sharedPoint != null) { sharedPoint.dispose(); }
        sharedPoint = null;
    }

    public GUIButtonToggle(EntityMapInfo entityMapInfo, int i, int i2) {
        super(entityMapInfo, i, i2);
        // An empty valueString starts the toggle off.
        toggled = computeInitialState();
        setImageState(toggled);
        setTextVisibility(toggled);
    }

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        onActions = null;
        offActions = null;
        cinematicOnActions = null;
        cinematicOffActions = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onLoad(){
        // Loading resets the toggle to off regardless of the condition.
        toggled = false;
        setTextVisibility(toggled);
        setImageState(toggled);
    }

    @Override
    public void updateLayout() {
        // Flips the state visually only; no actions run.
        toggled = !toggled;
        setImageState(toggled);
        setTextVisibility(toggled);
    }

    @Override
    public void refreshVisuals() {
        // With restrictOff or updateCheck set, the state follows the condition on each update, so
        // changes made elsewhere show up.
        if (restrictOff || updateCheck) {
            toggled = GUIData.checkCondition(this, valueString);
            setImageState(toggled);
            setTextVisibility(toggled);
        }
        if (info.attributes.containsKey("checkCount")) {
            // Applies only when no mode is active or the mode id is 1001; the attribute is passed
            // as "checkCount|" + value, for example "checkCount|3".
            if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001) {
                locked = GUIData.checkCondition(this, "checkCount|" + info.attributes.get("checkCount"));
                if (noClickLockImage != null)
                    noClickLockImage.setVisible(locked);
            }
        }
    }

    @Override
    public void handlePress(int x, int y, int p3) {
        // Recorded before any change, so handleRelease can tell whether this click was trying to
        // turn the toggle on.
        wasOff = !toggled;
        if (stopped) return;
        // Locked buttons and not-yet-unlocked items flip at press time as visual feedback.
        if ((checkLock != null && !InformationCenter.isUnlocked(checkLock)) || locked) {
            toggled = !toggled;
            setImageState(toggled);
        }
    }

    @Override
    public void handleRelease(int x, int y, int p3) {
        // Undoes the press-time flip for a not-yet-unlocked item; the click sound plays in both
        // branches, even when the button is stopped.
        if ((checkLock != null && !InformationCenter.isUnlocked(checkLock)) && !locked) {
            toggled = !toggled;
            setImageState(toggled);
            SoundManager.playSound(soundToPlay, false);
        } else {
            SoundManager.playSound(soundToPlay, false);
        }

        if (stopped) return;
        // restrictOff makes an on toggle impossible to turn off by clicking.
        if (restrictOff && toggled) return;
        // Re-reads the real state first, discarding the press-time flip; if the condition is true,
        // toggled becomes false below and offActions run.
        if (!valueString.equals("")) {
            toggled = GUIData.checkCondition(this, valueString);
        }

        toggled = !toggled;
        // Only the unlocked path applies the new state here; locked buttons just show it.
        if (locked) {
            if (!locked && checkLock != null && !InformationCenter.isUnlocked(checkLock)) {
                applyToggleState(toggled);
            }
        } else {
            applyToggleState(toggled);
        }
        setImageState(toggled);
        setTextVisibility(toggled);
        if (locked) {
            String lockMessage = noClickMsg;
            if ((LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001) && info.attributes.containsKey("checkCount")) {
                // Reaching the count blocks turning on with a message, while turning off is still
                // applied and returns without a dialog.
                if (wasOff) {
                    noClickMsg = lockMessage = "Max carry limit reached.";
                    noClickTitle = "Sorry";
                } else {
                    toggled = false;
                    applyToggleState(toggled);
                    setImageState(toggled);
                    setTextVisibility(toggled);
                    return;
                }
            } else {
                // Outside the checkCount case the message comes from the noClickMsg attribute; for
                // other mode ids, lockMessage keeps the value read before this assignment.
                noClickTitle = "Not Available";
                noClickMsg = info.attributes.get("noClickMsg");
                // Mode ids 1004, 1008 and 1009 rewrite "saviour" in the message.
                if (noClickMsg != null && LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1004) {
                    lockMessage = noClickMsg.replace("saviour", "mercenary");
                } else if (noClickMsg != null && LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1008) {
                    lockMessage = noClickMsg.replace("saviour", "boss rush");
                } else if (noClickMsg != null && LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1009) {
                    lockMessage = noClickMsg.replace("saviour", "time attack");
                }
            }
            if (lockMessage != null) PlatformService.showOkDialog(noClickTitle, lockMessage);

        }
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic cines) {
        // The event name and arguments are not used; only toggled picks the list.
        if (toggled) {
            runActions(cinematicOnActions);
        } else {
            runActions(cinematicOffActions);
        }
    }

    public boolean computeInitialState() {
        if (!valueString.equals("")) {
            return GUIData.checkCondition(this, valueString);
        }
        return false;
    }

    public void applyToggleState(boolean state) {
        // For an item that is still locked, the shop shows it with lockedValue 100 and valueString
        // as savedData instead of running actions. parseActions2 returns an empty array for a
        // missing key, so an unset list runs nothing.
        if (checkLock != null && !InformationCenter.isUnlocked(checkLock) && !locked) {
            lockedValue = 100;
            savedData = valueString;
            ShopManagerV2.showLockedItem(checkLock, name);
        } else {
            ButtonAction[] actions = state ? onActions : offActions;
            for (int i = 0; i < actions.length; i++) {
                actions[i].execute(PolygonMap.getInstance(), this);
            }
        }
    }

    @Override
    public void loadProperties() {
        super.loadProperties();

        onActions = parseActions2("actionsOn");
        offActions = parseActions2("actionsOff");
        String actionsOnValue = properties.get("actionsOn");
        String actionsOffValue = properties.get("actionsOff");
        // Only the presence of these attributes matters, not their values.
        restrictOff = info.attributes.containsKey("restrictOff");
        updateCheck = info.attributes.containsKey("updateCheck");

        // Cinematic lists use the inherited parser, not the comma format below.
        cinematicOnActions = parseActions(properties.get("cinematicEventOn"));
        cinematicOffActions = parseActions(properties.get("cinematicEventOff"));
    }

    /**
     * Parses "type>arg" entries separated by commas: "open>shop,play>5" yields two actions created
     * with this button. Each entry needs a ">", or indexing ls[1] throws.
     */
    public ButtonAction[] parseActions2(String key) {
        String actions = properties.get(key);
        if (actions == null || actions.equals("")) {
            return new ButtonAction[0];
        }

        String[] split = Utility.splitString(actions, ",");
        ButtonAction[] b = new ButtonAction[split.length];
        for (int i = 0; i < split.length; i++) {
            String[] ls = Utility.splitString(split[i], ">");
            b[i] = ButtonAction.create(ls[0], ls[1], this);
        }
        return b;
    }

    public void setImageState(boolean b) {
        if (buttonType == 1) {
            currentBitmap = b ? pressedBitmap : normalBitmap;
        }
    }

    @Override
    public void onKeyEvent(int event) {
        super.onKeyEvent(event);
        // Event 8003 writes the keyboard label and event 8004 the button label for the action
        // named by valueString; an unknown action name changes nothing.
        if (event == 8003 && offText != null) {
            AG2Action action = AG2Action.parseAction(valueString);
            if (action != null){
                AG2Action defaultAction = AG2Action.LEFT;
                String binding = GameGDX.inputMapper.getKeyboardLabel(action);
                offText.setText(binding);
            }
        } else if (event == 8004 && offText != null) {
            AG2Action action = AG2Action.parseAction(valueString);
            if (action != null) {
                String binding = GameGDX.inputMapper.getButtonLabel(action);
                offText.setText(binding);
            }
        }
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point camPos) {
        // Draws the bitmap centred on position minus the camera, rotated about its centre and
        // scaled by the entity scale times scale; other button types draw nothing here.
        if (buttonType == 1) {
            Bitmap.drawBitmapRotated(g, currentBitmap,
                    position.x - camPos.x - (currentBitmap.getWidth() / 2),
                    position.y - camPos.y - (currentBitmap.getHeight() / 2),
                    currentBitmap.getWidth() / 2,
                    currentBitmap.getHeight() / 2,
                    rotation,
                    getScaleX() * scale,
                    getScaleY() * scale);
            collider.paint(g, camPos);
        }
    }

    @Override
    public void handleTouch(int p1, int p2, int p3) {
    }
}
