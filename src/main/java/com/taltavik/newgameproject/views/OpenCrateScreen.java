/*
 * Shows a crate skeleton for the crate rarity held by its ViewOpenCrate, with a prompt, and opens
 * it on tap or controller press. initialize must run before paint or update: it builds the
 * skeleton and collision, picks the rarity's closed, opening and opened animation ids and starts
 * the closed loop. A release over the crate's bounding boxes while the closed animation plays
 * starts the opening animation. Its animation event passes the effect bone's world position to
 * view.onCrateOpened, and its completion switches to the opened animation.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class OpenCrateScreen extends Screen{

    public boolean disposed = false;
    public SpineSkeleton crateSkeleton;
    public ViewOpenCrate view;
    public CollisionSpine crateCollision;
    public String promptText;
    public float promptWidth;
    public float promptScale;
    public boolean opened;
    public Bone effectBone;

    /**
     * These ids are static, so the last screen to run setupRarity sets them for every instance;
     * handleTap and animationComplete compare against them.
     */
    public static int closedAnimId;
    public static int openedAnimId;
    public static int openingAnimId;

    public OpenCrateScreen(int id, GameView view) {
        super(id, view);
        this.view = (ViewOpenCrate) view;
    }

    public static void resetStatic() {

    }

    @Override
    public void backPressed() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch g) {

    }

    @Override
    public void paint(PolygonSpriteBatch polpat) {
        SpineSkeleton.paint(polpat, crateSkeleton.skeleton);
        crateCollision.paint(polpat, Point.ZERO);
        // promptWidth already includes promptScale, so subtracting half centres the text. The y
        // position sits at 84% of screen height, e.g. 840 on a 1000-high screen, less half a line
        // height.
        if (!opened) {
            view.font.drawTinted(promptText, polpat, GameManager.screenWidth /2 -promptWidth /2, GameManager.screenHeight * 0.84f - view.font.lineHeight / 2, 255, 255, 255, 255, promptScale);
        }
        if (buttonSelector != null)
            buttonSelector.paint(polpat);
    }

    @Override
    public void pointerDragged(int vk, int x, int y) {

    }

    @Override
    public void pointerPressed(int vk, int ax, int ay) {

    }

    @Override
    public void pointerReleased(int vk, int ax, int ay) {
        // Releases are ignored once the crate is marked opened.
        if (opened) return;
        handleTap(ax, ay);
    }

    public void handleTap(int ax, int ay){
        // Only a bounding-box hit while the closed loop plays starts opening, so repeated taps
        // during the opening animation do nothing.
        if (!"".equals(crateCollision.getCollidedBoxName(ax, ay))){
            if(crateSkeleton.currentAnimation == closedAnimId) {
                crateSkeleton.playAnimation(openingAnimId, false);
            }
        }
    }

    @Override
    public void update() {
        if (buttonSelector != null)
            buttonSelector.update();
        crateSkeleton.update();
        crateCollision.update();
    }

    @Override
    public void destroyScreen() {
        // disposed is true only while teardown runs, so a nested call returns at once; the owning
        // view is destroyed along with the skeleton and collision.
        if (disposed) return;
        disposed = true;
        if (view != null)
            view.destroyView();
        view = null;
        if (crateSkeleton != null)
            crateSkeleton.dispose();
        crateSkeleton = null;
        if (crateCollision != null)
            crateCollision.deallocate();
        crateCollision = null;
        effectBone = null;
        super.destroyScreen();
        disposed = false;
    }

    @Override
    public void linkClicked(String linkId) {

    }

    @Override
    public void dialogResult(int id, int index, String[] returnData) {

    }

    @Override
    public void animationEvent(int id, float duration, String eventLabel) {
        // Any animation event on the crate is treated as the open moment and hands the effect
        // bone's world position to the view.
        view.onCrateOpened(effectBone.getWorldX(), effectBone.getWorldY());
    }

    @Override
    public void animationComplete(int animId) {
        super.animationComplete(animId);
        // The opening animation plays once; when it finishes, the crate switches to its opened
        // animation, also played once.
        if(animId == openingAnimId){
            crateSkeleton.playAnimation(openedAnimId, false);
        }
    }

    @Override
    public void initialize() {
        opened = false;
        crateSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/lootCrates", .5f));
        crateSkeleton.skeleton.setX(GameManager.screenWidth /2);
        // The crate is horizontally centred and placed 50 units off the vertical centre.
        crateSkeleton.skeleton.setY(GameManager.screenHeight /2 + 50);
        effectBone = crateSkeleton.skeleton.findBone("effect");
        // Rarity must be set up before closedAnimId is played on the next line.
        setupRarity(view.crate.rarity);
        crateSkeleton.playAnimation(closedAnimId, true);
        crateCollision = new CollisionSpine(crateSkeleton.skeleton);
        promptScale = 2f;
        promptText = "Touch To Open";
        if(GameGDX.usesController) {
            promptText = "Press To Open";
        }
        promptText = "Press To Open";
        // Stored already scaled by promptScale, which paint relies on for centring.
        promptWidth = view.font.measureWidth(promptText) * promptScale;
        buttonSelector = new ButtonSelector();
        // Registering the crate collision lets controller input select the crate.
        buttonSelector.addCollision(crateCollision, true);

    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // Key code 118 with a selected button is forwarded as a press at that button's
            // position. pointerPressed does nothing here, so only the matching release in
            // keyReleased reaches handleTap.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null)
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null)
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
        }
    }

    @Override
    public void pointerMoved(int xx, int yy) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null)
            buttonSelector.mouseMoved(xx, yy);
    }

    /**
     * Each listed rarity sets all three static animation ids together.
     */
    public final void setupRarity(LootCrate.CrateRarity rarity){
        switch (rarity){
            case Common:
                closedAnimId = Constants.LOOT_CRATE.COMMON_CLOSED;
                openingAnimId = Constants.LOOT_CRATE.COMMON_OPENING;
                openedAnimId = Constants.LOOT_CRATE.COMMON_OPENED;
                break;
            case Rare:
                closedAnimId = Constants.LOOT_CRATE.RARE_CLOSED;
                openingAnimId = Constants.LOOT_CRATE.RARE_OPENING;
                openedAnimId = Constants.LOOT_CRATE.RARE_OPENED;
                break;
            case Legendary:
                closedAnimId = Constants.LOOT_CRATE.LEGENDARY_CLOSED;
                openingAnimId = Constants.LOOT_CRATE.LEGENDARY_OPENING;
                openedAnimId = Constants.LOOT_CRATE.LEGENDARY_OPENED;
                break;
        }
    }

}
