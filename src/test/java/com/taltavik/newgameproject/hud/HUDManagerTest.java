package com.taltavik.newgameproject.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.events.ScreenDifficultySelection.difficultyValues;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import org.junit.After;
import org.junit.Test;

/**
 * The HUD difficulty toggle with the shipped toggle skeleton (read without its textures): a tap on
 * its box flips the player between normal and challenge, and the toggle idles in the new mode.
 */
public class HUDManagerTest {

    @After
    public void tearDown() {
        HUDManager.resetStatic();
        ViewGameplay.playerQuery = null;
    }

    @Test
    public void aTapOnTheToggleFlipsNormalAndChallenge() {
        SkeletonData data = new SkeletonBinary(new AttachmentLoader() {
            public RegionAttachment newRegionAttachment(Skin skin, String name, String path) { return new RegionAttachment(name); }
            public MeshAttachment newMeshAttachment(Skin skin, String name, String path) { return new MeshAttachment(name); }
            public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) { return new BoundingBoxAttachment(name); }
            public ClippingAttachment newClippingAttachment(Skin skin, String name) { return new ClippingAttachment(name); }
            public PathAttachment newPathAttachment(Skin skin, String name) { return new PathAttachment(name); }
            public PointAttachment newPointAttachment(Skin skin, String name) { return new PointAttachment(name); }
        }).readSkeletonData(new FileHandle("Images/GUI/GamePlayView/difficultyToggle_skeleton/skeleton.skel"));
        HUDManager.hudSkeleton = new SpineSkeleton(new HUDManager(), null, data);
        HUDManager.hudSkeleton.setAnimation(HUDManager.normalAnimId, true);
        HUDManager.collisionSpine = new CollisionSpine(HUDManager.hudSkeleton.skeleton);
        // the level's player, without the skeletons its level loads
        Player player = new Player(0, null, null) {
            @Override
            public void loadAssets(EntityMapInfo entityMapInfo) {
            }
        };
        player.currentHP = 100;
        player.setDifficulty(difficultyValues.normal);
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.addPlayer(player);

        assertFalse(HUDManager.handleTouch(0, 0));
        assertEquals(difficultyValues.hard, player.getDifficulty());
        for (int frame = 0; frame < 30; frame++) HUDManager.updateHud();
        assertEquals(HUDManager.challengeAnimId, HUDManager.hudSkeleton.currentAnimation);

        HUDManager.handleTouch(0, 0);
        assertEquals(difficultyValues.normal, player.getDifficulty());
        for (int frame = 0; frame < 30; frame++) HUDManager.updateHud();
        assertEquals(HUDManager.normalAnimId, HUDManager.hudSkeleton.currentAnimation);
    }
}
