/*
 * Base class for one app view, which GameManager keeps as the active view and drives with frame
 * updates, paint passes, input, lifecycle calls and platform results. Each entry point fans out to
 * several same-purpose callbacks in a fixed order. Only a few of those callbacks forward to the
 * shown Screen by default, and onScreenSwitch swaps that screen, deactivating the old one and
 * activating the new one. Sub-views sit in one list that the popup and dialog getters also return,
 * and pause, resume and deallocate walk it after the view's own hooks. View changes are deferred
 * to the next frame through requestViewChange.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

/**
 * One view (state) of the app; GameManager.currentView holds the active one and forwards input,
 * update and the paint passes to it. A view may show one of its Screens at a time and keeps a
 * stack of GUI sub-views (dialogs) that take input before the view.
 */
public class GameView implements GameViewInterface {
    public int id;
    public int viewId;
    public String name = "";
    public String viewName = "";
    /**
     * Sub-views in the order they were added; getPopUps, getActiveDialogs and getDialogBoxes
     * return this same list, so changes made through them change the stack.
     */
    public ArrayList subViews = new ArrayList();
    public ArrayList items = new ArrayList();
    public Screen currentScreen;
    /**
     * onScreenSwitch sets this to the screen that was shown when keepPrevious is true, and clears
     * it otherwise.
     */
    public Screen previousScreen;
    public Screen defaultScreen;
    /**
     * Target of openShop; while it is null, openShop does nothing.
     */
    public Screen shopScreen;
    public boolean disposed;
    /**
     * -1 means no view change is pending; requestViewChange sets it.
     */
    public int nextViewId = -1;

    public GameView() {
    }

    public GameView(String name) {
        // Both name fields get the same value; the no-argument constructor leaves both empty.
        this.name = name;
        this.viewName = name;
    }

    public int getId() {
        return id;
    }

    public int getViewId() {
        return viewId;
    }

    public int getViewID() {
        return viewId;
    }

    // ---- screens ----

    public Screen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Deactivates the shown screen and activates the new one; with keepPrevious the old one is
     * remembered as previousScreen. A view that switches its screens its own way overrides
     * onScreenSwitch.
     */
    public void showScreen(Screen screen, boolean keepPrevious) {
        // Every screen change passes through onScreenSwitch, so a view can take over switching by
        // overriding that one method.
        onScreenSwitch(screen, keepPrevious);
    }

    public void onScreenSwitch(Screen screen, boolean keepPrevious) {
        // Showing the screen already shown does nothing, so it is not deactivated and reactivated;
        // null is allowed and hides the current screen.
        if (screen != null && screen == currentScreen) return;
        // Example: showing B over A with keepPrevious true leaves previousScreen as A; with false
        // it becomes null, even if it held a screen before.
        previousScreen = keepPrevious ? currentScreen : null;
        // The old screen is deactivated before currentScreen changes, so it is off before the new
        // one activates.
        if (currentScreen != null) currentScreen.deactivate();
        currentScreen = screen;
        if (currentScreen != null) currentScreen.activate();
    }

    /**
     * Shows the view's shop screen, telling it where the player came from.
     */
    public void openShop(String entryPoint, boolean keepPrevious) {
        if (shopScreen == null) return;
        // The entry point is set before the switch, so the shop already has it when activate runs.
        shopScreen.setEntryPoint(entryPoint);
        showScreen(shopScreen, keepPrevious);
    }

    public void switchScreen(Screen screen, boolean keepPrevious) {
        showScreen(screen, keepPrevious);
    }

    // ---- GUI sub-views ----

    public void addGuiSubView(GuiSubGameView subView) {
        // A sub-view already in the stack is ignored, so onEnter runs only once per stay.
        if (!subViews.contains(subView)) {
            subViews.add(subView);
            subView.onEnter();
        }
    }

    public void addGuiView(GuiSubGameView subView) {
        addGuiSubView(subView);
    }

    public void removeGuiSubView(GuiSubGameView subView) {
        // onExit and onSubViewClosed run only when the sub-view was actually in the stack.
        if (subViews.remove(subView)) {
            subView.onExit();
            onSubViewClosed(subView);
        }
    }

    public void removeSubView(GuiSubGameView subView) {
        removeGuiSubView(subView);
    }

