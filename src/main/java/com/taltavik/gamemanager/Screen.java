/*
 * Gives game screens a set of empty hooks plus entry points that call groups of them in a fixed
 * order. activate runs init, load (onLoad, loadResources, prepare), initialize, onEnter, show and
 * onShow; deactivate runs reset, hide and onHide; dispose runs deallocate (unload, destroyScreen,
 * disposeMembers) once. paint draws the game-camera background pass and paintGUI the GUI pass.
 * Pointer, key, command, message and skeleton callbacks each forward to one or more hooks, so a
 * subclass overrides only the hooks it needs, or overrides an entry point to replace its whole
 * sequence.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

public abstract class Screen implements AnimationEventListener {
    public int id;
    public String name;
    public GameView gameView;
    /**
     * Guards releaseResources: it is true only while that method runs, so a nested call made
     * during that time returns at once.
     */
    public boolean disposing = false;

    /**
     * Without a name argument the name is the id in decimal, so id 12 gives "12".
     */
    public Screen(int id, GameView gameView) {
        this.id = id;
        this.name = id + "";
        this.gameView = gameView;
    }

    public Screen(int id, GameView gameView, String name) {
        this.id = id;
        this.gameView = gameView;
        this.name = name;
    }

    public void reset() {}
    public void init() {}
    /**
     * A subclass that overrides load itself replaces this whole sequence, so the three hooks then
     * run only if it calls them.
     */
    public void load() { onLoad(); loadResources(); prepare(); }
    public void deallocate() { unload(); destroyScreen(); disposeMembers(); }
    public void onAnimationStart(int animID) {}
    public void onAnimationEnd(int animID) {}
    public void checkAnimationWait() {}
    public void renderBackground(PolygonSpriteBatch spriteBatch) {}
    public void render(PolygonSpriteBatch spriteBatch) {}
    public void onTouchDragged(int id, int x, int y) {}
    public void onTouchDown(int id, int x, int y) {}
    public void onTouchUp(int id, int x, int y) {}
    /**
     * Forwards the same three values first to dialogResult and then to onDialogButtonClicked, so a
     * subclass may handle commands in either hook.
     */
    public void onCommand(int cmd, int i, String[] arg) { dialogResult(cmd, i, arg); onDialogButtonClicked(cmd, i, arg); }
    /**
     * Cloud messages reach subclasses through onMessage unless this method is overridden.
     */
    public void onCloudMessage(String message) { onMessage(message); }
    public void updateFlow() {}


    /**
     * Interrupted skeleton tracks are ignored unless a subclass overrides this.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {

    }

    /**
     * The loop count is handed on in the parameter that animationEvent and onAnimationEvent call
     * time.
     */
    @Override
    public void animationEventOfSkeleton(int trackId, float loopCount, String animationData) {
        onSkeletonEvent(trackId, loopCount, animationData);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackId) {
        onSkeletonComplete(trackId);
    }

    /**
     * Runs onAnimationEnd, animationComplete and onAnimationComplete in that order with the track
     * id as the animation id; overriding this method skips all three.
     */
    public void onSkeletonComplete(int trackId) {
        onAnimationEnd(trackId);
        animationComplete(trackId);
        onAnimationComplete(trackId);
    }

    public  void onSkeletonEvent(int trackId, float loopCount, String animationData){
        animationEvent(trackId, loopCount, animationData);
        onAnimationEvent(trackId, loopCount, animationData);

    }

    public void onSizeChanged(int currentWidth, int currentHeight){}
    public void onPause(){}

    @Override
    public String toString() {
        return "Screen: " + id;
    }

    /**
     * Deallocates and drops gameView and buttonSelector; the fields are nulled so a later call
     * skips what was already released, and disposing is cleared at the end so the method can run
     * again.
     */
    public void releaseResources() {
        if (disposing) return;
        disposing = true;

        if (gameView != null) gameView.deallocate();
        gameView = null;

        if (buttonSelector != null) buttonSelector.deallocate();
        buttonSelector = null;

        disposing = false;
    }

    /**
     * Released and nulled by releaseResources; nothing in this class sets it.
     */
    public ButtonSelector buttonSelector;

    public void update() {
        updateFlow();
    }

    public void activate() {
        init();
        load();
        initialize();
        onEnter();
        show();
        onShow();
    }

    public void deactivate() {
        reset();
        hide();
        onHide();
    }

    public void initialize() {
    }

    public void onEnter() {
    }

    public void show() {
    }

    public void onShow() {
    }

    public void hide() {
    }

    public void onHide() {
    }

    public void onLoad() {
    }

    public void loadResources() {
    }

    public void prepare() {
    }

    public void unload() {
    }

    public void destroyScreen() {
    }

    public void disposeMembers() {
    }

    /**
     * Set by the first dispose. A view releases each of its screen fields, and the screen showing
     * is also in currentScreen, so one screen can be disposed twice; the second call does nothing.
     */
    public boolean disposed;

    public void dispose() {
        if (disposed) return;
        disposed = true;
        deallocate();
    }

    /**
     * Calls deallocate directly without reading or setting disposed, so it runs even after
     * dispose, and a later dispose still runs deallocate too.
     */
    public void deallocateClass() {
        deallocate();
    }

    /**
     * Background pass (drawn with the game camera).
     */
    public void paint(PolygonSpriteBatch spriteBatch) {
        // The hooks draw in this order into the same batch, so each later one is drawn over the
        // earlier ones.
        renderBackground(spriteBatch);
        paintBackground(spriteBatch);
        paintBehind(spriteBatch);
        renderPolygonMap(spriteBatch);
        renderPolygons(spriteBatch);
    }

    /**
     * Foreground pass (drawn with the GUI camera).
     */
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // render runs before renderScene, so whatever renderScene draws sits on top.
        render(spriteBatch);
        renderScene(spriteBatch);
    }

    public void paintBackground(PolygonSpriteBatch spriteBatch) {
    }

    public void paintBehind(PolygonSpriteBatch spriteBatch) {
    }

    public void renderPolygonMap(PolygonSpriteBatch spriteBatch) {
    }

    public void renderPolygons(PolygonSpriteBatch spriteBatch) {
    }

    public void renderScene(PolygonSpriteBatch spriteBatch) {
    }

    public void paintOverlay(PolygonSpriteBatch spriteBatch) {
    }

    public void postPaint(PolygonSpriteBatch spriteBatch) {
    }

    public void pointerPressed(int id, int x, int y) {
        // Each pointer event reaches the onTouch hook first and then the onPointer hook with the
        // same values.
        onTouchDown(id, x, y);
        onPointerPressed(id, x, y);
    }

    public void pointerReleased(int id, int x, int y) {
        onTouchUp(id, x, y);
        onPointerReleased(id, x, y);
    }

    public void pointerDragged(int id, int x, int y) {
        onTouchDragged(id, x, y);
        // onPointerDragged takes no pointer id, so the id is dropped here.
        onPointerDragged(x, y);
    }

    public void pointerMoved(int x, int y) {
    }

    public void onPointerPressed(int id, int x, int y) {
    }

    public void onPointerReleased(int id, int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onCancel(int id, int x, int y) {
    }

    public void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onInputAction(int action, int value) {
    }

    public void onInteract(int id) {
    }

    public void backPressed() {
    }

    public void onBackPressed() {
    }

    public void pause() {
    }

    public void resume() {
        // Only resume forwards to a hook; pause does nothing by default.
        onResume();
    }

    public void onResume() {
    }

    public void onPause2() {
    }

    public void onMessage(String message) {
    }

    public void onTextInput(String text) {
    }

    public void dialogResult(int id, int result, String[] data) {
    }

    public void onDialogButtonClicked(int id, int buttonIndex, String[] data) {
    }

    public void linkClicked(String url) {
    }

    public void onControlSelected(String controlId) {
    }

    /**
     * Both button hooks return false unless a subclass overrides them.
     */
    public boolean onButtonPressed(GUIObject button) {
        return false;
    }

    public boolean onButtonClicked(GUIObject button) {
        return false;
    }

    public void animationEvent(int animId, float time, String data) {
    }

    public void animationComplete(int animId) {
    }

    public void onAnimationEvent(int animId, float time, String data) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void grantCoinPack(String packId) {
    }

    public void onPurchaseComplete() {
    }

    public void onRewardEarned(String reward) {
    }

    public void onRewardedAdWatched() {
    }

    public void onAdFailed() {
    }

    public void onAdRewarded() {
    }

    public void onEntityEvent(String entityName) {
    }

    public void setEntryPoint(String entryPoint) {
    }
}
