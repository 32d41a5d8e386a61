/*
 * Holds one state of a GUIButtonMultiState: an on and an off bitmap, an on and an off text
 * decoration, and actions read from a JSON file under this state's key. The first constructor
 * loads everything from paths. The second copies a template state for another page, sharing its
 * bitmaps and actions and cloning unlock-info texts at an offset. Texts loaded from paths are held
 * only by name until linkTexts resolves them. checked picks the on image: onRelease sets it,
 * getCurrentImage clears it, and onClick runs the actions.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

public class GUIButtonState {
    public String actionJson;
    public ButtonAction[] actions;
    public boolean checked;
    public boolean disposed = false;
    public Bitmap currentImage;
    public Bitmap onImage;
    public Bitmap offImage;
    public DecorationText onText;
    public DecorationText offText;
    public String onTextName;
    public String offTextName;
    public String stateKey;

    public GUIButtonState(String onImagePath, String offImagePath, String onText, String offText, String stateKey, String actionJson, GUIButtonMultiState parent){

        // Keeps the part of the path after the last "gameData/" (9 characters) and uses the map
        // path without its ".map" suffix as the folder; for example, mapPath "menus/shop.map"
        // gives "menus/shop". The map path must contain ".map", or substring throws.
        offImage = PolygonMap.getInstance().loadBitmap(offImagePath.substring(offImagePath.lastIndexOf("gameData/")+9),parent.info.mapPath.substring(0, parent.info.mapPath.lastIndexOf(".map")));
        onImage = PolygonMap.getInstance().loadBitmap(onImagePath.substring(onImagePath.lastIndexOf("gameData/")+9), parent.info.mapPath.substring(0, parent.info.mapPath.lastIndexOf(".map")));
        if (offImage != null) Entity.downScaleTexture(offImage);
        if (onImage != null) Entity.downScaleTexture(onImage);

        // Set before loadActions, which looks up this key in the JSON; subclasses that override
        // loadActions depend on it too.
        this.stateKey = stateKey;

        onTextName = onText;
        offTextName = offText;
        this.actionJson = actionJson;
        loadActions(actionJson, parent);
        checked = false;
        // Every state loaded from paths starts unchecked, showing the off image.
        currentImage = setImage(checked);

    }

    /**
     * Copy for another page: bitmaps, names and the actions array are shared with the template,
     * not duplicated. Unlock-info texts are rebuilt, shifted by the offsets, bound to the parent
     * and page, and added to the parent; plain texts are rebuilt without an offset and without
     * registration. currentImage stays null until setImage or onRelease runs.
     */
    public GUIButtonState(GUIButtonState state, float xOffset, float yOffset, GUIButtonMultiState parent, int pageId){
        offImage = state.offImage;
        onImage = state.onImage;
        stateKey = state.stateKey;
        if (offImage != null) Entity.downScaleTexture(offImage);
        if (onImage != null) Entity.downScaleTexture(onImage);

        if (state.onText != null){
            if (state.onText instanceof DecorationTextUnlockInfo){
                onText = new DecorationTextUnlockInfo(state.onText.info);
                this.onText.position.x += xOffset;
                this.onText.position.y += yOffset;
                this.onText.positionUpdated = true;
                ((DecorationTextUnlockInfo) this.onText).parentButton = parent;
                ((DecorationTextUnlockInfo) this.onText).dataKey = ((DecorationTextUnlockInfo) state.onText).dataKey;
                ((DecorationTextUnlockInfo) this.onText).pageIndex = pageId;
                parent.addDecoration(onText);
                Debug.log(onText.position + " ON TEXT POS");
            } else {
                onText = new DecorationText(state.onText.info);
            }
        }

        if (state.offText != null){
            if (state.offText instanceof DecorationTextUnlockInfo){
                offText = new DecorationTextUnlockInfo(state.offText.info);
                this.offText.position.x += xOffset;
                this.offText.position.y += yOffset;
                this.offText.positionUpdated = true;
                ((DecorationTextUnlockInfo) this.offText).parentButton = parent;
                ((DecorationTextUnlockInfo) offText).setPageIndex(pageId);
                ((DecorationTextUnlockInfo) offText).dataKey = ((DecorationTextUnlockInfo) state.offText).dataKey;
                parent.addDecoration(offText);
                Debug.log(offText.position + " OFF TEXT POS");
            } else {
                offText = new DecorationText(state.offText.info);
            }
        }

        onImage = state.onImage;
        offImage = state.offImage;
        onTextName = state.onTextName;
        offTextName = state.offTextName;
        actionJson = state.actionJson;
        actions = state.actions;
    }

    public void dispose() {
        // Guards against nested calls during disposal.
        if(disposed) return;
        disposed = true;
        if(onText != null) onText.dispose();
        onText = null;
        if(offText != null) offText.dispose();
        offText = null;
        if(currentImage != null) currentImage.dispose();
        currentImage = null;
        if(onImage != null) onImage.dispose();
        onImage = null;
        if(offImage != null) offImage.dispose();
        offImage = null;
        actions = null;
        disposed = false;
    }

    public void runActions(GUIButtonAbstract button) {
        // Does nothing when the JSON had no entry for this key.
        if (actions == null) return;
        for (int i = 0; i < actions.length; i++ ) {
            actions[i].execute(PolygonMap.getInstance(), button);
        }
    }

    public void setOffTextVisible(boolean b) {
        if (offText != null)
            offText.setVisible(b);
    }

    public void setOnTextVisible(boolean b) {
        if (onText != null)
            onText.setVisible(b);
    }

    /**
     * Resolves the stored names through the global entity table; a missing name leaves that text
     * null, and later visibility calls skip it. When both texts exist, the on text takes the off
     * text's layout size so both occupy the same box.
     */
    public void linkTexts() {
        onText = (DecorationText) PolygonMap.entitiesByName.get(onTextName);
        offText = (DecorationText) PolygonMap.entitiesByName.get(offTextName);

        if(onText != null)
            onText.setLinkedToButton(true);
        if(offText != null)
            offText.setLinkedToButton(true);

        if(onText!=null && offText!=null){
            onText.layoutWidth = offText.layoutWidth;
            onText.layoutHeight = offText.layoutHeight;
        }
    }

    /**
     * Marks the state checked, so the on image shows and, through refreshTexts, the off text is
     * visible while the on text is hidden.
     */
    public void onRelease(int x, int y, int count, GUIButtonAbstract button) {
        checked = true;
        currentImage = setImage(checked);
        refreshTexts();
    }

    public void onClick(GUIButtonAbstract button) {
        runActions(button);
    }

    public void loadActions(String actions , GUIButtonMultiState parent) {
        if(actions != null){
            // Reads and parses the whole file on each call; only the "on" list under stateKey is
            // used here.
            JsonValue val = new JsonReader().parse(Gdx.files.internal(actions)).get(stateKey);
            if(val != null){
                this.actions = parseActions(val.get("on"), parent);
            }
        }
    }

    /**
     * Reading the image also resets the state to unchecked and updates the texts.
     */
    public Bitmap getCurrentImage(GUIButtonAbstract button){
        checked = false;
        currentImage  = setImage(checked);
        refreshTexts();
        return currentImage;
    }

    /**
     * Only unlock-info texts carry a page index; plain texts are left alone.
     */
    public void setUnlockInfo(int i) {
        if (onText != null) {
            if (onText instanceof DecorationTextUnlockInfo){
                ((DecorationTextUnlockInfo) onText).setPageIndex(i);
            }
        }

        if (offText != null) {
            if (offText instanceof DecorationTextUnlockInfo){
                ((DecorationTextUnlockInfo) offText).setPageIndex(i);
            }
        }
    }

    /**
     * Unchecked shows the on text; checked shows the off text.
     */
    public void refreshTexts() {
        setOnTextVisible(!checked);
        setOffTextVisible(checked);
    }

    /**
     * Each child's name up to the first "|" is the action type, and its string value is the
     * argument: a child named "type|2" with value "arg" becomes create("type", "arg", parent). A
     * null list yields null, not an empty array.
     */
    public ButtonAction[] parseActions(JsonValue actions, GUIButtonMultiState parent) {
        if(actions == null) return null;
        ButtonAction[] b = new ButtonAction[actions.size];
        for (int i = 0; i < actions.size; i++ ) {
            b[i] = ButtonAction.create(Utility.splitString(actions.get(i).name, "\\|")[0], actions.getString(i), parent);
        }
        return b;
    }

    /**
     * Stores the chosen bitmap as well as returning it.
     */
    public Bitmap setImage(boolean b) {
        currentImage = b ? onImage : offImage;
        return currentImage;
    }

    /**
     * Refreshes whichever texts are linked; the button argument is not read here.
     */
    public void updateTexts(GUIButtonAbstract button) {
        if(onText != null)onText.refresh();
        if(offText != null)offText.refresh();
    }
}
