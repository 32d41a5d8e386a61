/*
 * Modal abilities screen: a background Spine skeleton provides up to twelve card anchor bones, a
 * close box and a title bone, and one AbilityCard is built per slot. load picks the entry
 * animation and lets each card settle; after that, updateFlow keeps the skeleton centred with the
 * cards following their anchors, and render draws the background, the cards and the title. A close
 * tap plays closeClick and then exit, whose completion returns to the level-end screen during
 * gameplay or to the view's default screen otherwise.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.abilities.AbilityInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

public class ScreenAbilities extends Screen {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone[] cardBones;
    public AbilityCard[] cards;
    public Bone titleBone;

    public GameFont titleFont, unlockFont;

    public static final int entryAnimation = PlatformService.hashString("entry");
    public static final int entry2Animation = PlatformService.hashString("entry2");
    public static final int idleAnimation = PlatformService.hashString("idle");
    public static final int exitAnimation = PlatformService.hashString("exit");
    /**
     * closeClick and exit each play once; onSkeletonComplete chains them.
     */
    public static final int closeClickAnimation = PlatformService.hashString("closeClick");

    /**
     * When true at load, entry2 plays and the impression reports isAutoPopUp; load clears the
     * flag, so it applies to a single showing.
     */
    public boolean autoPopUp;

    public ScreenAbilities(GameView gameView) {
        super(428, gameView);
        name = "ScreenAbilities";

        SkeletonResources bgResources = new SkeletonResources("Images/GUI/abilities/abilitiesScreen_skeleton", 0.63f);
        skeleton = new SpineSkeleton(this, bgResources);
        skeleton.setAnimation(entryAnimation, false);
        collision = new CollisionSpine(skeleton.skeleton);

        // One slot per entry of getAbilitiesByName; only the first twelve slots are bound to bones
        // named card1 through card12.
        cardBones = new Bone[AbilityManager.getAbilitiesByName().size()];

        for (int i = 0; i < Math.min(12, cardBones.length); i++) {
            cardBones[i] = skeleton.skeleton.findBone("card" + (i + 1));
        }

        SkeletonResources selectorResources = new SkeletonResources("Images/GUI/abilities/abilitiesSelector_skeleton", 1.0f);
        ArrayList<AbilityInfo> abilities = AbilityManager.getAllAbilities();
        cards = new AbilityCard[cardBones.length];
        // Card i pairs the i-th entry of getAllAbilities with slot i, so that list must hold at
        // least as many abilities as there are slots; all cards share one selector
        // SkeletonResources.
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new AbilityCard(this, abilities.get(i), cardBones[i], selectorResources);
        }

        titleBone = skeleton.skeleton.findBone("text");
        // Font loading failures are swallowed, leaving the fonts unset.
        try{
            titleFont = new GameFont("fonts/abilitiesFont/fonts");
            unlockFont = new GameFont("fonts/unlockFont/fonts");
            titleFont.spaceWidth = 10;
            unlockFont.spaceWidth = 10;
        }catch (Exception ignored){}
    }

    @Override
    public void onCommand(int command, int value, String args[]) {

    }

    @Override
    public void onCloudMessage(String messageFromCloud) {

    }

    /**
     * Logs abilityScreenImpression with the unlocked count, place and autoPopUp; exceptions are
     * printed and swallowed.
     */
    private void sendImpression() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("unlockedAbilitiesCount", AbilityManager.getUnlockedCount());
            dictionaryKeyValue.put("place", getPlace());
            dictionaryKeyValue.put("isAutoPopUp", autoPopUp);
            AnalyticsManager.logCustomEvent("abilityScreenImpression", dictionaryKeyValue, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The gameplay view is reported as the level-clear screen; any other view counts as level
     * select.
     */
    public final String getPlace(){
        if (GameManager.currentView instanceof ViewGameplay){
            return "ScreenLevelClear";
        }else{
            return "ViewLevelSelect";
        }
    }


    /**
     * Releases the skeleton, collision and every card; the null checks let it run more than once.
     */
    @Override
    public void deallocate() {
        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
        if (collision != null) collision.deallocate();
        collision = null;

        if (cards != null) {
            for (int i = 0; i < cards.length; i++) {
                cards[i].deallocate();
            }
            cards = null;
        }
    }

    /**
     * Drives the animation chain: entry or entry2 moves to looping idle, closeClick moves to exit,
     * and exit leaves the screen.
     */
    @Override
    public void onSkeletonComplete(int animID) {
        super.onSkeletonComplete(animID);
        if (animID == entryAnimation || animID == entry2Animation) {
            skeleton.setAnimation(idleAnimation, true);
        }
        if (animID == closeClickAnimation) {
            skeleton.setAnimation(exitAnimation, false);
        }
        if (animID == exitAnimation) {
            // During gameplay the level-end screen is shown again; in other views the view's
            // default screen is shown.
            if (GameManager.currentView instanceof ViewGameplay) {
                gameView.showScreen(ViewGameplay.levelEndScreen, false);
            } else {
                gameView.showScreen(gameView.defaultScreen, false);
            }
        }
    }


    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int animID) {

    }

    @Override
    public void onAnimationEnd(int animID) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void load() {
        // The impression is sent first so that it records autoPopUp before the flag is cleared
        // below.
        sendImpression();
        if (autoPopUp) {
            skeleton.setAnimation(entry2Animation, false);
        } else {
            skeleton.setAnimation(entryAnimation, false);
        }

        // The skeleton is updated before the cards copy their anchor bones, so the cards read
        // anchor transforms for the newly set entry animation.
        skeleton.updateFrame();

        skeleton.updateFrame();
        for (int i = 0 ; i < cards.length; i++) {
            cards[i].update();
            cards[i].info.markUnlockSequenceShown();
        }

        // One-shot: later loads use entry unless autoPopUp is set again.
        autoPopUp = false;
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Abilities are expired before drawing, so the cards see this frame's active state.
        AbilityManager.expireAbilities();
        SpineSkeleton.render(polygonSpriteBatch, this.skeleton.skeleton);

        //Cards Box
        for (int i = 0; i < cards.length; i++) {
            // Cards draw after the background skeleton, so they appear on top of it.
            cards[i].render(polygonSpriteBatch);
        }

        // Minutes are truncated from the shared duration; for example, 150,000 ms shows as 2 mins.
        titleFont.drawCenteredScaled(polygonSpriteBatch, "Select your abilities to play for " + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + " mins", titleBone.getWorldX() + 0, titleBone.getWorldY(), titleBone.getScaleX());

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        //give input to cards
        boolean clicked = false;
        // Every card receives the touch, because |= still evaluates handleTouch after an earlier
        // card returns true.
        for (int i = 0; i < cards.length; i++) {
            clicked |= cards[i].handleTouch(x, y);
        }

        String s = collision.getCollidedBoxName(x, y);
        // A touch that no card took and that lands outside the middle band closes the screen; with
        // screenHeight 1000, a y above 800 or below 150 counts. The animation checks keep a close
        // already in progress from restarting.
        if (!clicked && (y > GameManager.screenHeight * 0.8f || y < GameManager.screenHeight * 0.15f)) {
            if (skeleton.currentAnimation != closeClickAnimation && skeleton.currentAnimation != exitAnimation) {
                skeleton.setAnimation(closeClickAnimation, false);
                return;
            }
        }
        // The close box closes the screen even when a card also handled the touch.
        if (s.equals("close_box")) {
            if (skeleton.currentAnimation != closeClickAnimation && skeleton.currentAnimation != exitAnimation) {
                skeleton.setAnimation(closeClickAnimation, false);
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }


    /**
     * Each frame keeps the skeleton centred on the screen, advances it, refreshes its collision
     * boxes, and then lets every card apply pending unlocks and follow its anchor bone.
     */
    @Override
    public void updateFlow() {
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeleton.updateFrame();
        collision.update();
        for (int i = 0 ; i < cards.length; i++) {
            cards[i].update();
        }

    }
}
