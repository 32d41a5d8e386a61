/*
 * Base for clickable GUI buttons: it reads settings from the entity's property map, binds a
 * collision polygon for hit-testing and runs parsed action lists when a cinematic names the
 * button. The constructor loads properties and the sound, initialize resolves linked entities by
 * name and parses the action lists, and applyGuiData re-evaluates the hide and lock conditions
 * before refreshing visuals and the collider. Position, transform and GUI data changes all flow
 * into updateCollider, so the polygon follows the button. Pointer input is forwarded to the
 * abstract handlePress and handleRelease of subclasses, and a checkLock key that is not unlocked
 * turns runActions into a shop prompt.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GUIButtonAbstract extends GUIEntity implements SelectableButton {
    public Bitmap normalBitmap;
    public Bitmap pressedBitmap;
    public Bitmap currentBitmap;
    public DecorationText onText;
    public DecorationText offText;
    public CollisionPoly collider;
    /**
     * Assigned in loadProperties to the info's own map, so writes here also change
     * info.properties.
     */
    public DictionaryKeyValue<String, String> properties;
    public boolean unusedFlag;
    /**
     * locked is recomputed by applyGuiData, initialize and refreshState; stopped is only written
     * from outside, for example by StopClickOfButton.
     */
    public boolean locked, stopped;
    public DecorationImage noClickLockImage, lockImage;
    public Entity attachedEntity;
    /**
     * Holds the attached entity's X scale captured by setHighlighted(true); setScale multiplies
     * it, and it stays 0 until the first highlight.
     */
    public float savedEntityScale;
    /**
     * If the polygon names a parent entity, this button becomes that entity's child, so the parent
     * must already be in entityMap. The mask bits are OR-ed in, so any groups the polygon already
     * had are kept.
     */
    public void setCollider(CollisionPoly c) {
        collider = c;
        if (c.properties.get("parent") != null) {
            parentName = (String) c.properties.get("parent");
            PolygonMap.entityMap.get(parentName).addChild(this);
        }

        collider.isTouchable = true;
        collider.isStatic = true;
        collider.isHidden = true;
        collider.isSensor = true;

        collider.collisionLayerGroup |= CollisionPoly.MASK_BUTTON;
        collider.collisionLayerGroup |= CollisionPoly.MASK_GUI;
        collider.collisionLayerGroup |= CollisionPoly.MASK_TOUCH;
        collider.collisionLayerGroup |= CollisionPoly.MASK_CLICKABLE;
    }
    public String[] hideConditions, showLockConditions;

    public final boolean blackLayer;
    //buttons state
    public int buttonState;
    /**
     * Stays at this value until runActions diverts to the shop, which sets it to 100.
     */
    public int lockedValue= -999;
    //Lock
    public String lockReason, lockTitle,noClickTitle = "Not Available", noClickMsg,priorityCinematicEnd,checkLock;
    //lock end
    public String savedData;

    /**
     * Read from the soundToPlay property with 157 as the default. The constructor parses it
     * without a catch, so a non-numeric value throws there, unlike in refreshState.
     */
    public int soundToPlay;
    @Override
    public void dispose() {
        // disposed is true only while this method runs, so a nested call made during teardown
        // returns at once instead of releasing the same objects twice.
        if(disposed)
            return;
        disposed = true;

        if (normalBitmap != null) normalBitmap.dispose();
        normalBitmap = null;
        if (pressedBitmap != null) pressedBitmap.dispose();
        pressedBitmap = null;
        if (currentBitmap != null) currentBitmap.dispose();
        currentBitmap = null;
        if (onText != null) onText.dispose();
        onText = null;
        if (offText != null) offText.dispose();
        offText = null;

        // The collider is deallocated rather than disposed; its reference is dropped together with
        // the property map and both action lists.
        if (collider != null) collider.deallocate();
        collider = null;
        properties = null;
        eventActions = null;
        endActions = null;
        if(noClickLockImage!=null)noClickLockImage.dispose();
        noClickLockImage = null;
        if(lockImage!=null)lockImage.dispose();
        lockImage = null;
        if(attachedEntity!=null)attachedEntity.dispose();
        attachedEntity = null;

        super.dispose();
        disposed = false;
    }

    /**
     * Parsed in initialize from cinematicEvent and from cinematicEnd, which steamCinematicEnd
     * replaces when present; run by the cinematic callbacks.
     */
    public ButtonAction[] eventActions, endActions;
    public int alpha = 255;
    public int buttonType;
    public float scale = 1;

    public abstract void handleTouch(int x, int y, int i);

    public abstract void handlePress(int i, int x, int y);

    public abstract void handleRelease(int i, int x, int y);
    public boolean disposed = false;

    /**
     * buttonType and layer are assigned before loadProperties because it reads buttonType to
     * decide whether to take the pressed and normal images.
     */
    public GUIButtonAbstract(EntityMapInfo info, int buttonType, int layer) {
        super(info);
        this.layer = layer;
        this.buttonType = buttonType;
        loadProperties(info);
        // blackLayer is final, so it is fixed here from the property; a missing key gives false.
        blackLayer = Boolean.parseBoolean(info.properties.getOrDefault("blackLayer", "false"));
        if (info.properties.containsKey("checkLock")) {
            checkLock = info.properties.getOrDefault("checkLock", null);
        }
        soundToPlay = Integer.parseInt(info.properties.getOrDefault("soundToPlay", "157"));
        // back keys always use the back sound
        if (info.properties.containsKey("isBackKey")) {
            soundToPlay = 156;
        }
        setDrawOrder(90);
    }

    @Override
    public void applyGuiData() {
        // The loop stops at the first hide condition that holds, leaving disabled true; if none
        // holds, disabled keeps the false result of the last one. With no conditions, disabled is
        // left as it was.
        if(hideConditions!=null)
            for(int i = 0;i<hideConditions.length&&!(disabled=GUIData.checkCondition(this,hideConditions[i])); i++);
        // Each lock condition overwrites locked, so the last one decides the final value and the
        // lock image's visibility. Without conditions, the lock image is disabled when there is no
        // checkLock or its key is unlocked.
        if (showLockConditions != null) {
            for (int i = 0; i < showLockConditions.length; i++) {
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null)
                    lockImage.setVisible(locked);
            }
        }else if(lockImage!= null) {lockImage.disabled = checkLock == null || InformationCenter.isUnlocked(checkLock);}
        // Visuals and the collider are refreshed after the flags change, so subclasses draw and
        // hit-test with the new state.
        refreshVisuals();
        updateCollider();
    }

    public abstract void refreshVisuals();

    public boolean containsPoint(float x, float y) {
        // A disabled button never reports a hit, even for a point inside its collider.
        return collider.contains(x, y)&& !disabled;
    }

    public abstract void updateLayout();

    /**
     * Copies a button under a new name by rebuilding it from the source's info, so properties,
     * sound and images come from the same map; a collider is cloned only if the source has one.
     */
    public GUIButtonAbstract(GUIButtonAbstract other, String n) {
        this(other.info, other.buttonType, other.layer);
        name = n;
        if (other.collider != null) {
            attachCollider(n, other);
        }
    }

    public void attachCollider(String n, GUIButtonAbstract other) {
        // The cloned polygon is named after the new owner, and the parent property stored next
        // points at it.
        CollisionPoly poly = new CollisionPoly(other.collider, n + "_Collider");
        poly.properties.put("belongsTo", n);
        // Because properties is the info map shared with the source button, this entry also
        // appears in the source's map.
        properties.put("parent", poly.name);
        applyProperties(properties);
        PolygonMap.getInstance().collisionPolys.add(poly);
        PolygonMap.getInstance().entities.add(this);
        PolygonMap.getInstance().guiEntityList.add(this);
        // The position is copied before setCollider and setPosition, so the new polygon lands on
        // the source button's spot; updateCollider then applies the offset and rotation.
        position.x = other.position.x;
        position.y = other.position.y;
        onAttach();
        setCollider(poly);
        poly.setPosition(position.x, position.y);
        poly.refreshBounds();
        updateCollider();
    }

    public void runActions(ButtonAction[] actions) {
        // a locked item opens the shop instead of running the actions
        if(checkLock != null && !InformationCenter.isUnlocked(checkLock)){
            lockedValue = 100;
            savedData = data;
            ShopManagerV2.showLockedItem(checkLock,name);
            return;
        }
        if (actions == null)
            return;
        // Actions run in list order, and each receives the map instance and this button.
        for (int i = 0; i < actions.length; i++) {
            actions[i].execute(PolygonMap.getInstance(), this);
        }
    }

    public ButtonAction[] parseActions(String s) {
        return Utility.parseButtonActions(s, this);
    }

    @Override
    public float getWidth() {
        return collider.getWidth();
    }

    @Override
    public float getHeight() {
        return collider.getHeight();
    }
    /**
     * The scaled size is the current bitmap's size times 0.3, so a 200-pixel-high image gives 60;
     * with no bitmap it is 0.
     */
    @Override
    public float getScaledHeight() {
        if(currentBitmap!=null)
            return currentBitmap.getHeight()*0.3f;
        return 0;
    }
    @Override
    public float getScaledWidth() {
        if(currentBitmap!=null)
            return currentBitmap.getWidth()*0.3f;
        return 0;
    }
    @Override
    public void setScale(float s) {
        // The attached entity's scale becomes savedEntityScale times scale, so a saved 0.5 with
        // scale 1.2 gives 0.6.
        scale = s;
        if (attachedEntity != null) {
            attachedEntity.setEntityScale(savedEntityScale * scale);
        }
    }

    @Override
    public void setHighlighted(boolean b) {
        // Both branches reset scale to 1. Highlighting captures the attached entity's X scale and
        // unhighlighting restores it, so setScale calls made between the two scale from that
        // captured value.
        if (b) {
            scale = 1.0f;
            if (attachedEntity != null) {
                savedEntityScale = attachedEntity.getScaleX();
            }
        } else {
            scale = 1.0f;
            if (attachedEntity != null)
                attachedEntity.setEntityScale(savedEntityScale);

        }
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isOnScreen(Rect screen) {
        // The button counts as on screen when its collider, shifted by the camera, overlaps the
        // screen size. With left 900, camera x 100 and width 800, the test 800 < 800 fails, so the
        // button is off screen. No collider or no camera also counts as off screen.
        if (collider == null) {
            return false;
        }

        if (PolygonMap.cameraPosition == null) return false;

        if (collider.left - PolygonMap.cameraPosition.x < GameManager.screenWidth
                && collider.right - PolygonMap.cameraPosition.x > 0
                && collider.top - PolygonMap.cameraPosition.y < GameManager.screenHeight
                && collider.bottom - PolygonMap.cameraPosition.y > 0) {
            return true;
        } else return false;
    }


    @Override
    public void onCinematicEvent(String e, String[] parameters, Cinematic cinematic) {
    	// A triggerGUIEvent cinematic event takes precedence and posts GUI event 8000 instead of
    	// running actions; otherwise the event actions run only when the cinematic names this
    	// button.
    	if(e.contains("triggerGUIEvent")) {
    		PolygonMap.getInstance().notifyGUIExternalEvent(8000);
    	}else if (name != null && name.equals(cinematic.eventEntityName)) {
            runActions(eventActions);
        } else {
            super.onCinematicEvent(e,parameters, cinematic);
        }
    }

    @Override
    public void onCinematicEnd(Cinematic cinematic) {
        // Only the button named by the cinematic reacts. When priorityCinematicEnd is set, the end
        // actions run only for the cinematic with that name.
        if (!name.equals(cinematic.eventEntityName)) {
            return;
        }
        String target = cinematic.eventEntityName;
        if (target != null) {
            if (priorityCinematicEnd == null && target.equals(name)) {
                runActions(endActions);
            } else if (priorityCinematicEnd != null && priorityCinematicEnd.equals(cinematic.name)) {
                runActions(endActions);
            }
        } else {
            super.onCinematicEnd(cinematic);
        }
        // After the name is cleared, later receivers of the same cinematic end no longer match it.
        cinematic.eventEntityName = null;
    }

    public void refreshState() {
        // The lock and its image are reset before being recomputed, so a button whose checkCount
        // rule does not apply ends up unlocked.
        locked = false;
        if (noClickLockImage != null) {
            noClickLockImage.setVisible(false);
        }
        // Here the sound is re-read inside a catch. A bad number is printed, and the previous
        // value is kept without the back-key override.
        try {
            soundToPlay = Integer.parseInt(info.properties.getOrDefault("soundToPlay", "157"));
            if (info.properties.containsKey("isBackKey")) {
                soundToPlay = 156;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (info.properties.containsKey("checkCount")) {
            // The checkCount lock is evaluated only when there is no game mode or the mode's id is
            // 1001; in other modes the button stays unlocked.
            if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001) {
                locked = GUIData.checkCondition(this, "checkCount|" + info.properties.get("checkCount"));
                if (noClickLockImage != null) {
                    noClickLockImage.setVisible(locked);
                }
            }
        }
    }

    public void loadProperties(EntityMapInfo info) {
        // Both the hide and lock condition strings are split on '|', and each entry is checked
        // separately by GUIData.checkCondition.
        properties = info.properties;
        String st = properties.get("hideCondition");
        if (st != null)
            hideConditions = Utility.splitString(st, "\\|");
        st = properties.get("showLockCondition");
        if (st != null)
            showLockConditions = Utility.splitString(st, "\\|");
        // The lock title is read only when a lock reason is given.
        if (properties.containsKey("reasonForLock")) {
            lockReason = properties.get("reasonForLock");
            lockTitle = properties.get("titleForLock");
        }
        // A missing data property becomes an empty string.
        data = info.properties.getOrDefault("data", "");
        // Only type 1 buttons take images: the first is the pressed image and the second the
        // normal one, and both are downscaled. An info with fewer than two images fails here.
        if (buttonType == 1) {
            pressedBitmap = info.images[0];
            normalBitmap = info.images[1];
            Entity.downScaleTexture(pressedBitmap);
            Entity.downScaleTexture(normalBitmap);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The linked texts, attached entity and lock images are looked up by name in entityMap, so
        // they must be registered before initialize. The texts start hidden until
        // setTextVisibility shows one.
        if (properties.containsKey("onText")) {
            onText = (DecorationText) PolygonMap.entityMap.get(properties.get("onText"));
            if (onText != null)
                onText.setHidden(true);
        }
        if (properties.containsKey("offText")) {
            offText = (DecorationText) PolygonMap.entityMap.get(properties.get("offText"));
            if (offText != null)
                offText.setHidden(true);
        }
        if (properties.containsKey("attachedEntity")) {
            attachedEntity = PolygonMap.entityMap.get(properties.get("attachedEntity"));
        }
        // onText is shown when the pressed image is current and offText otherwise; when both
        // bitmaps are null they compare equal, so onText is shown.
        setTextVisibility(currentBitmap == pressedBitmap);
        eventActions = parseActions(properties.get("cinematicEvent"));
        endActions = parseActions(properties.get("cinematicEnd"));
        if(properties.containsKey("steamCinematicEnd")){
            endActions = parseActions(properties.get("steamCinematicEnd"));
        }
        priorityCinematicEnd = properties.get("priorityCinematicEnd");
        if(info.properties.containsKey("lockImage")){
            lockImage = (DecorationImage)PolygonMap.entityMap.get(info.properties.get("lockImage"));
            // A lock image that already has a parent is left with that parent rather than attached
            // here.
            if(lockImage!=null && lockImage.parent==null){
                lockImage.prepareAsChild();
                addChild(lockImage);
            }
        }
        if(info.properties.containsKey("noClickLock")){
            noClickLockImage = (DecorationImage)PolygonMap.entityMap.get(info.properties.get("noClickLock"));
            if(noClickLockImage!=null){
                noClickLockImage.setVisible(false);
            }
        }
        if(info.properties.containsKey("noClickMsg")){
			noClickTitle = "Not Available";
            noClickMsg = info.properties.get("noClickMsg");
        }

        // A back-key flag on the collider also forces the back sound, since the constructor checks
        // only the entity's own properties.
        if(collider != null && collider.properties.containsKey("isBackKey")){
            soundToPlay = 156;
        }
        // This is the same lock evaluation as in applyGuiData, so the lock image is already
        // correct before the first GUI data pass.
        if (showLockConditions != null) {
            for (int i = 0; i < showLockConditions.length; i++) {
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null)
                    lockImage.setVisible(locked);
            }
        }else if(lockImage!= null) {lockImage.disabled = checkLock == null || InformationCenter.isUnlocked(checkLock);}
    }

    /**
     * true shows onText and hides offText, false does the reverse, and a missing text is skipped.
     */
    public void setTextVisibility(boolean b) {
        if (onText != null)
            onText.setHidden(!b);
        if (offText != null)
            offText.setHidden(b);
    }

    @Override
    public void onGuiEvent(int eventId, float eventValue, String source) {
    }

    public void onRefresh() {
    }

    @Override
    public float getDepth() {
        return position.z;
    }

    @Override
    public float getRelativeX() {
        // Camera-relative buttons subtract the camera position; others subtract only the map's
        // camera offset.
        return relativeToCamera ? position.x - PolygonMap.cameraPosition.x : position.x - PolygonMap.getInstance().cameraOffset.x;
    }

    @Override
    public float getRelativeY() {
        return relativeToCamera ? position.y - PolygonMap.cameraPosition.y : position.y - PolygonMap.getInstance().cameraOffset.y;
    }

    @Override
    public void onPositionChanged() {
        updateCollider();
    }

    /**
     * Keeps the collider on the button by moving it to the position minus the offset, then
     * rotating it about the position. It is called on every position change, transform and GUI
     * data pass.
     */
    public void updateCollider() {
        if (collider != null) {
            collider.moveTo(position.x - offsetX, position.y - offsetY, PolygonMap.getInstance());
            collider.rotate(position, rotation);
        }
    }

    @Override
    public void setTransform(float x, float y, float sx, float sy, float r) {
        super.setTransform(x, y, sx, sy, r);
        updateCollider();
    }

    @Override
    public boolean isRelativeToCamera() {
        return relativeToCamera;
    }

    @Override
    public void onPress(int pointerID, int x, int y) {
        handlePress(pointerID, x, y);
    }

    /**
     * The simulated press and release use pointer 1 at the button's own position, so code can
     * trigger the button without touch input.
     */
    @Override
    public void pressAtPosition() {
        handlePress(1, (int) position.x, (int) position.y);
    }

    @Override
    public void release() {
        handleRelease(1, (int) position.x, (int) position.y);
    }

    @Override
    public void onRelease(int pointerID, int x, int y) {
        handleRelease(pointerID, x, y);
    }

    @Override
    public void onTick(int frameTime) {
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraPosition) {
        // The button image is drawn before super.draw, so whatever super.draw renders appears on
        // top of it.
        drawButton(g, cameraPosition);
        super.draw(g, cameraPosition);
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g) {
        super.drawEntity(g);
    }

    @Override
    public boolean isInView(Rect screenRect) {
        // Unlike isOnScreen, a button with no collider or a blocked one always counts as in view.
        if (collider == null || blocked) {
            return true;
        } else if (collider.left - PolygonMap.cameraPosition.x < GameManager.screenWidth
                && collider.right - PolygonMap.cameraPosition.x > 0
                && collider.top - PolygonMap.cameraPosition.y < GameManager.screenHeight
                && collider.bottom - PolygonMap.cameraPosition.y > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point drawCamera) {
        // Only type 1 buttons draw an image. It is centred on the position by subtracting half its
        // size, uses that same half size as the rotation origin, is scaled by the entity scale
        // times scale, and is tinted white with alpha.
        if (buttonType == 1) {
            if (currentBitmap != null) {
                Bitmap.drawRegionTinted(g, currentBitmap, position.x - drawCamera.x - currentBitmap.getWidth() / 2, position.y - drawCamera.y - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation , getScaleX()*scale,getScaleY()*scale,255,255,255, alpha);
            }
        }
    }

    @Override
    public boolean hasBlackLayer() {
        return blackLayer;
    }
}
