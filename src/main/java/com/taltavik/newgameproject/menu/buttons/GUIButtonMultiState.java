/*
 * Presents one button as a set of named states, each with its own enabled/disabled textures and
 * optional on/off texts, and switches between them from purchase status. `loadProperties` builds
 * the states from the `textureAndTextObjects` attribute, and the data string names the item, level
 * and currency to query. `applyStatus` asks `InformationCenter.tryPurchase` for a result code and
 * maps it to a state key, which `selectState` activates. `selectState` also updates visibility,
 * text visibility and the optional duplication manager. Event 8000 re-reads the current selection
 * and forces this mapping again; drawing paints the active state's image and either its on or off
 * text.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.menu.multiStateButtons.MultiStateDuplicationManager;
import com.taltavik.newgameproject.menu.multiStateButtons.UpgradeConfirmationButton;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonMultiState extends GUIButtonAbstract{

    public GUIButtonState [] states;
    public GUIButtonState currentState;
    /**
     * Set by `parseCurrentInfo` when the level part says `current` or is missing;
     * `refreshCurrentData` then re-reads the selected index.
     */
    public boolean useCurrentLevel;
    /**
     * Set when the item part says `current`; `refreshCurrentData` then re-reads the selected item.
     */
    public boolean useCurrentType;
    public MultiStateDuplicationManager duplicationManager;
    public boolean isGated;
    /**
     * When true, `selectState` leaves `hidden` as it is, and result code 11 shows
     * `canUnlockByRank` instead of hiding the button.
     */
    public boolean rankLocked;
    public Point anchorPoint;
    /**
     * Set by `applyStatus` so `selectState` re-applies a state even when its key is already
     * current; `selectState` clears it on every path that goes past the disabled-item check.
     */
    public boolean forceRefresh;


    public GUIButtonMultiState(EntityMapInfo info, int gId, int oId) {
        super(info, gId, oId);
        this.parseCurrentInfo();

    }

    public boolean disposing=false;
    @Override
    public void dispose() {
        if (disposing)
        {
            return;
        }
        disposing=true;
        states=null;
        if (currentState!=null){
            currentState.dispose();
        }
        currentState=null;

        if (duplicationManager!=null){
            duplicationManager.dispose();
        }
        duplicationManager=null;
        if (anchorPoint!=null){
            anchorPoint.dispose();
        }
        anchorPoint=null;
        super.dispose();
        disposing=false;
    }

    /**
     * Precondition: `states` must hold at least one entry once the superclass constructor returns,
     * since the first state is selected before the data string is parsed.
     */
    public GUIButtonMultiState(GUIButtonMultiState parent , String stateName) {
        super(parent, stateName);
        this.selectState(states[0].stateKey,false);
        this.parseCurrentInfo();
    }

    @Override
    public void handleTouch(int x, int y, int pointerId) {
        if (this.hidden || !stopped ) return;
    }

    @Override
    public void handlePress(int x, int y, int pointerId) {
        if (this.hidden || stopped) return;
        // A press is forwarded to the current state's `onRelease`, while the release itself
        // performs the click.
        currentState.onRelease(x,y,pointerId,this);
    }

    @Override
    public void handleRelease(int x, int y, int pointerId) {
        if (!this.hidden && !stopped) {
            currentState.onClick(this);
            // Re-reads the state's image after the click, since the click may have changed which
            // texture applies.
            currentState.getCurrentImage(this);
        }
    }



    @Override
    public void updateLayout() {
        currentState.getCurrentImage(this);
    }

    public String getTextureSuffix() {
        return null;
    }

    @Override
    public void loadProperties(EntityMapInfo entityMapInfo) {
        properties = entityMapInfo.properties;
        // Entries are separated by `;` and each has the form
        // `key=enabled,disabled[,onText,offText]`. For example
        // `canUpgrade=up.png,upOff.png,UPGRADE,MAX` gives key `canUpgrade`, enabled path
        // mapDataPath + `/gameData/up.png`, on text `UPGRADE` and off text `MAX`. Each entry needs
        // an `=` and at least two comma parts.
        String [] texArr = Utility.splitString(entityMapInfo.attributes.get("textureAndTextObjects"), ";");
        states = new GUIButtonState[texArr.length];
        String hideConditionStr = properties.get("hideCondition");
        if(hideConditionStr != null) {
            hideConditions = Utility.splitString(hideConditionStr, "\\|");
        }
        // Missing data becomes an empty string rather than null.
        data=properties.getOrDefault("data", "");
        String suffix=getTextureSuffix();

        // each entry: stateKey=enabledTexture,disabledTexture[,onText,offText]
        for (int i = 0; i < texArr.length; i++) {
            String [] parts = Utility.splitString(texArr[i], "=");
            GUIButtonState state;
            String enableOnText="";
            String enableOffText="";
            String stateKeyName= parts[0];
            parts=Utility.splitString(parts[1], ",");
            if (parts.length>2)
                enableOnText=parts[2];
            if (parts.length>3)
                enableOffText=parts[3];

            String enablePath=entityMapInfo.properties.get("mapDataPath")+"/gameData/"+parts[0];
            String disablePath=entityMapInfo.properties.get("mapDataPath")+"/gameData/"+parts[1];

            // Keys containing `toggle` in any letter case get a toggle state, which also receives
            // the full map entry.
            if (!stateKeyName.toLowerCase().contains("toggle"))
                state = new GUIButtonState(enablePath,disablePath,enableOnText,enableOffText, stateKeyName,suffix,this);
            else state =new GUIButtonStateToggle(enablePath,disablePath,enableOnText,enableOffText, stateKeyName,suffix,entityMapInfo,this);
            states[i]= state;
        }

    }

    @Override
    public void refreshVisuals() {
        if (currentState!=null)
            currentState.updateTexts(this);
        // `hidden` takes each condition's result in turn and stops at the first true one, so with
        // conditions `[false, false]` it ends false. Without conditions, `hidden` is left
        // untouched.
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                if ((hidden = GUIData.checkCondition(this, hideConditions[i]))) {
                    break;
                }
            }
        }
    }

    @Override
    public void init() {
        super.init();
        for (int i = 0; i < states.length; i++) {
            states[i].linkTexts();
            // The base class returns null here, so only subclasses that supply a suffix load
            // per-state actions.
            if (this.getTextureSuffix()!=null)
                states[i].loadActions(this.getTextureSuffix(), this);
        }
        // Starts on the first listed state; with `false` the duplication manager, if any, is
        // notified.
        selectState(states[0].stateKey,false);

        if (this instanceof GUIButtonPurchaseAndUnlock) {
            for (int i = 0; i < states.length; i++) {
                Debug.log(" state Name "+states[i].stateKey);
                Debug.log(" state ON TEX  "+states[i].onText);
                Debug.log(" state OFF  TEX  "+states[i].offText);

            }
        }
    }



    /**
     * Maps the same `tryPurchase` result codes to a state key as `applyStatus` does, but only
     * returns the key without selecting it. Codes with no case give null. Code 3 gives `canUnlock`
     * here but `canUnlockByRank` in `applyStatus`.
     */
    public String getStatusKey() {
        int level= InformationCenter.tryPurchase(this.savedData, lockedValue, buttonState,0);
        switch (level)
        {

            case 1:
                return "canUpgrade";
            case 2:
                if ((this instanceof GUIButtonPurchaseAndUnlock)) {
                    // Currency index 2 or item type 9 makes it a purchase; other items of this
                    // subclass are built.
                    if (buttonState == 2 || InformationCenter.getItemType(this.savedData) == 9) {
                        return "canPurchase";
                    }
                    return "canBuild";
                }
                return "canPurchase";
            case 3:
                return "canUnlock";
            case 4:
                if (!InformationCenter.isUnlocked(this.savedData))
                    return "insufficientUnlockCredits";
                else if (!InformationCenter.isPurchased(this.savedData)) {
                    if ((this instanceof GUIButtonPurchaseAndUnlock)) {
                        if (buttonState == 2 || InformationCenter.getItemType(this.savedData) == 9) {
                            return "insufficientPurchaseCredits";
                        }
                        return "insufficientBuildCredits";
                    }
                    return "insufficientPurchaseCredits";
                }
                else return "insufficientUpgradeCredits";

            case 5:
                return "purchased";
            case 9:
                if ( PlayerWallet.canAfford(InformationCenter.getSpeedBuildCost(savedData, lockedValue, buttonState), buttonState))
                    return "canSpeedBuild";
                return "insufficientSpeedBuildCredits";
            case 10:
                return "unlocked";
            case 11:
                return "canUnlock";

            case 12:
                return "upgradeFull";

            case 13:
                return "slotFull";

            case 14:
                return "noInfo";

            case 15:
                return "canUnlockByRank";
        }
        return null;
    }

    /**
     * Hides both texts of every state, so only the state chosen afterwards shows text.
     */
    public void hideAllStates()
    {
        for (int i = 0; i < states.length; i++) {
            GUIButtonState state= states[i];
            state.setOnTextVisible(false);
            state.setOffTextVisible(false);
        }
    }

    /**
     * Unlike `parseStateInfo` in the animated button, a data string without a level part uses the
     * selected index and marks the level as current. For example `current` alone sets both
     * `useCurrentType` and `useCurrentLevel`.
     */
    public void parseCurrentInfo() {
        String data=this.data;

        String states[]=Utility.splitString(data, "\\|");
        if (states[0].contains("current"))
        {
            useCurrentType=true;
            this.savedData= GUIData.getSelectedItem();

        }
        else
            this.savedData=states[0];

        if (states.length>1)
        {
            if (states[1].contains("current"))
            {
                useCurrentLevel=true;
                this.lockedValue= GUIData.getSelectedIndex();
            }

            else
                this.lockedValue=Integer.parseInt(states[1]);
        }
        else
        {
            useCurrentLevel=true;
            this.lockedValue= GUIData.getSelectedIndex();
        }
        if (states.length>2)
            if (states[2].contains("current")) {
            }
            else
                this.buttonState=PlayerWallet.getCurrencyIndex(states[2]);
    }


    public void setPosition(float x, float y) {
        // The layout is reset before the position changes, and bounds are recomputed before the
        // collider is updated from them.
        resetLayout();
        this.position.x=x;
        this.recalculateBounds();
        this.updateCollider();
    }

    public void refreshCurrentData() {
            if (this.useCurrentType)
        {
            this.savedData= GUIData.getSelectedItem();
        }
        if (this.useCurrentLevel)
        {
            this.lockedValue= GUIData.getSelectedIndex();
        }

    }

    public void selectState(String stateKey, boolean forceSilentUpdate) {
        // already in the requested state: only refresh its texts
        if(currentState != null && stateKey.equals(currentState.stateKey) && forceRefresh == false){
            if (duplicationManager!=null &&!forceSilentUpdate) {
                duplicationManager.onStateChanged( currentState.stateKey);
            }
            currentState.refreshTexts();
            return;
        }
        // A disabled item keeps whatever state it had, and `forceRefresh` is not cleared on this
        // path.
        if (savedData != null && !savedData.equals("") && (InformationCenter.isDisabled(savedData) == true)) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            // All texts are hidden before the match is tested, so an unknown key leaves
            // `currentState` unchanged but shows no text.
            hideAllStates();
            if(  states[i].stateKey.equals(stateKey) ) {
                if (!rankLocked)
                {
                    this.hidden=false;
                }
                currentState = states[i];
                // Only the button currently selected on the map may keep its checked flag; all
                // others are drawn unchecked.
                if (PolygonMap.selectedButton ==null || (!PolygonMap.selectedButton.equals(this)))
                        currentState.checked = false;

                currentState.setImage(currentState.checked);


                states[i].refreshTexts();
                if (duplicationManager!=null &&!forceSilentUpdate) {
                    duplicationManager.onStateChanged( currentState.stateKey);
                }
                break;
            }
        }
        // Layout runs whether or not a state matched.
        if (this.duplicationManager!=null)
            this.duplicationManager.layoutButtons();
        forceRefresh = false;
    }

    /**
     * The `savedData` and `lockedValue` parameters shadow the fields: `tryPurchase`, `isUnlocked`
     * and `isPurchased` use the parameters, while `requiresShare` and `getItemType` read the
     * field.
     */
    public void applyStatus(String savedData, int lockedValue, int buttonState,boolean isForce) {
        forceRefresh = isForce;
        // The `currentState != null` test applies to the whole group, so a button with no state
        // yet always goes on to query its status. Otherwise, a lockedValue of -999, empty data,
        // data without info, or null data when not forced only refreshes the current texts.
        if ( currentState != null && ((!isForce && savedData == null) || lockedValue == -999 || savedData.equals("") || !InformationCenter.hasInfo(savedData, lockedValue))) {
            forceRefresh = false;
            currentState.refreshTexts();
            return;
        }
        // For example a `GUIButtonPurchaseAndUnlock` with buttonState 0 for an item of type 4 that
        // needs no share, with result 2, selects `canPurchase`; item type 5 would select
        // `canBuild`.
        int level=  InformationCenter.tryPurchase(savedData, lockedValue, buttonState,0);

        // Codes without a case leave the state as it is; `forceRefresh` then stays set until the
        // next `selectState` clears it.
        switch (level)
        {
            case 1:
                selectState("canUpgrade",false);

                break;

            case 2:
                if ((this instanceof GUIButtonPurchaseAndUnlock)) {
                    if (InformationCenter.requiresShare(this.savedData)) {
                        selectState("fbShare", false);
                        break;
                    }
                    if (this.buttonState == 2 || InformationCenter.getItemType(this.savedData) == 9 || InformationCenter.getItemType(this.savedData) == 4) {
                        selectState("canPurchase", false);
                        break;
                    }
                    selectState("canBuild",false);
                    break;
                }
                selectState("canPurchase",false);

                break;
            case 3:
                selectState("canUnlockByRank",false);
                break;

            case 4:
                if (!InformationCenter.isUnlocked(savedData))
                { selectState("insufficientUnlockCredits", false);
                break;}
                // Purchase-or-build wording is used only for an item not yet purchased at
                // lockedValue 100; every other case falls through to `insufficientUpgradeCredits`.
                if (!InformationCenter.isPurchased(savedData)&&lockedValue==100) {
                    if ((this instanceof GUIButtonPurchaseAndUnlock)) {
                        if (InformationCenter.requiresShare(this.savedData)) {
                            selectState("fbShare", false);
                            break;
                        }
                        if (this.buttonState == 2 || InformationCenter.getItemType(this.savedData) == 9 ||InformationCenter.getItemType(this.savedData) == 4) {
                            selectState("insufficientPurchaseCredits", false);
                            break;
                        }
                        selectState("insufficientBuildCredits", false);
                        break;
                    }
                    selectState("insufficientPurchaseCredits",false);
                    break;

                }
                selectState("insufficientUpgradeCredits",false);
                break;

            case 5:
                selectState("purchased",false);
                break;

            case 9:
                if ( PlayerWallet.canAfford(InformationCenter.getSpeedBuildCost(savedData, lockedValue, buttonState), this.buttonState))
                {
                    selectState("canSpeedBuild",false);
                    break;
                }
                selectState("insufficientSpeedBuildCredits",false);
                break;

            case 10:
                selectState("unlocked",false);
                break;

            case 11:
                // Without a rank lock, code 11 hides the button rather than selecting a state.
                if (!this.rankLocked)
                {
                    this.hidden=true;
                }
                else selectState("canUnlockByRank",false);
                break;

            case 12:
                // Confirmation buttons disappear when the upgrade is full instead of showing
                // `upgradeFull`.
                if (this instanceof UpgradeConfirmationButton){
                    this.hidden=true;
                }
                else
                {
                    selectState("upgradeFull",false);
                }


                break;

            case 13:
                selectState("slotFull",false);
                break;

            case 14:
                selectState("noInfo",false);
                break;

            case 15:
                selectState("canUnlockByRank",false);
                break;
        }
    }

    @Override
    public void onEvent(int EVENT_ID) {
        // Event 8000 re-reads the current selection, updates any duplicates, then forces a status
        // refresh so the state is re-applied even if its key is unchanged.
        if (EVENT_ID == 8000) {
            refreshCurrentData();
            if (this.duplicationManager!=null){
                this.duplicationManager.updateAll();
            }
            applyStatus(savedData, lockedValue, buttonState,true);
            if (this.duplicationManager!=null)
                this.duplicationManager.layoutButtons();
        }
        else if (EVENT_ID==8002&&duplicationManager!=null){
            this.duplicationManager.enableAll();
        }
    }

    @Override
    public float getWidth() {
        // This one named button halves its width while its image path contains `Promote`; the same
        // condition lowers it by 30 in `getYOffset`.
        if (name!=null&&name.equals("GUI_MultiStateButton.009")&&currentState!=null&&currentState.currentImage!=null&&currentState.currentImage.path.contains("Promote")){
            return super.getWidth()/2.0f;
        }
        return super.getWidth();
    }

    @Override
    public float getYOffset() {
        if (name!=null&&name.equals("GUI_MultiStateButton.009")&&currentState!=null&&currentState.currentImage!=null&&currentState.currentImage.path.contains("Promote")){
            return super.getYOffset()-30;
        }
        return super.getYOffset();
    }

    @Override
    public float getPriceOffset() {
        if (this.currentState==null||this.currentState.currentImage==null)
        {
            return 0;
        }
        // For example, an image height of 100 gives a label height of 30, so the offset is 3 for
        // these two keys and 30 otherwise. Without an image it is 0.
        if (currentState.stateKey.equals("singleBuildNow")||currentState.stateKey.equals("BuyNow")){
            return this.getLabelHeight()*.1f;
        }
        return this.getLabelHeight();
    }

    @Override
    public float getLabelHeight() {
        if (currentState!=null&&currentState.currentImage!=null)
        {
            return currentState.currentImage.getHeight()*.3f;
        }

        return 0;
    }

    @Override
    public void onLayoutChanged() {
        refreshVisuals();
    }

    @Override
    public void recalculateBounds() {
        super.recalculateBounds();
    }

    @Override
    public float getLabelWidth() {
        if (currentState!=null&&currentState.currentImage!=null) {
            return currentState.currentImage.getWidth() * .3f;
        }
        return 0;
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point cameraPoint) {
        // Nothing is drawn before a state is selected, even if the button is not hidden.
        if (hidden || currentState == null) return;

        // Without a state image, the button's own bitmap is drawn; either image is placed centered
        // on `position` relative to the camera and scaled by `getScaleX()` or `getScaleY()` times
        // `scale`.
        if (currentState.currentImage == null) {

            Bitmap.drawBitmapRotated(g, this.currentBitmap, position.x - cameraPoint.x - this.currentBitmap.getWidth() / 2, position.y - cameraPoint.y - this.currentBitmap.getHeight() / 2, this.currentBitmap.getWidth() / 2, this.currentBitmap.getHeight() / 2, tint, this.getScaleX() * scale, this.getScaleY() * scale);
        } else {
            Bitmap.drawBitmapRotated(g, currentState.currentImage, position.x - cameraPoint.x - currentState.currentImage.getWidth() / 2, position.y - cameraPoint.y - currentState.currentImage.getHeight() / 2, currentState.currentImage.getWidth() / 2, currentState.currentImage.getHeight() / 2, tint, this.getScaleX() * scale, this.getScaleY() * scale);
        }

        // Exactly one of the texts is painted: off text while unchecked, on text while checked.
        if (currentState != null && currentState.offText != null && !currentState.checked)
            currentState.offText.paint(g, cameraPoint);
        if (currentState != null && currentState.onText != null && currentState.checked)
            currentState.onText.paint(g, cameraPoint);
    }
}
