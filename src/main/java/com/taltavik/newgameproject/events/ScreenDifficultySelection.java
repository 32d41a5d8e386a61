/*
 * Overlays the gameplay world with a prompt that asks the player to choose normal or challenge
 * difficulty. load logs an impression and plays entry, and entry completion loops idle. A touch on
 * a named collision box plays the matching click animation. Each click completion closes the
 * screen, sets the player's difficulty (hard for challenge) and logs the choice. updateFlow
 * advances the skeleton and its touch boxes each frame, so skeleton and collision must be set
 * before load or any touch.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenDifficultySelection extends Screen
{
    /**
     * Static hashes of animation names, compared both with skeleton.currentAnimation and with the
     * hash passed to onSkeletonComplete.
     */
    public static final int entryAnim = PlatformService.hashString("entry") ;
    public static final int idleAnim = PlatformService.hashString("idle") ;
    public static final int clickNormalAnim = PlatformService.hashString("click_normal") ;
    public static final int clickChallengeAnim = PlatformService.hashString("click_challenge") ;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    protected ScreenDifficultySelection()
    {
        super(0, null);
    }

    public enum difficultyValues
    {
        normal,
        hard,
        not_selected;

        /**
         * Returns a new array on each call, so callers may modify it.
         */
        public static difficultyValues[] all()
        {
            return new difficultyValues[]{normal, hard, not_selected};
        }
    }

    @Override
    public void onCloudMessage(String msg)
    {

    }

    @Override
    public void onCommand(int command, int value, String[] args)
    {

    }

    @Override
    public void init()
    {

    }

    @Override
    public void onSkeletonComplete(int trackEntryHashCode)
    {
        // The base handling runs before the entry and click cases below.
        super.onSkeletonComplete(trackEntryHashCode);

        if (trackEntryHashCode == entryAnim)
        {
            skeleton.playAnimation(ScreenDifficultySelection.idleAnim, true);
        }
        if (trackEntryHashCode == clickChallengeAnim)
        {
            // Closes this screen first; setDifficulty runs before sendModeSelected, so the logged
            // mode name reflects the new choice.
            gameView.setCurrentScreen(null, false);

            ViewGameplay.playerQuery.getPlayer().setDifficulty(difficultyValues.hard);
            sendModeSelected();
        }
        if (trackEntryHashCode == clickNormalAnim)
        {
            gameView.setCurrentScreen(null, false);

            ViewGameplay.playerQuery.getPlayer().setDifficulty(difficultyValues.normal);
            sendModeSelected();
        }
    }

    /**
     * Any failure, such as no current level, is printed and swallowed so the selection still takes
     * effect.
     */
    public final void sendModeSelected()
    {
        try
        {
            DictionaryKeyValue<String,String> dictionaryKeyValue = new DictionaryKeyValue<>();
            dictionaryKeyValue.put("modeName", ViewGameplay.playerQuery.getPlayer().getModeName());
            dictionaryKeyValue.put("currentLevel", ""+LevelInfo.getCurrentLevel().getLevelNumber());
            AnalyticsManager.logEvent("difficultyModeSelected", dictionaryKeyValue, false);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onAnimationStart(int trackIndex)
    {

    }

    @Override
    public void onAnimationEnd(int trackIndex)
    {

    }

    @Override
    public void load()
    {
        sendDifficultyImpression();

        // The impression is logged before entry starts; entry is not looped, so its completion
        // moves the screen to idle.
        skeleton.playAnimation(entryAnim, false);
        skeleton.updateFrame();
    }

    private void sendDifficultyImpression()
    {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue<String,String>();

            dictionaryKeyValue.put("currentLevel", ""+LevelInfo.getCurrentLevel().getLevelNumber());

            AnalyticsManager.logEvent("difficultySelectScreenImpression", dictionaryKeyValue, false);
        }catch (Exception e) { e.printStackTrace();}
    }

    @Override
    public void reset() {
        // reset only refreshes the HUD skeleton animation; the screen's own skeleton is left as it
        // is.
        HUDManager.refreshSkeletonAnim();
    }

    @Override
    public void checkAnimationWait()
    {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch ps)
    {
        // The gameplay world is drawn behind the skeleton, so the prompt appears over the paused
        // scene.
        ViewGameplay.getInstance().drawWorld(ps);
    }

    @Override
    public void render(PolygonSpriteBatch ps)
    {
        SpineSkeleton.drawSkeleton(ps, skeleton.skeleton);
    }

    @Override
    public void onTouchDragged(int touchX, int touchY, int pointer)
    {

    }

    @Override
    public void onTouchDown(int touchX, int touchY, int pointer)
    {
        // getCollidedBoxName must return a non-null name, because equals is called on it directly.
        String name = collision.getCollidedBoxName(touchX,touchY);
        if (name.equals("normal_box"))
        {
            // A click is ignored during entry or while either click plays, so a second tap can't
            // trigger both choices or restart one.
            if (skeleton.currentAnimation != entryAnim && skeleton.currentAnimation != clickNormalAnim && skeleton.currentAnimation != clickChallengeAnim)
            {
                skeleton.playAnimation(clickNormalAnim, false);
            }
        }
        else if (name.equals("challenge_box"))
        {
            if (skeleton.currentAnimation != entryAnim && skeleton.currentAnimation != clickChallengeAnim && skeleton.currentAnimation != clickNormalAnim)
            {
                skeleton.playAnimation(clickChallengeAnim, false);
            }
        }
    }

    @Override
    public void onTouchUp(int touchX, int touchY, int pointer)
    {

    }

    @Override
    public void updateFlow()
    {
        // Updating the collision after the frame keeps the touch boxes aligned with the current
        // pose.
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void deallocate()
    {

    }
}
