/*
 * Camera node for the level-select screen, tied to one area number that moveToArea searches for.
 * When its progress is reset, the transition restarts at zero, and each animateToTarget call
 * blends the camera rect from the start rect toward the rect given by the active configuration's
 * origin and scale, stepping 0.02 per call.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class LevelSelectNode extends CamNode {
    public int area;
    public boolean isDeallocating = false;

    public LevelSelectNode(String name, Point pos, DictionaryKeyValue<String, String> attributes, DictionaryKeyValue<String, String> dataDictionary) {
        super(name, pos, attributes, dataDictionary);
        // The area comes from the parsed attributes, which arrive as the constructor's last
        // argument; a missing or non-numeric value throws NumberFormatException.
        area = Integer.parseInt(dataDictionary.get("area"));
    }

    @Override
    public void destroy() {
        // guards against re-entering while the base class tears down
        if (isDeallocating) return;
        isDeallocating = true;
        super.destroy();
        isDeallocating = false;
    }

    @Override
    public void resetProgress(Rect previous) {
        super.resetProgress(previous);
        // Zeroed after the base reset, so every transition starts from startRect.
        transitionProgress = 0;
    }

    @Override
    public void animateToTarget() {
        // A scale of 2 on an 800-wide screen gives a 400-wide target; its height follows the
        // node's aspect ratio.
        float targetWidth = GameManager.virtualWidth / activeConfiguration.scale;
        float targetHeight = targetWidth / aspectRatio;

        Rect targetRect = new Rect(activeConfiguration.rectOrigin.x, activeConfiguration.rectOrigin.y, targetWidth, targetHeight);

        if (CameraController.useAlternateMove) {
            focusPoint.x = targetRect.getCenterX();
            focusPoint.y = targetRect.getCenterY();
        }

        // About 50 calls take progress from 0 to 1, and transitioning ends once progress is within
        // 0.02 of 1.
        if (Math.abs(transitionProgress - 1) < .02f) isTransitioning = false;

        cameraRect.setX((Utility.lerp(startRect.getX(), targetRect.getX(), transitionProgress)));
        cameraRect.setY((Utility.lerp(startRect.getY(), targetRect.getY(), transitionProgress)));
        cameraRect.setWidth((Utility.lerp(startRect.getWidth(), targetRect.getWidth(), transitionProgress)));
        cameraRect.setHeight((Utility.lerp(startRect.getHeight(), targetRect.getHeight(), transitionProgress)));

        transitionProgress += .02f;
        lastRect.copyFrom(cameraRect);
        scale = activeConfiguration.scale;
    }

}
