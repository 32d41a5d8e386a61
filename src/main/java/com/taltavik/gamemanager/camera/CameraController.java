/*
 * Drives the game's 2D camera through static state that all callers share. Level data adds camera
 * nodes, teleport nodes, level-select nodes and named rects, and initialize binds the rects to
 * their owning nodes, picks a starting node and marks the controller active. Each frame
 * updateCamera asks the nodes whether to stay, switch or activate, lets the current node move
 * cameraRect, then centres polygonMap.cameraOffset on that rect, sets the camera scale from its
 * width and records the result. When initialization fails, or the debug free scroller runs, it
 * instead follows the target entity with a screen-sized view. destroy and deallocate release or
 * drop that state.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CameraController {
    public static NodeConfiguration defaultConfig;
    /**
     * Its scale is overwritten by snapToRect, and renderOverlay paints it in a 200 by 150 box at
     * the screen's top-left when debugView is on.
     */
    public static NodeConfiguration miniMapConfig;

    /**
     * The map whose cameraOffset and cameraTarget updateCamera writes each frame; set by
     * initialize.
     */
    public static PolygonMap polygonMap;

    /**
     * Every node in insertion order; node 0 is the fallback start node, and the transition checks
     * scan this list.
     */
    public static ArrayList<CamNode> nodes;
    /**
     * Name lookup for nodes, used to bind rects and exit nodes; resetCamera clears it after
     * initialize has used it.
     */
    public static DictionaryKeyValue<String, CamNode> nodesByName;
    /**
     * Rects waiting to be bound to nodes by assignAllRects, keyed by rect name.
     */
    public static DictionaryKeyValue<String, CameraRect> rectsByName;

    public static CamNode currentNode;

    public static Entity targetEntity;

    /**
     * World-space view rectangle; the current node moves it, and updateCamera derives the offset
     * and scale from it.
     */
    public static Rect cameraRect;
    /**
     * Holds cameraRect as it was before the current node's update in each active frame, and after
     * each snap.
     */
    public static Rect lastRect;
    /**
     * False when initialize fails; updateCamera then follows the target directly.
     */
    public static boolean isActive;
    /**
     * While true, updateCamera stops after refreshing cameraTarget, so nothing moves and nothing
     * is recorded.
     */
    public static boolean paused;

    public static boolean debugView;
    /**
     * When on, updateCamera centres on the target entity and leaves the scale to the zoom keys;
     * updateZoom turns it off whenever debugView is off.
     */
    public static boolean manualZoom;
    /**
     * Outline width in pixels for debug rects, divided by the camera scale so it stays near 2 on
     * screen.
     */
    public static float borderWidth;
    public static boolean snapToEntity;
    public static boolean useAlternateMove;

    /**
     * Snapshot of cameraRect taken when the rect is locked; scaleToLockedRect matches its width.
     */
    public static Rect resetRect;
    public static boolean rectLocked;

    public static ArrayList<CameraEventListerner> eventListeners;
    /**
     * Debug key currently held, or -1 for none; updateZoom polls it every frame.
     */
    public static int debugKeyCode = -1;
    // set by the GUI views: whether their camera may move and be dragged
    public static boolean enabled = true;
    public static boolean dragEnabled;

    public static boolean isRectLocked() {
        return rectLocked;
    }

    /**
     * Runs only under top-level debug. Key 104 toggles debugView, 105 forces debugView on and
     * toggles manualZoom, and any other key is held in debugKeyCode for updateZoom to act on each
     * frame.
     */
    public static void handleDebugKey(int key) {
        if (!Debug.topLevelDebug) return;
        switch (key) {
            case 104:
                debugView = !debugView;
                break;
            case 105:
                debugView = true;
                manualZoom = !manualZoom;
                break;
            default:
                debugKeyCode = key;
                break;
        }
    }

    /**
     * Only the release of the held key clears it, so releasing a different key keeps the zoom
     * going.
     */
    public static void clearDebugKey(int key) {
        if (key == debugKeyCode) debugKeyCode = -1;
    }

    /**
     * Returns -999 when there is no current node or it has no active configuration.
     */
    public static int getCurrentNodeId() {
        if (currentNode != null) {
            NodeConfiguration nodeConfiguration = currentNode.activeConfiguration;
            if (nodeConfiguration != null) return nodeConfiguration.id;
        }
        return -999;
    }

    /**
     * Binds every stored rect by way of assignRectToNodes; rectsByName must not be null.
     */
    public static void assignAllRects() {
        Iterator<String> keys = rectsByName.keyIterator();
        while (keys.hasNext()) {
            assignRectToNodes(rectsByName.get(keys.next()));
        }
    }

    /**
     * Every rect must belong to existing nodes, and each node may own only one rect. The node's
     * scale is virtualWidth divided by the rect width; with virtualWidth 800 and a rect from 100 to
     * 500 it is 800 / 400 = 2.
     */
    public static void assignRectToNodes(CameraRect rect) {
        String[] parentNames = rect.parentNames;
        String rectName = rect.name;
        CamNode parentNode;
        // A rect may list several parents, and each one gets the same scale and origin.
        for (String s : parentNames) {
            parentNode = nodesByName.get(s);
            if (parentNode == null) GameError.showError("Unable to find parentNode for " + rectName);
            // Coordinates are truncated to int, and the origin keeps the rect's world depth as z.
            int x = (int) rect.left;
            int y = (int) rect.top;
            int width = (int) rect.right - x;
            float scale = (float) GameManager.virtualWidth / width;
            parentNode.configuration.scale = scale;
            if (parentNode.configuration.rectOrigin != null) {
                GameError.showError(parentNode.name + " already has it's Rect assigned. Cannot assign " + rectName);
            }
            Debug.logInfo(rectName + "Assigned to " + parentNode.name);
            parentNode.configuration.rectOrigin = new Point(x, y, rect.worldOffset.z);
        }
    }

    /**
     * No-op unless locked. A target 800 wide with a locked width of 400 gets 400 / 800 = 0.5
     * passed to its scale.
     */
    public static void scaleToLockedRect(Rect target) {
        if (!isRectLocked()) return;
        target.scale(resetRect.getWidth() / target.getWidth());
    }

    /**
     * Unlocks first, then reruns initialize on the shared map. nodesByName is cleared only after
     * initialize has bound the rects with it, so a later call skips assignAllRects unless nodes
     * are added again.
     */
    public static void resetCamera(boolean refreshCurrentNode) {
        setRectLocked(false);
        initialize(PolygonMap.getInstance(), refreshCurrentNode);
        if (nodesByName != null) {
            nodesByName.clear();
            nodesByName = null;
        }
    }

    /**
     * Points the camera at the gameplay player again, then tells each registered listener in
     * order; with no listeners, nothing is notified.
     */
    public static void refreshAndNotify() {
        setTarget(ViewGameplay.playerQuery.getPlayer());
        for (int i = 0; eventListeners != null && i < eventListeners.size(); i++) {
            eventListeners.get(i).onCameraEvent();
        }
    }

    /**
     * Draws in screen space by subtracting offset from world coordinates. When inactive, only the
     * manual-zoom outline is drawn. When active, node shapes come first under debugView, so the
     * blue outline lands on top.
     */
    public static void renderDebug(PolygonSpriteBatch brush, Point offset) {
        if (!isActive) {
            if (manualZoom)
                Bitmap.drawRect(brush, cameraRect.getX() - offset.x, cameraRect.getY() - offset.y, cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int) borderWidth);
            return;
        }
        if (debugView && nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).paint(brush, offset);
            }
        }
        if (manualZoom && cameraRect != null)
            Bitmap.drawRect(brush, cameraRect.getX() - offset.x, cameraRect.getY() - offset.y, cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int) borderWidth);
    }

    public static void renderOverlay(PolygonSpriteBatch brush) {
        // Nodes of type 9993 draw their overlay even outside debug view.
        if (currentNode != null && currentNode.nodeType == 9993) currentNode.paintOverlay(brush);
        if (!debugView) return;
        // Shows the inverse of the camera scale, so a scale of 2 prints 0.5.
        Bitmap.drawTextInts(brush, "Current Scale:" + 1 / GameManager.camera.getScale(), 0, 450, 66, 133, 244, 255);
        if (currentNode != null) currentNode.paintOverlay(brush);
        if (miniMapConfig != null) {
            Bitmap.drawPixelRect(brush, 0, 0, 200, 150, 195, 195, 195, 200);
            miniMapConfig.paint(brush, new Point(0.0f, 0.0f), new Point(0.0f, 0.0f), 211, 0, 234, 200);
        }

    }

    /**
     * Drops the node from the scan list only; nodesByName still maps its name.
     */
    public static void removeNode(CamNode toRemove) {
        Debug.logInfo("Removing CamNode : " + toRemove.name);
        nodes.remove(toRemove);
    }

    public static void resume() {
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    /**
     * Tears down everything owned: each named node, then each listed node, plus the map, configs,
     * rects and target, and nulls every reference. eventListeners and the flags are left as they
     * are.
     */
    public static void destroy() {
        if (nodesByName != null) {
            Iterator<String> keys = nodesByName.keyIterator();
            while (keys.hasNext()) {
                CamNode node = nodesByName.get(keys.next());
                if (node != null) node.destroy();
            }
            nodesByName.clear();
        }
        nodesByName = null;
        if (polygonMap != null) polygonMap.dispose2();
        polygonMap = null;
        if (defaultConfig != null) defaultConfig.deallocate();
        defaultConfig = null;
        if (miniMapConfig != null) miniMapConfig.deallocate();
        miniMapConfig = null;
        if (currentNode != null) currentNode.destroy();
        currentNode = null;
        if (cameraRect != null) cameraRect.deallocate();
        cameraRect = null;
        if (lastRect != null) lastRect.deallocate();
        lastRect = null;
        if (targetEntity != null) targetEntity._deallocateClass();
        targetEntity = null;
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) != null) nodes.get(i).destroy();
            }
            nodes.clear();
        }
        nodes = null;
        rectsByName = null;
    }

    /**
     * Unlike destroy, this only drops references, except for the target entity, which is
     * deallocated; it also clears eventListeners.
     */
    public static void deallocate() {
        eventListeners = null;
        nodesByName = null;
        polygonMap = null;
        defaultConfig = null;
        miniMapConfig = null;
        currentNode = null;
        if (targetEntity != null) targetEntity.deallocateEntity();
        targetEntity = null;
        nodes = null;
        rectsByName = null;
    }

    /**
     * Jumps straight to rect with no transition. The offset centres the rect on a screen of
     * virtualWidth by virtualHeight: a 400-wide rect at x 100 on an 800 screen gives 100 + 200 - 400 =
     * -100. Does nothing while the entity editor is open.
     */
    public static void snapToRect(Rect rect) {
        // Needs cameraRect, lastRect, miniMapConfig, currentNode and polygonMap to be non-null.
        if (DebugEntityEditor.enabled) return;
        cameraRect.copyFrom(rect);
        lastRect.copyFrom(rect);

        miniMapConfig.scale = (float) GameManager.virtualWidth / rect.getWidth();
        currentNode.scale = miniMapConfig.scale;

        float xOffset = rect.getX() + rect.getWidth() / 2 - GameManager.virtualWidth / 2;
        float yOffset = rect.getY() + rect.getHeight() / 2 - GameManager.virtualHeight / 2;

        // The offset is truncated to whole units here, while updateCamera keeps fractions.
        polygonMap.cameraOffset.x = (int) xOffset;
        polygonMap.cameraOffset.y = (int) yOffset;
        float scale = (float) GameManager.virtualWidth / rect.getWidth();
        GameManager.camera.setScale(scale);
    }

    public static void setCurrentNode(CamNode node) {
        currentNode = node;
    }

    public static void setTarget(Entity entity) {
        targetEntity = entity;
    }

    /**
     * Locking copies the current cameraRect into resetRect, which initialize creates.
     */
    public static void setRectLocked(boolean lock) {
        rectLocked = lock;
        if (lock) copyCameraRect(resetRect);
    }

    public static void triggerEffect(int type, float duration, int maxIntensity) {
        triggerEffectWith(type, duration, maxIntensity, false);
    }

    public static void triggerEffectWith(int type, float duration, int maxIntensity, boolean overrideSlowMo) {
        GameManager.camera.playEffect(type, duration, maxIntensity);
    }

    public static void triggerTextEffect(int textBitMapID, int duration, String text) {
        GameManager.camera.showText(textBitMapID, duration, text);
    }

    public static void triggerTextEffectDefault(int textBitMapID, String text) {
        triggerTextEffect(textBitMapID, 1, text);
    }

    /**
     * Each frame: copy last frame's offset into cameraTarget, apply the zoom keys, choose node
     * transitions, let the current node move cameraRect, turn that rect into an offset and scale,
     * and record the result.
     */
    public static void updateCamera() {
        if (polygonMap == null) return;
        // Runs before the paused check, so cameraTarget stays in step even while paused.
        polygonMap.cameraTarget.x = polygonMap.cameraOffset.x;
        polygonMap.cameraTarget.y = polygonMap.cameraOffset.y;

        if (Debug.topLevelDebug) DebugScreenDisplay.addValue("cam scale", GameManager.camera.getScale());
        // Pausing skips movement and recording alike.
        if (paused) return;

        updateZoom();

        // snapToEntity is true only for a target whose ID is 100 or 1010, and never under
        // alternate movement.
        if (!useAlternateMove) {
            if (targetEntity == null) snapToEntity = false;
            else snapToEntity = (targetEntity.ID == 100 || targetEntity.ID == 1010);
        } else {
            snapToEntity = false;
        }

        // Node-driven movement needs isActive, a non-null currentNode and target, and the debug
        // free scroller off.
        if (isActive && !DebugFreeScroller.enabled) {
            if (!useAlternateMove) checkNodeTransitions();
            else checkNodeTransitionsFree();
            // Taken before currentNode.update, so lastRect holds the pre-update rect.
            lastRect.copyFrom(cameraRect);
            currentNode.update();

            if (!manualZoom) {
                if (!DebugEntityEditor.enabled) {
                    // Centres the view on cameraRect: x 200 and width 400 on an 800-wide screen
                    // give 200 + 200 - 400 = 0, and a scale of 800 / 400 = 2.
                    CameraController.polygonMap.cameraOffset.x = CameraController.cameraRect.getX() + CameraController.cameraRect.getWidth() / 2 - GameManager.virtualWidth / 2;
                    CameraController.polygonMap.cameraOffset.y = CameraController.cameraRect.getY() + CameraController.cameraRect.getHeight() / 2 - GameManager.virtualHeight / 2;

                    float scale = (float) GameManager.virtualWidth / CameraController.cameraRect.getWidth();
                    GameManager.camera.setScale(scale);
                }
            } else {
                // Manual zoom centres on the target entity and keeps the scale set by updateZoom.
                CameraController.polygonMap.cameraOffset.x = CameraController.targetEntity.position.x - GameManager.virtualWidth / 2;
                CameraController.polygonMap.cameraOffset.y = CameraController.targetEntity.position.y - GameManager.virtualHeight / 2;
            }
        } else {
            // Fallback follow puts the target half a screen from the left edge and 85% of the
            // screen height below the offset's y; with virtualHeight 480 that is 408. A fresh
            // screen-sized cameraRect is built each frame.
            if (targetEntity == null) targetEntity = ViewGameplay.playerQuery.getPlayer();
            PolygonMap.getInstance().cameraOffset.x = targetEntity.position.x - GameManager.virtualWidth * 0.5f;
            PolygonMap.getInstance().cameraOffset.y = targetEntity.position.y - GameManager.virtualHeight * 0.85f;
            cameraRect = new Rect(PolygonMap.getInstance().cameraOffset.x, PolygonMap.getInstance().cameraOffset.y, GameManager.virtualWidth, GameManager.virtualHeight);
        }

        //RECORDING CAMERA
        float left = getLeft();
        // Recorded after all branches, so the recorder sees the rect and scale this frame ends
        // with.
        float originY = getOriginY();
        float scale = GameManager.camera.getScale();
        float width = getWidth();
        float height = getHeight();
        RIGamePlayRecorder.recordCamera(left, originY, scale, width, height);
    }

    /**
     * Drops manual zoom when debug view is off and sets borderWidth to 2 / scale, truncated: scale
     * 0.5 gives 4 and scale 3 gives 0. Under top-level debug, held key 107 shrinks the scale by 1%
     * per frame and 108 grows it by 1%, both turning manual zoom on; scale 2 becomes 1.98 or 2.02.
     */
    public static void updateZoom() {
        if (!debugView) manualZoom = false;

        float scale = GameManager.camera.getScale();
        borderWidth = (int) (2 / scale);
        if (debugKeyCode == -1 || !Debug.topLevelDebug) return;
        switch (debugKeyCode) {
            case 107:
                manualZoom = true;
                scale *= 0.99f;
                GameManager.camera.setScale(scale);
                break;
            case 108:
                manualZoom = true;
                scale *= 1.01f;
                GameManager.camera.setScale(scale);
                break;
        }
    }

    /**
     * The attributes property is a string of pairs such as a=1;b=2, split on ';' and then '='. A
     * node is appended even when its name repeats. A belongsTo attribute is reported as an error
     * after the node has been added, because that attribute is reserved for teleport nodes.
     */
    public static CamNode addCamNode(float[] spawnPos, DictionaryKeyValue properties) {

        if (nodes == null) nodes = new ArrayList<>();
        CamNode newNode;
        String nodeName = (String) properties.get("name");
        Point pos = new Point(spawnPos[0], spawnPos[1], spawnPos[2]);
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitString((String) properties.get("attributes"), ";"), "=");
        newNode = new CamNode(nodeName, pos, properties, attributes);
        nodes.add(newNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue<>();
        nodesByName.put(nodeName, newNode);
        if (attributes.containsKey("belongsTo"))
            GameError.showError("Only teleport node can become exit node. " + newNode.name + " is not a teleportnode");
        return newNode;
    }

    /**
     * Listeners are kept in registration order, duplicates included.
     */
    public static void addEventListener(CameraEventListerner listener) {
        if (eventListeners == null) eventListeners = new ArrayList<>();
        eventListeners.add(listener);
    }

    /**
     * The named camera node must already be in nodesByName, so it has to be added before its
     * teleport node.
     */
    public static void assignExitNode(String cameraNodeName, TeleportNode exitNode) {
        CamNode cameraNode = nodesByName.get(cameraNodeName);
        CamNode existingNode = cameraNode.configuration.exitNode;
        if (existingNode != null) {
            GameError.showError(cameraNode.name + " already has exit node (" + existingNode.name + ") assigned. Cannot assign " + exitNode.name);
        }
        cameraNode.configuration.exitNode = exitNode;
        Debug.logInfo(exitNode.name + " assigned to " + cameraNode.name + " as exit node");
    }

    /**
     * Same as addCamNode, but builds a LevelSelectNode, whose area is read from the parsed
     * attributes, and has no belongsTo check.
     */
    public static CamNode addLevelSelectNode(float[] spawnPos, DictionaryKeyValue properties) {
        if (nodes == null) nodes = new ArrayList<>();
        CamNode newNode;
        String nodeName = (String) properties.get("name");
        Point pos = new Point(spawnPos[0], spawnPos[1], spawnPos[2]);
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitString((String) properties.get("attributes"), ";"), "=");
        newNode = new LevelSelectNode(nodeName, pos, properties, attributes);
        nodes.add(newNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue<>();
        nodesByName.put(nodeName, newNode);
        return newNode;
    }

    /**
     * Same parsing as addCamNode; a belongsTo attribute names the camera node that this teleport
     * node becomes the exit of.
     */
    public static TeleportNode addTeleportNode(float[] spawnPos, DictionaryKeyValue properties) {
        if (nodes == null) nodes = new ArrayList<>();
        TeleportNode newNode;
        String nodeName = (String) properties.get("name");
        Point pos = new Point(spawnPos[0], spawnPos[1], spawnPos[2]);
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitString((String) properties.get("attributes"), ";"), "=");
        newNode = new TeleportNode(nodeName, pos, properties, attributes);
        nodes.add(newNode);

        if (nodesByName == null) nodesByName = new DictionaryKeyValue<>();
        nodesByName.put(nodeName, newNode);
        if (attributes.containsKey("belongsTo")) assignExitNode(attributes.get("belongsTo"), newNode);
        return newNode;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Rects are only stored here; initialize binds them to nodes.
     */
    public static void addCameraRect(float[] data, DictionaryKeyValue properties) {
        if (rectsByName == null) rectsByName = new DictionaryKeyValue<>();
        CameraRect rect = new CameraRect(data, properties);
        rectsByName.put(rect.name, rect);
    }

    /**
     * Needs currentNode, cameraRect and targetEntity. If the current node still wants the view, it
     * is kept; otherwise it is deactivated, and every node that wants the view is activated with
     * the old node as its predecessor. currentNode itself is not reassigned here.
     */
    public static void checkNodeTransitions() {
        if (nodes == null) return;
        boolean stayInCurrent = currentNode.shouldActivate(cameraRect, targetEntity.position);
        if (stayInCurrent) currentNode.keepActive();
        else {
            if (currentNode.isActive) currentNode.deactivate();
            for (int i = 0; i < nodes.size(); i++) {
                CamNode node = nodes.get(i);
                boolean insideNode = node.shouldActivate(cameraRect, targetEntity.position);
                if (insideNode) node.activate(currentNode);
            }
        }
    }

    /**
     * Used under alternate movement, and needs the same state as checkNodeTransitions.
     */
    public static void checkNodeTransitionsFree() {
        if (nodes == null) return;

        boolean stayInCurrent = currentNode.shouldActivate(cameraRect, targetEntity.position);
        if (stayInCurrent) currentNode.keepActive();
        // unlike checkNodeTransitions, the other nodes are still checked after staying in the current one
        if (currentNode.isActive) currentNode.deactivate();
        for (int i = 0; i < nodes.size(); i++) {
            CamNode node = nodes.get(i);
            boolean insideNode = node.shouldActivate(cameraRect, targetEntity.position);
            if (insideNode) node.activate(currentNode);
        }
    }

    /**
     * Linear and case-insensitive; returns the first match or null. nodes must not be null.
     */
    public static CamNode getNodeByName(String givenName) {
        for (int i = 0; i < nodes.size(); i++) {
            if (givenName.equalsIgnoreCase(nodes.get(i).name)) return nodes.get(i);
        }
        return null;
    }

    public static float getCenterX() {
        return ((cameraRect.left + cameraRect.right) / 2);
    }

    public static float getCenterY() {
        return (cameraRect.top + cameraRect.bottom) / 2;
    }

    /**
     * Copies into rect and leaves cameraRect untouched.
     */
    public static void copyCameraRect(Rect rect) {
        rect.copyFrom(cameraRect);
    }

    public static float getBottom() {
        return cameraRect.bottom;
    }

    public static float getHeight() {
        return cameraRect.getHeight();
    }

    public static float getMinX() {
        return getLeft();
    }

    public static float getMaxX() {
        return getLeft() + getWidth();
    }

    public static float getTop() {
        return cameraRect.top;
    }

    public static float getWidth() {
        return cameraRect.getWidth();
    }

    public static float getLeft() {
        return cameraRect.left;
    }

    /**
     * The origin's y is the rect's top edge.
     */
    public static float getOriginY() {
        return cameraRect.top;
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static Entity getTarget() {
        return targetEntity;
    }


    /**
     * Binds any stored rects, clears the movement flags, makes a fresh resetRect, then picks the
     * start node: the first node holding the active checkpoint when refreshCurrentNode is set,
     * otherwise node 0.
     */
    public static void initialize(PolygonMap map, boolean refreshCurrentNode) {
        if (nodesByName != null) assignAllRects();

        polygonMap = map;
        useAlternateMove = false;
        manualZoom = false;

        CameraController.resetRect = new Rect();
        try {
            currentNode = nodes.get(0);

            if (refreshCurrentNode) {
                for (int i = 0; i < nodes.size(); i++) {
                    CamNode node = nodes.get(i);
                    if (node.containsPoint(ViewGameplay.activeCheckpoint.getX(), ViewGameplay.activeCheckpoint.getY())) {
                        currentNode = node;
                        break;
                    }
                }
            }

            // If cameraRect is still null after start, the clone throws and control falls to the
            // catch.
            currentNode.start(null);
            lastRect = cameraRect.clone();
            targetEntity = ViewGameplay.playerQuery.getPlayer();
        } catch (Exception e) {
            Debug.logInfo("CAUGHT EXCEPTION");
            e.printStackTrace();
            isActive = false;
            cameraRect = new Rect(map.cameraOffset.x, map.cameraOffset.y, 800.0f, 480.0f);
            return;
        }
        paused = false;
        isActive = true;
        // Set only once, from the first successful start's rect.
        if (PolygonMap.originPoint == null) PolygonMap.originPoint = new Point(getLeft(), getOriginY());
    }

    /**
     * Unlike the field, this is also false when cameraRect is null.
     */
    public static boolean isActive() {
        return isActive && cameraRect != null;
    }

    /**
     * Named rect from level data that sets the view origin and scale of the nodes listed in its
     * belongsTo attribute.
     */
    public static class CameraRect {

        public String[] parentNames;
        public String name;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float scale;
        public Point worldOffset;

        public CameraRect(float[] origin, DictionaryKeyValue properties) {
            DictionaryKeyValue<String, String> attributes;
            attributes = Utility.parseKeyValuePairs(Utility.splitString((String) properties.get("attributes"), ";"), "=");

            // belongsTo holds comma-separated parent node names.
            parentNames = Utility.splitToArray(attributes.get("belongsTo"), ",");
            name = (String) properties.get("name");

            // Bounds are left, top, right and bottom relative to the spawn origin, summed and then
            // truncated. Bounds (100, 50, 500, 290) at origin 1000, 0 give a rect from 1100 to
            // 1500, which is 400 wide and gives a scale of 2 on an 800 virtualWidth. Equal left
            // and right give an infinite scale.
            float[] data = Utility.parseFloatTuple((String) properties.get("bounds"));
            left = (int) (data[0] + origin[0]);
            top = (int) (data[1] + origin[1]);
            right = (int) (data[2] + origin[0]);
            bottom = (int) (data[3] + origin[1]);
            scale = (float) GameManager.virtualWidth / (right - left);
            worldOffset = new Point(origin[0], origin[1], origin[2]);
        }
    }

    /**
     * Moves the level-select camera to the node of the given area; instant jumps there, otherwise
     * the node transitions from the current view.
     */
    public static void moveToArea(int area, boolean instant) {
        // Picks the first level-select node with the given area; with no match, nothing changes.
        if (nodes == null) return;
        for (int i = 0; i < nodes.size(); i++) {
            CamNode node = nodes.get(i);
            if (!(node instanceof LevelSelectNode) || ((LevelSelectNode) node).area != area) continue;
            // The old node is deactivated only if it differs and is active, and it is then passed
            // to the new node before currentNode moves on.
            if (currentNode != null && currentNode != node && currentNode.isActive) currentNode.deactivate();
            node.activate(currentNode);
            currentNode = node;
            // Instant snapping also needs the rects, the map and the mini-map config; without
            // them, only the activation happens.
            if (instant && cameraRect != null && lastRect != null && polygonMap != null && miniMapConfig != null)
                snapToRect(node.getTargetRect());
            return;
        }
    }

    /**
     * A translate shake of intensity world units for durationMs milliseconds.
     */
    public static void shakeCamera(int durationMs, int intensity, int maxIntensity) {
        // The duration is converted to seconds, so 500 ms becomes 0.5, and the larger of intensity
        // and maxIntensity is used: 3 and 8 give 8.
        GameManager.camera.playEffect(1, durationMs / 1000f, Math.max(intensity, maxIntensity));
    }
}
