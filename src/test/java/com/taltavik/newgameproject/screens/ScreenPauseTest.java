/*
 * Shows a ScreenPause on a GameView and presses and releases a pointer over one of its boxes to
 * check which action follows. shownPause() must set BitmapCacher.pauseScreenSkeleton and
 * AbilityManager.activeAbilities before building the screen, then update the skeleton's world
 * transform and the collisions so the boxes sit at their world positions before any touch. The
 * resume test also steps the skeleton's animations and watches ViewGameplay's static screen-switch
 * fields. tearDown() resets all of this static state after each test.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import org.junit.After;
import org.junit.Test;

/**
 * The pause screen's buttons, touched through the view as a player does: the touch reaches the
 * screen as (pointer, x, y) and the box under (x, y) picks the action.
 */
public class ScreenPauseTest {

    /**
     * A pause skeleton with the bones the screen looks up and two 100x100 boxes, exit_box at 200, 300
     * and resume_box at 400, 300.
     */
    static SkeletonResources pauseSkeleton() {
        SkeletonData data = new SkeletonData();
        data.setName("pause");
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        // Each bone's index is the list size at the time it is added, so indices stay consecutive
        // after root's 0.
        for (String name : new String[]{"exit", "restart", "missionName"}) data.getBones().add(new BoneData(data.getBones().size, name, root));
        Skin skin = new Skin("default");
        String[] boxes = {"exit_box", "resume_box"};
        for (int i = 0; i < boxes.length; i++) {
            SlotData slot = new SlotData(i, boxes[i], root);
            slot.setAttachmentName(boxes[i]);
            data.getSlots().add(slot);
            BoundingBoxAttachment box = new BoundingBoxAttachment(boxes[i]);
            // For i = 0 the box spans x 150..250 and y 250..350 (centre 200, 300); for i = 1 it
            // spans x 350..450 (centre 400, 300).
            box.setVertices(new float[]{150 + 200 * i, 250, 250 + 200 * i, 250, 250 + 200 * i, 350, 150 + 200 * i, 350});
            // Eight floats, four x, y corners.
            box.setWorldVerticesLength(8);
            // Slot index i matches the slot added just above.
            skin.addAttachment(i, boxes[i], box);
        }
        data.getSkins().add(skin);
        data.setDefaultSkin(skin);
        // Half-second animations with no timelines, enough for switching and completion.
        for (String name : new String[]{"entry", "exit", "resume", "countdown"}) data.getAnimations().add(new Animation(name, new Array<Animation.Timeline>(), 0.5f));
        return new SkeletonResources(null, data);
    }

    @After
    public void tearDown() {
        BitmapCacher.pauseScreenSkeleton = null;
        AbilityManager.activeAbilities = null;
        ViewGameplay.screenSwitchPending = false;
        ViewGameplay.queuedScreen = null;
    }

    static ScreenPause shownPause(GameView view) {
        BitmapCacher.pauseScreenSkeleton = pauseSkeleton();
        AbilityManager.activeAbilities = new ArrayList();
        ScreenPause pause = new ScreenPause(401, view);
        pause.skeleton.skeleton.updateWorldTransform();
        // Without these two updates the boxes would not yet have their world positions and a touch
        // would find nothing.
        pause.collisions.update();
        view.showScreen(pause, false);
        return pause;
    }

    @Test
    public void exitTouchedThroughTheViewStartsTheExit() {
        GameView view = new GameView("gameplay");
        ScreenPause pause = shownPause(view);

        // The centre of exit_box.
        view.pointerPressed(0, 200, 300);
        view.pointerReleased(0, 200, 300);

        // Exit sets pendingAction to 1 and plays the exit animation.
        assertEquals(1, pause.pendingAction);
        assertEquals(Constants.pauseAnimConstants.exit, pause.skeleton.currentAnimation);
    }

    @Test
    public void resumeCountsDownAndThenPlayGoesOn() {
        GameView view = new GameView("gameplay");
        ScreenPause pause = shownPause(view);
        ViewGameplay.screenSwitchPending = false;
        // Queued so the test can see the pause screen being dequeued when play goes on.
        ViewGameplay.queuedScreen = pause;

        view.pointerPressed(0, 400, 300);
        view.pointerReleased(0, 400, 300);
        assertEquals(Constants.pauseAnimConstants.resume, pause.skeleton.currentAnimation);
        // At 60 fps, 40 frames are about 0.67 s, past the 0.5 s resume animation, so countdown
        // follows.
        for (int frame = 0; frame < 40; frame++) pause.skeleton.update();
        assertEquals(PlatformService.hashString("countdown"), pause.skeleton.currentAnimation);
        // During the countdown the pause screen is still up.
        assertFalse(ViewGameplay.screenSwitchPending);
        // Another 0.67 s outlasts the 0.5 s countdown.
        for (int frame = 0; frame < 40; frame++) pause.skeleton.update();

        // the pause screen is closed: the view goes back to play (no screen)
        assertTrue(ViewGameplay.screenSwitchPending);
        assertNull(ViewGameplay.queuedScreen);
    }
}
