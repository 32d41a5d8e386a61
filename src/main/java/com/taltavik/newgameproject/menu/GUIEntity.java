/*
 * Builds a GUI element from its map entry. The constructor copies the name, position, scale, z
 * rotation and GUI properties from the EntityMapInfo, then sets the bounds. Each frame, update
 * runs onUpdate, refreshData, updateButton and onTick in that order; updateButton re-applies the
 * GUI data that subclasses fill in. Both the world and GUI paint paths end in draw, which paints
 * the element and then its visible children with the same camera offset. Most methods are empty
 * hooks or redirections, so a subclass overrides one hook and every route that calls it shares the
 * behaviour.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Base of the map-built GUI elements (buttons, data bars). It takes its name, position, scale and
 * properties from the map info, updates and draws its children with it, and turns the map's
 * update, paint and event calls into the hooks the buttons override.
 */
public class GUIEntity extends Entity implements SelectableButton, AnimationEventListener {
    /**
     * While set, every GUI entity re-reads its conditions each frame.
     */
    public static boolean allowStateRefresh;

    public EntityMapInfo info;
    public String data;
    public String dataKey;
    public String valueString = "";
    public String configString = "";
    public String parentName;
    public String itemId;
    public String buttonId;
    public String hideCondition;
    public int layer;
    public int entityType;
    public boolean disabled;
    public boolean blocked;
    public boolean buttonLocked;
    public boolean isDuplicate;
    public boolean toggledOn;
    public boolean selectable = true;
    public boolean selected;
    public boolean relativeToCamera;
    public boolean positionedInWorld;
    public boolean visible = true;
    public float offsetX;
    public float offsetY;
    /**
     * Rotation the button's bitmap is drawn with.
     */
    public float tint;
    /**
     * The skeleton of buttons drawn by a Spine animation.
     */
    public DecorationAnimation animation;
    public ArrayList<Entity> children = new ArrayList<>();

    public GUIEntity(EntityMapInfo info) {
        this.info = info;
        // The same info goes into three fields, so code reading any of them sees this map entry.
        this.entityMapInfo = info;
        this.mapInfo = info;
        // With no map info the entity keeps its default name, position and bounds, and reads no
        // properties.
        if (info == null) return;
        name = info.name;
        if (info.position != null) {
            position.x = info.position[0];
            position.y = info.position[1];
            // Position may hold two or three values; z is set only when the third is present.
            if (info.position.length > 2) position.z = info.position[2];
        }
        // A single scale value sets both axes: scale [2] gives 2 by 2.
        if (info.scale != null) setScale(info.scale[0], info.scale.length > 1 ? info.scale[1] : info.scale[0]);
        // Only the third rotation value, the z axis, is used. Shorter arrays leave rotation
        // unchanged.
        if (info.rotation != null && info.rotation.length > 2) rotation = info.rotation[2];
        applyProperties(info.properties);
        updateBounds();
    }

    /**
     * Reads the settings every GUI element takes from its map properties.
     */
    public void applyProperties(DictionaryKeyValue<String, String> properties) {
        if (properties == null) return;
        // Boolean.parseBoolean counts anything other than "true", in any letter case, as false.
        relativeToCamera = Boolean.parseBoolean(properties.getOrDefault("relativeToCamera", "false"));
        positionedInWorld = Boolean.parseBoolean(properties.getOrDefault("positionedInWorld", "false"));
        // The map marks elements as notSelectable, so the flag is inverted here.
        selectable = !Boolean.parseBoolean(properties.getOrDefault("notSelectable", "false"));
        valueString = properties.getOrDefault("valueString", "");
        configString = properties.getOrDefault("config", "");
        // itemId, buttonId and parent keep their current values when the map leaves them out,
        // while valueString and config reset to empty.
        itemId = properties.getOrDefault("itemId", itemId);
        buttonId = properties.getOrDefault("buttonId", buttonId);
        parentName = properties.getOrDefault("parent", parentName);
    }

    // ---- lifecycle ----

