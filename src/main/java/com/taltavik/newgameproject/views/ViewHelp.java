/*
 * Shows a nine-page tutorial, each page a Spine scene skeleton drawn over a panel skeleton, with
 * the pages laid out side by side one virtualWidth apart. loadResources builds the pages and gives
 * page i the i-th animation of the scene skeleton data. Arrows, the back button and keys change
 * currentIndex through goNextPage and goPreviousPage. Each update eases scrollOffset toward the
 * current page, repositions every skeleton, advances only the current page and its neighbours, and
 * refreshes their heading labels, which drawHeadings centres on each panel's headingBone.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewHelp extends GameView implements AnimationEventListener {

    public Bitmap background;

    /**
     * Amount added to dragDelta on every update, which controls how quickly the easing tightens.
     */
    public final float scrollStep = 0.01f;
    public GUIObject backButton;

    public SpineSkeleton[] sceneSkeletons;
    public SpineSkeleton[] panelSkeletons;
    public Bone[] headingBones;

    /**
     * Scene animations in the skeleton data's order; entry i is the animation played by page i.
     */
    public ArrayList animations;
    public float scrollOffset;
    /**
     * Used here as the easing blend factor between 0 and 1, not as a finger movement; it is reset
     * to 0 on each page change.
     */
    public float dragDelta;
    /**
     * Static, so they are shared between instances and replaced each time loadResources runs.
     */
    public static GUIObject leftArrow, rightArrow;
    public boolean disposed = false;
    /**
     * Page shown, from 0 to 8; both page-change methods keep it within those bounds.
     */
    public int currentIndex = 0;
    /**
     * Recomputed on every update for drawHeadings; a label is empty when no page exists on that
     * side.
     */
    public String previousLabel, currentLabel, nextLabel;
    /**
     * Checked at the start of update, where it switches the view; set by the back button and by
     * onPause.
     */
    public boolean exitRequested;

    public ViewHelp() {
        id = 504;
        loadResources();
        PlatformService.createGesture();
        exitRequested = false;

        previousLabel = "";
        currentLabel = "";
        nextLabel = "";
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void onPointerPressed(int i, int i1, int i2) {

    }

    @Override
    public void onPointerReleased(int i, int i1, int i2) {
        // The arrows are hit-tested even when hidden, but the page methods ignore moves past
        // either end.
        if (leftArrow.isInside(i1, i2)) {
            Game.playSplashSound();
            goPreviousPage();
        } else if (rightArrow.isInside(i1, i2)) {
            Game.playSplashSound();
            goNextPage();
        } else if (backButton.isInside(i1, i2)) {
            Game.playSplashSound();
            exitRequested = true;
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {
        if (exitRequested) {
            // Leaves for the view with id 508 and skips the rest of the update.
            Game.setView(508);
            return;
        }
        updateScroll();

        // Only the current page and its neighbours advance; pages further away stay frozen until
        // they come near.
        if (this.currentIndex > 0) {
            this.sceneSkeletons[this.currentIndex - 1].updateFrame();
            this.panelSkeletons[this.currentIndex - 1].updateFrame();
        }

        this.sceneSkeletons[this.currentIndex].updateFrame();
        this.panelSkeletons[this.currentIndex].updateFrame();

        if (this.currentIndex < this.sceneSkeletons.length - 1) {
            this.sceneSkeletons[this.currentIndex + 1].updateFrame();
            this.panelSkeletons[this.currentIndex + 1].updateFrame();
        }

        // Update Heading Labels
        previousLabel = this.currentIndex > 0 ? labelFor(this.sceneSkeletons[this.currentIndex - 1].getAnimationName()) : "";

        currentLabel = labelFor(this.sceneSkeletons[this.currentIndex].getAnimationName());

        nextLabel = this.currentIndex < this.sceneSkeletons.length - 1 ? labelFor(this.sceneSkeletons[this.currentIndex + 1].getAnimationName()) : "";
    }

    @Override
    public void onEvent(int i, String s) {

    }

    @Override
    public void onActivityResult(int i, int i1, String[] strings) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // The background is drawn at the origin with no scaling.
        Bitmap.drawBitmap(polygonSpriteBatch, this.background, 0.0f, 0.0f);

        // Each panel is drawn before its scene, so the scene appears on top of it.
        if (this.currentIndex > 0) {
            SpineSkeleton.render(polygonSpriteBatch, this.panelSkeletons[this.currentIndex - 1].skeleton);
            SpineSkeleton.render(polygonSpriteBatch, this.sceneSkeletons[this.currentIndex - 1].skeleton);
        }

        SpineSkeleton.render(polygonSpriteBatch, this.panelSkeletons[this.currentIndex].skeleton);
        SpineSkeleton.render(polygonSpriteBatch, this.sceneSkeletons[this.currentIndex].skeleton);

        if (this.currentIndex < this.sceneSkeletons.length - 1) {
            SpineSkeleton.render(polygonSpriteBatch, this.panelSkeletons[this.currentIndex + 1].skeleton);
            SpineSkeleton.render(polygonSpriteBatch, this.sceneSkeletons[this.currentIndex + 1].skeleton);
        }

        drawHeadings(polygonSpriteBatch);
        backButton.draw(polygonSpriteBatch);
        if (this.currentIndex > 0)
            leftArrow.draw(polygonSpriteBatch);
        // An arrow appears only when there is a page in its direction.
        if (this.currentIndex < this.panelSkeletons.length - 1)
            rightArrow.draw(polygonSpriteBatch);
    }

    @Override
    public void deallocate() {
        disposeResources();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void disposeResources() {
        if (disposed)
            return;
        disposed = true;
        // Only the background and back-button images are released here; the shared skeleton
        // resources in BitmapCacher and the static arrows are left as they are, and the arrays are
        // simply dropped.
        if (background != null)
            background.dispose();
        background = null;
        if (backButton != null)
            backButton.disposeImages();
        backButton = null;

        sceneSkeletons = null;
        panelSkeletons = null;
        headingBones = null;
        animations = null;
        disposed = false;
    }

    @Override
    public void onTextChanged(String s) {

    }

    @Override
    public void onTextSubmitted(String s) {

    }

    @Override
    public void onKeyRepeat(int i, int i1) {
        // A held key keeps turning pages, one page per repeat event.
        if (i == 118)
            goNextPage();
        else if (i == 119)
            goPreviousPage();
    }

    @Override
    public void onKeyPressed(int i, int i1) {

    }

    @Override
    public void onKeyReleased(int i, int i1) {
        // These two keys turn one page when released.
        if (i == 117)
            goNextPage();
        else if (i == 116)
            goPreviousPage();
    }

    @Override
    public void onPause() {
        // Pausing makes the next update leave the tutorial.
        exitRequested = true;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    public final void drawHeadings(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.currentIndex > 0) {
            float previousPosX = headingBones[this.currentIndex - 1].getWorldX();
            // Width is doubled to match the scale 2 passed to drawTinted; e.g. a bone at x 640 and
            // a label measuring 100 give a width of 200 and a left edge of 540.
            float previousWidth = BitmapCacher.whiteFont.measureWidth(previousLabel) * 2; // Assuming font scaled x2
            float prevX = previousPosX - (previousWidth / 2);

            // Lowering the label by half a line height centres it vertically on the bone.
            float prevY = headingBones[this.currentIndex - 1].getWorldY() - (BitmapCacher.whiteFont.getLineHeight() / 2);


            BitmapCacher.whiteFont.drawTinted(previousLabel, polygonSpriteBatch, prevX, prevY, 0, 255, 255, 255, 2f);
        }

        float posX = headingBones[this.currentIndex].getWorldX();
        float width = BitmapCacher.whiteFont.measureWidth(currentLabel) * 2; // Assuming font scaled x2
        float x = posX - (width / 2);

        float y = headingBones[this.currentIndex].getWorldY() - (BitmapCacher.whiteFont.getLineHeight() / 2);

        BitmapCacher.whiteFont.drawTinted(currentLabel, polygonSpriteBatch, x, y, 0, 255, 255, 255, 2f);

        if (this.currentIndex < this.sceneSkeletons.length - 1) {
            float nextPosX = headingBones[this.currentIndex + 1].getWorldX();
            float nextWidth = BitmapCacher.whiteFont.measureWidth(nextLabel) * 2;
            float nextX = nextPosX - (nextWidth / 2);

            float nextY = headingBones[this.currentIndex + 1].getWorldY() - (BitmapCacher.whiteFont.getLineHeight() / 2);


            BitmapCacher.whiteFont.drawTinted(nextLabel, polygonSpriteBatch, nextX, nextY, 0, 255, 255, 255, 2f);
        }

    }

    public final void goNextPage() {
        // Already on the last page: nothing changes and no sound plays.
        if (this.currentIndex >= this.sceneSkeletons.length - 1)
            return;
        this.currentIndex++;
        // Resetting the blend factor makes the slide to the new page start slowly and tighten over
        // the following updates.
        this.dragDelta = 0;
        Game.playSplashSound();
        // Only the page that becomes current restarts its looping scene animation.
        for (int i = 0; i < this.sceneSkeletons.length; i++) {
            if (i == this.currentIndex) {
                Animation animation = (Animation) this.animations.get(i);
                String name = animation.getName();
                this.sceneSkeletons[i].setAnimationByName(name, true);
            }
        }
    }

    public final void goPreviousPage() {
        // Already on the first page: nothing changes and no sound plays.
        if (this.currentIndex <= 0)
            return;
        this.currentIndex--;
        // Resets the blend factor so the slide back eases in the same way as the forward slide.
        this.dragDelta = 0;
        Game.playSplashSound();
        // Only the page that becomes current restarts its looping scene animation.
        for (int i = 0; i < this.sceneSkeletons.length; i++) {
            if (i == this.currentIndex) {
                Animation animation = (Animation) this.animations.get(i);
                String name = animation.getName();
                this.sceneSkeletons[i].setAnimationByName(name, true);
            }
        }
    }

    private void loadResources() {
        background = new Bitmap("Images/GUI/background.png");
        Bitmap bitmap = new Bitmap("Images/GUI/Help/back");

        backButton = GUIObject.createFromBitmap(0, (int) (GameManager.virtualWidth * 0.06f), (int) (GameManager.virtualHeight * 0.9f), bitmap);

        BitmapCacher.initialize();
        // The skeleton resources are cached in BitmapCacher and created only the first time, with
        // scales 0.45 for scenes and 0.81 for panels.
        if (BitmapCacher.tutorialSceneSkeleton == null)
            BitmapCacher.tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", 0.45f);
        if (BitmapCacher.tutorialPanelSkeleton == null)
            BitmapCacher.tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", 0.81f);

        // The page count of 9 is fixed here and in the loops below, so the scene data must hold at
        // least nine animations or animations.get(i) fails.
        panelSkeletons = new SpineSkeleton[9];
        sceneSkeletons = new SpineSkeleton[9];
        headingBones = new Bone[9];

        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialSceneSkeleton);
            panelSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialPanelSkeleton);
        }
        // Offset 0 places page 0 in the centre of the screen and each later page one screen width
        // further right.
        positionSkeletons(0);

        Array spineAnimations = sceneSkeletons[0].skeleton.getData().getAnimations();
        animations = new ArrayList();

        for (int i = 0; i < spineAnimations.size; i++) {
            animations.add((Animation) spineAnimations.get(i));
        }

        for (int i = 0; i < 9; i++) {
            Animation animation = (Animation) animations.get(i);
            String name = animation.getName();
            sceneSkeletons[i].setAnimationByName(name, true);
            // Every panel plays the same tutorial animation and is updated once before its heading
            // bone is looked up.
            panelSkeletons[i].setAnimation(Constants.TUTORIAL.id, true);
            panelSkeletons[i].updateFrame();
            // drawHeadings places each label at this bone's world position.
            headingBones[i] = panelSkeletons[i].skeleton.findBone("headingBone");
        }

        // The arrows sit at the vertical centre, the left one at 6% of the width and the right one
        // at 93%.
        leftArrow = GUIObject.createAnimation(0, (int) ((GameManager.virtualWidth * 0.12f) / 2), GameManager.virtualHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        rightArrow = GUIObject.createAnimation(0, (int) (GameManager.virtualWidth * 0.93f), GameManager.virtualHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});
    }

    /**
     * Human-readable heading label for a tutorial scene animation.
     */
    public static String labelFor(String title) {
        // A null title throws NullPointerException, as any switch on a String does.
        switch (title) {
            case "drone":
                return "Machine Gun Drone";
            case "explosive":
                return "Using Explosive";
            case "airStrike":
                return "Air Strike";
            case "gun_switching":
                return "Switching Gun";
            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "tankEntry":
                return "Entering Ride";
            case "tankExit":
                return "Exiting Ride";
            case "switchActivation":
                return "Activating Button";
            case "customControl":
                return "Control Setting";
            // Unknown animation names are shown unchanged.
            default:
                return title;
        }
    }

    public void positionSkeletons(float offset) {
        float half = GameManager.virtualWidth / 2;
        for (int i = 0; i < 9; i++) {
            // Example: with virtualWidth 1280 and scrollOffset -2560 (page 2 current), page 2
            // lands at 2560 - 2560 + 640 = 640, the screen centre.
            sceneSkeletons[i].skeleton.setPosition((float) (GameManager.virtualWidth * i) + offset + half, GameManager.virtualHeight / 2); //center
            panelSkeletons[i].skeleton.setPosition((float) (GameManager.virtualWidth * i) + offset + half, GameManager.virtualHeight / 2); //center
        }
    }

    public final void updateScroll() {
        // After a page change the factor runs 0.01, 0.02, and so on, reaching the cap of 1 after
        // 100 updates, after which scrollOffset is set straight to the target.
        float d = dragDelta + scrollStep;
        if (d > 1)
            d = 1;
        dragDelta = d;
        // The target offset brings the current page to the centre of the screen; e.g. page 2 with
        // virtualWidth 1280 gives -2560.
        float targetX = -currentIndex * GameManager.virtualWidth;
        scrollOffset = Utility.lerp(scrollOffset, targetX, dragDelta);
        positionSkeletons(scrollOffset);
    }

}
