/*
 * Overrides activation so the camera snaps straight to this node's target rect through start,
 * skipping the eased transition that CamNode.activate sets up.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A node the camera jumps to instead of easing (the exit node of another node, see
 * CameraController.assignExitNode).
 */
public class TeleportNode extends CamNode {
    public TeleportNode(String name, Point position, DictionaryKeyValue properties, DictionaryKeyValue<String, String> attributes) {
        super(name, position, properties, attributes);
    }

    @Override
    public void activate(CamNode previous) {
        start(previous);
    }
}
