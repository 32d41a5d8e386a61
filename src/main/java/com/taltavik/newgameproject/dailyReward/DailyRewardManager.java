/*
 * Tracks a daily login reward streak entirely in static state. init reads the last claimed day
 * number and streak day from Storage, takes today's day number from desktopDay on desktop or from
 * ExtensionManager.dayCount otherwise, and advances the streak by one when today is later than the
 * last claim. When abilities are enabled in remote config, it schedules notifications once per
 * session and loads the reward history; otherwise it cancels notifications. Rewards are built from
 * remote config, and the history is persisted as dictionary strings that loadState parses back.
 * init has to run before the reward and ad methods, because the dictionaries are created there.
 */
package com.taltavik.newgameproject.dailyReward;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyRewardManager {
    public static int firstSessionLevel;
    /**
     * A 1-based streak position, separate from the absolute day numbers below; it moves up by one
     * per claim, however many days passed in between.
     */
    public static int currentDay = 1;

    /**
     * The absolute day number for today, compared with lastRewardDayNum to tell whether today's
     * reward is still unclaimed.
     */
    public static int todayDayNum;
    public static int lastRewardDayNum;
    public static int lastRewardDay;

    public static ArrayList currentRewards;

    public static DictionaryKeyValue prevGivenRewards;
    public static DictionaryKeyValue watchAdStatus;

    public static int desktopDay = 1;

    /**
     * These two caches keep the stored values as read in init, and only render uses them;
     * markRewardGiven does not update them.
     */
    public static int lastDayNumCache;
    public static int lastDayCache;

    public static int getFirstSessionLevel(){
        return firstSessionLevel;
    }



    public static int getCurrentDay() {
        return currentDay;
    }

    public static ArrayList getCurrentRewards() {
        return currentRewards;
    }

    /**
     * The current day returns the live list, and a stored day returns its saved strings. Any other
     * day is rebuilt on each call, so its random ability picks can differ between calls.
     */
    public static ArrayList getRewardsForDay(int day){
        if(currentDay == day){
            return getCurrentRewards();
        }
        if(!prevGivenRewards.containsKey(day)){
            return buildRewards(RemoteConfigReader.dailyRewards, day);
        }
        return (ArrayList) prevGivenRewards.get(day);
    }

    public static boolean isNewDay() {
        boolean newDay = false;

        // With the stored default of -999, a first launch always counts as a new day.
        if (todayDayNum > lastRewardDayNum) {
            newDay = true;
        }

        return newDay;
    }

    public static void init() {
        watchAdStatus = new DictionaryKeyValue();
        prevGivenRewards = new DictionaryKeyValue();

        // The default -999 makes any real day number count as newer, and the default streak day 0
        // makes the first streak day 1.
        lastDayNumCache = lastRewardDayNum = Integer.parseInt(Storage.get("daily_reward_last_reward_day_num", "-999"));
        lastDayCache = lastRewardDay = Integer.parseInt(Storage.get("daily_reward_last_reward_day", "0"));

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            todayDayNum = desktopDay;
            // A desktopDay of -999 is mapped to day number 1.
            if (todayDayNum == -999){
                todayDayNum = 1;
            }
        } else {
            todayDayNum = Integer.parseInt(ExtensionManager.dayCount) + 1 ;
        }


        // Example: a last claim on day number 10 as streak day 3, opened on day number 12, gives
        // currentDay 4. Opened again on day 10, currentDay stays 3, which is the already-claimed
        // view.
        if (todayDayNum > lastRewardDayNum){
            currentDay = lastRewardDay + 1;
        } else {
            currentDay = lastRewardDay;
        }



        if(RemoteConfigReader.isAbilitiesEnabled()) {
            // The flag keeps repeated init calls in one session from rescheduling;
            // clearNotificationsScheduled and resetStatic re-arm it.
            if (!notificationsScheduled){
                notificationsScheduled = true;
                scheduleNotifications(false);
            }

            // loadState depends on currentDay being computed above, because it builds today's
            // rewards and back-fills earlier days.
            loadState();
        } else{
            cancelNotifications();
        }
        // A reward is offered only when the feature is enabled and today is later than the last
        // claim.
        DailyRewards.isRewardAvailable = RemoteConfigReader.isAbilitiesEnabled() && isNewDay();
    }

    public static void cancelNotifications() {
        // Covers ids 5000 to 5049, the range that scheduleNotifications hands out from 5000
        // upward. A failure on one id is swallowed, so the remaining ids are still cancelled.
        for(int i=0; i < 50; i++) {
            try {
                NotificationManager.cancelNotification(i + 5000);
            } catch (Exception ignored){}
        }
    }

    public static void loadState(){
        JsonValue config = RemoteConfigReader.dailyRewards;
        firstSessionLevel = config.getInt("firstSessionLevelToShowAt");

        // The random ability picks for today are made here, once per loadState.
        currentRewards = buildRewards(config, currentDay);

        // Both saved values are the dictionaries' string forms and are parsed back here
        String watchAdStatusStr = Storage.get("daily_reward_watch_ad_status", "");
        // The parse expects entries of the form key=value separated by commas. For example, "{2=1,
        // 4=1}" becomes "2=1,4=1" once braces and spaces are removed, giving day 2 → 1 and day 4 →
        // 1.
        watchAdStatusStr = watchAdStatusStr.replace("{","");
        watchAdStatusStr = watchAdStatusStr.replace("}","");
        if(!watchAdStatusStr.equals("")){
            watchAdStatusStr = watchAdStatusStr.replace(" ","");
            String[] watchAdStatusArr = watchAdStatusStr.split(",");
            for(int i=0; i < watchAdStatusArr.length; i++){
                String[] kvArr = watchAdStatusArr[i].split("=");
                String k = kvArr[0];
                String v = kvArr[1];
                watchAdStatus.put(Integer.valueOf(k), Integer.parseInt(v));
            }
        }

        String prevGivenRewardsStr = Storage.get("prev_given_rewards", "");
        prevGivenRewardsStr = prevGivenRewardsStr.replace("{","");
        prevGivenRewardsStr = prevGivenRewardsStr.replace("}","");
        if(!prevGivenRewardsStr.equals("")){
            prevGivenRewardsStr = prevGivenRewardsStr.replace(" ","");
            // Each value is a list whose text holds commas, so entries are split on "]," instead.
            // Example: "1=[coins-110],2=[coins-120,x]" splits into "1=[coins-110" and
            // "2=[coins-120,x]", and after the brackets are stripped, day 2 maps to the list
            // coins-120, x.
            String[] prevGivenRewardsArr = prevGivenRewardsStr.split("],");
            for(int i=0; i < prevGivenRewardsArr.length; i++){
                prevGivenRewardsArr[i] = prevGivenRewardsArr[i].replace("[","");
                prevGivenRewardsArr[i] = prevGivenRewardsArr[i].replace("]","");
                String[] kvArr = prevGivenRewardsArr[i].split("=");
                String k = kvArr[0];
                String vArr[] = kvArr[1].split(",");
                ArrayList list = new ArrayList();
                for(int j=0; j < vArr.length; j++){
                    list.add(vArr[j]);
                }
                prevGivenRewards.put(Integer.valueOf(k), list);
            }
        } else {
            // With no saved history, earlier days are back-filled from 1 to currentDay - 1, capped
            // at day 7. For example, currentDay 10 fills days 1 to 7.
            for(int i=1; i < Math.min(currentDay, 8); i++){
                prevGivenRewards.put(Integer.valueOf(i), buildRewards(config, i));
            }
        }
        // Saving right away fixes the back-filled random rewards, so the next launch reads the
        // same lists.
        Storage.save("prev_given_rewards", prevGivenRewards.toString());
    }

    public static ArrayList buildRewards(JsonValue config, int day){
        int baseReward = config.getInt("baseCoinReward");
        JsonValue dayVsCoinRewardIncrementPercentConfig = config.get("dayVsCoinRewardIncrementPercent");
        int incrementPercent = 0;
        // A key is either an inclusive range "a-b" or a single "n" meaning day n and later. The
        // loop keeps scanning, so the last matching key in config order wins, and with no match
        // the increment stays 0.
        for(int i=0; i<dayVsCoinRewardIncrementPercentConfig.size; i++){
            String incrementKey = dayVsCoinRewardIncrementPercentConfig.get(i).name;
            String[] incrementKeyArr = incrementKey.split("-");
            if(incrementKeyArr.length > 1){
                int rangeStart = Integer.parseInt(incrementKeyArr[0]);
                int rangeEnd = Integer.parseInt(incrementKeyArr[1]);
                if(day >= rangeStart && day <= rangeEnd){
                    incrementPercent = dayVsCoinRewardIncrementPercentConfig.getInt(incrementKey);
                }
            } else {
                if(day >= Integer.parseInt(incrementKeyArr[0])){
                    incrementPercent = dayVsCoinRewardIncrementPercentConfig.getInt(incrementKey);
                }
            }
        }

        JsonValue dayVsRewardConfig = config.get("dayVsRewardCount");
        // Defaults to one reward, which is just the coin slot, when no key matches this day.
        int rewardCount = 1;
        for(int i=0; i<dayVsRewardConfig.size; i++){
            String dayKey = dayVsRewardConfig.get(i).name;
            String[] dayKeyArr = dayKey.split("-");
            if(dayKeyArr.length > 1){
                int rangeStart = Integer.parseInt(dayKeyArr[0]);
                int rangeEnd = Integer.parseInt(dayKeyArr[1]);
                if(day >= rangeStart && day <= rangeEnd){
                    rewardCount = dayVsRewardConfig.getInt(dayKey);
                }
            } else {
                if(day >= Integer.parseInt(dayKeyArr[0])){
                    rewardCount = dayVsRewardConfig.getInt(dayKey);
                }
            }
        }

        ArrayList rewards = new ArrayList();

        // Example: base 100, 10% and day 3 give 100 + 3 × 10 = 130. The float result is truncated
        // by the int cast.
        int reward = (int) (baseReward + day * (incrementPercent / 100f * baseReward));
        for(int i=0; i < rewardCount; i++){
            // Slot 0 is always the coin reward in the form "coins-N", and later slots are random
            // abilities.
            if(i==0){
                rewards.add("coins-" + reward);
            } else {
                String ability = AbilityManager.takeRandomAvailableAbility(day == getCurrentDay());
                // A null ability drops that slot, so the list can be shorter than rewardCount.
                if(ability != null){
                    rewards.add(ability + "");
                }
            }
        }
        return rewards;
    }

    public static boolean isAdWatched(int day){
        // A day with no entry counts as not watched.
        int v = (int) watchAdStatus.getOrDefault(Integer.valueOf(day), 0);
        return v == 1;
    }

    public static void markAdWatched(){
        watchAdStatus.put(Integer.valueOf(currentDay), 1);
        // The whole dictionary is saved in its string form, which is the format loadState parses
        // back.
        Storage.save("daily_reward_watch_ad_status", watchAdStatus.toString());
    }

    public static void saveGivenRewards(){
        // Overwrites any earlier entry for the current streak day with the live list.
        prevGivenRewards.put(currentDay, getCurrentRewards());
        Storage.save("prev_given_rewards", prevGivenRewards.toString());
    }

    public static void markRewardGiven(){
        // Rescheduling with CANCEL_PAST set skips the occurrences still due today, since today's
        // reward has now been claimed.
        scheduleNotifications(true);
        lastRewardDayNum = todayDayNum;
        lastRewardDay = currentDay;
        DailyRewards.isRewardAvailable = false;

        Storage.save("daily_reward_last_reward_day_num", lastRewardDayNum + "");
        Storage.save("daily_reward_last_reward_day", lastRewardDay + "");
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        // A debug overlay showing the day number and streak day as read at init.
        Bitmap.drawString(polygonSpriteBatch, lastDayNumCache + "_" + lastDayCache, GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    }

    public static void clearNotificationsScheduled() {
        notificationsScheduled = false;
    }

    public static boolean notificationsScheduled;

    public static void scheduleNotifications(final boolean CANCEL_PAST){
        // Everything is cancelled first, so the ids restarting at 5000 do not clash with
        // notifications from an earlier call.
        cancelNotifications();

        long day = 86400000;
        JsonValue notificationsCfg = RemoteConfigReader.dailyRewardNotificationConfig;
        String msg, title;
        long initialTimeMs;
        int notifId = 5000;
        for(int i=0; i < notificationsCfg.size; i++){
            try {
                JsonValue notifCfg = notificationsCfg.get(i);
                String notifTimeKey = notifCfg.name;
                if(!notifCfg.getBoolean("enabled")){
                    continue;
                }

                // Each config entry is named "H:M". A name without ":" throws, and that entry is
                // skipped by the catch below.
                int n_h = Integer.parseInt(notifTimeKey.split(":")[0]);
                int n_m = Integer.parseInt(notifTimeKey.split(":")[1]);

                long initialTime = Utility.scheduleTimeMillis(n_h, n_m);
                int daysCount = notifCfg.getInt("repeatDaysCount");

                // Turns the time returned by scheduleTimeMillis into a delay from now, which is
                // what scheduleNotification takes.
                initialTimeMs = initialTime - System.currentTimeMillis();

                Calendar calendar = Calendar.getInstance();
                int current_h = calendar.get(Calendar.HOUR_OF_DAY);
                int current_m = calendar.get(Calendar.MINUTE);

                // Times already past today are moved to tomorrow.
                if (initialTimeMs <= 0) {
                    initialTimeMs += day;
                }

                for(int j=0; j < daysCount; j++){
                    if (CANCEL_PAST) {
                        // The sum is the time since midnight at which occurrence j fires, and it
                        // is below 24 hours only for today. Example: at 14:00 with a 20:00 entry,
                        // j = 0 gives 6 h + 14 h = 20 h, so it is skipped, while j = 1 gives 44 h,
                        // so it is scheduled.
                        if (initialTimeMs + day * j + (TimeUnit.HOURS.toMillis(current_h) + TimeUnit.MINUTES.toMillis(current_m)) < TimeUnit.HOURS.toMillis(24)) {
                            // This notification would still fire today, so it is skipped

                            long nextNotifTime = System.currentTimeMillis() + initialTimeMs + day * j;
                            System.out.println("SKIPPED NOTIFICATION AT: " + nextNotifTime + "delay = " + initialTimeMs);
                            continue;
                        }
                    }

                    long nextNotifTime = System.currentTimeMillis() + initialTimeMs + day * j;
                    System.out.println("NOTIFICATION AT: " + nextNotifTime);
                    JsonValue msgArr = notifCfg.get("message");
                    // A message is picked at random for each occurrence, so repeats on later days
                    // can differ.
                    msg = msgArr.getString(GameManagerUtility.randomInt(msgArr.size));
                    title = notifCfg.getString("title");

                    // Ids run on across all entries, so each scheduled notification keeps its own id.
                    NotificationManager.scheduleNotification(notifId++, initialTimeMs + day * j, title + "", msg + "", false);
                }
            } catch (Exception e){
                // One malformed entry is logged and the loop moves on to the remaining entries.
                e.printStackTrace();
            }
        }
    }

    /** Clears the day and reward state, as on a fresh start; init() reads it again. */
    public static void resetStatic() {
        firstSessionLevel = 0;
        currentDay = 1;
        todayDayNum = 0;
        lastRewardDayNum = 0;
        lastRewardDay = 0;
        currentRewards = null;
        prevGivenRewards = null;
        watchAdStatus = null;
        desktopDay = 1;
        lastDayNumCache = 0;
        lastDayCache = 0;
        // Clearing this flag lets the next init schedule notifications again.
        notificationsScheduled = false;
    }
}
