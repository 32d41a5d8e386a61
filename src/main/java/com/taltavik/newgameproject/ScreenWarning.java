/*
 * Screen that draws the gameplay world with a warning Spine animation on top and advances gameplay
 * each frame. load starts the entry animation, and the completion callback chains entry, loop and
 * end; after the end it activates the static exitSwitch if one is set, clears the gameplay view's
 * screen and calls the exit listener. On the first run an "adEvent" label in the animation can
 * show an interstitial ad, and while Game.frameLimit is 55 updateFlow skips the gameplay update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenWarning extends Screen {
    /**
     * Static, so it is shared by all warning screens; the constructor sets it to null, so it must
     * be assigned after the screen is built.
     */
    public static Switch_v2 exitSwitch;
    public SpineSkeleton skeleton;
    public int entryAnim;
    public int loopAnim;
    public int endAnim;
    public ScreenWarningExitListener exitListener;

    public ScreenWarning(int id, GameView view) {
        super(id, view);
        exitSwitch = null;
        BitmapCacher.loadWarningScreenSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2);

        entryAnim = PlatformService.hashString("warning_entry");
        // Bonus levels and runs other than the first use the alternate entry animation.
        if (LevelInfo.isBonusMode() || !Game.isFirstRun) entryAnim = PlatformService.hashString("warning_entry_1");

        loopAnim = PlatformService.hashString("warning_loop");
        endAnim = PlatformService.hashString("warning_end");
    }

    @Override
    public void onCommand(int commandId, int subCommand, String[] paths) {

    }

    public void playEnd() {
        skeleton.play(endAnim, 1);
    }

    public final void playEntry() {
        skeleton.play(entryAnim, 1);
    }

    public void setExitListener(ScreenWarningExitListener listener) {
        exitListener = listener;
    }

    public final void playLoop() {
        skeleton.play(loopAnim, 1);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float normalizedTime, String eventLabel) {
        // fire event to display ads.
        if (LevelInfo.isBonusMode()) return;
        // Ads are considered only on the first run, outside bonus mode, and only when the gameplay
        // view reports that it can restart.
        if (eventLabel.equals("adEvent") && Game.isFirstRun) {
            if (ViewGameplay.getInstance().canRestart) {
                int strategyType;
                // Strategy 1, chosen while the highest unlockable level is below
                // Game.interstitialLevelCap or ads are disabled, shows no ad at all.
                if (LevelInfo.getMaxUnlockableLevel() < Game.interstitialLevelCap || Game.adsDisabled)
                // 0 means one interstitial per start and middle trigger respectively.
                {
                    strategyType = 1;
                } else strategyType = 0;

                // The start ad wins when available and cancels the middle and end ads; otherwise
                // the middle ad is shown and cancels the start ad. Either way frameLimit becomes
                // 55, which makes updateFlow stop advancing gameplay.
                if (strategyType == 0 && AdManager.isAdAvailable("start")) {
                    Game.frameLimit = 55;
                    AdManager.showAd("start");
                    AdManager.cancelAd("middle");
                    AdManager.cancelAd("end");
                } else if (strategyType == 0 && AdManager.isAdAvailable("middle")) {
                    Game.frameLimit = 55;
                    AdManager.showAd("middle");
                    AdManager.cancelAd("start");
                }
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // The value passed as trackIndex is compared with the animation hashes to pick the next
        // step, so entry, loop and end each play once in that order.
        if (trackIndex == entryAnim) {
            playLoop();
        } else if (trackIndex == loopAnim) {
            playEnd();
        } else if (trackIndex == endAnim) {
            if (exitSwitch != null) {
                exitSwitch.activate();
            }
            // Passing null leaves the warning screen; the switch is activated before this and the
            // listener is called after it.
            ViewGameplay.switchScreen(null);
            if (exitListener != null) exitListener.onExit();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int requestedAnimationId) {

    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int id) {

    }

    @Override
    public void onAnimationEnd(int id) {

    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void load() {
        Iterator playerIterator = (ViewGameplay.playerQuery.getPlayers()).iterator();
        while (playerIterator.hasNext()) {
            Player p = (Player) playerIterator.next();
        }
        playEntry();
    }

    @Override
    public void reset() {
        Iterator playerIterator = (ViewGameplay.playerQuery.getPlayers()).iterator();
        while (playerIterator.hasNext()) {
            Player player = (Player) playerIterator.next();
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
        ViewGameplay.getInstance().drawWorld(spriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerId) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateFlow() {
        // While frameLimit is 55, set when an ad is shown, neither the gameplay update nor
        // skeleton.clear runs.
        if (Game.frameLimit == 55) return;
        ViewGameplay.getInstance().updateGameplay();
        skeleton.clear();
    }
}
