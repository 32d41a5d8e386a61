/*
 * Shows the rating screen. It builds the rating skeleton at skeletonScale, centres it on screen,
 * and picks the TV or tab controller from ExtensionManager.isTV. Frame updates, input, animation
 * completion and isDone are all passed through to that controller. The constructor logs an
 * impression, sets a selection-corner Bitmap as current and registers for lifecycle events;
 * deallocate undoes the registration and the Bitmap, and onResume resumes the controller.
 */
package com.taltavik.riextensions.ui.rateme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class RateMe extends GameView implements AnimationEventListener, LifeCycleEventListener {

    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    /**
     * Static and shared by every view; FeedbackView reads it to gate focus handling and passes it
     * to onFeedbackComplete.
     */
    public static int currentLevel = 0;
    public static float skeletonScale = 0.6f;
    public RateMeControl controller;
    public final boolean ready;

    public RateMe() {
        super("RateMe", 17, null);
        ready = true;

        // Assets are loaded from the rating folder at the static skeletonScale.
        skeleton = new SpineSkeletonRI(this, new SkeletonResourcesRI("extensionRequiredAssets/rating", skeletonScale));
        collision = new CollisionSpineRI(skeleton.spineSkeleton);
        skeleton.spineSkeleton.setPosition(ExtensionGDX.listener.getScreenWidth() / 2.0F, ExtensionGDX.listener.getScreenHeight() / 2.0F);
        // Poses the skeleton at frame 0 before the controller is attached to it.
        skeleton.updateFrame(0.0F);
        if (ExtensionManager.isTV) {
            controller = new RateMeTvController(skeleton, collision);
        } else {
            controller = new RateMeTabController(skeleton, collision);
        }

        controller.attachSkeleton(skeleton);
        initialized = true;
        sendImpressionAnalytics();

        // If the Bitmap fails to load, the error is printed and the view is still built.
        try {
            Bitmap.setCurrent(new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays registered until deallocate removes it.
        ExtensionManager.lifeCycleListeners.add(this);
    }

    /**
     * Always returns false.
     */
    public boolean resumeController() {
        controller.resume();
        return false;
    }

    @Override
    public void update() {
        // lateUpdate runs after the skeleton and collision have advanced, so it sees this frame's
        // state.
        controller.update();
        skeleton.update();
        collision.update();
        controller.lateUpdate();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int completeID) {
        controller.animationStateCompleteOfSkeleton(completeID);
    }

    @Override
    public boolean pointerPressed(int pointerID, float screenX, float screenY) {
        return controller.onTouchDown(pointerID, screenX, screenY);
    }

    @Override
    public boolean pointerReleased(int pointerID, float screenX, float screenY) {
        return controller.onTouchUp(pointerID, screenX, screenY);
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return controller.onKeyUp(keyCode);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return controller.onKeyDown(keyCode);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBox(spriteBatch, -500, -500, ExtensionGDX.getWidth() + 1000, ExtensionGDX.getHeight() + 1000, 0, 0, 0, ExtensionGDX.listener.getBackgroundAlpha());
        SpineSkeletonRI.draw(spriteBatch, skeleton.spineSkeleton);
    }

    @Override
    public boolean backPressed() {
        // Back stores "ri_appRated" as "true" and closes the view without consulting the
        // controller.
        Utility.savePreference("ri_appRated", "true");
        ExtensionGDX.closeView();
        return false;
    }

    @Override
    public boolean isDone() {
        return controller.isDone();
    }

    @Override
    public void deallocate() {
        ExtensionManager.lifeCycleListeners.remove(this);
        Bitmap.setCurrent(null);
        skeleton.deallocate();
        collision.deallocate();
    }

    @Override
    public void animationEventOfSkeleton(int animID, float currentFrame, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animID, int nextAnimID) {

    }

    /**
     * Any exception is swallowed, so an analytics failure cannot stop the constructor.
     */
    public final void sendImpressionAnalytics() {
        try {
            DictionaryKeyValue hm = new DictionaryKeyValue();
            hm.put("lastLevelUnlocked", "" + ExtensionGDX.listener.getLastLevelUnlocked());
            AnalyticsManager.logCustomEvent("rateMeImpression", hm, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRemoveAdsChanged(boolean show, String removeAds) {

    }

    @Override
    public void onResume(Object obj) {
        resumeController();
    }

    @Override
    public void onPause(Object obj) {

    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, Object data) {

    }

    @Override
    public void onDestroy(Object obj) {

    }

    @Override
    public void onNewIntent(Object obj) {

    }

}
