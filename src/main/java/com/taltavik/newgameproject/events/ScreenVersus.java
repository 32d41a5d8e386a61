/*
 * Shows a versus overlay on top of the gameplay world: a Spine skeleton from the current bundle
 * carries the player's and the opponent's score labels, a crown on whoever leads, and the
 * opponent's plane attachment. updateFlow recentres and advances the skeleton, refreshes those
 * attachments from matchInfo, and closes the screen through gameView.showScreen(null, false) once
 * countdownTimer finishes; onSkeletonComplete closes it the same way. The constructor creates the
 * skeleton before findBones reads bones from it, and matchInfo is assigned last, so render and
 * updateFlow rely on it being non-null.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenVersus extends Screen implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public DailyCompetitiveMatchInfo matchInfo;
    /**
     * Started in the constructor and stopped on its first finishing tick, so the close call in
     * updateFlow fires once.
     */
    public Timer countdownTimer = new Timer(3f);
    public Bone playerNameBone;
    public Bone aiNameBone;
    public Bone playerCountBone;
    public Bone aiCountBone;
    public GameFont font;

    public ScreenVersus(GameView gameView,DailyCompetitiveMatchInfo _matchInfo) {
        super(431, gameView);
        name = "ScreenVersus";
        // Scale 0.68 is passed with the skeleton path, which is built from whichever bundle
        // GalaxyEventsManager reports as current.
        SkeletonResources versusSkeleton = new SkeletonResources(GalaxyEventsManager.getCurrentBundle() + "/vs_Screen_skeleton", 0.68f);
        skeleton = new SpineSkeleton(this, versusSkeleton);
        skeleton.setAnimation("idle", false);

        countdownTimer.startIfSet();
        try {
            // A failed font load only logs, leaving font null, and render then draws the skeleton
            // without labels.
            font = new GameFont(GalaxyEventsManager.getCurrentBundle() + "/fonts/vsFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Spine's findBone returns null for a name absent from the skeleton, so render needs
        // player_name and AI_name to exist.
        findBones();

        matchInfo = _matchInfo;
    }

    private void findBones(){
        playerNameBone = skeleton.skeleton.findBone("player_name");
        aiNameBone = skeleton.skeleton.findBone("AI_name");
        playerCountBone = skeleton.skeleton.findBone("player_count");
        aiCountBone = skeleton.skeleton.findBone("AI_count");
    }

    @Override
    public void onCloudMessage(String msg) {

    }

    @Override
    public void onCommand(int command, int value, String[] commandStr) {

    }

    @Override
    public void onSkeletonComplete(int animationID) {
        gameView.showScreen(null, false);
    }

    @Override
    public void load() {
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void reset() {
    }

    @Override
    public void init() {
    }

    /**
     * Prefixes both score labels; kill challenges get ^, level and streak challenges get a
     * backtick, and every other type falls through to ~.
     */
    public final String getMarkerSymbol() {
        switch (matchInfo.challengeType) {
            case kill_enemies:
            case kill_enemies_with_ability:
                return "^";
            case complete_levels_with_ability:
            case complete_levels:
            case reach_streak:
                return "`";

            default:
                return "~";
        }
    }

    @Override
    public void onAnimationStart(int animationID) {
    }

    @Override
    public void onAnimationEnd(int animationID) {

    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
        ViewGameplay.getInstance().drawWorld(spriteBatch);

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        if (font == null) {
            return;
        }
        String marker = getMarkerSymbol();
        String playerString = "You : "  +marker+matchInfo.playerScore;
        // Measured at the bone's scale and truncated to a whole number before the width cap below.
        float currentWidth = (int) (font.measureWidth(playerString) * playerNameBone.getScaleX());

        // Labels wider than 247 are shrunk to fit exactly: a width of 494 gives scale 0.5, while
        // 200 keeps 1.
        float scale = currentWidth > 247f ? 247f/currentWidth : 1;

        font.drawCenteredScaled(spriteBatch, "You : " +marker+matchInfo.playerScore, playerNameBone.getWorldX(), playerNameBone.getWorldY(),playerNameBone.getScaleX() * scale);

        // The opponent's label goes through the same 247 width cap.
        currentWidth = (int) (font.measureWidth(matchInfo.aiName+": "  +marker+matchInfo.aiScore) * playerNameBone.getScaleX());

        scale = currentWidth > 247f ? 247f/currentWidth : 1;

        font.drawCenteredScaled(spriteBatch, matchInfo.aiName+": "  +marker+matchInfo.aiScore, aiNameBone.getWorldX(), aiNameBone.getWorldY(),aiNameBone.getScaleX() * scale);





    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void updateFlow() {

        skeleton.skeleton.setPosition(GameManager.virtualWidth/2f,GameManager.virtualHeight/2f);
        skeleton.update();

        // Only a strict lead earns the crown; on a tie both crown slots are cleared.
        if (matchInfo.playerScore > matchInfo.aiScore)
        {
            skeleton.skeleton.setAttachment("player_crown","crown");
            skeleton.skeleton.setAttachment("AI_crown",null);

        }
        else if (matchInfo.aiScore > matchInfo.playerScore)
        {
            skeleton.skeleton.setAttachment("player_crown",null);
            skeleton.skeleton.setAttachment("AI_crown","crown");
        }
        else
        {
            skeleton.skeleton.setAttachment("player_crown",null);
            skeleton.skeleton.setAttachment("AI_crown",null);
        }

        // Set every frame, so a change to matchInfo.aiPlane shows on the next update.
        skeleton.skeleton.setAttachment("AI_plane",matchInfo.aiPlane);

        // stop after the finishing tick keeps later ticks from triggering another showScreen call.
        if (countdownTimer.tick()){
            countdownTimer.stop();
            gameView.showScreen(null, false);
        }
    }

    @Override
    public void deallocate() {

    }
}