    public ArrayList getGuiSubViews() {
        return subViews;
    }

    public void onSubViewClosed(GuiSubGameView subView) {
    }

    // ---- entry points GameManager calls. The views came to us overriding different names for
    // the same callback, so each entry point calls every name of its callback; a view overrides
    // one of them (or the entry point itself). ----

    public void update() {
        // The frame update goes through onLoadComplete, which by default updates the current
        // screen.
        onLoadComplete();
    }

    /**
     * World pass (game camera).
     */
    public void paint(PolygonSpriteBatch g, float alpha) {
        // The call order sets the layering: the current screen paints first and each later hook
        // draws over it; the update called here is a paint hook that receives alpha, not the frame
        // update.
        renderBackground(g, alpha);
        paintWithAlpha(g, alpha);
        paintWithDelta(g, alpha);
        paintInterpolated(g, alpha);
        paintOverlay(g, alpha);
        renderOverlay(g, alpha);
        update(g, alpha);
    }

    /**
     * GUI pass (GUI camera).
     */
    public void paintGUI(PolygonSpriteBatch g) {
        // The screen's GUI layer paints first, then the view's GUI hooks, with postPaint last.
        render(g);
        renderOverlay(g);
        paint(g);
        paintOverlay(g);
        postPaint(g);
    }

    public void paint3D(ModelBatch modelBatch) {
        // Every 3D hook gets the same model batch in this order, and all are empty by default.
        render3D(modelBatch);
        render(modelBatch);
        paintModels(modelBatch);
        paintShapes(modelBatch);
        renderShapes(modelBatch);
        applyViewport(modelBatch);
        onResize(modelBatch);
    }

    public void renderBackground(PolygonSpriteBatch g, float alpha) {
        if (currentScreen != null) currentScreen.paint(g);
    }

    public void render(PolygonSpriteBatch g) {
        if (currentScreen != null) currentScreen.paintGUI(g);
    }

