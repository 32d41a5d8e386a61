/*
 * Each node holds a configuration that fixes the rect the camera settles on, and an optional area
 * that decides when the node applies. All nodes write one camera rect shared through
 * CameraController. start copies the target rect at once. activate records the current rect, and
 * update then calls animateToTarget once per frame until progress reaches 1. startConfig and
 * activeConfiguration begin as the same object as configuration; endConfig is a separate object
 * that shares only the directions.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * A camera region of the level. While the camera's target is inside the node's area ("bounds" of
 * the map record, relative to the node position) the node is active and moves CameraController's
 * camera rect to the rect of its configuration, easing from where the camera was over about 50
 * frames. The rect comes from the camera rect assigned to the node (CameraController.assignRectToNodes);
 * without one the camera is centred on the node at its scale.
 */
public class CamNode {
    /**
     * 1 / 0.02 gives 50 update calls for a full transition.
     */
    public static final float TRANSITION_STEP = .02f;

    public String name;
    public Point position;
    public DictionaryKeyValue properties;
    public DictionaryKeyValue<String, String> attributes;
    public int nodeType;

    public NodeConfiguration configuration;
    public NodeConfiguration startConfig;
    public NodeConfiguration endConfig;
    public NodeConfiguration activeConfiguration;

    public Rect area;
    public Rect cameraRect;
    public Rect startRect = new Rect();
    public Rect lastRect = new Rect();
    public Point focusPoint = new Point();
    public float aspectRatio;
    public float scale = 1;
    public float transitionProgress;
    public boolean isActive;
    public boolean isTransitioning;

    public CamNode() {
        this("", new Point(), new DictionaryKeyValue(), new DictionaryKeyValue<String, String>());
    }

    public CamNode(String name, Point position, DictionaryKeyValue properties, DictionaryKeyValue<String, String> attributes) {
        this.name = name;
        this.position = position;
        this.properties = properties;
        this.attributes = attributes;
        // Both configurations get the same id, hashed from the name.
        int id = PlatformService.hashString(name);
        configuration = new NodeConfiguration(id);
        endConfig = new NodeConfiguration(id);
        startConfig = configuration;
        activeConfiguration = configuration;
        if (attributes != null) {
            // Missing attributes default to 0; a non-numeric value makes the parse throw.
            nodeType = Integer.parseInt(attributes.getOrDefault("nodeType", "0"));
            configuration.directionX = endConfig.directionX = Float.parseFloat(attributes.getOrDefault("directionX", "0"));
            configuration.directionY = endConfig.directionY = Float.parseFloat(attributes.getOrDefault("directionY", "0"));
        }
        // Fixed when the node is built; a zero virtual height falls back to 1.
        aspectRatio = GameManager.virtualHeight == 0 ? 1 : (float) GameManager.virtualWidth / GameManager.virtualHeight;
        focusPoint.set(position.x, position.y);
        String bounds = properties != null ? (String) properties.get("bounds") : null;
        if (bounds != null) {
            float[] data = Utility.parseFloatTuple(bounds);
            // The four values are edge coordinates relative to the node position, not a size.
            // Position (100,200) with bounds -50,-20,150,80 gives left 50, top 180, width 200 and
            // height 100.
            area = new Rect(position.x + data[0], position.y + data[1], data[2] - data[0], data[3] - data[1]);
        }
    }

    public static void deallocateStatics() {
    }

    /**
     * The rect the camera settles on in this node.
     */
    public Rect getTargetRect() {
        // A virtual width of 1280 at scale 2 gives width 640, and at aspect 16:9 height 360.
        // Without a rectOrigin, the rect is centred on focusPoint, which starts at the node
        // position.
        float width = GameManager.virtualWidth / activeConfiguration.scale;
        float height = width / aspectRatio;
        if (activeConfiguration.rectOrigin != null)
            return new Rect(activeConfiguration.rectOrigin.x, activeConfiguration.rectOrigin.y, width, height);
        return new Rect(focusPoint.x - width / 2, focusPoint.y - height / 2, width, height);
    }

    public boolean containsPoint(float x, float y) {
        // A node without bounds is entered by being inside its own target rect.
        Rect region = area != null ? area : getTargetRect();
        return x >= region.left && x <= region.right && y >= region.top && y <= region.bottom;
    }

    /**
     * Only the target position decides; the camera rect argument is not consulted.
     */
    public boolean shouldActivate(Rect cameraRect, Point targetPosition) {
        return targetPosition != null && containsPoint(targetPosition.x, targetPosition.y);
    }

