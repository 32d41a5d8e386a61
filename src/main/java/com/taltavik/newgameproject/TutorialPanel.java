/*
 * Runs a tutorial panel from show to hide. The constructor plays the show animation once,
 * onCreatedAllObjects links the named decoration image, and close starts the hide animation. While
 * hiding, the picture is no longer drawn; when hiding ends, the decoration is marked hidden and
 * the panel removed. The static panelsClosed counts closes and is reset by _initStatic.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A map panel that shows a tutorial picture (the decoration its "image" attribute names) inside
 * the tutorial frame until it is tapped closed.
 */
public class TutorialPanel extends GameObject {
    public static final int SHOW = PlatformService.hashString("show");
    public static final int HIDE = PlatformService.hashString("hide");
    public static int panelsClosed;

    public DecorationImage image;
    public boolean closing;

    public TutorialPanel(EntityMapInfo entityMapInfo) {
        super(445, entityMapInfo);
        BitmapCacher.loadTutorialPanelSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanelSkeleton);
        animation.setAnimation(SHOW, false, 1);
    }

    public static void _initStatic() {
        panelsClosed = 0;
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after every map object exists, so the decoration can be found by name; paint and
        // animationStateComplete both tolerate a null image.
        image = (DecorationImage) PolygonMap.decorationsByName.get(entityMapInfo.attributes.getOrDefault("image", ""));
    }

    /**
     * Plays the hide animation; the panel and its picture go when it ends.
     */
    public void close() {
        // Repeated taps are ignored, so panelsClosed rises once per panel.
        if (closing) return;
        closing = true;
        panelsClosed++;
        animation.setAnimation(HIDE, false, 1);
    }

    @Override
    public void animationStateComplete(int animId) {
        // The end of the show animation does nothing; only the hide animation ends the panel.
        if (animId == HIDE) {
            if (image != null) {
                image.hidden = true;
            }
            setRemove(true);
        }
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        // The picture vanishes as soon as closing starts, while the frame plays its hide
        // animation.
        if (image != null && !closing) {
            image.paint(batch, cameraPosition);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        image = null;
        super._deallocateClass();
    }
}
