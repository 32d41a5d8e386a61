/*
 * Shows a full-screen red overlay as a Spine skeleton centred on the virtual screen. start plays
 * the enter animation once; each completion callback then replays the loop until stop plays the
 * exit animation, whose completion clears active so that paint and update stop touching the
 * skeleton. The exiting flag tells the completion callback which of these cases it is in.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {
    public boolean active;
    public int effectId;
    public int enterAnim;
    public int loopAnim;
    public SpineSkeleton skeleton;
    public int exitAnim;
    private boolean exiting;

    public ScreenRedEffect(int effectId) {
        BitmapCacher.loadRedScreenSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2);

        // The root bone is stretched horizontally more on taller screens: a height of 2400 and a
        // width of 1080 give a ratio near 2.22 and a scale of 1.3, while a ratio of 1.78 or less
        // gets 1.05.
        float h = Gdx.app.getGraphics().getHeight();
        float w = Gdx.app.getGraphics().getWidth();
        float ratio = h / w;

        if (ratio > 2.11f) {
            skeleton.skeleton.getRootBone().setScale(1.3f, 1);
        } else if (ratio > 2.0f) {
            skeleton.skeleton.getRootBone().setScale(1.25f, 1);
        } else if (ratio > 1.78f) {
            skeleton.skeleton.getRootBone().setScale(1.20f, 1);
        } else {
            skeleton.skeleton.getRootBone().setScale(1.05f, 1);
        }

        this.effectId = effectId;
        enterAnim = PlatformService.hashString("hp_enter");
        loopAnim = PlatformService.hashString("hp_loop");
        exitAnim = PlatformService.hashString("hp_exit");
    }

    private void playExit() {
        exiting = true;
        skeleton.play(exitAnim, 1);
    }

    private void playEnter() {
        exiting = false;
        skeleton.play(enterAnim, 1);
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        // Drawing is skipped while the debug hide flag is set or the camera rect is locked, even
        // when the effect is active.
        if (active && !Debug.hideGameObjects && !CameraController.isRectLocked()) {
            SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float normalizedTime, String eventLabel) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (exiting) {
            active = false;
        } else {
            skeleton.play(loopAnim, 1);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int requestedAnimationId) {

    }

    public void start() {
        // Only effect id 102 also shakes the camera.
        if (effectId == 102) {
            CameraController.shakeCamera(300, 30, 30);
        }
        active = true;
        playEnter();
    }

    public void stop() {
        playExit();
    }

    public void clearEffect() {
        // Does nothing while the effect is not showing, as before start or after the exit
        // animation completes.
        if(active) {
            skeleton.clear();
            skeleton.skeleton.getRootBone().setRotation(90);
        }
    }

    /** Advances the effect's animation one frame while it shows. */
    public void update() {
        if (active) {
            skeleton.update();
        }
    }
}
