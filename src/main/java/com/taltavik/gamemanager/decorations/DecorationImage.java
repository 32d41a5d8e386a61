/*
 * Draws one map bitmap centred on its position, with an optional parallax shift, and keeps bounds
 * used to cull updates and painting. Each update follows the parent by a fixed offset, re-checks
 * the hide conditions and recomputes the bounds. paintEntity culls with the parallax-shifted
 * bounds and then puts the plain ones back. onMapLoaded, which runs once every map object exists,
 * collects the linked entities as children so that paintChildren can draw them.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * A map image: the record's first bitmap drawn centred on its position (plus offset), rotated about
 * pivot and scaled and tinted as the map placed it. Attributes: "parallax" (factor of the camera
 * distance the image shifts by), "ignoreParallaxX"/"ignoreParallaxY", "hideCondition" (GUIData
 * conditions separated by '|'; the image hides while one holds).
 */
public class DecorationImage extends Entity {
    public Bitmap bitmap;
    /**
     * This field holds the same bitmap as bitmap.
     */
    public Bitmap image;
    /**
     * These start as the image size and set the bounds; drawing uses imageWidth/imageHeight.
     */
    public float width;
    public float height;
    public float imageWidth;
    public float imageHeight;
    public Point offset = new Point();
    public Point pivot = new Point();
    public Color tintColor = new Color(1, 1, 1, 1);

    /**
     * Bounds without parallax; left/right/top/bottom are copied from these.
     */
    public float boundsLeft;
    public float boundsRight;
    public float boundsTop;
    public float boundsBottom;

    /**
     * Inactive and disabled images are not painted; GUI groups switch their children with these.
     */
    public boolean active = true;
    public boolean disabled;

    public float parallaxFactor;
    public boolean parallaxIgnoreX;
    public boolean parallaxIgnoreY;

    public String hideCondition;
    public String[] hideConditions;

    public ArrayList<Entity> children = new ArrayList<Entity>();
    public ArrayList<DecorationImage> decorations = new ArrayList<DecorationImage>();

    public boolean offsetFromParentSet;
    public float offsetFromParentX;
    public float offsetFromParentY;

