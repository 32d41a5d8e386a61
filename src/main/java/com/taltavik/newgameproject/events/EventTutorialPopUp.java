/*
 * Shows an event's tutorial popup over a dark overlay. The event's animation is drawn under the
 * popup skeleton, with the text placed at the "text" bone. show hashes a key into enter, idle,
 * exit and exit_auto animation IDs, fills the text placeholders and starts the enter animation.
 * Completion callbacks then move through enter, idle and one of the two exits, and set finished at
 * the end. The skeleton is advanced only in show and isActive, so isActive has to be called every
 * frame for the popup to animate and finish.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EventTutorialPopUp implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Bone textBone;
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;
    public int exitAutoAnimId;
    public boolean finished; // boolean to check if enter and exit animation is completed
    public GalaxyEvent event;
    public boolean autoExit;
    public TextBox textBox;


    public EventTutorialPopUp() {
        SkeletonResources skeletonResources = new SkeletonResources(GalaxyEventsManager.getCurrentBundle() + "/eventInfo_skeleton", 0.68f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        textBone = skeleton.skeleton.findBone("text");
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        // The black overlay with alpha 200 starts 20% of the screen before the top-left corner and
        // is 140% of the screen size, so it covers the whole view.
        Bitmap.drawPixelRect(spriteBatch, -GameManager.virtualWidth * 0.1f * 2, -GameManager.virtualHeight * 0.1f * 2, GameManager.virtualWidth * 1.4f, GameManager.virtualHeight * 1.4f, 0, 0, 0, 200);
		event.animation.render(spriteBatch);
		SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        // The text follows the text bone's world position and X scale.
        textBox.render(spriteBatch, textBone.getWorldX(), textBone.getWorldY(), textBone.getScaleX(), 44, 0xFC, 0x84, 0xFF);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Enter flows into idle; idle flows into an exit chosen by autoExit.
        if (animId == enterAnimId) {
            skeleton.playAnimation(idleAnimId, 1);
        } else if (animId == idleAnimId) {
            if (autoExit) {
                skeleton.setAnimation(exitAutoAnimId, false);
            } else {
                skeleton.playAnimation(exitAnimId, 1);
            }
        } else {
            // Completion of any other animation, such as either exit, marks the popup finished.
            finished = true;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int p) {

    }

    public void playExitIfIdle() {
        // Manual dismissal works only while idle, and only for popups that do not exit on their
        // own.
        if (skeleton.currentAnimation == idleAnimId && !autoExit) {
        	skeleton.setAnimation(exitAnimId, false);
        }
    }

    /**
     * The text parameter is the key hashed into animation IDs, while animationName holds the
     * template that is displayed.
     */
    public void show(GalaxyEvent event, String text, String animationName, boolean autoExit) {
    	this.autoExit = autoExit;
    	finished = false;
    	this.event = event;

        boolean dailyEvent = event.isDaily;

    	// setting animation names
        enterAnimId = PlatformService.hashString(text + "_enter");
        idleAnimId = PlatformService.hashString(text + "_idle");
        exitAnimId = PlatformService.hashString(text + "_exit");
        exitAutoAnimId = PlatformService.hashString(text + "_exit_auto");

        // setting values to be inserted in the text section of the tutorial pop up.
        animationName = animationName.replace("$target$", event.getTargetValue() + "");
        if (event.aiPlayers != null) {
            // $name$ takes the first AI player's name and is left as is when there are no AI
            // players.
            animationName = animationName.replace("$name$", event.aiPlayers[0].getName());
        }

        // Daily events count down to the end of the current daily session and others to the
        // event's end time, both measured from GalaxyEventsManager's event date.
        if (dailyEvent) {
            animationName = animationName.replace("$time$", "" + Time.formatCountdown(event.currentDailyEventSessionEndTime - GalaxyEventsManager.getEventDate().getTime()));
        } else {
            animationName = animationName.replace("$time$", "" + Time.formatCountdown(event.endTime - GalaxyEventsManager.getEventDate().getTime()));
        }
        // A new text box is built on every show, with the filled-in template.
        textBox = new TextBox(ScreenEvents.subTitleFont, 500, animationName, 1, 4, 1, 10, null, null);
    	skeleton.setAnimation(enterAnimId, false);
    	skeleton.update();
    }

    public boolean isActive() {
        // Keeps the popup on the event animation's root bone before advancing it.
        skeleton.skeleton.setPosition(event.animation.skeleton.skeleton.getRootBone().getWorldX(), event.animation.skeleton.skeleton.getRootBone().getWorldY());
        skeleton.update();
        return !finished;
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
    }
}