    @Override
    public void initialize() {
        // Properties load before init, and applyGuiData runs last, so the first look is built from
        // the loaded settings.
        loadProperties();
        init();
        applyGuiData();
    }

    public void loadProperties() {
    }

    public void init() {
    }

    public void onLoad() {
    }

    public void onAttach() {
    }

    /**
     * Children are laid out relative to the parent's position.
     */
    public void addChild(Entity child) {
        // Null children and children already in the list are ignored, so one parent never draws a
        // child twice.
        if (child == null || children.contains(child)) return;
        children.add(child);
        child.parent = this;
    }

    public void removeChild(Entity child) {
        if (child == null) return;
        children.remove(child);
        // The parent link is cleared only if it still points here, so a child already moved to
        // another parent keeps that link.
        if (child.parent == this) child.parent = null;
    }

    public void addDecoration(Entity decoration) {
        addChild(decoration);
    }

    @Override
    public void update() {
        // Data is refreshed before updateButton re-applies it. onTick always receives a frame time
        // of 1.
        onUpdate();
        refreshData();
        updateButton();
        onTick(1);
    }

    public void onUpdate() {
    }

    public void refreshData() {
    }

    public void refreshState() {
    }

    /**
     * Re-reads the hide and lock conditions and refreshes the look.
     */
    public void updateButton() {
        applyGuiData();
    }

    public void applyGuiData() {
    }

    public void applyUpdate(int index) {
    }

    public void onTick(int frameTime) {
    }

    @Override
    public void onGUIExternalEvent(int event) {
        onEvent(event);
    }

    public void onEvent(int event) {
        // Event 8000 always re-applies the GUI data; any other event does so only while
        // allowStateRefresh is set.
        if (event == 8000 || allowStateRefresh) applyGuiData();
    }

    public void handleEvent(int event) {
        onEvent(event);
    }

    public void onKeyEvent(int event) {
    }

    public void onGuiEvent(int eventId, float eventValue, String source) {
    }

    public void onLayoutChanged() {
        recalculateBounds();
    }

    public void resetLayout() {
        onLayoutChanged();
    }

