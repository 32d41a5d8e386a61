/*
 * Drives one animated event card: it loads a Spine skeleton picked by whether the event is daily
 * and by its objective and meta game type, then resolves named bones, path constraints and hashed
 * animation ids. The owner calls update() each frame to follow the event's state and move the
 * skeleton onto an anchor bone, and render() to draw the skeleton plus text pinned to bones. A
 * touch passed to onTouch only starts a click animation; joining, launching a level, claiming or
 * restarting happens in animationStateCompleteOfSkeleton when that animation finishes. pendingAnim
 * marks a one-shot entry whose completion picks the loop that follows, and isAnimationBusy stops
 * updateState from cutting clicks, pending entries or dynamic entries short. A static NumberPool
 * of daily level indices is shared by all cards and rebuilt when the clicked event's bundle name
 * changes.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.PathConstraint;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * The card is the skeleton's animation listener, so the SpineSkeleton built in the constructor
 * reports fired events and finished animations back to this instance.
 */
public class GalaxyEventAnimation implements AnimationEventListener
{
    public Bone battleBone;
    public Bone timeBone;
    /**
     * Read from displayInfo "animVariation", defaulting to 1, and embedded in every animation name
     * hashed in loadAnimIds.
     */
    public int animVariation;
    /**
     * Holds the delay for pendingCallback; update() runs and clears the callback when this ticks,
     * and scheduleCallback resets its duration.
     */
    public Timer animTimer;
    // -999 means no pending animation
    public int pendingAnim = -999;
    /**
     * Set when the skeleton fires the event with id 21; while set, update() applies the daily AI
     * plane attachment even during the three enter animations. Cleared when a daily card re-enters
     * from a won or lost result.
     */
    public boolean eventTriggered;
    public SpineSkeleton skeleton;
    /**
     * Every field ending in Anim holds a PlatformService.hashString id of an animation name,
     * compared against skeleton.currentAnimation to tell which animation is playing.
     */
    public int stickerIdleAnim;
    public int idleAnim;
    public Bone anchorBone;
    public int wonIdleAnim;
    public CollisionSpine collision;
    public int claimedIdleAnim;
    /**
     * Copy of event.state refreshed at the start of each update(); render() and onTouch switch on
     * this copy, not on the live event state.
     */
    public GalaxyEvent.EventStates state;
    /**
     * Set when a sticker click finished but event.tryStart() returned false; update() retries
     * tryStart once the daily bundle is preloaded, and updateState then replays enterAnim from the
     * sticker idle.
     */
    public boolean joinedWhileDownloading;
    /**
     * Zero until playDynamicIdle or setDynamicIdleAnim sets it; when nonzero it replaces idleAnim
     * as the loop for the joined state.
     */
    public int dynamicIdleAnim;
    /**
     * Nonzero only while a dynamic enter started by playDynamicIdle is outstanding; its completion
     * advances the meta game level and sets the field back to 0.
     */
    public int dynamicEnterAnim;
    /**
     * True when the current join or lost click came through triggerTouchAtButton rather than a
     * real touch; it only changes which analytics action is logged and is cleared after use.
     */
    public boolean autoJoin;
    public int enterFromLostAnim;
    public int lostIdleAnim;
    public int enterAnim;
    /**
     * Set by playDynamicEnter; when that animation completes the meta game tries to advance a
     * level and the field returns to 0, immediately or after a 0.5 s callback.
     */
    public int pendingEnterAnim;
    public Bone joinBone;
    /**
     * Set when a lost daily event is reset and joined again, so finishing enterFromLostAnim or
     * stickerEnterFromWonAnim shows the tutorial; cleared by those completions and by reset().
     */
    public boolean joinedFromLost;
    public int stickerEnterFromWonAnim;
    public int stickerClickAnim;
    public TextBox claimTextBox;
    public TextBox lostTextBox;
    public TextBox comeBackTextBox;
    /**
     * Main message box from displayInfo "message", with $target$ replaced; the other boxes hold
     * fixed result texts chosen in render().
     */
    public TextBox mainTextBox;
    public int wonEnterAnim;
    public int lostEnterAnim;
    public int wonClickAnim;
    public int lostClickAnim;
    public int clickAnim;
    public TextBox nextWeekTextBox;
    public GalaxyEvent event;
    public Bone barFillBone;
    public Bone timerTextBone;

    /**
     * Length 1 for competitive daily cards, 4 for competitive weekly cards and null for solo
     * cards; drawPlayerCount pairs index i with aiPlayers[i], so the AI count must not exceed the
     * array length.
     */
    public Bone[] aiCountBones;
    public Bone[] aiNameBones;
    public Bone textBone;
    public Bone playerNameBone;
    public Bone playerCountBone;
    public int claimedEnterAnim;

    /**
     * Upper-cased title with $target$ replaced; the weekly ended branch of render() overwrites it
     * with a result line.
     */
    public String headline;
    public Bone titleBone;
    public Bone joinedTitleBone;
    public  String joinedTitle;
    /**
     * Panel attachment base name from displayInfo "attachment"; null leaves the "panel" slot
     * untouched in update().
     */
    public String attachment;
    public Array constraints;
    /**
     * Path constraints keyed by their data name: updateConstraints looks up "player" and "AI1" to
     * "AI<n>", updateBarHandle looks up "barHandle".
     */
    public DictionaryKeyValue constraintsByName;
    /**
     * Range of the weekly competitive bar in progress units; zero until the first
     * updateConstraints, which uses it as the marker of that first call.
     */
    public int barMaxValue;
    public int stickerStartInIdleAnim;
    public Bone treasureChestBone;
    /**
     * Fixed at 1 in the constructor and multiplied into title and download text sizes.
     */
    public float textScale;
    /**
     * Eased handle position along the daily competitive bar path; 0.5 is the middle, and once any
     * progress exists it is kept between 0.1 and 0.9.
     */
    public float barHandleValue = 0.5f;
    /**
     * Run once by update() when animTimer ticks, then set to null.
     */
    public Runnable pendingCallback;

    /**
     * Shared by every card; hands out daily challenge level indices and is rebuilt whenever
     * poolBundleName differs from the clicked event's bundle.
     */
    public static NumberPool dailyLevelPool;
    /**
     * Bundle name the current dailyLevelPool was built for; the empty value never matches a real
     * bundle name in practice, forcing a rebuild after resetLevelPool.
     */
    public static String poolBundleName = "";