    /**
     * Puts the camera on this node at once (the first node of a level).
     */
    public void start(Object previous) {
        // The camera rect is created on first use and then shared, so every node writes the same
        // object. previous is not used here; the switch is immediate, with progress set to 1.
        if (CameraController.cameraRect == null) CameraController.cameraRect = new Rect();
        cameraRect = CameraController.cameraRect;
        activeConfiguration = configuration;
        cameraRect.copyFrom(getTargetRect());
        lastRect.copyFrom(cameraRect);
        startRect.copyFrom(cameraRect);
        isActive = true;
        isTransitioning = false;
        transitionProgress = 1;
        scale = activeConfiguration.scale;
        CameraController.setCurrentNode(this);
    }

    /**
     * Takes over from previous: the camera eases from its current rect to this node's rect.
     */
    public void activate(CamNode previous) {
        if (CameraController.cameraRect == null) CameraController.cameraRect = new Rect();
        cameraRect = CameraController.cameraRect;
        activeConfiguration = configuration;
        isActive = true;
        // Captures the current camera rect as the start before the node registers as current, so
        // the transition begins where the last node left the camera.
        resetProgress(cameraRect);
        CameraController.setCurrentNode(this);
    }

    public void keepActive() {
        isActive = true;
    }

    public void deactivate() {
        isActive = false;
    }

    public void resetProgress(Rect previous) {
        startRect.copyFrom(previous);
        transitionProgress = 0;
        isTransitioning = true;
    }

    public void update() {
        // Picks up the shared rect when this node was never started or activated.
        if (cameraRect == null) cameraRect = CameraController.cameraRect;
        if (cameraRect != null && isTransitioning) animateToTarget();
    }

    /**
     * One step of the transition: the camera rect moves TRANSITION_STEP of the way from startRect to
     * the target rect.
     */
    public void animateToTarget() {
        // The target is recomputed at every step, so a change to the configuration is followed
        // while easing. Interpolation always starts from startRect, so progress 0.5 puts x halfway
        // between the start rect's x and the target's x.
        Rect target = getTargetRect();
        transitionProgress = Math.min(1, transitionProgress + TRANSITION_STEP);
        if (transitionProgress >= 1) isTransitioning = false;
        // setX and setY keep the current size; setWidth and setHeight then stretch from the new
        // left/top.
        cameraRect.setX(Utility.lerp(startRect.getX(), target.getX(), transitionProgress));
        cameraRect.setY(Utility.lerp(startRect.getY(), target.getY(), transitionProgress));
        cameraRect.setWidth(Utility.lerp(startRect.getWidth(), target.getWidth(), transitionProgress));
        cameraRect.setHeight(Utility.lerp(startRect.getHeight(), target.getHeight(), transitionProgress));
        lastRect.copyFrom(cameraRect);
        scale = activeConfiguration.scale;
    }

    /**
     * Debug view: the node's area in yellow, its camera rect in cyan (green while active).
     */
    public void paint(PolygonSpriteBatch batch, Point offset) {
        if (area != null)
            Bitmap.drawRect(batch, area.left - offset.x, area.top - offset.y, area.getWidth(), area.getHeight(), 255, 255, 0, 255, 2);
        Rect target = getTargetRect();
        Bitmap.drawRect(batch, target.left - offset.x, target.top - offset.y, target.getWidth(), target.getHeight(), 0, isActive ? 255 : 200, isActive ? 0 : 255, 255, 2);
        Bitmap.drawTextColored(batch, name, position.x - offset.x, position.y - offset.y, 255, 255, 255, 255);
    }

    public void paintOverlay(PolygonSpriteBatch batch) {
        // Progress is shown as a whole percent only while transitioning: 0.37 shows as 37%.
        Bitmap.drawTextColored(batch, "CamNode: " + name + (isTransitioning ? " " + (int) (transitionProgress * 100) + "%" : ""), 0, 480, 255, 255, 255, 255);
    }

    /**
     * Nulls only this node's reference to the camera rect; CameraController keeps its own.
     */
    public void destroy() {
        if (configuration != null) configuration.deallocate();
        if (endConfig != null) endConfig.deallocate();
        configuration = null;
        startConfig = null;
        endConfig = null;
        activeConfiguration = null;
        cameraRect = null;
        properties = null;
        attributes = null;
    }
}