    public void recalculateBounds() {
        updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    /**
     * The map's bounds are left, top, right and bottom offsets from the position.
     */
    public void updateBounds() {
        // Fewer than four bound values leave the previous bounds in place. Position 100,50 with
        // bounds [-20,-10,20,10] gives left 80, top 40, right 120 and bottom 60.
        if (info == null || info.bounds == null || info.bounds.length < 4) return;
        left = position.x + info.bounds[0];
        top = position.y + info.bounds[1];
        right = position.x + info.bounds[2];
        bottom = position.y + info.bounds[3];
    }

    public void onPositionChanged() {
    }

    public void setTransform(float x, float y, float sx, float sy, float r) {
        position.x = x;
        position.y = y;
        setScale(sx, sy);
        rotation = r;
        onPositionChanged();
    }

    public void setDrawOrder(int order) {
        drawOrder = order;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void triggerAnimation() {
    }

    public void onAnimationEvent(int animId, float time, String data) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void onAnimationEnd(int animId) {
        onAnimationComplete(animId);
    }

    @Override
    public void animationEvent(int animId, float time, String data) {
        onAnimationEvent(animId, time, data);
    }

    @Override
    public void animationStateComplete(int animId) {
        onAnimationEnd(animId);
    }

    @Override
    public void animationEventOfSkeleton(int animId, float time, String data) {
        onAnimationEvent(animId, time, data);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        onAnimationEnd(animId);
    }

    public void setPaused(boolean paused) {
    }

    public void setSpeedScale(float scale) {
    }

    // ---- touch, driven by GuiScreens and the ButtonSelector ----

    public boolean containsPoint(float x, float y) {
        // Edges are exclusive, so a point exactly on an edge is outside. A hidden entity never
        // contains a point.
        return !hidden && x > left && x < right && y > top && y < bottom;
    }

    public void onPress(int pointerId, int x, int y) {
    }

    public void onRelease(int pointerId, int x, int y) {
    }

    /**
     * The finger left the entity before lifting, so it goes back to its released look.
     */
    public void cancelPress() {
        updateLayout();
    }

    public void updateLayout() {
    }

    public void pressAtPosition() {
    }

    @Override
    public void press() {
        pressAtPosition();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Selection and highlight always change together, through the setHighlighted hook.
        setHighlighted(selected);
    }

    public void setHighlighted(boolean highlighted) {
    }

    @Override
    public boolean isSelectable() {
        // A blocked element can't be selected, even when its map allows it.
        return selectable && !blocked;
    }

    @Override
    public boolean isHidden() {
        // Counts as hidden when either the entity's hidden flag is set or the visible field is
        // false.
        return hidden || !visible;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isLocked() {
        return buttonLocked;
    }

    public boolean isRelativeToCamera() {
        return relativeToCamera;
    }

    public boolean hasBlackLayer() {
        return false;
    }

    // ---- geometry ----

    /**
     * Screen position: the map position less the camera.
     */
    public float getRelativeX() {
        // Without a camera, the map position is used as it is. Position x 500 with the camera at
        // 200 gives 300.
        return PolygonMap.cameraPosition == null ? position.x : position.x - PolygonMap.cameraPosition.x;
    }

    public float getRelativeY() {
        return PolygonMap.cameraPosition == null ? position.y : position.y - PolygonMap.cameraPosition.y;
    }

    @Override
    public float getPositionX() {
        return getRelativeX();
    }

    @Override
    public float getPositionY() {
        return getRelativeY();
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public float getDepth() {
        return position.z;
    }

    public float getXOffset() {
        return offsetX;
    }

    public float getYOffset() {
        return offsetY;
    }

    public float getScaledWidth() {
        return getWidth() * getScaleX();
    }

    public float getScaledHeight() {
        return getHeight() * getScaleY();
    }

    public float getLabelWidth() {
        return getWidth();
    }

    public float getLabelHeight() {
        return getHeight();
    }

    public float getPriceOffset() {
        return 0;
    }

    public boolean isOnScreen(Rect screen) {
        return isVisible(screen);
    }

    public boolean isInView(Rect screen) {
        return isVisible(screen);
    }

    public boolean isVisibleIn(Rect rect) {
        return isVisible(rect);
    }

    public boolean isUpdatableIn(Rect rect) {
        return isVisible(rect);
    }

    public boolean overlaps(Rect rect) {
        return areObjectBoundsInsideRect(rect);
    }

    public boolean isVisible(Rect rect) {
        // A null rect counts as visible.
        return rect == null || areObjectBoundsInsideRect(rect);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // GUI entities are updated every frame, whatever rect is passed.
        return true;
    }

    // ---- drawing ----

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (isHidden()) return;
        render(g, cameraOffset);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
        if (isHidden()) return;
        drawEntity(g);
    }

    public void drawEntity(PolygonSpriteBatch g) {
        // The GUI path draws with a zero camera offset, so the element is placed by its map
        // position alone.
        render(g, Point.ZERO);
    }

    public void render(PolygonSpriteBatch g, Point cameraOffset) {
        draw(g, cameraOffset);
    }

    /**
     * Draws the element, then its children over it.
     */
    public void draw(PolygonSpriteBatch g, Point cameraOffset) {
        paintGui(g, cameraOffset);
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            // Children are drawn in list order, so later children cover earlier ones. Null or
            // hidden children are skipped, and postRender runs after all of them.
            if (child != null && !child.hidden) child.paint(g, cameraOffset);
        }
        postRender(g, cameraOffset);
    }

    public void drawButton(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void paintGui(PolygonSpriteBatch g, Point cameraOffset) {
        paintContent(g, cameraOffset);
    }

    public void paintContent(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void postRender(PolygonSpriteBatch g, Point cameraOffset) {
    }

    // ---- cinematics ----

    public void onCinematicEnd(Cinematic cinematic) {
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
    }

    // ---- release ----

    @Override
    public void dispose() {
        // The child list is emptied and the map info dropped before the base dispose runs.
        if (children != null) children.clear();
        info = null;
        super.dispose();
    }
}
