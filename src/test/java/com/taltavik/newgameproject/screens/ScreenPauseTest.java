package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;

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
import com.taltavik.platform.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The pause screen's buttons, touched through the view as a player does: the touch reaches the
 * screen as (pointer, x, y) and the box under (x, y) picks the action.
 */
public class ScreenPauseTest {

    /** A pause skeleton with the bones the screen looks up and one 100x100 box, exit_box, at 200, 300. */
    static SkeletonResources pauseSkeleton() {
        SkeletonData data = new SkeletonData();
        data.setName("pause");
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        for (String name : new String[]{"exit", "restart", "missionName"}) data.getBones().add(new BoneData(data.getBones().size, name, root));
        SlotData slot = new SlotData(0, "exit_box", root);
        slot.setAttachmentName("exit_box");
        data.getSlots().add(slot);
        BoundingBoxAttachment box = new BoundingBoxAttachment("exit_box");
        box.setVertices(new float[]{150, 250, 250, 250, 250, 350, 150, 350});
        box.setWorldVerticesLength(8);
        Skin skin = new Skin("default");
        skin.addAttachment(0, "exit_box", box);
        data.getSkins().add(skin);
        data.setDefaultSkin(skin);
        for (String name : new String[]{"entry", "exit"}) data.getAnimations().add(new Animation(name, new Array<Animation.Timeline>(), 0.5f));
        return new SkeletonResources(null, data);
    }

    @After
    public void tearDown() {
        BitmapCacher.pauseScreenSkeleton = null;
        AbilityManager.activeAbilities = null;
    }

    @Test
    public void exitTouchedThroughTheViewStartsTheExit() {
        BitmapCacher.pauseScreenSkeleton = pauseSkeleton();
        AbilityManager.activeAbilities = new ArrayList();
        GameView view = new GameView("gameplay");
        ScreenPause pause = new ScreenPause(401, view);
        pause.skeleton.skeleton.updateWorldTransform();
        pause.collisions.update();
        view.showScreen(pause, false);

        view.pointerPressed(0, 200, 300);
        view.pointerReleased(0, 200, 300);

        assertEquals(1, pause.pendingAction);
        assertEquals(Constants.pauseAnimConstants.exit, pause.skeleton.currentAnimation);
    }
}