    /**
     * Builds the skeleton, then bones, animation ids and the constraint map, which all read from
     * that skeleton, then the text boxes from the event's displayInfo. displayInfo must be
     * non-null because has() is called on it directly.
     */
    public GalaxyEventAnimation(GalaxyEvent event, Bone anchorBone)
    {
        this.event = event;
        SkeletonResources skeletonResource = null;
        // Daily cards share the cached daily skeleton loaded by BitmapCacher; weekly cards load
        // "<bundle>/weeklyEvent/<objective>_<metaGameType>_skeleton" or, without a meta game,
        // "<bundle>/weeklyEvent/<objective>_skeleton", both at scale 0.68.
        if (this.event.isDaily) {
            BitmapCacher.loadDailyEventsSkeleton();
            skeletonResource = BitmapCacher.dailyEventsSkeleton;

        } else {
            String metaGameType = this.event.metaGame != null
                    ? String.valueOf(this.event.metaGame.metaGameType)
                    : null;
            if (metaGameType != null) {
                skeletonResource = new SkeletonResources(
                        GalaxyEventsManager.getCurrentBundle()+"/weeklyEvent/" + event.objective + "_" + metaGameType + "_skeleton",
                        0.68f
                );
            } else {
                skeletonResource = new SkeletonResources(
                        GalaxyEventsManager.getCurrentBundle()+"/weeklyEvent/" + event.objective + "_skeleton",
                        0.68f
                );
            }
        }

        // Passing this registers the card as the listener for the skeleton's events and
        // completions; collision boxes are built from the same Spine skeleton.
        this.skeleton = new SpineSkeleton(this, skeletonResource);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        this.anchorBone=anchorBone;
        findBones();
        loadAnimIds();
        // Index the skeleton's path constraints by name so later code can fetch them without
        // walking the array.
        this.constraints = this.skeleton.skeleton.getPathConstraints();
        this.constraintsByName = new DictionaryKeyValue();
        for(int i=0;i<this.constraints.size;i++)
        {
            this.constraintsByName.put(((PathConstraint)this.constraints.get(i)).getData().getName(),(PathConstraint)this.constraints.get(i));
        }
        this.textScale = 1;
        String message = "";
        String title="";
        String joinedTitle="";
        // The width 400 is used only when displayInfo lacks a "message" block; a present "message"
        // block must carry both "text" and "width".
        int textBoxWidth =400;
        if(this.event.displayInfo.has("message")){
             message=this.event.displayInfo.get("message").getString("text");
            textBoxWidth=this.event.displayInfo.get("message").getInt("width");

        }
        if(this.event.displayInfo.has("title")){
            title=this.event.displayInfo.get("title").getString("text");
        }
        if(this.event.displayInfo.has("joined_title")){
            joinedTitle=this.event.displayInfo.get("joined_title").getString("text");
        }
        // Example: title "Reach $target$ points" with target 50 becomes "REACH 50 POINTS" after
        // this replace and the toUpperCase below; the replace runs first so the lower-case
        // placeholder still matches.
        title=title.replace("$target$", this.event.getTargetValue()+"");

        message=message.replace("$target$", this.event.getTargetValue()+"");
        this.headline=title.toUpperCase();
        // With a target of 0 the placeholder is left in joinedTitle; the sticker click completion
        // replaces it again after joining.
        if(this.event.getTargetValue()!=0) this.joinedTitle=joinedTitle.replace("$target$", this.event.getTargetValue()+"");
        else this.joinedTitle=joinedTitle;

        // Daily and weekly main boxes differ only in the fourth TextBox argument, 2 for daily and
        // 1 for weekly.
        if(this.event.isDaily){
            this.mainTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, message, 2, 4, 1.0f, 10,null,null);
        }
        else{
            this.mainTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, message, 1, 4, 1.0f, 10,null,null);
        }
        this.claimTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "Claim The Rewards", this.event.isDaily ? 2 : 1, 4, 1.0f, 10,null,null);
        this.nextWeekTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "Come back next week for new events", 1, 4, 1.0f, 10,null,null);
        // Solo weekly events use the missed-target text; every other kind of event uses the text
        // about other players being faster.
        if(!this.event.isDaily && this.event.isSolo)
        {
            this.lostTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "You did not achieve the target score", 1, 4, 1.0f, 10,null,null);
        }
        else
        {
            this.lostTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "Other players were faster than you, Try again harder !!", 1, 4, 1.0f, 10,null,null);
        }

        // Weekly cards point to next week and daily cards to tomorrow; render() shows this box
        // when an event ended with no winner.
        if(!this.event.isDaily){
            this.comeBackTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "Come back next week for new events", this.event.isDaily ? 2 : 1, 4, 1.0f, 10,null,null);
        }
        else
        {
            this.comeBackTextBox = new TextBox(ScreenEvents.subTitleFont,textBoxWidth, "Come back tomorrow for new events", this.event.isDaily ? 2 : 1, 4, 1.0f, 10,null,null);
        }
        // Seed the state copy so render() and onTouch have a value before the first update().
        this.state=this.event.state;
        this.animTimer = new Timer(0.5f);
    }

    // Clears the cached daily level pool
    public static void resetLevelPool()
    {
        poolBundleName = "";
        dailyLevelPool = null;
    }

    /**
     * Hashes names of the form "<solo|competitive>_<variation>_<suffix>"; for example a
     * competitive event with variation 2 gets its idle id from "competitive_2_idle". The
     * skeleton's animations must use exactly these names for the currentAnimation comparisons
     * elsewhere to match.
     */
    private void loadAnimIds()
    {
        this.animVariation = this.event.displayInfo.has("animVariation") ? this.event.displayInfo.getInt("animVariation") : 1;
        String PREFIX = this.event.isSolo ? "solo" : "competitive";
        this.attachment = this.event.displayInfo.has("attachment") ? this.event.displayInfo.getString("attachment") : null;
        // Prefix and variation are fixed here, so a card whose event switches between solo and
        // competitive keeps the ids from construction.
        this.stickerStartInIdleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_sticker_startInIdle");
        this.stickerEnterFromWonAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_sticker_enterFromWon");
        this.enterFromLostAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_enterFromLost");
        this.stickerIdleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_sticker_idle");
        this.stickerClickAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_sticker_click");
        this.enterAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_enter");
        this.idleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_idle");
        this.clickAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_click");
        this.wonEnterAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_won_enter");
        this.wonIdleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_won_idle");
        this.wonClickAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_won_click");
        this.claimedIdleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_claimed_idle");
        this.claimedEnterAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_claimed_enter");
        this.lostEnterAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_lost_enter");
        this.lostIdleAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_lost_idle");
        this.lostClickAnim = PlatformService.hashString(PREFIX + "_" + this.animVariation + "_lost_click");
    }
    /**
     * Looks bones up by name; Spine's findBone gives null for a name the skeleton lacks, which is
     * why later code null-checks joinBone, treasureChestBone and timerTextBone.
     */
    private void findBones()
    {
        battleBone = skeleton.skeleton.findBone("battle");
        this.treasureChestBone = skeleton.skeleton.findBone("treasureChest");
        this.joinBone = skeleton.skeleton.findBone("join");
        timerTextBone = skeleton.skeleton.findBone("timerText");
        timeBone = skeleton.skeleton.findBone("time");
        titleBone = skeleton.skeleton.findBone("title");
        this.joinedTitleBone = skeleton.skeleton.findBone("joined_title");
        textBone = skeleton.skeleton.findBone("text");
        barFillBone = skeleton.skeleton.findBone("barFill");
        int i = 0;
        // Solo cards show one "barText" count. Competitive daily cards use "playerCount" and one
        // AI opponent, while competitive weekly cards use "player_count" and four AI slots, so the
        // skeletons name these bones differently.
        if(this.event.isDaily)
        {
            if(this.event.isSolo)
            {
                this.playerCountBone = skeleton.skeleton.findBone("barText");
            }
            else
            {
                this.playerCountBone = skeleton.skeleton.findBone("playerCount");
                this.aiCountBones=new Bone[1];
                this.aiCountBones[0]=skeleton.skeleton.findBone("AICount");
                this.aiNameBones=new Bone[1];
                this.aiNameBones[0]=skeleton.skeleton.findBone("AI_name");
                this.playerNameBone = skeleton.skeleton.findBone("player_name");
            }

        }
        else
        {
            if(this.event.isSolo)
            {
                this.playerCountBone = skeleton.skeleton.findBone("barText");

            }
            else
            {
                this.playerCountBone = skeleton.skeleton.findBone("player_count");
                this.playerNameBone = skeleton.skeleton.findBone("player_name");
                //AI players
                this.aiCountBones=new Bone[4];
                this.aiNameBones=new Bone[4];
                // Builds "AI1_count" to "AI4_count" and the matching "_name" bones; index i is
                // drawn with aiPlayers[i] in drawPlayerCount.
                for(i=0;i<4;i++){
                    this.aiCountBones[i]=skeleton.skeleton.findBone("AI"+(i+1)+"_count");
                    this.aiNameBones[i]=skeleton.skeleton.findBone("AI"+(i+1)+"_name");
                }
            }

        }

    }
    /**
     * The anchor positions and scales the whole skeleton on the next update(), so changing it
     * moves and resizes the card.
     */
    public void setAnchorBone(Bone anchorBone)
    {
        this.anchorBone = anchorBone;
    }

    /**
     * Competitive cards show playAnim in the "play" slot, solo weekly cards show joinAnim, and
     * solo daily cards leave "play" untouched. Daily cards fill the "battle_box" slot and weekly
     * cards "join_box"; onTouch reacts to whichever box name the collision reports.
     */
    public final void setButtonBoxes(String playAnim, String playAnimBox, String joinAnim, String joinAnimBox)
    {
        if(!this.event.isSolo)
        {
            skeleton.skeleton.setAttachment("play", playAnim);
        }
        else
        {
            if(!this.event.isDaily)
            {
                skeleton.skeleton.setAttachment("play", joinAnim);
            }
        }
        if(this.event.isDaily)
        {
            skeleton.skeleton.setAttachment("battle_box", playAnimBox);
        }
        else
        {
            skeleton.skeleton.setAttachment("join_box", joinAnimBox);
        }
    }

    /**
     * Chooses the animation for the event's state on every frame. playAnim ignores a request for
     * the animation already playing, so repeating this each frame only starts something on a
     * change, and the isAnimationBusy checks keep click, pending and dynamic animations from being
     * cut off.
     */
    public final void updateState()
    {
        GalaxyEvent.EventStates e = this.event.state;
        if(e == GalaxyEvent.EventStates.not_started)
        {
            if(!isAnimationBusy())
            {
                playAnim(stickerStartInIdleAnim, true);
            }

        }
        else if(e == GalaxyEvent.EventStates.started)
        {
            if(!isAnimationBusy())
            {
                playAnim(this.stickerIdleAnim, true);
            }
        }
        else if(e == GalaxyEvent.EventStates.joined)
        {
            // A join deferred during a download is replayed as the enter animation once the event
            // reaches joined while the sticker idle is still showing.
            if(this.skeleton.currentAnimation == stickerIdleAnim && joinedWhileDownloading)
            {
                pendingAnim = enterAnim;
                playAnim(pendingAnim, false);
            }
            else if(!isAnimationBusy())
            {
                // A dynamic idle set by playDynamicIdle or setDynamicIdleAnim takes priority over
                // the standard idle.
                int anim = this.dynamicIdleAnim != 0 ? this.dynamicIdleAnim : this.idleAnim;
                playAnim(anim, true);
            }
        }
        else if(e==GalaxyEvent.EventStates.ended)
        {
            if(!isAnimationBusy())
            {
                if(this.event.isPlayerWinner())
                {
                    // When isRewardPending is set and the meta game has not yet shown its winning
                    // sequence, the flag is set and saved before claimedEnterAnim starts, so the
                    // entry plays once per saved state; without a meta game, or afterwards, the
                    // claimed idle loops.
                    if(this.event.isRewardPending)
                    {
                        if(this.event.metaGame!= null && !this.event.metaGame.shownWinningSequence)
                        {
                            this.event.metaGame.shownWinningSequence = true;
                            this.event.saveState();
                            pendingAnim = claimedEnterAnim;
                            playAnim(pendingAnim, false);
                        }
                        else if(!isAnimationBusy())
                        {
                            playAnim(claimedIdleAnim, true);
                        }
                    }
                    else
                    {
                        // Until the won idle is playing, won_enter is requested again each frame,
                        // which playAnim turns into a no-op; its completion handler then switches
                        // to wonIdleAnim.
                        if(this.skeleton.currentAnimation != wonIdleAnim)
                        {
                            if(this.event.metaGame != null && !this.event.metaGame.shownWinningSequence)
                            {
                                this.event.metaGame.shownWinningSequence = true;
                                this.event.saveState();
                            }
                            this.pendingAnim = wonEnterAnim;//won_enter
                            playAnim(pendingAnim, false);
                        }

                        if(!isAnimationBusy())
                        {
                            playAnim(wonIdleAnim, true);
                        }
                    }
                }
                else
                {
                    // A daily event the player did not join in this session shows the sticker
                    // idle, played without looping, instead of the lost sequence.
                    if(this.event.isDaily && this.event.sessionState != GalaxyEvent.DailyEventSessionStates.joined)
                    {
                        if(!isAnimationBusy())
                        {
                            playAnim(stickerIdleAnim, false);
                        }
                    }
                    else
                    {
                        // Same pattern as the win path: lost_enter is requested until lost_idle
                        // plays, and its completion chains to the loop.
                        if(this.skeleton.currentAnimation != lostIdleAnim)
                        {
                            this.pendingAnim = lostEnterAnim;
                            playAnim(pendingAnim, false);
                        }
                        if(!isAnimationBusy())
                        {
                            playAnim(lostIdleAnim, true);
                        }
                    }
                }
            }
        }
    }


    /**
     * Scales the fill bone horizontally by smooth progress over the target, capped at 1; for
     * example 30 of 120 gives 0.25, and progress past the target keeps the bar full.
     */
    public final void updateBarFill()
    {
        float barSize = this.event.getSmoothProgress();
        float total = this.event.getTargetValue();
        float percentage = barSize / total;
        barFillBone.setScaleX(Math.min(1, percentage));

    }


    /**
     * Places the player and AI markers on the weekly competitive bar's path constraints. The bar's
     * range is one of five equal steps of the target, chosen from the leading progress, so markers
     * spread over a short bar early in the event.
     */
    public final void updateConstraints()
    {

        int total = this.event.getTargetValue();
        int[] thresholds = {0, 0, 0, 0, 0};
        //Default case bar value split equally
        for(int i=0; i<thresholds.length;i++)
        {
            // Cumulative fifths: target 100 gives 20, 40, 60, 80, 100. Integer division drops the
            // remainder, so target 102 also ends at 100.
            thresholds[i] = (i>0? thresholds[i-1] : 0)  + total/5;
        }
        int maxProgress = this.event.getDisplayedProgress();
        // maxProgress becomes the highest of the player's displayed progress and every AI's target
        // progress.
        for(int i=0; i<this.event.aiPlayers.length;i++)
        {
            int p = this.event.aiPlayers[i].getTargetProgress();
            if(p > maxProgress) maxProgress = p;
        }
        int iIndex = 0;
        // Keeps the last step whose 80% the leader has reached. With target 100 and leader 50, 0.8
        // times 60 is 48, which qualifies, but 0.8 times 80 is 64, which does not, giving index 2
        // and range 60; below the first step the index stays 0.
        for(int i=0; i<thresholds.length;i++)
        {
            if(maxProgress >= thresholds[i] * 0.8f)
            {
                iIndex = i;
            }
        }
        iIndex = (int)Utility.clamp(0.0f, 4, iIndex);

        // The first call jumps straight to the chosen step; later calls ease barMaxValue a tenth
        // of the way with Utility.lerp and round up, so the range changes gradually.
        if(this.barMaxValue == 0)
        {
            this.barMaxValue = thresholds[iIndex];
        }
        else
        {
            this.barMaxValue = (int) Math.ceil(Utility.lerp(this.barMaxValue, thresholds[iIndex], 0.1f));
        }

        // Before the last step is in use, markers stop at 80% of the path; for example range 60
        // with player smooth progress 54 gives 0.9, capped to 0.8. On the last step they can reach
        // the end.
        float c = iIndex >= 4 ? 1 : 0.8f;

        ((PathConstraint)this.constraintsByName.get("player")).setPosition(Math.min(c, this.event.getSmoothProgress() / this.barMaxValue));
        // AI i drives the constraint named "AI<i+1>", so the skeleton needs one such constraint
        // per AI player.
        for(int i=0; i<this.event.aiPlayers.length;i++)
        {
            float progress = this.event.aiPlayers[i].getDisplayedProgress();
            ((PathConstraint)this.constraintsByName.get("AI"+(i+1))).setPosition(Math.min(c, progress / this.barMaxValue));
        }
    }

    /**
     * Per-frame logic: runs an expired scheduled callback, refreshes the state copy and animation,
     * places the skeleton on the anchor, updates collision boxes, swaps panel and plane
     * attachments, then applies state-specific bone and bar changes. render() relies on the
     * positions set here.
     */
    public void update()
    {
        // The timer is stopped before the callback runs so it cannot fire again on later ticks;
        // the callback is cleared afterwards.
        if(animTimer.tick())
        {
            animTimer.stop();
            if(this.pendingCallback!=null){
                this.pendingCallback.run();
            }
            this.pendingCallback = null;
        }
        this.state = this.event.state;
        updateState();
        // The skeleton follows the anchor's world position and takes its X scale on the root bone;
        // refresh recomputes the pose before the collision boxes are updated from it, so touches
        // test the current frame's layout.
        this.skeleton.skeleton.setPosition(this.anchorBone.getWorldX(), this.anchorBone.getWorldY());
        this.skeleton.skeleton.getRootBone().setScale(this.anchorBone.getScaleX());
        this.skeleton.refresh();
        this.collision.update();
        // For example attachment "red" shows "panel/red_Lost" during the three lost animations and
        // "panel/red" otherwise.
        if(this.attachment != null )
        {
            if(this.skeleton.currentAnimation == lostEnterAnim ||  this.skeleton.currentAnimation == lostIdleAnim || this.skeleton.currentAnimation == lostClickAnim)
            {
                skeleton.skeleton.setAttachment( "panel", "panel/"+this.attachment + "_Lost");
            }
            else
            {
                skeleton.skeleton.setAttachment( "panel", "panel/"+this.attachment);
            }
        }
        // Daily cards show the first AI player's plane attachment except during the three enter
        // animations, unless the skeleton's event has already fired during them.
        if(this.event.isDaily && ((this.skeleton.currentAnimation != enterAnim && this.skeleton.currentAnimation != enterFromLostAnim && this.skeleton.currentAnimation != stickerEnterFromWonAnim) || eventTriggered)){
            if(this.event.aiPlayers!=null)
            this.skeleton.skeleton.setAttachment( "AI_plane", this.event.aiPlayers[0].randomSoloCompetitiveAttachment);
        }

        switch (state)
        {
            case started:{
                setButtonBoxes("battleButton", "battle_box", "joinButton", "join_box");
                // Only daily cards with a downloadable bundle, while the events screen is not
                // idle, hide the battle button during a download and finish a join that was
                // deferred by the download.
                if(this.event.isDaily && !this.event.screenEvents.isIdleState() && !this.event.bundleName.equals("default"))
                {
                    boolean HAS_BUNDLE = AssetsBundleManager.isBundlePreloaded(this.event.bundleName);
                    boolean IS_DOWNLOADING = AssetsBundleManager.isBundlePreloading(this.event.bundleName);
                    if(HAS_BUNDLE && this.joinedWhileDownloading)
                    {
                        this.event.tryStart();
                        trackAction("autoJoinedAfterDownload");
                        // Breaking here skips the battle bone scaling for this frame after the
                        // deferred join is started.
                        break;
                    }
                    if(IS_DOWNLOADING)
                    {
                        this.battleBone.setScale(0);
                    }
                    else
                    {
                        this.battleBone.setScale(1);
                    }
                }
            } break;
            case joined:{
                if(this.event.isSolo )
                {
                    updateBarFill();

                    // Weekly solo cards for the daily-battle and daily-challenge objectives show
                    // their join button only while the matching daily slot is active: slot 1 for
                    // battles, slot 2 for challenges.
                    if(!this.event.isDaily )
                    {
                        if(this.event.objective.equals(GalaxyEvent.Objective.win_daily_battles))
                        {
                            if(GalaxyEventsManager.getDailySlot1().isActive())
                            {
                                joinBone.setScale(1);
                            }
                            else
                            {
                                joinBone.setScale(0);
                            }
                        }
                        else if(this.event.objective.equals(GalaxyEvent.Objective.win_daily_challenges))
                        {
                            if(GalaxyEventsManager.getDailySlot2().isActive())
                            {
                                joinBone.setScale(1);
                            }
                            else
                            {
                                joinBone.setScale(0);
                            }
                        }
                    }
                }
                else
                {
                    // Competitive daily cards update the crown and the shared bar handle;
                    // competitive weekly cards update the per-player markers.
                    if(this.event.isDaily)
                    {
                        updateCrown();
                        updateBarHandle();
                    }
                    else{
                        this.updateConstraints();
                    }
                }
            } break;
            case ended:{
                if(this.event.isDaily)
                {
                    // Once an ended daily event is no longer active, a won reward that is given
                    // but not flagged pending is claimed here, and the battle bone eases back
                    // toward full scale.
                    if(!this.event.isActive() )
                    {
                        if(this.event.isPlayerWinner() && this.event.isRewardGiven() && !this.event.isRewardPending)
                        {
                            this.event.claimReward();
                        }
                        battleBone.setScale(Utility.lerpWithDeadZone(battleBone.getScaleX(), 1));
                    }
                    if(this.event.sessionState== GalaxyEvent.DailyEventSessionStates.joined )
                    {
                        if(this.event.isSolo)
                        {
                            updateBarFill();
                        }
                        else
                        {
                            this.updateBarHandle();

                        }
                    }
                    updateCrown();
                }
                // With isRewardPending set, the join and chest bones are hidden; both may be
                // missing from the skeleton, hence the null checks.
                if(this.event.isRewardPending)
                {
                    if(joinBone != null)
                    {
                        joinBone.setScale(0);
                    }
                    if(this.treasureChestBone != null)
                    {
                        this.treasureChestBone.setScale(0);
                    }
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Only the event id 21 is handled; it sets eventTriggered, which update() reads when choosing
     * the daily AI plane attachment.
     */
    @Override
    public void animationEventOfSkeleton(final int animationID, final float time, final String intValue) {
        if(animationID==21)
        {
            eventTriggered = true;
        }
    }

    /**
     * Carries out the action behind each click once its animation finishes, and chains each
     * one-shot entry to the loop that follows it. The sticker click check is a separate if, so the
     * else-if chain below still runs for the same id.
     */
    @Override
    public void animationStateCompleteOfSkeleton(final int animationID) {
        if(animationID == stickerClickAnim)
        {
            // When tryStart fails, the card loops the sticker idle and sets
            // joinedWhileDownloading, so update() retries tryStart once the daily bundle is
            // preloaded.
            if(this.event.tryStart())
            {
                if(this.autoJoin)
                {
                    trackAction("autoJoinClicked");
                }
                else
                {
                    trackAction("joined");
                }
                this.autoJoin = false;
                this.joinedWhileDownloading = false;
                pendingAnim = enterAnim;
                skeleton.playAnimation(pendingAnim, false);
                headline=headline.replace("$target$", this.event.getTargetValue()+"");
                // Replaces a $target$ placeholder left in joinedTitle when the target was 0 at
                // construction.
                joinedTitle=joinedTitle.replace("$target$", this.event.getTargetValue()+"");
            }
            else
            {
                trackAction("joinedBeforeDownload");
                joinedWhileDownloading = true;
                skeleton.playAnimation(stickerIdleAnim,true);
            }
        }

        if(animationID == clickAnim)
        {
            // Weekly cards for the daily-battle or daily-challenge objectives start the matching
            // daily slot rather than a level, then return to the idle loop.
            if(this.event.objective.equals(GalaxyEvent.Objective.win_daily_battles) || this.event.objective.equals(GalaxyEvent.Objective.win_daily_challenges))
            {
                if(this.event.objective.equals(GalaxyEvent.Objective.win_daily_battles)){
                    GalaxyEventsManager.getDailySlot1().tryStart();
                }
                else GalaxyEventsManager.getDailySlot2().tryStart();
                skeleton.playAnimation(idleAnim, true);
            }
            else{
                // The "default" bundle does not launch its own level. From the gameplay
                // level-clear screen it saves the star rating and opens view 502 on the last
                // level, or advances otherwise; from the dynamic level select it opens view 500,
                // and any other view does nothing.
                if(this.event.bundleName.equals("default")){
                    if(GameManager.currentView instanceof ViewGameplay){
                        if(ViewGameplay.levelEndScreen instanceof ScreenLevelClearSkinRewards){
                            if(LevelInfo.getCurrentLevel().getIndex()>=LevelInfo.getLastLevelIndex()){
                                // ScoreManager.getTotalEnemies() of 0 makes this integer division throw
                                // if both getters return integers.
                                float totalScore=(ScoreManager.getKills()/ScoreManager.getTotalEnemies())*100.0f;
                                LevelInfo.saveStarRating(totalScore,LevelInfo.getCurrentLevel().isBossLevel);
                                Game.setView(502);
                            }
                            else{
                                ((ScreenLevelClearSkinRewards)ViewGameplay.levelEndScreen).advanceLevel();
                            }
                        }
                    }
                    else if(GameManager.currentView instanceof ViewLevelSelectDynamic){
                        Game.setView(500);
                    }
                    return;
                }
                skeleton.playAnimation(idleAnim, true);
                // The indices come from the extracted bundle's levels folder; null, from a missing
                // folder or a failed listing, falls through to the wait dialog.
                Integer[] levelIndices = loadLevelIndices();
                if(AssetsBundleManager.isBundlePreloaded(this.event.bundleName) && levelIndices!=null){
                    JsonValue levelData = new JsonValue(JsonValue.ValueType.object);
                    // The pool is shared, so switching to another daily bundle rebuilds it and
                    // draws start over; clicking the same bundle again keeps drawing from the
                    // existing pool.
                    if(dailyLevelPool==null || !this.event.bundleName.equals(poolBundleName)){//if daily level pool is not there then create one
                        poolBundleName=this.event.bundleName;//create respective pool only if event changes
                        dailyLevelPool=new NumberPool(levelIndices);
                    }
                    // Builds a minimal level description (area 1, not a boss level, fixed names,
                    // Mission set to the drawn index), makes it current, and records which bundle
                    // that index belongs to before switching to view 500.
                    int levelIndex=(Integer) dailyLevelPool.getNext();
                    levelData.addChild("area", new JsonValue(1L));
                    levelData.addChild("displayName", new JsonValue("Daily Challenge"));
                    levelData.addChild("isBossLevel", new JsonValue(false));
                    levelData.addChild("name", new JsonValue("Daily Challenge"));
                    levelData.addChild("Mission", new JsonValue(levelIndex));
                    LevelInfo.assignCurrentLevel(Level.create(levelIndex, levelData));
                    JSONLevelInfoReader.addGeneratedBundle(levelIndex, this.event.bundleName);
                    AssetsBundleManager.addBundleNames(this.event.bundleName);
                    Game.setView(500);
                }
                else{
                    PlatformService.showOkDialog("Please wait","Event Assets are downloading");
                }
            }
        }

        else if(animationID == pendingAnim)
        {
            // A finished enterAnim shows the tutorial automatically and has no follow-up below;
            // once pendingAnim is cleared, updateState picks the joined idle on the next frame.
            if(pendingAnim == enterAnim){
                showTutorial(true);
            }
            if(pendingAnim==wonEnterAnim)
            {
                skeleton.playAnimation(wonIdleAnim,true);
            }
            else if(this.pendingAnim == claimedEnterAnim)
            {
                skeleton.playAnimation(claimedIdleAnim,true);
            }
            else if(this.pendingAnim == lostEnterAnim)
            {
                skeleton.playAnimation(lostIdleAnim,true);
            }
            else if(this.pendingAnim == enterFromLostAnim)
            {
                // The tutorial appears only when the restart actually left the event joined.
                boolean justJoined = this.joinedFromLost && this.event.state == GalaxyEvent.EventStates.joined;
                if(justJoined)
                {
                    showTutorial(true);
                }
                this.joinedFromLost = false;
                skeleton.playAnimation(this.stickerIdleAnim,true);
            }
            else if(this.pendingAnim == stickerEnterFromWonAnim)
            {
                boolean justJoined = this.joinedFromLost && this.event.state == GalaxyEvent.EventStates.joined;
                if(justJoined)
                {
                    showTutorial(true);
                }
                this.joinedFromLost = false;
                skeleton.playAnimation(this.stickerIdleAnim,true);
            }
            // Clearing pendingAnim ends the busy state so updateState can choose animations again.
            pendingAnim=-999;
        }

        else if(animationID == wonClickAnim)
        {
            // Claims the reward, then a daily event is reset and, if that returns it to started,
            // plays the sticker entry back from the won card; otherwise the won idle stays. Weekly
            // cards move to the claimed idle.
            this.event.claimReward();
            trackAction("rewardClaimed");
            if(this.event.isDaily)
            {
                this.event.resetEvent();

                if(this.event.state == GalaxyEvent.EventStates.started) {
                    eventTriggered = false;
                    pendingAnim = stickerEnterFromWonAnim;
                    playAnim(pendingAnim, false);
                }
                else {
                    playAnim(wonIdleAnim, true);
                }

            }
            else
            {

                playAnim(claimedIdleAnim, true);
            }
        }

        else if(animationID == lostClickAnim)
        {
            // Only daily cards react: the event is reset and, when it is started again, joined at
            // once with the enter-from-lost entry; weekly cards never start this animation from
            // onTouch.
            if(this.event.isDaily)
            {
                this.event.resetEvent();
                if(this.event.state == GalaxyEvent.EventStates.started)
                {
                    this.event.tryStart();
                    if(this.autoJoin)
                    {
                        trackAction("autoJoinedClickFromLost");
                    }
                    else
                    {
                        trackAction("joinedFromLost");
                    }
                    this.autoJoin = false;
                    this.joinedFromLost = true;
                    this.joinedWhileDownloading = false;
                    this.eventTriggered = false;
                    pendingAnim = enterFromLostAnim;
                    playAnim(pendingAnim, false);
                }
                else
                {
                    playAnim(lostIdleAnim, true);
                }
            }
        }

        else if( animationID == pendingEnterAnim)
        {
            // A successful level advance delays the return to idle by 0.5 s through
            // scheduleCallback; pendingEnterAnim stays nonzero until then, so isDynamicAnimPlaying
            // keeps updateState from replacing the animation.
            if(this.event.metaGame.advanceLevel()){
                scheduleCallback(0.5f, new Runnable() {
                    @Override
                    public void run() {
                        pendingEnterAnim = 0;
                        skeleton.playAnimation(idleAnim, true);
                    }
                });
            }
            else{
                pendingEnterAnim = 0;
                skeleton.playAnimation(idleAnim, true);
            }
        }

        else if(animationID == dynamicEnterAnim)
        {
            // Cleared first so isDynamicAnimPlaying stops reporting busy; the dynamic idle set
            // with it then loops.
            dynamicEnterAnim = 0;
            this.event.metaGame.advanceLevel();
            skeleton.playAnimation(this.dynamicIdleAnim, true);
        }

    }

    /**
     * Returns {0, 1, ..., n-1} for the n entries in the local extracted bundle's levels folder, so
     * three files give {0, 1, 2}; the entries' names are not read. Returns null when the folder is
     * absent or any exception occurs.
     */
    public final Integer[] loadLevelIndices()
    {
        try
        {
            FileHandle bundle = Gdx.files.local("assets_bundles_extracted/"+this.event.bundleName+"/levels");
            if(!bundle.exists())
            {
                return null;
            }
            else
            {
                FileHandle[] levels = bundle.list();
                Integer[] levelIndices = new Integer[levels.length];
                for(int i = 0; i < levels.length; i++)
                {
                    levelIndices[i] = i;
                }
                return levelIndices;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Simulates an automatic touch at the join bone, or at the battle bone when there is no join
     * bone; onTouch only acts if a collision box covers that point.
     */
    public void triggerTouchAtButton(){
        if(this.joinBone!=null){
            onTouch((int)this.joinBone.getWorldX(), (int)this.joinBone.getWorldY(), true);
        }
        else if(this.battleBone!=null){
            onTouch((int) this.battleBone.getWorldX(), (int) this.battleBone.getWorldY(), true);
        }
    }

    /**
     * Exceptions from disposing the skeleton are printed and swallowed so disposal does not throw.
     */
    public void dispose()
    {
       try {
            skeleton.dispose();
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
    }

    /**
     * Competitive cards draw the player's rounded-up smooth progress with a tinted "You" label,
     * and each AI's displayed progress and name at its paired bones; solo cards draw
     * "progress/target", e.g. "7/20". Text scale is the bone's X scale times the anchor's.
     */
    public final void drawPlayerCount(PolygonSpriteBatch polygonSpriteBatch)
    {
        if(!this.event.isSolo)
        {
            if(this.event.aiPlayers == null) return;

            int value = (int) Math.ceil(this.event.getSmoothProgress());
            ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,value+"",playerCountBone.getWorldX(),playerCountBone.getWorldY(),playerCountBone.getScaleX()*this.anchorBone.getScaleX());
            ScreenEvents.timerFont.drawCenteredTinted(polygonSpriteBatch,"You",playerNameBone.getWorldX(),playerNameBone.getWorldY(),playerNameBone.getScaleX()*this.anchorBone.getScaleX(),40,254,135,255);
            for(int i=0; i<this.event.aiPlayers.length;i++)
            {
                int AIvalue = (int) Math.ceil(this.event.aiPlayers[i].getDisplayedProgress());
                ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,AIvalue+"",aiCountBones[i].getWorldX(),aiCountBones[i].getWorldY(),aiCountBones[i].getScaleX()*this.anchorBone.getScaleX());
                ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,this.event.aiPlayers[i].getName()+"",aiNameBones[i].getWorldX(),aiNameBones[i].getWorldY(),aiNameBones[i].getScaleX()*this.anchorBone.getScaleX());
            }
        }
        else
        {
            int value = (int) Math.ceil(this.event.getSmoothProgress());

            ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,value+"/"+this.event.getTargetValue(),this.playerCountBone.getWorldX(),this.playerCountBone.getWorldY(),this.playerCountBone.getScaleX()*this.anchorBone.getScaleX());
        }
    }

    /**
     * Draws the prefix and the countdown to paramEndTime measured from GalaxyEventsManager's event
     * date. Weekly cards shift each string right by half its measured width, so text starts at the
     * bone instead of centring on it; daily cards centre both.
     */
    public final void drawTimer(PolygonSpriteBatch polygonSpriteBatch, String prefix, long paramEndTime)
    {
        float txtWidth =0;
        float numWidth=0;
        String AcutalTextOfTime;
        if(!this.event.isDaily){
            txtWidth = ScreenEvents.timerFont.measureWidth(prefix)/2 ;
            AcutalTextOfTime = Time.formatCountdown(paramEndTime -GalaxyEventsManager.getEventDate().getTime());
            numWidth = ScreenEvents.timerFont.measureWidth(AcutalTextOfTime)/2;
        }

        if(this.timerTextBone != null) ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,prefix,timerTextBone.getWorldX()+txtWidth,timerTextBone.getWorldY(),timerTextBone.getScaleX()*this.anchorBone.getScaleX()*anchorBone.getScaleX());
        ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,Time.formatCountdown(paramEndTime -GalaxyEventsManager.getEventDate().getTime()),timeBone.getWorldX()+numWidth,timeBone.getWorldY(),timeBone.getScaleX()*this.anchorBone.getScaleX());

    }

    /**
     * Clears the per-visit flags and the overlay; an event flagged isRewardPending is reset first.
     */
    public void reset()
    {
        if(this.event.isRewardPending)
        {
            this.event.resetEvent();
        }
        this.joinedFromLost = false;
        this.joinedWhileDownloading = false;
        this.fadeAlpha = 0;
    }
    /**
     * Maps the slot name to the analytics card name that trackAction extends with "Clicked"; for
     * example "dailySlot1" logs "dailyEventCard1Clicked", and any other slot gives "NA".
     */
    public final String cardNameForSlot(GalaxyEvent event) {
        switch (event.slotName) {
            case "weeklySlot1": return "weeklyEventCard1";
            case "weeklySlot2": return "weeklyEventCard2";
            case "dailySlot1": return "dailyEventCard1";
            case "dailySlot2": return "dailyEventCard2";
            default:           return "NA";
        }
    }
    /**
     * Alpha, 0 to 255, of the full-screen black rectangle drawn under the card; reset() sets it
     * back to 0.
     */
    public float fadeAlpha;
    /**
     * Draws the dim overlay, the skeleton, then state-specific text pinned to bones, then debug
     * labels. It switches on the state copy refreshed by update().
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {
        // For downloadable bundles the overlay fades in toward 255 while displayed progress lags
        // current progress and the screen is not idle, and fades out again once they match.
        if(!this.event.bundleName.equals("default")){
            if(this.event.getDisplayedProgress()!=this.event.getCurrentProgress())
            {
                if(!this.event.screenEvents.isIdleState())
                    this.fadeAlpha = Utility.lerp(this.fadeAlpha, 255, 0.1f);
            }
            else
            {
                this.fadeAlpha = Utility.lerpWithDeadZone(this.fadeAlpha, 0.1f);
            }
        }

        if(this.fadeAlpha!=0){
            // The rectangle starts 20% before the virtual screen on each axis and spans 140% of
            // it, so it overhangs every edge.
            Bitmap.drawPixelRect(polygonSpriteBatch, -0.2f * GameManager.virtualWidth, -0.2f * GameManager.virtualHeight, 1.4f * GameManager.virtualWidth, 1.4f * GameManager.virtualHeight, 0, 0, 0, (int) this.fadeAlpha);
        }
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        switch(state)
        {
            case started: case not_started: {
                // Started cards count down to endTime with "Ends in :", not-started cards to
                // startTime with "Starts in :".
                if(this.state.equals(GalaxyEvent.EventStates.started)){
                    drawTimer(polygonSpriteBatch, "Ends in :",this.event.endTime);
                }
                else      drawTimer(polygonSpriteBatch, "Starts in :",this.event.startTime);

                if(this.event.isDaily)
                {
                    if(!this.event.bundleName.equals("default")){
                        boolean HAS_BUNDLE = AssetsBundleManager.isBundlePreloaded(this.event.bundleName);
                        boolean IS_DOWNLOADING = AssetsBundleManager.isBundlePreloading(this.event.bundleName);
                        // While a daily bundle is still downloading, the download percentage
                        // replaces the headline and message.
                        if(IS_DOWNLOADING && !HAS_BUNDLE)
                        {
                            ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch, "` DOWNLOADING : " + AssetsBundleManager.getDownloadProgress(this.event.bundleName) + "%", anchorBone.getWorldX(),anchorBone.getWorldY(), textScale*anchorBone.getScaleX()*anchorBone.getScaleX());
                        }
                        else
                        {
                            // Daily headlines and messages are offset by half their scaled width
                            // so they start at the bone; weekly ones are centred on it and use a
                            // different tint.
                            ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX()+(1*ScreenEvents.titleFont.measureWidth(headline)*textScale*titleBone.getScaleX()/2),titleBone.getWorldY(),titleBone.getScaleX()*textScale*anchorBone.getScaleX(),250,214,44,255);
                            mainTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(mainTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                        }
                    }
                    else{
                        ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX()+(1*ScreenEvents.titleFont.measureWidth(headline)*textScale*titleBone.getScaleX()/2),titleBone.getWorldY(),titleBone.getScaleX()*textScale*anchorBone.getScaleX(),250,214,44,255);
                        mainTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(mainTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                    }
                }
                else
                {
                    ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX(),titleBone.getWorldY(),titleBone.getScaleX()*textScale*anchorBone.getScaleX(),19,236,255,255);
                    mainTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                }
                break;
            }
            // Joined cards always show counts and the joined title; the daily countdown targets
            // the current session's end and is shown only when the session is joined.
            case joined: {
                drawPlayerCount(polygonSpriteBatch);
                if(this.timerTextBone!=null) {
                    ScreenEvents.timerFont.drawScaled(polygonSpriteBatch, "Ends in :", timerTextBone.getWorldX(), timerTextBone.getWorldY() - (ScreenEvents.timerFont.getLineHeight() / 2), timerTextBone.getScaleX() * anchorBone.getScaleX());
                }
                if(this.event.isDaily)
                {
                    if(this.event.sessionState.equals(GalaxyEvent.DailyEventSessionStates.joined))
                    {
                        ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,Time.formatCountdown(this.event.currentDailyEventSessionEndTime -GalaxyEventsManager.getEventDate().getTime()),timeBone.getWorldX(),timeBone.getWorldY(),timeBone.getScaleX()*this.anchorBone.getScaleX());
                    }
                }
                else
                {
                    ScreenEvents.timerFont.drawScaled(polygonSpriteBatch,Time.formatCountdown(this.event.endTime -GalaxyEventsManager.getEventDate().getTime()),timeBone.getWorldX(),timeBone.getWorldY()-(ScreenEvents.timerFont.getLineHeight()/2),timeBone.getScaleX()*this.anchorBone.getScaleX());
                }
                // Solo cards repeat their headline and message only while the enter animation
                // plays.
                if(this.skeleton.currentAnimation == this.enterAnim){
                    if(this.event.isSolo){
                        if(this.event.isDaily){
                            ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX()+(1*ScreenEvents.titleFont.measureWidth(headline)*textScale*titleBone.getScaleX()/2),titleBone.getWorldY(),titleBone.getScaleX()*textScale*anchorBone.getScaleX(),250,214,44,255);
                            mainTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(mainTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                        }
                        else{
                            ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX(),titleBone.getWorldY(),titleBone.getScaleX()*textScale*anchorBone.getScaleX(),19,236,255,255);
                            mainTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                        }
                    }
                }
                ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.joinedTitle,joinedTitleBone.getWorldX(),joinedTitleBone.getWorldY(),joinedTitleBone.getScaleX()*textScale*anchorBone.getScaleX(),19,236,255,255);
                break;
            }
            case ended:{

                // Ended daily cards show a zero countdown, a next-event countdown once the event
                // is inactive, a result text box and a title message chosen from the result.
                if(this.event.isDaily)
                {
                    ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch, "` 0h 0m", this.timeBone.getWorldX(), this.timeBone.getWorldY(), this.timeBone.getScaleX() * this.anchorBone.getScaleX());
                    if(!this.event.isActive() )
                    {
                        ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,"Next Event in :",this.battleBone.getWorldX(),this.battleBone.getWorldY(),this.anchorBone.getScaleX());
                        ScreenEvents.timerFont.drawCenteredScaled(polygonSpriteBatch,"`"+Time.formatCountdown(this.event.endTime -GalaxyEventsManager.getEventDate().getTime()),this.battleBone.getWorldX(),this.battleBone.getWorldY()+30,this.anchorBone.getScaleX());
                    }
                    String message = "YOU LOST THE EVENT";
                    if(this.event.isPlayerWinner())
                    {

                        if(this.event.isRewardPending)
                        {
                            this.nextWeekTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(nextWeekTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);

                        }
                        else
                        {

                            this.claimTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(nextWeekTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                        }
                        message = "YOU WON THE EVENT";


                    }
                    else
                    {
                        String soloMessage;
                        // In this daily branch the lost condition below reduces to "not solo", so
                        // soloMessage is used only for daily solo losses with a winner: "YOU LOST
                        // THE EVENT" for the "joinedAndLost" winner name, an empty title
                        // otherwise.
                        if(this.event.getWinnerName().equals("joinedAndLost") && this.event.isSolo)
                        {
                            soloMessage = "YOU LOST THE EVENT";
                        }
                        else
                        {
                            soloMessage = "";
                        }

                        if(this.event.hasNoWinner())
                        {

                            if(this.event.isSolo)
                            {
                                message = "EVENT ENDED";
                            }
                            else
                            {
                                message = "YOU MISSED THE EVENT";
                            }

                            this.comeBackTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(nextWeekTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);

                        }

                        else if(!this.event.isDaily || !this.event.isSolo)
                        {

                            this.lostTextBox.render(polygonSpriteBatch,textBone.getWorldX()+(nextWeekTextBox.width/2),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);

                        }
                        else
                        {
                            message = soloMessage;
                        }

                        if(this.event.sessionState == GalaxyEvent.DailyEventSessionStates.joined)
                        {
                            drawPlayerCount(polygonSpriteBatch);
                        }
                    }
                    // During the sticker, click, won and enter-from-lost animations the message
                    // starts at the title bone; other animations centre it on the joined title
                    // bone.
                    if(this.skeleton.currentAnimation == this.stickerIdleAnim || this.skeleton.currentAnimation == this.stickerClickAnim || this.skeleton.currentAnimation == enterFromLostAnim || this.skeleton.currentAnimation == wonClickAnim || this.skeleton.currentAnimation == wonIdleAnim)
                    {
                        ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,message,this.titleBone.getWorldX()+((this.titleBone.getScaleX()*this.anchorBone.getScaleX()*ScreenEvents.titleFont.measureWidth(message))/2),this.titleBone.getWorldY(),this.titleBone.getScaleX()*this.anchorBone.getScaleX(),250,214,44,255);
                    }
                    else
                    {
                        ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,message,joinedTitleBone.getWorldX(),joinedTitleBone.getWorldY(),joinedTitleBone.getScaleX()*this.anchorBone.getScaleX(),250,214,44,255);
                    }
                }
                else
                {
                    // Weekly ended cards count down to lastSyncTime and replace the headline with
                    // the result before drawing it.
                    drawTimer(polygonSpriteBatch, "Next Event In :", this.event.lastSyncTime);
                    if(this.event.isPlayerWinner())
                    {
                        if(this.event.isRewardPending)
                        {
                            headline = "YOU WON THE EVENT";

                            this.nextWeekTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);

                        }
                        else
                        {
                            headline = "YOU WON THE EVENT";
                            this.claimTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);

                        }
                    }
                    else
                    {
                        // A winner name of "not_set" selects the missed message and the come-back
                        // box; any other non-winning result gets the lost text.
                        if(this.event.getWinnerName().equals("not_set"))
                        {
                            headline = "YOU MISSED THE EVENT";
                            this.comeBackTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);


                        }
                        else
                        {
                            headline = "YOU LOST THE EVENT";
                            this.lostTextBox.render(polygonSpriteBatch,textBone.getWorldX(),textBone.getWorldY(),textBone.getScaleX()*anchorBone.getScaleX(),255, 255, 255, 255);
                        }
                    }
                    drawPlayerCount(polygonSpriteBatch);
                    ScreenEvents.titleFont.drawCenteredTinted(polygonSpriteBatch,this.headline,titleBone.getWorldX(),titleBone.getWorldY(),titleBone.getScaleX()*anchorBone.getScaleX(),19,236,255,255);

                }
                break;
            }

            default:
                break;
        }

        // Debug-only bundle status at the anchor: ready takes precedence over downloading.
        if (Debug.topLevelDebug && this.event.bundleName != null && !this.event.bundleName.equals("default")) {
            boolean isDownloading = AssetsBundleManager
                    .isBundlePreloading(this.event.bundleName);

            boolean isReady = AssetsBundleManager
                    .isBundlePreloaded(this.event.bundleName);


            if (isReady) {
                Bitmap.drawTextColored(
                        polygonSpriteBatch,
                       "Bundle Ready",
                        anchorBone.getWorldX(),
                        anchorBone.getWorldY(),
                        0,
                        0,
                        255,
                        255
                );
            }
            else if (isDownloading) {
                Bitmap.drawTextColored(
                        polygonSpriteBatch,
                        "Downloading...",
                        anchorBone.getWorldX(),
                        anchorBone.getWorldY() ,
                        0,
                        0,
                        255,
                        255
                );
            }
            else {
                Bitmap.drawTextColored(
                        polygonSpriteBatch,
                        "Not downloaded",
                        anchorBone.getWorldX(),
                        anchorBone.getWorldY() ,
                        0,
                        0,
                        255,
                        255
                );
            }
        }
        if(Debug.topLevelDebug){
            // Debug label of the current animation's cached name and the state copy, drawn above
            // and left of the anchor.
            Bitmap.drawTextColored(polygonSpriteBatch,PlatformService.getCachedValue(this.skeleton.currentAnimation)+"+"+this.state,this.anchorBone.getWorldX()-100 , this.anchorBone.getWorldY()+100, 255, 255, 255, 255);
        }
    }

    /**
     * Plays "<prefix>_<variation>_idle_<aiCount>_enter" once and stores the matching "_idle" loop;
     * for example competitive variation 1 with 3 AIs plays "competitive_1_idle_3_enter", then
     * loops "competitive_1_idle_3_idle" after the meta game advances.
     */
    public void playDynamicIdle(int aiCount)
    {
        String PREFIX = this.event.isSolo ? "solo" : "competitive";
        this.dynamicEnterAnim = PlatformService.hashString(PREFIX + "_" + this.event.animation.getAnimVariation() + "_idle_" + aiCount + "_enter");
        this.dynamicIdleAnim = PlatformService.hashString(PREFIX + "_" + this.event.animation.getAnimVariation() + "_idle_" + aiCount + "_idle");
        skeleton.playAnimation(this.dynamicEnterAnim, false);
    }
    /**
     * Uses the same enter name as playDynamicIdle but tracks it as pendingEnterAnim, whose
     * completion returns to idleAnim through the level-advance branch.
     */
    public void playDynamicEnter(int aiCount){
        String PREFIX = this.event.isSolo ? "solo" : "competitive";
        this.pendingEnterAnim = PlatformService.hashString(PREFIX + "_" + this.event.animation.getAnimVariation() + "_idle_" + aiCount + "_enter");
        skeleton.playAnimation(this.pendingEnterAnim, false);
    }

    /**
     * Hit-tests the point against the skeleton's collision boxes. Info and chest boxes act in any
     * state; the join or battle box only starts the click animation for the current state, and the
     * action runs when that animation completes. Returns true when the touch was consumed.
     */
    public boolean onTouch(int xxx, int yyy, boolean autoJoin)
    {
        String hitBoxName = this.collision.getCollidedBoxName(xxx, yyy);

        if(hitBoxName.equals("info_box"))
        {
            showTutorial(false);
            return true;
        }
        else if(hitBoxName.equals("chest_box"))
        {

            this.event.queueChest(this.anchorBone);
            return true;
        }

        // Each state maps the button to its own click: sticker click to join, click to play, and
        // won or lost click on ended cards.
        if(this.state == GalaxyEvent.EventStates.started)
        {
            if(hitBoxName.equals("join_box") || hitBoxName.equals("battle_box")){
                this.autoJoin = autoJoin;
                this.playAnim(this.stickerClickAnim, false);
                return true;
            }
        }
        else if(this.state == GalaxyEvent.EventStates.joined)
        {
            if(hitBoxName.equals("join_box") || hitBoxName.equals("battle_box"))
            {
                this.playAnim(this.clickAnim, false);
                return true;
            }
        }
        else if(this.state == GalaxyEvent.EventStates.ended)
        {

            if(hitBoxName.equals("join_box") || hitBoxName.equals("battle_box"))
            {
                if(this.event.isDaily)
                {
                    if(this.event.isPlayerWinner())
                    {
                        playAnim(wonClickAnim, false);
                    }
                    else
                    {
                        this.autoJoin = autoJoin;
                        playAnim(lostClickAnim, false);
                    }
                }
                else if(this.event.isPlayerWinner())
                {
                    playAnim(wonClickAnim, false);
                }

                // Weekly cards that did not win start nothing but still consume the button touch.
                return true;

            }

        }
        return false;
    }

    /**
     * displayInfo must hold a "tutorialInfo" object with "tutorialAnim" and "tutorialMessage";
     * Auto is true after a finished entry and false from the info box.
     */
    public final void showTutorial(boolean Auto)
    {
        JsonValue timerInfo = this.event.displayInfo.get("tutorialInfo");
        this.event.screenEvents.showTutorial(this.event,timerInfo.getString("tutorialAnim"), timerInfo.getString("tutorialMessage"), Auto);
    }

    /**
     * Only one callback can wait at a time; a second call replaces it and restarts the timer with
     * the new duration.
     */
    public final void scheduleCallback(float time, Runnable runnable){
        animTimer.setDuration(time);
        animTimer.startIfSet();
        pendingCallback=runnable;
    }

    /**
     * Starting only when the id differs lets per-frame callers repeat a request without restarting
     * the animation; the skeleton is refreshed at once so the new pose applies before drawing.
     */
    public final void playAnim(int anim, boolean loop){

        if(this.skeleton.currentAnimation != anim)
        {
            this.skeleton.playAnimation(anim, loop);
            this.skeleton.refresh();
            this.skeleton.refresh();
        }

    }

    /**
     * True during any click animation, the pending one-shot entry, or a dynamic entry; updateState
     * checks it before starting another animation.
     */
    public boolean isAnimationBusy()
    {
        return this.skeleton.currentAnimation == this.stickerClickAnim || this.skeleton.currentAnimation==this.wonClickAnim || this.skeleton.currentAnimation == this.lostClickAnim || this.skeleton.currentAnimation == this.clickAnim || this.skeleton.currentAnimation == this.pendingAnim || isDynamicAnimPlaying();
    }
    /**
     * Same test as isAnimationBusy without the dynamic entries.
     */
    public boolean isInClickAnim(){
        return this.skeleton.currentAnimation == this.stickerClickAnim || this.skeleton.currentAnimation==this.wonClickAnim || this.skeleton.currentAnimation == this.lostClickAnim || this.skeleton.currentAnimation == this.clickAnim || this.skeleton.currentAnimation == this.pendingAnim;
    }
    /**
     * The zero checks keep an unset id from matching a current animation id of 0.
     */
    public boolean isDynamicAnimPlaying()
    {
        return this.skeleton.currentAnimation == this.pendingEnterAnim && this.pendingEnterAnim!=0 || this.skeleton.currentAnimation == this.dynamicEnterAnim && this.dynamicEnterAnim!=0;
    }

    /**
     * Sets the joined-state loop without playing an enter animation, using the same name pattern
     * as playDynamicIdle.
     */
    public void setDynamicIdleAnim(int aiCount)
    {
        String PREFIX = this.event.isSolo ? "solo" : "competitive";
        this.dynamicIdleAnim = PlatformService.hashString(PREFIX + "_" + this.event.animation.getAnimVariation() + "_idle_" + aiCount + "_idle");
    }


    public int getAnimVariation(){
        return this.animVariation;
    }

    /**
     * Logs "<card>Clicked" with the event's analytics params plus the action and the event-clock
     * time; any exception is printed and swallowed so an analytics error does not reach the
     * caller.
     */
    public void trackAction(String actionValue)
    {
        try
        {
            com.taltavik.platform.DictionaryKeyValue params = this.event.buildAnalyticsParams();
            params.put("action", actionValue);
            params.put("time", GalaxyEventsManager.getEventDate().getTime());
            String eventName = cardNameForSlot(this.event) + "Clicked";
            AnalyticsManager.logEvent(eventName, params, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only daily competitive cards with AI players get crowns: the player wears it when displayed
     * progress is at least the first AI's target progress, so ties go to the player; otherwise the
     * AI wears it.
     */
    public final void updateCrown()
    {
        if(this.event.isSolo) return;
        if(!this.event.isDaily){
            return;
        }
        if(this.event.aiPlayers == null) return;

        if(this.event.getDisplayedProgress() >= this.event.aiPlayers[0].getTargetProgress())
        {
            skeleton.skeleton.setAttachment("player_crown", "crown");
            skeleton.skeleton.setAttachment("AI_crown", null);
        }
        else if(this.event.getDisplayedProgress() < this.event.aiPlayers[0].getTargetProgress())
        {
            skeleton.skeleton.setAttachment("player_crown", null);
            skeleton.skeleton.setAttachment("AI_crown", "crown");
        }
        else
        {
            skeleton.skeleton.setAttachment("player_crown", null);
            skeleton.skeleton.setAttachment("AI_crown", null);
        }
    }

    /**
     * Places the daily bar handle at the player's share of combined progress. Player 30 and AI 10
     * give 0.75, approached by easing barHandleValue a tenth of the way each call and kept within
     * 0.1 to 0.9.
     */
    public final void updateBarHandle()
    {
        if(this.event.aiPlayers == null)
        {
            return;
        }
        int total = 0;
        int player = this.event.getCurrentProgress();
        total  += this.event.aiPlayers[0].getTargetProgress();
        total+=player;
        // With no progress on either side the handle sits at the middle and barHandleValue is left
        // as it was.
        if(total==0){

            ((PathConstraint)this.constraintsByName.get("barHandle")).setPosition(0.5f);
        }
        else{
            // Multiplying by 1.0f forces float division; integer division would give 0 for every
            // share below 1.
            float percentage= player/(total*1.0f);
            barHandleValue=Utility.lerp(barHandleValue,percentage,0.1f);
            if(barHandleValue <= 0.1f){
                barHandleValue = 0.1f;
            }
            else if(barHandleValue >= 0.9f){
                barHandleValue = 0.9f;
            }
            ((PathConstraint)this.constraintsByName.get("barHandle")).setPosition(barHandleValue);
        }
    }
    /**
     * Interrupted animations need no handling; the listener interface requires the method.
     */
    @Override
    public void animationInterruptedOfSkeleton(final int animationID, final int intValue) {

    }

    /**
     * Meta game steps on the card: building level n plays "level<n>", puzzle part n plays
     * "part<n>", and setLevel shows level n's idle.
     */
    public void playLevelAnimation(int level) {
        playAnim(PlatformService.hashString("level" + level), false);
    }

    /**
     * Goes through playAnim, so asking for the part already playing does not restart it.
     */
    public void playPartAnimation(int part) {
        playAnim(PlatformService.hashString("part" + part), false);
    }

    /**
     * Unlike the two step animations above, the level idle loops.
     */
    public void setLevel(int level) {
        playAnim(PlatformService.hashString("level" + level + "_idle"), true);
    }
}
