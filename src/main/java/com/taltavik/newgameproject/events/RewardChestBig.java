/*
 * Shows a full-screen reward popup on a Spine skeleton, grants the rewards described by a JSON
 * entry, and logs impression and claim analytics. loadReward resets state, parses coins, abilities
 * and skin, and picks an animation set from the reward count and event slot. It then starts the
 * enter animation and grants the rewards at once. Animation callbacks move the chest from enter to
 * a looping idle. A tap inside the bounding box plays click then exit, and a tap elsewhere plays
 * exit directly. The caller polls isClaimed, isDismissed or applyAttachments each frame, and
 * render draws the reward texts at named bones, with the Spine-event counter stage choosing the
 * centre text.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.abilities.AbilityInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardChestBig implements AnimationEventListener
{
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean done;
    /**
     * Hashed animation names set by loadAnimations; they are compared with
     * skeleton.currentAnimation and with the ids passed to the completion callback.
     */
    public int enterAnim,idleAnim,exitAnim,clickAnim,travelAnim;
    public String titleAttachment;
    public int coins;
    public String skin;
    public ArrayList abilities;
    /**
     * One duration shared by every ability: each parsed "name|hours" entry overwrites it, so the
     * last entry's hours apply to all abilities.
     */
    public int abilityHours;
    /**
     * Number of reward items counted while parsing, then clamped to one of the animation sets 2, 3
     * or 5.
     */
    public int rewardCount = 0;
    /**
     * Reset to 0 by loadReward and raised by Spine events; render reads 1 as coins, 2 to 4 as
     * abilities at list index 0 to 2, and 5 as the skin.
     */
    public int stage;
    public boolean travelDone;
    public boolean entered;
    public boolean pressed;
    public Bone nameBone;
    public Bone textBone;
    /**
     * Index k holds the bone named with k+1, for example nameBones[0] is "name1"; render uses slot
     * 0 for the skin, slot 1 for coins and slots 2 to 4 for abilities.
     */
    public Bone[] nameBones;
    public Bone[] textBones;
    public Bone[] infoBones;
    public JsonValue rewardData;

    public RewardChestBig()
    {
        // The shared skeleton data must be loaded before the SpineSkeleton is built from it;
        // passing this registers the instance for the animation callbacks below.
        BitmapCacher.loadRewardsPopUpBigSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.rewardsPopUpBigSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        nameBone = skeleton.skeleton.findBone("name");
        textBone = skeleton.skeleton.findBone("text");
        nameBones = new Bone[5];
        textBones = new Bone[5];
        infoBones = new Bone[5];
        for(int i = 0; i < nameBones.length; i++)
        {
            nameBones[i] = skeleton.skeleton.findBone("name"+(i+1));
            textBones[i] = skeleton.skeleton.findBone("text"+(i+1));
            infoBones[i] = skeleton.skeleton.findBone("info"+(i+1));
        }
    }

    public boolean isEntered()
    {
        return entered;
    }

    /**
     * After this, skeleton and collision are null, and the other methods dereference them without
     * checks, so the instance must not be used again.
     */
    public void deallocate()
    {
        if(skeleton!= null) skeleton.deallocate();
        skeleton = null;
        if(collision!=null) collision.deallocate();
        collision = null;
    }

    /**
     * Per-frame step: recentres the skeleton on the virtual screen, advances it one frame,
     * refreshes the touch boxes and reapplies the reward attachments; the returned done turns true
     * when the exit animation completes.
     */
    public boolean applyAttachments()
    {
        // titleAttachment is null when the JSON has no "attachment" key; any exception from
        // setting it is ignored so the rest of the frame still runs.
        try{skeleton.skeleton.setAttachment("eventName", titleAttachment);}catch(Exception e){}
        skeleton.skeleton.setPosition(GameManager.virtualWidth/2f, GameManager.virtualHeight/2f);
        skeleton.updateFrame();
        collision.update();
        // The skin string is "|"-separated: field 0 names the attachment, field 1 is the display
        // name used by render, and field 2 is passed to addSkinReward.
        if(skin!=null) skeleton.skeleton.setAttachment("reward1", "reward/"+skin.split("\\|")[0]);
        skeleton.skeleton.setAttachment("reward2", "reward/coin");
        for(int i = 0; i < Math.min(abilities.size(), 3); i++)
        {
            // Ability attachments go into slots reward3 to reward5, following list order.
            skeleton.skeleton.setAttachment("reward"+(i+3), "reward/"+abilities.get(i));
        }
        return done;
    }

    public boolean isTravelDone()
    {
        return travelDone;
    }

    /**
     * Builds names such as "reward3_dailyCompetitive_idle" from the clamped count and slot type,
     * or "reward3_idle" when there is no slot; an unknown slot gives a null type, so the name
     * contains "null".
     */
    public final void loadAnimations(String eventId, int rewardCount)
    {
        String prefix = ""+rewardCount;
        if(eventId!=null)
        {
            String rewardTypeId = slotToRewardType(eventId);
            enterAnim = PlatformService.hashString("reward"+prefix+"_"+rewardTypeId+"_enter");
            idleAnim = PlatformService.hashString("reward"+prefix+"_"+rewardTypeId+"_idle");
            exitAnim = PlatformService.hashString("reward"+prefix+"_"+rewardTypeId+"_exit");
            clickAnim = PlatformService.hashString("reward"+prefix+"_"+rewardTypeId+"_click");
            travelAnim = PlatformService.hashString("reward"+prefix+"_"+rewardTypeId+"_travel");
        }
        else
        {
            enterAnim = PlatformService.hashString("reward"+prefix+"_enter");
            idleAnim = PlatformService.hashString("reward"+prefix+"_idle");
            exitAnim = PlatformService.hashString("reward"+prefix+"_exit");
            clickAnim = PlatformService.hashString("reward"+prefix+"_click");
            travelAnim = PlatformService.hashString("reward"+prefix+"_travel");
        }
    }

    /**
     * Any slot other than the four listed gives null.
     */
    public final String slotToRewardType(String eventId)
    {
        switch (eventId)
        {
            case "dailySlot1":
                return "dailyCompetitive";
            case "dailySlot2":
                return "dailySolo";
            case "weeklySlot1":
                return "weeklyCompetitive";
            case "weeklySlot2":
                return "weeklySolo";
        }
        return null;
    }

    /**
     * Every flag is reset first, so the per-frame polling of a reused chest starts fresh.
     */
    public void loadReward(JsonValue rewardData)
    {
        EventRewardManager.clearBlocked();
        pressed = false;

        entered = false;
        claimedByClick = false;
        travelDone = false;
        done = false;
        stage = 0;

        rewardCount = 0;
        String eventId = null;
        if(rewardData.has("attachment")) titleAttachment = "title/"+rewardData.getString("attachment");
        else titleAttachment = null;
        this.rewardData = rewardData;
        // Clears coins, skin and abilities before parsing, so values from an earlier reward don't
        // carry over.
        resetRewards();
        // Children are read in JSON order and unknown keys are ignored; a repeated "coins" key
        // overwrites the amount but still adds to the count.
        for(int i=0;i<rewardData.size;i++)
        {
            String key = rewardData.get(i).name;
            switch (key)
            {
                case "coins":
                    rewardCount ++;
                    coins = rewardData.getInt(key);
                    break;
                case "abilities":
                    // comma-separated "name|hours" entries
                    String abilitiesStr = rewardData.getString(key);
                    String[] abilities = abilitiesStr.split(",");
                    for(int j = 0; j < abilities.length;j++)
                    {
                        rewardCount ++;
                        String[] parts = abilities[j].split("\\|");
                        // Each entry needs an integer after the "|"; otherwise the exception
                        // leaves loadReward before any animation is set.
                        abilityHours = Integer.parseInt(parts[1]);
                        this.abilities.add(parts[0]);
                    }
                    break;
                case "skin":
                    rewardCount ++;
                    skin = rewardData.getString(key);
                    break;
            }
        }
        // Maps counts 0 to 2 to 2, 3 and 4 to 3, and 5 or more to 5; for example coins plus three
        // abilities gives 4, which plays the "reward3_" animations.
        if(rewardCount <=2) rewardCount = 2;
        if(rewardCount==4) rewardCount = 3;
        else if(rewardCount>5) rewardCount = 5;
        if(rewardData.has("eventSlot")) eventId = rewardData.getString("eventSlot");
        loadAnimations(eventId, rewardCount);
        // Enter and the other one-shot animations get 1; idle is the only one started with -1,
        // from the enter completion callback.
        skeleton.setAnimation(enterAnim, 1);
        skeleton.skeleton.setPosition(GameManager.virtualWidth/2f, GameManager.virtualHeight/2f);
        skeleton.updateFrame();
        skeleton.updateFrame();
        // Rewards are granted as soon as the popup loads, not when it is claimed; a failure is
        // printed and swallowed so the impression is still sent.
        try {
            grantRewards();
        }catch(Exception e){e.printStackTrace(); }
        sendRewardImpression();
    }

    public final void grantRewards()
    {
        // EventRewardManager.saveRewards runs before any currency, skin or ability is granted.
        EventRewardManager.saveRewards();
        if(coins >0)
        {
            String eventName = titleAttachment;
            if(eventName == null) eventName = "";
            // The currency source is tagged "RewardChest_" plus the title attachment (or nothing),
            // with the current level name or "NA" when there is no level.
            ScoreManager.logCurrencySource("RewardChest_"+eventName, coins, LevelInfo.getCurrentLevel() == null ? "NA" : LevelInfo.getCurrentLevel().getName());
            PlayerWallet.addCoins(coins,1);
        }
        if(skin!=null)
        {
            // This split needs at least three "|" fields, otherwise the exception reaches
            // loadReward's catch.
            EventSkinRewardManager.addSkinReward(skin.split("\\|")[0], skin.split("\\|")[2]);
        }

        // Every ability is extended by the same abilityHours.
        for(int i = 0; i < abilities.size(); i++)
        {
            AbilityManager.extendAbilityHours((String)abilities.get(i),abilityHours,true);
        }

        // A missing config key, a parse error or an empty message array ends this block silently,
        // so no expiry notification is scheduled.
        try{
            JSONObject jsonObject = RemoteConfigReader.loadLiveEventsNotificationConfig().getJSONObject("abilityInfo");
            boolean allowed = jsonObject.getBoolean("enabled");
            if(!allowed)
                return;
            String title = jsonObject.getString("title");
            JSONArray array = jsonObject.getJSONArray("message");
            int indexOfText = PlatformService.randomIntBelow(array.length());
            String eventMessage = array.getString(indexOfText);
            long fromEndTime = Long.parseLong(jsonObject.getString("timeFromEndInHours"));
            // Fires timeFromEndInHours before the abilities expire; for example 24 ability hours
            // and a value of 2 give an end 22 hours from now, and the last argument is that delay
            // in milliseconds.
            long end = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(abilityHours) - fromEndTime * 60 * 60 * 1000;
            GalaxyEventsManager.scheduleNotification("<<Ability Expiry>>", title, eventMessage, end, end - System.currentTimeMillis());
        }catch (Exception e){}
    }

    public final void resetRewards()
    {
        coins = 0;
        skin = null;
        // A new list is assigned, not cleared, so a list taken from an earlier reward is left as
        // it was.
        abilities = new ArrayList();
        abilityHours = 0;
    }

    /**
     * Draws the skeleton first, then all text on top at bone positions, so the text follows the
     * animated bones.
     */
    public void render(PolygonSpriteBatch ps)
    {
        SpineSkeleton.drawSkeleton(ps, skeleton.skeleton);
        String reward = "";
        if(stage==1)
        {
            reward = "Coins";
            String s = ""+coins;
            ScreenEvents.subTitleFont.drawCenteredTinted(ps, s, textBone.getWorldX(), textBone.getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, textBone.getScaleX(), 250,214,44,255);
        }
        else if(stage>1 && stage<5)
        {
            // Looks the ability up by name; the name must exist in AbilityManager and the list
            // must hold at least stage-1 entries, or this throws.
            if(stage==2) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(0))).name;
            if(stage==3) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(1))).name;
            if(stage==4) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(2))).name;
            String s3 = abilityHours>1 ?" "+abilityHours+" HOURS" :" "+abilityHours+" HOURS";
            String s2 = "UNLIMITED FOR";

            // The label and the hours are drawn as one line centred on textBone: each part sits
            // half the combined width left or right, pulled back by half its own width. For
            // example, with combined width 160 and s2 width 100, s2's centre is x-30.
            ScreenEvents.subTitleFont.drawCenteredTinted(ps, s2, textBone.getWorldX() - ScreenEvents.subTitleFont.measureWidth(s2+s3)/2f + ScreenEvents.subTitleFont.measureWidth(s2)/2f, textBone.getWorldY()- ScreenEvents.subTitleFont.getLineHeight()/2f, textBone.getScaleX(), 19, 236,255, 255);
            ScreenEvents.subTitleFont.drawCenteredTinted(ps, s3, textBone.getWorldX() + ScreenEvents.subTitleFont.measureWidth(s2+s3)/2f - ScreenEvents.subTitleFont.measureWidth(s3)/2f, textBone.getWorldY()- ScreenEvents.subTitleFont.getLineHeight()/2f, textBone.getScaleX(), 250,214,44, 255);
        }
        else if(stage==5)
        {
            reward = "EXCLUSIVE PLAYER SKIN";
            String s = skin.split("\\|")[1];
            ScreenEvents.subTitleFont.drawCenteredTinted(ps, s, textBone.getWorldX(), textBone.getWorldY(), textBone.getScaleX(), 250,214,44, 255);
        }
        // The centre title is empty while stage is 0 or above 5.
        ScreenEvents.titleFont.drawCenteredScaled(ps, reward, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX());


        // The coins panel always uses slot 1 (name2, text2, info2) when coins are above zero,
        // whatever the stage.
        if(coins > 0)
        {
            reward = "Coins";
            String s = ""+coins;
            ScreenEvents.subTitleFont.drawTinted(s, ps, textBones[1].getWorldX(), textBones[1].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, 250,214,44,255, textBones[1].getScaleX());
            String s2 = "YOU GOT";
            ScreenEvents.subTitleFont.drawTinted(s2, ps, infoBones[1].getWorldX(), infoBones[1].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, 19, 236,255,255, infoBones[1].getScaleX());
            ScreenEvents.titleFont.drawScaled(ps, reward, nameBones[1].getWorldX(), nameBones[1].getWorldY() - ScreenEvents.titleFont.getLineHeight()/2f, nameBones[1].getScaleX());
        }

        // Once playTravelAnimation has set pressed, the skin panel text is no longer drawn.
        if(skin!=null && !pressed)
        {
            reward = "Exclusive skin";
            String s = ""+skin.split("\\|")[1];
            ScreenEvents.subTitleFont.drawTinted(s, ps, textBones[0].getWorldX(), textBones[0].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, 19, 236,255,255, textBones[0].getScaleX());
            ScreenEvents.titleFont.drawScaled(ps, reward, nameBones[0].getWorldX(), nameBones[0].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, nameBones[0].getScaleX());
        }

        if(abilities == null) return;

        // textBones, infoBones and nameBones have 5 entries, so only the first three abilities are
        // drawn, in slots 2 to 4.
        for(int i = 0; i < Math.min(abilities.size(), 3); i++)
        {
            int index = i+3;
            // index runs 3 to 5, so abilities 0 to 2 here are the same entries as
            // abilities.get(i).
            if(index == 3) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(0))).name;
            if(index == 4) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(1))).name;
            if(index == 5) reward = ""+((AbilityInfo)AbilityManager.getAbilitiesByName().get((String)abilities.get(2))).name;

            String s = abilityHours>1 ?abilityHours+" HOURS" :abilityHours+" HOURS";
            String s2 = "UNLIMITED FOR";

            ScreenEvents.subTitleFont.drawTinted(s, ps, textBones[i+2].getWorldX(), textBones[i+2].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, 250,214,44,255, textBones[i+2].getScaleX());
            ScreenEvents.subTitleFont.drawTinted(s2, ps, infoBones[i+2].getWorldX(), infoBones[i+2].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, 19, 236,255,255, infoBones[i+2].getScaleX());
            ScreenEvents.titleFont.drawScaled(ps, reward, nameBones[i+2].getWorldX(), nameBones[i+2].getWorldY() - ScreenEvents.subTitleFont.getLineHeight()/2f, nameBones[i+2].getScaleX());
        }
    }

    /**
     * Taps are only acted on during idle, so touches during enter, click, exit or travel are
     * ignored; getCollidedBoxName must return a non-null name here.
     */
    public void onTouch(float tx, float ty)
    {
        if(collision.getCollidedBoxName(tx, ty).equals("boundingbox"))
        {
            if(skeleton.currentAnimation==idleAnim) skeleton.setAnimation(clickAnim,1);
        }
        else
        {
            if(skeleton.currentAnimation==idleAnim) skeleton.setAnimation(exitAnim,1);
        }
    }

    public void playTravelAnimation()
    {
        // pressed makes the travel animation start at most once per loaded reward.
        if(!pressed) skeleton.setAnimation(travelAnim, 1);
        pressed = true;
    }

    /**
     * Logs the title attachment (or "NA"), the whole reward JSON and an optional "objective";
     * failures are printed and do not interrupt loading.
     */
    private void sendRewardImpression()
    {
        try
        {
            DictionaryKeyValue<String,String> keyValue = new DictionaryKeyValue<>();
            keyValue.put("titleAttachment",titleAttachment == null ? "NA":titleAttachment);
            keyValue.put("rewards", rewardData.toJson(JsonWriter.OutputType.json));
            if(rewardData.has("objective")) keyValue.put("objective", rewardData.getString("objective"));
            AnalyticsManager.logEvent("eventRewardImpression", keyValue,false);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sent from the click completion callback, so only taps inside the bounding box report a
     * claim.
     */
    public final void sendRewardClaimed()
    {
        try
        {
            DictionaryKeyValue<String,String> keyValue = new DictionaryKeyValue<>();
            keyValue.put("titleAttachment",titleAttachment == null ? "NA":titleAttachment);
            keyValue.put("rewards", rewardData.toJson(JsonWriter.OutputType.json));
            if(rewardData.has("objective")) keyValue.put("objective", rewardData.getString("objective"));
            AnalyticsManager.logEvent("eventRewardClaimed", keyValue,false);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // travelDone is set outside the else-if chain, so travel completion is recorded whatever
        // else happens.
        if(i==travelAnim) travelDone = true;
        if(i== enterAnim)
        {
            entered = true;
            // Idle is started with -1, unlike the one-shot animations, and the chest stays in idle
            // until a tap.
            skeleton.setAnimation(idleAnim, -1);
        }
        else if(i== clickAnim)
        {
            claimedByClick = true;
            sendRewardClaimed();
            skeleton.setAnimation(exitAnim,1);
        }
        else if(i== exitAnim)
        {
            done = true;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int newAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name)
    {
        // event 19 advances which reward is shown in the centre
        if(trackIndex == 19)
            stage++;
    }

    // The chest was tapped (claimed) rather than closed
    public boolean claimedByClick;

    /**
     * Per frame while shown: true once a tapped chest has played out.
     */
    public boolean isClaimed() {
        // applyAttachments is evaluated first, so each poll steps the chest even while the claim
        // flag is still false.
        return applyAttachments() && claimedByClick;
    }

    public boolean isExited() {
        // Does not step the skeleton; true only when exit finished after an outside tap.
        return done && !claimedByClick;
    }

    /**
     * Per frame while shown: steps the chest and tells whether it has played out.
     */
    public boolean isDismissed() {
        // True once exit has completed, whether the chest was tapped or closed.
        return applyAttachments();
    }
}
