/*
 * Runs the rank-up overlay: it reads the ranks waiting in storage, then for each one fills a rank
 * bar, bursts in that rank's rewards one or two at a time, grants each shown pair when the claim
 * box is pressed, and finally leaves for a side pack or the default screen. Progress is driven
 * mostly by onAnimationComplete, which reacts to the end of one Spine animation by starting the
 * next one and moving state forward, while update and paintOverlay only place, tick and draw
 * skeletons for the current state. The skeletons, glow resources and fonts are static, so every
 * instance shares them, and loadResources must run before bones, collision boxes or reward
 * skeletons are built.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class RankUpObject extends Entity {

    /**
     * Animation ids are string hashes; setAnimation takes them, and onAnimationComplete compares
     * its argument against them to pick the next step.
     */
    public static final int CLAIM_IDLE_ANIM = PlatformService.hashString("claim_idle");
    public static final int CLAIM_IN_ANIM = PlatformService.hashString("claim_in");
    public static final int CLAIM_OUT_ANIM = PlatformService.hashString("claim_out");
    public static final int CLAIM_PRESS_ANIM = PlatformService.hashString("claim_press");
    public static final int CONGRATULATION_IN_ANIM = PlatformService.hashString("congratulation_in");
    public static final int IDLE_RANK_UP_ANIM = PlatformService.hashString("idle_rankUp");
    public static final int PANNAL_IN_ANIM = PlatformService.hashString("pannal_in");
    public static final int PANNAL_OUT_ANIM = PlatformService.hashString("pannal_out");
    public static final int SHAKE_ANIM = PlatformService.hashString("shake");

    /**
     * Shared by all instances; loadResources and the constructor replace them, and
     * disposeResources is where they are disposed.
     */
    public static SpineSkeleton rankUpSkeleton;
    public static SpineSkeleton rewardSkeleton;
    public static SpineSkeleton secondRewardSkeleton;
    public static SpineSkeleton rankBarSkeleton;
    public static SkeletonResources glowResources;
    public static GameFont rankFont;
    public static GameFont titleFont;


    /**
     * Bones of rankUpSkeleton found in findBones; their world positions anchor the reward icons,
     * texts and bar glow, and fillBone's x scale shows bar progress.
     */
    public Bone fillBone;
    public Bone rankBone;
    public Bone rank1Bone;
    public Bone claimBone;
    public Bone vfxBone;

    // Values of state; it is 0 until the pending ranks are first loaded
    private static final int STATE_IDLE = 1;
    private static final int STATE_RANK_BAR_GLOW = 2;
    private static final int STATE_FILL_RANK = 3;
    private static final int STATE_SHOW_REWARDS = 4;
    private static final int STATE_SHOW_CLAIM_IDLE = 5;

    /**
     * Holds one of the STATE_ values; update and paintOverlay switch on it, and STATE_SHOW_REWARDS
     * has no update branch, so in that state only the shared ticking after the switch runs.
     */
    public int state;
    /**
     * Bar fill from 0 to 1, copied to fillBone's x scale on every update; updateRankBar moves it
     * toward rankBarTarget.
     */
    public float rankBarProgress;
    public float rankBarTarget = 1f;

    public CollisionSpine collisionSpine;

    /**
     * Disposes and clears each shared static resource; the null checks let it run when loading
     * never happened or after an earlier call.
     */
    public static void disposeResources() {
        if (rankUpSkeleton != null) rankUpSkeleton.dispose();
        rankUpSkeleton = null;
        if (rewardSkeleton != null) rewardSkeleton.dispose();
        rewardSkeleton = null;
        if (secondRewardSkeleton != null) secondRewardSkeleton.dispose();
        secondRewardSkeleton = null;
        if (rankBarSkeleton != null) rankBarSkeleton.dispose();
        rankBarSkeleton = null;
        if (glowResources != null) glowResources.dispose();
        glowResources = null;
        if (rankFont != null) rankFont.dispose();
        rankFont = null;
        if (titleFont != null) titleFont.dispose();
        titleFont = null;
    }

    /**
     * Drops the static reference without calling dispose on it, unlike disposeResources.
     */
    public static void releaseGlowResources() {
        glowResources = null;
    }

    /**
     * A 1.5 second pause, started when the first reward burst ends in STATE_FILL_RANK; when it
     * elapses, update moves into STATE_SHOW_REWARDS.
     */
    public Timer stateTimer;
    /**
     * The rewards currently on screen; grantRewards pays both out, and secondReward stays null
     * when only one is left.
     */
    public RewardAndAmount firstReward;
    public RewardAndAmount secondReward;
    public Bitmap transparentBackground;
    public GUIGameView gameView;
    /**
     * Ranks still to be shown, oldest first; index 0 is the one in progress and is removed once
     * its rewards are claimed.
     */
    public ArrayList<Integer> pendingRanks;
    public int pendingRank;
    /**
     * Number drawn after "LEVEL"; it trails pendingRank by one until the bar's reward burst ends,
     * then equals it and also selects the reward table. Example: stored "3,4" shows 2, then 3, and
     * loads the rewards for rank 3.
     */
    public int currentRank;
    public ArrayList<RewardAndAmount> rewards;
    /**
     * True only between a press that brings the next reward pair and the end of that pair's burst;
     * while set, drawRewards skips the icons and update ticks the burst skeletons instead of the
     * icon glows.
     */
    public boolean twoRewardsShown;
    public float rewardScale;
    public float rewardX;
    public float rewardY;
    public float secondRewardX;
    public float secondRewardY;

    /**
     * Order matters: loadResources creates rankUpSkeleton, which the collision spine and findBones
     * read, and loads the additive VFX data the reward and bar skeletons are built from.
     */
    public RankUpObject(GUIGameView gameView) {
        this.gameView = gameView;

        loadResources();
        collisionSpine = new CollisionSpine(rankUpSkeleton.skeleton);
        pendingRanks = new ArrayList<>();
        findBones();

        rewardSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        secondRewardSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        rankBarSkeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);

        stateTimer = new Timer(1.5f);
        rewards = new ArrayList<>();
    }

    /**
     * Storage holds the pending ranks as a comma-separated list such as "3,4"; each entry must
     * parse as an int, and at least one must exist because index 0 is read.
     */
    public void loadPendingRanks() {

        String[] rankArr = Utility.splitString(Storage.get("rankRewardsPending", null), ",");

        pendingRanks.clear();
        for (String rankStr : rankArr) {
            pendingRanks.add(Integer.parseInt(rankStr));
        }

        pendingRank = pendingRanks.get(0);
        // One less than the first pending rank, so the bar shows the player leaving the previous
        // rank.
        currentRank = pendingRank - 1;

        // Resets the panel to its setup slots and plays the panel-in once; its completion starts
        // the congratulation animation and the bar glow.
        rankUpSkeleton.skeleton.setSlotsToSetupPose();
        rankUpSkeleton.setAnimation(PANNAL_IN_ANIM, 1);

        collisionSpine.update();

        // A zero target keeps updateRankBar's completion test, which ignores a zero target, from
        // firing before startRankBarGlow sets it to 1.
        rankBarTarget = 0;
        fillBone.setScaleX(0);
        rewardSkeleton.skeleton.setSlotsToSetupPose();
        secondRewardSkeleton.skeleton.setSlotsToSetupPose();
        rankBarSkeleton.skeleton.setSlotsToSetupPose();

        // Resets the pause so a run left over from an earlier showing cannot cut it short.
        stateTimer.setDuration(1.5f);
        stateTimer.stop();

        rewardScale = 0;
        rankBarTarget = 0;
        rankBarProgress = 0;
        // Idle does nothing per frame; the flow resumes when the panel-in animation completes.
        state = STATE_IDLE;
    }

    /**
     * Assigns shared statics, so calling it again replaces what every instance draws with. A font
     * that fails to load is only reported and its field keeps its previous value. vfxScale is set
     * before loadAdditiveVfxSkeleton, whose result the constructor's reward and bar skeletons use.
     */
    public final void loadResources() {
        rankUpSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/rankUpAssests", 1f));
        glowResources = new SkeletonResources("Images/GUI/rankUpAssests/glow", 0.7f);
        try {
            rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
            titleFont = new GameFont("fonts/rankUpFonts/titleFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        transparentBackground = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        BitmapCacher.vfxScale = 0.3f;
        BitmapCacher.loadAdditiveVfxSkeleton(false);
    }

    @Override
    public void update() {
        switch (state) {
            case STATE_IDLE -> updateStateIdle();
            case STATE_RANK_BAR_GLOW -> updateRankBar();
            // Rewards start small beside the rank number while the first burst plays at the slow
            // time scale set in startRankFill; once the timer started by that burst's completion
            // elapses, the rewards are loaded and laid out at the claim area.
            case STATE_FILL_RANK -> {
                rewardScale = 0.6f;
                rewardX = rank1Bone.getWorldX() + 30;
                rewardY = rank1Bone.getWorldY();

                rewardSkeleton.updateFrame();
                secondRewardSkeleton.updateFrame();

                if (stateTimer.hasElapsed()) {
                    stateTimer.stop();
                    state = STATE_SHOW_REWARDS;
                    loadRewardsForRank();
                    layoutRewards();
                }
            }
            // Between reward pairs the burst skeletons are ticked; once a pair is shown, its icon
            // glow animations are ticked instead.
            case STATE_SHOW_CLAIM_IDLE -> {
                if (twoRewardsShown) {
                    rewardSkeleton.updateFrame();
                    secondRewardSkeleton.updateFrame();
                } else {
                    if (firstReward != null) firstReward.iconSkeleton.updateFrame();
                    if (secondReward != null) secondReward.iconSkeleton.updateFrame();
                }
            }
        }
        // Shared per-frame work for every state: bar fill, panel position, reward skeleton
        // placement and ticking, then hit boxes. Example: on a 1920 by 1080 screen the panel sits
        // at 960 × 0.97 = 931.2 and 540 × 0.84 = 453.6.
        fillBone.setScaleX(rankBarProgress);
        rankUpSkeleton.skeleton.setPosition(GameManager.screenWidth / 2 * 0.97f, GameManager.screenHeight / 2 * 0.84f);

        rewardSkeleton.skeleton.getRootBone().setScale(rewardScale);
        rewardSkeleton.skeleton.setPosition(rewardX, rewardY);
        rankUpSkeleton.updateFrame();
        rewardSkeleton.updateFrame();
        // The second reward skeleton is placed and ticked only while a second reward exists.
        if (secondReward != null) {
            secondRewardSkeleton.skeleton.getRootBone().setScale(rewardScale);
            secondRewardSkeleton.skeleton.setPosition(secondRewardX, secondRewardY);
            secondRewardSkeleton.updateFrame();
        }
        // Refreshes the hit boxes from this frame's pose so onTouchDown tests against where the
        // panel now is.
        collisionSpine.update();
    }

    public final void updateStateIdle() {

    }

    /**
     * Restarts the bar from empty and loops the glow effect, which updateRankBar places at
     * vfxBone; advanceRewards calls it again for each later pending rank.
     */
    public final void startRankBarGlow() {
        state = STATE_RANK_BAR_GLOW;
        rankBarProgress = 0;
        rankBarTarget = 1f;
        rankBarSkeleton.setAnimation(AdditiveVFX.BAR_GLOW, -1);
        rankUpSkeleton.skeleton.setAttachment("rankBarGlow", "rankBarGlow");
    }

    /**
     * Plays the reward burst once at 0.3 speed; its completion sets currentRank and starts the
     * state timer.
     */
    public final void startRankFill() {
        state = STATE_FILL_RANK;
        rewardSkeleton.setTimeScale(0.3f);
        rewardSkeleton.setAnimation(AdditiveVFX.REWARD_BURST, 1);

    }

    public final void setRewardsState() {
        state = STATE_SHOW_CLAIM_IDLE;
    }

    /**
     * Moves progress by at most 0.01 per update, so filling from 0 to 1 takes about 100 updates.
     * When full, the glow attachment is hidden, the panel shakes and the reward burst starts; the
     * nonzero test keeps a zero target from counting as done.
     */
    public final void updateRankBar() {
        rankBarProgress = Utility.moveTowards(rankBarProgress, rankBarTarget, 0.01f);

        rankBarSkeleton.skeleton.setPosition(vfxBone.getWorldX(), vfxBone.getWorldY());
        rankBarSkeleton.updateFrame();

        if (rankBarProgress == rankBarTarget && rankBarProgress != 0f) {
            rankUpSkeleton.skeleton.setAttachment("rankBarGlow", null);
            rankUpSkeleton.setAnimation(SHAKE_ANIM, 1);
            startRankFill();
        }
    }

    /**
     * Looks bones up in the current rankUpSkeleton, so it must follow loadResources, and the names
     * must match the skeleton data.
     */
    public final void findBones() {
        fillBone = rankUpSkeleton.skeleton.findBone("fill");
        vfxBone = rankUpSkeleton.skeleton.findBone("vfx");
        rankBone = rankUpSkeleton.skeleton.findBone("rank");
        rank1Bone = rankUpSkeleton.skeleton.findBone("rank1");
        claimBone = rankUpSkeleton.skeleton.findBone("claim");
    }

    /**
     * Each finished animation starts the next one; the argument is matched against animation ids,
     * not track numbers. Panel-in leads to the congratulation and bar glow, claim-in to the claim
     * idle loop and STATE_SHOW_CLAIM_IDLE, claim-press to advanceRewards, and panel-out to leaving
     * the screen.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {

        if (trackIndex == PANNAL_OUT_ANIM) {
            // Unlocks the items of every rank from 1 up to the player's current rank; for rank 3
            // it unlocks those of ranks 1, 2 and 3.
            for (int i = 0; i < PlayerProfile.currentRank; i++) {
                InformationCenter.unlockItems(PlayerRankInfo.getRankUnlocks(i + 1));
            }
            // When tryShowSidePack returns false, the default screen is shown instead.
            if (!SidePacksManager.tryShowSidePack(gameView)) {
                gameView.switchToDefaultScreen();
            }
            // Failures in the rank-2 refresh are only printed, after the screen change has already
            // been requested.
            try {
                if (PlayerProfile.currentRank == 2) {
                    if (GUIButtonScrollable.focusedButton != null) GUIButtonScrollable.focusedButton.refresh();
                    PolygonMap.getInstance().notifyGUIExternalEvent(8000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (trackIndex == PANNAL_IN_ANIM) {
            rankUpSkeleton.setAnimation(CONGRATULATION_IN_ANIM, 1);
            startRankBarGlow();
        } else if (trackIndex == CONGRATULATION_IN_ANIM) {
            rankUpSkeleton.setAnimation(IDLE_RANK_UP_ANIM, -1);
            rankBarTarget = 1f;
        } else if (trackIndex == AdditiveVFX.REWARD_BURST) {

            currentRank = pendingRank;

            // The burst ends in three cases: the first burst after the bar fills, the burst for
            // the first reward pair, and the burst for a later pair, which also clears
            // twoRewardsShown so that pair's icons are drawn.
            if (state == STATE_FILL_RANK) {
                stateTimer.start();
            } else if (state == STATE_SHOW_REWARDS) {
                rankUpSkeleton.setAnimation(CLAIM_IN_ANIM, 1);
            } else {
                twoRewardsShown = false;
                rankUpSkeleton.setAnimation(CLAIM_IDLE_ANIM, -1);
            }
        } else if (trackIndex == CLAIM_IN_ANIM) {
            rankUpSkeleton.setAnimation(CLAIM_IDLE_ANIM, -1);

            setRewardsState();
        } else if (trackIndex == CLAIM_OUT_ANIM) {
            rankUpSkeleton.setAnimation(IDLE_RANK_UP_ANIM, -1);
        } else if (trackIndex == CLAIM_PRESS_ANIM) {
            advanceRewards();
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float notificationTime, String animationName) {

    }

    @Override
    public void onActivated() {

    }

    /**
     * Draws the dimmed backdrop and the panel, then the text and skeletons for the current state.
     * The batch's blend source and destination are saved first and restored at the end, so
     * whatever is drawn after this overlay gets the blend it had on entry.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        int tempRed = g.getBlendSrcFunc();
        int tempGreen = g.getBlendDstFunc();

        Bitmap.drawStretched(g, transparentBackground, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);

        SpineSkeleton.drawSkeleton(g, rankUpSkeleton.skeleton, true);

        switch (state) {
            case STATE_RANK_BAR_GLOW -> {
                drawLevelUpText(g);
                SpineSkeleton.drawSkeleton(g, rankBarSkeleton.skeleton, true);
            }
            case STATE_FILL_RANK -> {
                drawLevelUpText(g);
                SpineSkeleton.drawSkeleton(g, rewardSkeleton.skeleton, true);
            }
            case STATE_SHOW_REWARDS -> {
                SpineSkeleton.drawSkeleton(g, rewardSkeleton.skeleton, true);
                if (secondReward != null) {
                    SpineSkeleton.drawSkeleton(g, secondRewardSkeleton.skeleton, true);
                }
            }
            case STATE_SHOW_CLAIM_IDLE -> {
                drawRewards(g);
                SpineSkeleton.drawSkeleton(g, rewardSkeleton.skeleton, true);
                if (secondReward != null) {
                    SpineSkeleton.drawSkeleton(g, secondRewardSkeleton.skeleton, true);
                }
            }
        }

        g.setBlendFunction(tempRed, tempGreen);
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void onTouchUp(int x, int y) {

    }

    /**
     * Only the box named "boundingbox" counts, and only while the claim idle animation loops, so
     * presses during the press animation or any other phase are ignored; the press animation's
     * completion calls advanceRewards.
     */
    public void onTouchDown(int x, int y) {
        String boundingBox = collisionSpine.getCollidedBoxName(x, y);

        if (boundingBox.equalsIgnoreCase("boundingbox")) {
            if (rankUpSkeleton.currentAnimation == CLAIM_IDLE_ANIM) {
                rankUpSkeleton.setAnimation(CLAIM_PRESS_ANIM, 1);
            }
        }
    }

    /**
     * Pays out the shown pair. When none are left, the rank is claimed and dropped from
     * pendingRanks; the next pending rank restarts the bar one below it, or the panel leaves when
     * none remain. Otherwise the next one or two rewards are shown with a burst. Example: four
     * rewards take two presses, and the second also claims the rank.
     */
    public final void advanceRewards() {
        grantRewards();

        firstReward = null;
        secondReward = null;

        if (rewards.size() <= 0) {
            PlayerProfile.claimRankRewards(currentRank);
            pendingRanks.removeIndex(0);
            if (pendingRanks.size() > 0) {

                pendingRank = pendingRanks.get(0);
                currentRank = pendingRank - 1;
                rankUpSkeleton.playAnimation(CLAIM_OUT_ANIM, false);
                startRankBarGlow();

            } else {
                rankUpSkeleton.setAnimation(PANNAL_OUT_ANIM, 1);
            }
        } else {
            firstReward = rewards.get(0);
            if (rewards.size() >= 2) secondReward = rewards.get(1);
            twoRewardsShown = true;
            rewardSkeleton.updateFrame();
            secondRewardSkeleton.updateFrame();
            layoutRewards();

        }
    }

    /**
     * Builds the reward list for currentRank, skipping keys containing "Crate" when premium is
     * disabled; the first one or two entries become the shown pair, so the table must yield at
     * least one reward.
     */
    public final void loadRewardsForRank() {

        DictionaryKeyValue rewardsToGive = PlayerRankInfo.getRankRewards(currentRank);
        rewards.clear();
        Iterator i = rewardsToGive.keyIterator();
        String key;
        while (i.hasNext()) {
            if (Game.premiumDisabled) {
                if (((String) i.current()).contains("Crate")) continue;
            }
            key = (String) i.current();
            rewards.add(new RewardAndAmount(key, (String) rewardsToGive.get(key)));
        }
        firstReward = rewards.get(0);
        if (rewards.size() > 1) {
            secondReward = rewards.get(1);
        }
    }

    /**
     * Places rewards at the claim bone's height: two rewards at the x of fillBone and vfxBone, a
     * single one at the claim bone. Bursts run at 0.32 speed between pairs and at 0.6 for the
     * first reveal.
     */
    public final void layoutRewards() {
        rewardScale = 0.5f;
        if (twoRewardsShown) {
            rewardSkeleton.setTimeScale(0.32f);
            secondRewardSkeleton.setTimeScale(0.32f);
        } else {
            rewardSkeleton.setTimeScale(0.6f);
            secondRewardSkeleton.setTimeScale(0.6f);
        }
        if (rewards.size() >= 2) {
            rewardX = fillBone.getWorldX();
            rewardY = claimBone.getWorldY();

            secondRewardX = vfxBone.getWorldX();
            secondRewardY = claimBone.getWorldY();
            rewardSkeleton.setAnimation(AdditiveVFX.REWARD_BURST, 1);
            secondRewardSkeleton.setAnimation(AdditiveVFX.REWARD_BURST, 1);
        } else {
            rewardX = claimBone.getWorldX();
            rewardY = claimBone.getWorldY();

            rewardSkeleton.setAnimation(AdditiveVFX.REWARD_BURST, 1);
        }
    }

    /**
     * Gives each shown reward to the profile and removes it from the list; firstReward must not be
     * null.
     */
    public final void grantRewards() {
        PlayerProfile.giveReward(firstReward.name, firstReward.amount);
        rewards.remove(firstReward);
        if (secondReward != null) {
            PlayerProfile.giveReward(secondReward.name, secondReward.amount);
            rewards.remove(secondReward);
        }
    }

    /**
     * Skipped while a pair's burst plays; the layout choice uses rewards.size(), as layoutRewards
     * does. Amount text is centred under each icon: at scale 0.8 a 50-unit string is drawn 40
     * wide, so it starts 20 left of the bone.
     */
    public final void drawRewards(PolygonSpriteBatch g) {
        if (twoRewardsShown) {
            return;
        }
        // measureWidth / 2 * 2 is the unscaled width, which is half the width drawn at scale 2, so
        // the title is centred. Example: screen 1920 and text 200 wide give x = 960 − 200 = 760,
        // and the 400-wide text ends at 1160.
        String reward = "YOUR REWARDS...";
        titleFont.drawScaled(g, reward, GameManager.screenWidth / 2 - titleFont.measureWidth(reward) / 2 * 2, rankUpSkeleton.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2f);

        if (rewards.size() >= 2) {
            if (firstReward != null) {
                firstReward.iconSkeleton.skeleton.setPosition(fillBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.renderSkeleton(g, firstReward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(g, firstReward.icon, fillBone.getWorldX() - firstReward.icon.getWidth() / 2, claimBone.getWorldY() - firstReward.icon.getHeight() / 2);
                rankFont.drawScaled(g, firstReward.amount, fillBone.getWorldX() - rankFont.measureWidth(firstReward.amount) * 0.8f / 2, claimBone.getWorldY() + firstReward.icon.getHeight() / 2, 0.8f);
            }

            if (secondReward != null) {
                secondReward.iconSkeleton.skeleton.setPosition(vfxBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.renderSkeleton(g, secondReward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(g, secondReward.icon, vfxBone.getWorldX() - secondReward.icon.getWidth() / 2, claimBone.getWorldY() - secondReward.icon.getHeight() / 2);
                rankFont.drawScaled(g, secondReward.amount, vfxBone.getWorldX() - rankFont.measureWidth(secondReward.amount) * 0.8f / 2, claimBone.getWorldY() + secondReward.icon.getHeight() / 2, 0.8f);
            }
        } else {
            if (firstReward != null) {
                firstReward.iconSkeleton.skeleton.setPosition(claimBone.getWorldX(), claimBone.getWorldY());
                SpineSkeleton.renderSkeleton(g, firstReward.iconSkeleton.skeleton);
                Bitmap.drawBitmap(g, firstReward.icon, claimBone.getWorldX() - firstReward.icon.getWidth() / 2, claimBone.getWorldY() - firstReward.icon.getHeight() / 2);
                rankFont.drawScaled(g, firstReward.amount, claimBone.getWorldX() - rankFont.measureWidth(firstReward.amount) * 0.8f / 2, claimBone.getWorldY() + firstReward.icon.getHeight() / 2, 0.8f);
            }
        }
    }

    /**
     * The rank number's size and its vertical offset follow rank1Bone's y scale, so the number
     * grows and shrinks with that bone's animation.
     */
    public final void drawLevelUpText(PolygonSpriteBatch g) {
        String temp = "YOU HAVE MOVED TO";
        titleFont.drawScaled(g, temp, GameManager.screenWidth / 2 - titleFont.measureWidth(temp) / 2 * 2, rankUpSkeleton.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2f);

        temp = "LEVEL ";
        rankFont.drawScaled(g, temp, GameManager.screenWidth * 0.51f - rankFont.measureWidth(temp) / 2 - rankFont.measureWidth("" + currentRank) * 2 / 2, rankBone.getWorldY() - rankFont.getLineHeight() / 2, 1);

        float xPos = GameManager.screenWidth * 0.51f + (rankFont.measureWidth(temp) / 2 - rankFont.measureWidth("" + currentRank) / 2 * 2);

        rankFont.drawScaled(g, currentRank + "", xPos, rank1Bone.getWorldY() - (rankFont.getLineHeight() * 2f / 2.5f) * rank1Bone.getScaleY(), 1.3333334f * rank1Bone.getScaleY());
    }

    /**
     * Blocks re-entry while releaseResources runs; it is cleared at the end, so a later call
     * releases again.
     */
    public boolean disposed = false;

    /**
     * Releases per-instance objects only; the static skeletons, glow resources and fonts are left
     * to disposeResources.
     */
    @Override
    public void releaseResources() {
        if (disposed) {
            return;
        }
        disposed = true;

        if (pendingRanks != null) pendingRanks.clear();
        pendingRanks = null;
        if (rewards != null) rewards.clear();
        rewards = null;
        if (collisionSpine != null) collisionSpine.deallocate();
        collisionSpine = null;
        if (transparentBackground != null) transparentBackground.dispose();
        transparentBackground = null;
        gameView = null;
        fillBone = null;
        rankBone = null;
        rank1Bone = null;
        claimBone = null;
        vfxBone = null;

        if (stateTimer != null) stateTimer.release();
        stateTimer = null;
        firstReward = null;
        secondReward = null;
        disposed = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * One reward entry: item name, amount text, an icon bitmap named after the item, and a looping
     * "stars" glow built from the shared glowResources, which must be loaded first.
     */
    public class RewardAndAmount {
        public Bitmap icon;
        public String name, amount;
        public SpineSkeleton iconSkeleton;

        public RewardAndAmount(String name, String amount) {
            this.name = name;
            this.amount = amount;
            // With premium disabled, a premium currency reward becomes regular currency converted
            // by Cost.premiumToRegular and truncated to int; the parameter is reassigned too, so
            // the icon path uses the converted name.
            if (Game.premiumDisabled && name.equalsIgnoreCase("PremiumCurrency")) {
                this.name = "RegularCurrency";
                this.amount = "" + (int) Cost.premiumToRegular(Integer.parseInt(amount));
                name = this.name;

            }
            icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + name);

            iconSkeleton = new SpineSkeleton(null, glowResources);
            iconSkeleton.setAnimationByName("stars", -1);
        }
    }
}