    public void paint(PolygonSpriteBatch g) {
    }

    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
    }

    public void paintWithDelta(PolygonSpriteBatch g, float delta) {
    }

    public void paintInterpolated(PolygonSpriteBatch g, float delta) {
    }

    public void paintOverlay(PolygonSpriteBatch g, float alpha) {
    }

    public void renderOverlay(PolygonSpriteBatch g, float alpha) {
    }

    public void update(PolygonSpriteBatch g, float delta) {
    }

    public void renderOverlay(PolygonSpriteBatch g) {
    }

    public void paintOverlay(PolygonSpriteBatch g) {
    }

    public void postPaint(PolygonSpriteBatch g) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void render(ModelBatch modelBatch) {
    }

    public void paintModels(ModelBatch modelBatch) {
    }

    public void paintShapes(ModelBatch modelBatch) {
    }

    public void renderShapes(ModelBatch modelBatch) {
    }

    public void applyViewport(ModelBatch modelBatch) {
    }

    public void onResize(ModelBatch modelBatch) {
    }

    /**
     * onPointerEvent gets a state code in place of the pointer id: 0 for press, 1 for release and
     * 2 for drag.
     */
    public void pointerPressed(int id, int x, int y) {
        // Only the onTouch names forward to the current screen, so a view that overrides one of
        // them without calling super keeps that event from the screen.
        onTouchDown(id, x, y);
        onPointerPressed(id, x, y);
        onPointerDown(id, x, y);
        onPointerEvent(0, x, y);
    }

    public void pointerReleased(int id, int x, int y) {
        onTouchUp(id, x, y);
        onPointerReleased(id, x, y);
        onPointerUp(id, x, y);
        onPointerEvent(1, x, y);
    }

    public void pointerDragged(int id, int x, int y) {
        onTouchDragged(id, x, y);
        onPointerDragged(id, x, y);
        onDrag(id, x, y);
        onPointerEvent(2, x, y);
    }

    public void pointerMoved(int x, int y) {
        // Pointer movement has no default forwarding to the screen.
        onPointerMoved(x, y);
        onPointerMove(x, y);
        mouseMoved(x, y);
    }

    public void onTouchDown(int id, int x, int y) {
        if (currentScreen != null) currentScreen.pointerPressed(id, x, y);
    }

    public void onTouchUp(int id, int x, int y) {
        if (currentScreen != null) currentScreen.pointerReleased(id, x, y);
    }

    public void onTouchDragged(int id, int x, int y) {
        if (currentScreen != null) currentScreen.pointerDragged(id, x, y);
    }

    public void onPointerPressed(int id, int x, int y) {
    }

    public void onPointerReleased(int id, int x, int y) {
    }

    public void onPointerDragged(int id, int x, int y) {
    }

    public void onPointerDown(int id, int x, int y) {
    }

    public void onPointerUp(int id, int x, int y) {
    }

    public void onDrag(int id, int x, int y) {
    }

    public void onPointerEvent(int state, int x, int y) {
    }

    public void onPointerMoved(int x, int y) {
    }

    public void onPointerMove(int x, int y) {
    }

    public void onPointerCancelled(int x, int y) {
    }

    public void mouseMoved(int x, int y) {
    }

    public void mouseClicked(int x, int y) {
    }

    public void scrolled(int amountX, int amountY) {
    }

    public void onScrollEvent(int dx, int dy) {
    }

    public void keyPressed(int keyCode, int keyState) {
        // The screen is reached only through onKeyPressed, which passes just the key code;
        // onKeyDown gets a repeat count of 0 and onKeyEvent gets action 0 for a press.
        onKeyPressed(keyCode, keyState);
        onKeyDown(keyCode, keyState, 0);
        onKeyEvent(keyCode, 0);
        keyStateChanged(keyCode, keyState);
    }

    public void keyReleased(int keyCode, int keyState) {
        // The two-argument onKeyUp forwards the release to the screen; the three-argument onKeyUp
        // and onKeyEvent with action 1 are the other release names.
        onKeyUp(keyCode, keyState);
        onKeyReleased(keyCode, keyState);
        onKeyUp(keyCode, keyState, 0);
        onKeyEvent(keyCode, 1);
    }

    public void keyHeld(int keyCode, int keyState) {
        // Held keys call only the two-argument onKeyDown and its repeat names, with no screen
        // forwarding.
        onKeyDown(keyCode, keyState);
        onKeyRepeat(keyCode, keyState);
        keyRepeated(keyCode, keyState);
    }

    public void onKeyPressed(int keyCode, int keyState) {
        if (currentScreen != null) currentScreen.keyPressed(keyCode);
    }

    public void onKeyUp(int keyCode, int keyState) {
        if (currentScreen != null) currentScreen.keyReleased(keyCode);
    }

    public void onKeyDown(int keyCode, int keyState) {
    }

    public void onKeyReleased(int keyCode, int keyState) {
    }

    public void onKeyRepeat(int keyCode, int keyState) {
    }

    public void keyRepeated(int keyCode, int keyState) {
    }

    public void keyTyped(int keyCode, int keyState) {
    }

    public void onKeyDown(int keyCode, int keyAction, int repeatCount) {
    }

    public void onKeyUp(int keyCode, int keyAction, int repeatCount) {
    }

    public void onKeyEvent(int keyCode, int action) {
    }

    public void keyStateChanged(int keyCode, int changedKey) {
    }

    public void onSwipe(int x, int y) {
    }

    public void onBackKey() {
        // Back reaches the screen only if a view forwards it, because none of the three names does
        // so by default.
        onBackPressed();
        backPressed();
        onBack();
    }

    public void onBackPressed() {
    }

    public void backPressed() {
    }

    public void onBack() {
    }

    public void pause() {
        // The view's own hooks run before those of each sub-view, in stack order; onPause forwards
        // to the screen's onPause.
        onPause();
        pauseView();
        for (int i = 0; i < subViews.size(); i++) ((GuiSubGameView) subViews.get(i)).onPause();
    }

    public void resume() {
        // Mirrors pause, with onResume calling the screen's resume.
        onResume();
        resumeView();
        for (int i = 0; i < subViews.size(); i++) ((GuiSubGameView) subViews.get(i)).onResume();
    }

    public void onPause() {
        if (currentScreen != null) currentScreen.onPause();
    }

    public void onResume() {
        if (currentScreen != null) currentScreen.resume();
    }

    public void pauseView() {
    }

    public void resumeView() {
    }

    public void onStop() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void exitView() {
    }

    public void initialize() {
    }

    /**
     * The per-frame update under another name (ViewLevelSelectDynamic's frame logic, which its
     * loading thread also runs once when done): by default the current screen's update.
     */
    public void onLoadComplete() {
        // With no screen shown, the frame update does nothing.
        if (currentScreen != null) currentScreen.update();
    }

    /**
     * GameManager's event channel: a message id with a text.
     */
    public void onEvent(int eventId, String message) {
        // Every event goes to all three names in this order, and none of them acts by default.
        onMessage(eventId, message);
        onExternalEvent(eventId, message);
        handleAction(eventId, message);
    }

    public void onMessage(int from, String message) {
    }

    public void onExternalEvent(int eventId, String message) {
    }

    public void onExternalEvent(String eventName) {
    }

    public void handleAction(int id, String action) {
    }

    /**
     * Results of activities and dialogs (request code, result code, data).
     */
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        // Every result goes to all eleven names in this order, and only onCommand forwards to the
        // current screen by default.
        onCommand(requestCode, resultCode, data);
        onDialogButtonClicked(requestCode, resultCode, data);
        onDialogResult(requestCode, resultCode, data);
        onDialogEvent(requestCode, resultCode, data);
        dialogResult(requestCode, resultCode, data);
        onAdResult(requestCode, resultCode, data);
        onEventData(requestCode, resultCode, data);
        handleStateEvent(requestCode, resultCode, data);
        onMenuSelection(requestCode, resultCode, data);
        onDialogTextInput(requestCode, resultCode, data);
        onExternalEvent(requestCode, resultCode, data);
    }

    public void onCommand(int commandId, int result, String[] args) {
        if (currentScreen != null) currentScreen.onCommand(commandId, result, args);
    }

    public void onDialogButtonClicked(int titleId, int buttonIndex, String[] checkBoxLabels) {
    }

    public void onDialogResult(int id, int result, String[] data) {
    }

    public void onDialogEvent(int id, int type, String[] data) {
    }

    public void dialogResult(int id, int result, String[] data) {
    }

    public void onAdResult(int requestCode, int resultCode, String[] data) {
    }

    public void onEventData(int id, int value, String[] data) {
    }

    public void handleStateEvent(int state, int type, String[] data) {
    }

    public void onMenuSelection(int id, int selection, String[] options) {
    }

    public void onDialogTextInput(int buttonId, int dialogId, String[] text) {
    }

    public void onExternalEvent(int eventId, int value, String[] data) {
    }

    public void onTextInput(int buttonId, String text) {
        // Text input goes to three names in this order, all of them empty by default.
        onTextReceived(buttonId, text);
        onTextEntered(buttonId, text);
        onDialogInput(buttonId, text);
    }

    public void onTextReceived(int id, String text) {
    }

    public void onTextEntered(int id, String text) {
    }

    public void onDialogInput(int id, String text) {
    }

    public void onTextChanged(String text) {
    }

    public void onTextSubmitted(String text) {
    }

    public void onInputText(String text) {
    }

    public void onMessageReceived(String message) {
    }

    public void onMessageFailed(String message) {
    }

    public void onControllerEvent() {
        // Controller events reach only the disconnect hook.
        onControllerDisconnected();
    }

    public void onControllerDisconnected() {
    }

    public void onSizeChanged(int width, int height) {
        // Size changes go only to the current screen, not to the sub-views.
        if (currentScreen != null) currentScreen.onSizeChanged(width, height);
    }

    public void setCurrentScreen(Screen screen, boolean keepPrevious) {
        showScreen(screen, keepPrevious);
    }

    // ---- GUI object callbacks ----

    public boolean onButtonPressed(GUIObject button) {
        return false;
    }

    public boolean onButtonClicked(GUIObject button) {
        return false;
    }

    public boolean onGUIObjectPressed(GUIObject button) {
        return false;
    }

    public boolean onGUIObjectClicked(GUIObject button) {
        return false;
    }

    public void onButtonClicked(int buttonId, String buttonName) {
    }

    // ---- animation callbacks of skeletons the view owns ----

    public void animationEventOfSkeleton(int animId, float time, String data) {
        // Skeleton callbacks map to the three-argument onAnimationEvent and the one-argument
        // onAnimationComplete; the other overloads are not called from here.
        onAnimationEvent(animId, time, data);
    }

    public void animationStateCompleteOfSkeleton(int animId) {
        onAnimationComplete(animId);
    }

    public void animationInterruptedOfSkeleton(int trackId, int animId) {
    }

    public void onAnimationEvent(int animId, float time, String data) {
    }

    public void onAnimationEvent(int animId) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void onAnimationComplete(int animId, int value) {
    }

    public void onAnimationStart(int animId) {
    }

    public void onAnimationStart(int animId, int value) {
    }

    public void onAnimationStateChange(int animId, int state) {
    }

    public void checkAnimationWait() {
    }

    // ---- ads and purchases ----

    public void onAdDownloaded(String adName) {
    }

    public void onAdDownloadFailed(String adName) {
    }

    public void onAdClosed() {
    }

    public void onAdFailed() {
    }

    public void onAdRewarded() {
    }

    public void onAdReward(int type, int amount) {
    }

    public void onAdEvent(int eventId, float value, String message) {
    }

    public void onItemPurchased(String itemId) {
    }

    public void onPendingItemPurchased(String itemId) {
    }

    public void onPurchaseComplete() {
    }

    // ---- view changes, ordering and panels ----

    /**
     * Asks Game to change to another view. It runs at the start of the next frame, so the current
     * view finishes its update before it is deallocated. A view is left once: callers that ask
     * again every update until the view goes (the pause screen's exit) change it only once.
     */
    public void requestViewChange(final int viewId) {
        // A second request while one is pending returns here, so calls repeated every update post
        // only one change.
        if (nextViewId != -1) return;
        nextViewId = viewId;
        // The runnable captures the final viewId and calls Game.changeViewWithAd later instead of
        // now, so the current view is not torn down during this frame.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.changeViewWithAd(viewId);
            }
        });
    }

    /**
     * The view requested by requestViewChange, or -1.
     */
    public int getNextViewId() {
        return nextViewId;
    }

    public int getInputPriority() {
        return 0;
    }

    public int getRenderPriority() {
        return 0;
    }

    public int getLayer() {
        return 0;
    }

    public int getPlacement() {
        return 0;
    }

    public int getPendingPlacement() {
        return 0;
    }

    public int getBackViewId() {
        // -1 means no back view.
        return -1;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onScreenEnter(int screenId, int previousScreenId) {
    }

    public void onScreenLeave(int screenId, int nextScreenId) {
    }

    public void onSituationChanged(int situation, int nextSituation) {
    }

    public void refresh() {
    }

    public void formatSkinName(int skinNumber, String skinName) {
    }

    public void logViewEvent(String viewName, String category, float stayTime) {
    }

    /**
     * The items the view offers or holds (empty unless a view fills it).
     */
    public ArrayList getItems() {
        return items;
    }

    public ArrayList getPopUps() {
        return subViews;
    }

    public ArrayList getActiveDialogs() {
        return subViews;
    }

    public ArrayList getDialogBoxes() {
        return subViews;
    }

    // ---- release ----

    public void releaseResources() {
        // The release hooks run in this fixed order and are all empty by default.
        releaseViewResources();
        disposeResources();
        disposeMembers();
    }

    public void releaseViewResources() {
    }

    public void disposeResources() {
    }

    public void disposeMembers() {
    }

    public void dispose() {
        deallocate();
    }

    public void destroyView() {
        deallocate();
    }

    public void deallocate() {
        // disposed blocks re-entry: a release hook that calls dispose or destroyView again returns
        // at once.
        if (disposed) return;
        disposed = true;
        releaseResources();
        // Sub-views are deallocated from the top of the stack down, without onExit or
        // onSubViewClosed.
        for (int i = subViews.size() - 1; i >= 0; i--)
            ((GuiSubGameView) subViews.get(i)).deallocate();
        subViews.clear();
        currentScreen = null;
        previousScreen = null;
        // The flag is cleared again, so it blocks only calls made during this release, and a later
        // deallocate runs in full.
        disposed = false;
        Debug.logInfo("deallocated view " + name);
    }

    @Override
    public String toString() {
        // Example: name menu with viewId 3 gives "GameView menu id:3".
        return "GameView " + name + " id:" + viewId;
    }
}