    public DecorationImage(EntityMapInfo info) {
        entityMapInfo = info;
        mapInfo = info;
        name = info.name;
        position = new Point(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
        drawOrder = position.z;
        if (info.scale != null) setScale(info.scale[0], info.scale[1]);
        if (info.rotation != null) rotation = info.rotation[0];
        if (info.tint != null)
            tintColor.set(info.tint[0] / 255f, info.tint[1] / 255f, info.tint[2] / 255f, info.tint.length > 3 ? info.tint[3] / 255f : 1);
        if (info.bitmaps != null && info.bitmaps.length > 0) bitmap = info.bitmaps[0];
        image = bitmap;
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        width = imageWidth;
        height = imageHeight;
        // The pivot defaults to the image centre, so rotation turns the image about its middle.
        pivot.set(imageWidth / 2, imageHeight / 2);
        if (info.attributes != null) {
            // parseFloat throws NumberFormatException on a value that is not a number; missing
            // keys fall back to 0 and false.
            parallaxFactor = Float.parseFloat(info.attributes.getOrDefault("parallax", "0"));
            parallaxIgnoreX = Boolean.parseBoolean(info.attributes.getOrDefault("ignoreParallaxX", "false"));
            parallaxIgnoreY = Boolean.parseBoolean(info.attributes.getOrDefault("ignoreParallaxY", "false"));
            hideCondition = info.attributes.get("hideCondition");
            // split takes a regex, so the bar is escaped; "a|b" gives two conditions.
            if (hideCondition != null) hideConditions = hideCondition.split("\\|");
        }
        updateBounds();
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    public boolean ignoresParallaxX() {
        return parallaxIgnoreX;
    }

    public boolean ignoresParallaxY() {
        return parallaxIgnoreY;
    }

    public boolean shouldPaint() {
        return active && !disabled && bitmap != null;
    }

    public boolean isShown() {
        return active && !disabled && !hidden;
    }

    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    /**
     * Makes the image follow the entity it is about to be added to: the distance to the parent is
     * taken on the next update and kept from then on.
     */
    public void prepareAsChild() {
        offsetFromParentSet = false;
    }

    @Override
    public void update() {
        // The offset to the parent is taken once on the first update with a parent, then kept
        // until prepareAsChild clears the flag.
        if (parent != null && parent.position != null) {
            if (!offsetFromParentSet) {
                offsetFromParentX = position.x - parent.position.x;
                offsetFromParentY = position.y - parent.position.y;
                offsetFromParentSet = true;
            }
            position.x = parent.position.x + offsetFromParentX;
            position.y = parent.position.y + offsetFromParentY;
        }
        // Conditions are checked in order. hidden ends true at the first one that holds and false
        // if none does; without hideCondition, hidden keeps whatever setVisible set.
        if (hideCondition != null && hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                hidden = GUIData.checkCondition(null, hideConditions[i]);
                if (hidden) break;
            }
        }
        updateBounds();
    }

    /**
     * Bounds of the scaled image about its position (a negative scale mirrors it in place).
     */
    public void updateBounds() {
        // Example: x 100, offset 0, width 40 and scale -2 give bounds from 60 to 140.
        boundsLeft = position.x + offset.x - width / 2f * Math.abs(getScaleX());
        boundsRight = position.x + offset.x + width / 2f * Math.abs(getScaleX());
        boundsTop = position.y + offset.y - height / 2f * Math.abs(getScaleY());
        boundsBottom = position.y + offset.y + height / 2f * Math.abs(getScaleY());
        left = boundsLeft;
        right = boundsRight;
        top = boundsTop;
        bottom = boundsBottom;
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    public void refreshLayout() {
        updateBounds();
    }

    public boolean containsPoint(float x, float y) {
        // The test is inclusive and uses the bounds without parallax.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public boolean isOnScreen(Rect screen) {
        return areObjectBoundsInsideRect(screen);
    }

    public boolean isInUpdateRect(Rect updateArea) {
        return isGlobalEntity || areObjectBoundsInsideRect(updateArea);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return isInUpdateRect(rect);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch g, Point cameraOffset) {
        float xOffset = 0;
        float yOffset = 0;
        // The parallax shift is the distance from the position to the camera centre times the
        // factor, on each axis that is not ignored. Example: factor 0.5, camera centre x 300 and
        // position x 100 give an xOffset of 100.
        if (parallaxFactor != 0 && CameraController.cameraRect != null) {
            xOffset = (CameraController.getCenterX() - position.x) * (parallaxIgnoreX ? 0 : parallaxFactor);
            yOffset = (CameraController.getCenterY() - position.y) * (parallaxIgnoreY ? 0 : parallaxFactor);
        }
        left = boundsLeft + xOffset;
        right = boundsRight + xOffset;
        top = boundsTop + yOffset;
        bottom = boundsBottom + yOffset;
        // Culling uses the shifted bounds; the plain ones are then put back so other code sees
        // bounds without parallax.
        boolean onScreen = PolygonMap.paintRect == null || isOnScreen(PolygonMap.paintRect);
        left = boundsLeft;
        right = boundsRight;
        top = boundsTop;
        bottom = boundsBottom;
        if (!onScreen) return;
        super.paintEntity(g, cameraOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Inactive, disabled, hidden or bitmapless images draw nothing.
        if (!shouldPaint() || hidden) return;
        float xOffset = 0;
        float yOffset = 0;
        if (parallaxFactor != 0 && CameraController.cameraRect != null) {
            xOffset = (CameraController.getCenterX() - position.x) * (parallaxIgnoreX ? 0 : parallaxFactor);
            yOffset = (CameraController.getCenterY() - position.y) * (parallaxIgnoreY ? 0 : parallaxFactor);
        }
        // The image is drawn at its centre, position plus offset, less the camera, plus the
        // parallax shift; rotation and scale are applied about the pivot.
        Bitmap.drawRegion(g, bitmap, position.x + offset.x - imageWidth / 2.0f - cameraPos.x + xOffset,
                position.y + offset.y - imageHeight / 2.0f - cameraPos.y + yOffset, -1, -1, -1, -1,
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255),
                pivot.x, pivot.y, rotation, getScaleX(), getScaleY());
    }

    public void paintChildren(PolygonSpriteBatch g, Point cameraPos) {
        for (int i = 0; i < children.size(); i++) {
            // Each child goes through its own paintEntity, so its own culling applies.
            children.get(i).paintEntity(g, cameraPos);
        }
    }

    public void paintDebug(PolygonSpriteBatch g) {
    }

    @Override
    public void onCreatedAllObjects() {
        onMapLoaded();
    }

    /**
     * Runs once every map object exists: the entities linked to this image become its children.
     */
    public void onMapLoaded() {
        // The lists are cleared first so a second call does not add duplicates; every childrenList
        // entry is cast to Entity, and DecorationImage entries also go to decorations.
        children.clear();
        decorations.clear();
        for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
            Entity child = (Entity) childrenList.get(i);
            children.add(child);
            if (child instanceof DecorationImage) decorations.add((DecorationImage) child);
        }
    }

    @Override
    public void deallocate() {
        bitmap = null;
        image = null;
        // The child lists are only emptied; the children themselves are not deallocated here.
        if (children != null) children.clear();
        if (decorations != null) decorations.clear();
        super.deallocate();
    }
}
