/*
 * Holds the game's process-wide state as public static fields and connects the platform, ad, store
 * and remote-config services to it. initialize() runs first. It builds the fonts, the worker
 * executor, the single Game listener instance and the start view. initAds() then loads the player
 * data and turns ads on or off. Remote config flows in two steps: loadRemoteConfig caches the
 * value map, and populateRemoteConfig reads it through getRemoteString into the static fields.
 * View changes can pass through changeViewWithAd, which may set an ad placement and park the
 * target id in nextViewID; onReturnFromAdEvent performs that change once the ad closes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.events.PlayerStatsManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewBlank;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three listener interfaces so that one object, gameInstance, can be registered
 * with IAP and with AdManager in initialize.
 */
public class Game implements AdManagerEvents , RemoteConfigListener , MessageListener {

    public static int frameLimit = 50;

    /**
     * Written as -1 after a skipped video or a failed ad download; this class writes no other
     * value.
     */
    public static int lastVideoStatus = -1;
    public static boolean loggingEnabled = true;

    /**
     * When true, showRewardAd returns at once and initAds disables ads; initialize sets it for
     * debug builds.
     */
    public static boolean adsBlocked = false;

    public static boolean debugBuild = false;

    public static boolean isPaused = false;
    public static boolean activeViewIDFlag = false;

    public static boolean rewardInProgress = false;

    public static float timeScale = 1.0f;

    /**
     * Set by onRewardEarned and consumed by onReturnFromAdEvent, which then stops the looping of
     * sound 153.
     */
    public boolean adSoundPending;
    /**
     * Callback for the rewarded ad now in progress; onRewardEarned and resetGameState clear it.
     */
    public static AdEventListener rewardAdListener;
    /**
     * A single-thread pool, recreated on every initialize after the previous one is shut down.
     */
    public static ExecutorService executorService;
    /**
     * Assigned once per initialize; the same instance is the IAP and AdManager listener and
     * receives the simulated desktop reward calls.
     */
    public static Game gameInstance;
    public static boolean adsDisabled;
    public static boolean interstitialShown;
    public static int adShowTimer;
    public static GameView cachedView = null;

    public static GameFont defaultFont;
    public static GameFont gameFont1, gameFont2;
    public static GameFont gameFont5;
    public static GameFont yellowFont;

    public static String currentAdName = null;

    public static GameFont barFont;
    public static GameFont coinBarFont;

    public static GameFont costFont;
    public static GameFont whiteFont;
    public static boolean debugMode;
    public static boolean screenInitialized;
    public static boolean adShowing = false;

    public static JsonValue playerSkinsJson;

    public static boolean analyticsEnabled = true;
    public static boolean showPlayerDieAd = false;
    public static boolean pendingSkip = false;
    public static boolean nativeAdVisible = false;

    public static boolean rewardAdOpened = false;


    public static int displayDuration = 300;

    public static int itemIdStart = 10010;
    /**
     * Derived from itemIdStart, so it starts at 10011.
     */
    public static int itemIdNext = itemIdStart + 1;

    public static int itemIdExtra = 10111;

    public static boolean showAppreciation = false;

    public static float smoothingFactor = 0.2f;
    public static float maxDistance = 10000;
    public static float minDistance = 100;
    public static float scaleFactor = 1.0f;
    public static boolean showAppreciationFlag = true;
    public static int rateMyAppLevelID = 8;

    public static int maxLevelCap = 5;
    public static boolean debugLogging = true;

    public static boolean skipReplay = false;

    public static boolean gameLoaded;
    public static boolean viewLoaded;
    public static boolean isFirstRun = true;
    public static boolean sessionFlag = false;

    public static boolean fullGamePurchased = false;
    public static boolean levelCompleted = false;
    public static int recorderSessionCount = 0;
    public static int interstitialCounter = 0;
    public static int lastLevelID = 0;
    public static int lastBannerID = 0;
    public static boolean levelCompleteFlag = false;
    public static Vector2 touchPosition = new Vector2();

    public static Vector2 touchOrigin = new Vector2();
    public static boolean cameraFollow=true;

    /**
     * -1 means no view is waiting; otherwise it holds the view to open after the ad started by
     * changeViewWithAd closes.
     */
    public static int nextViewID = -1;

    public static int coinBarLimit = 75;
    public static String cloudSyncButtonText;
    public static boolean cloudSyncVisible;
    /**
     * Filled by the first loadRemoteConfig call; getRemoteString dereferences it, so remote values
     * cannot be read before that call.
     */
    public static DictionaryKeyValue remoteConfigValues;
    public static boolean remoteConfigLoaded;

    public static ScreenPoint cloudSyncBtnPosition;
    public static ScreenPoint cloudSyncBtnPositionLvlSelect;
    public static boolean remoteConfigReceived = false;
    public static boolean adDownloadActive;
    public static boolean adRetryEnabled;
    public static String adPlacement = "";

    public static int interstitialLevelCap = 2;
    public static boolean showPlayerID = true;
    public static boolean changeViewPending;
    /**
     * A per-level boolean, false by default, replaced from remote config; isCloudSignedIn casts
     * its current-level value to Boolean.
     */
    public static LevelRangeValue saveProgressRange = new LevelRangeValue<>("boolean",false);

    public static JSONObject saveMeJson;
    public static JSONObject hpJson;
    public static JSONObject livesJson;
    public static JSONObject multipliersJson;
    public static JSONObject activationEventJson;
    public static JsonValue levelBundlesJson;

    public static boolean showRewardMultiplier = false;

    public static boolean forceInterstitial;


    /**
     * Passes value as both the low and the high intensity; it does nothing while vibration is off
     * in the player profile.
     */
    public static void sendPlatformEvent(int id, float value)
    {
        if(!PlayerProfile.vibrationEnabled)
            return;

        PlatformService.vibrateGamePad(value, value, id);
    }

    public static void sendPlatformEventRange(int id, float low, float high)
    {
        if(!PlayerProfile.vibrationEnabled)
            return;
        PlatformService.vibrateGamePad(low,high,id);
    }

    /**
     * The first entry is a duration in seconds and becomes milliseconds: {"0.25","0.6"} gives id
     * 250 with 0.6 for both intensities, and {"0.5","0.2","0.8"} gives 500, 0.2, 0.8. A
     * non-numeric entry throws NumberFormatException, and fewer than two entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void sendPlatformEventFromStrings(String[] event){
        sendPlatformEventRange(
                (int) (Float.parseFloat(event[0]) * 1000),// seconds to milliseconds
                Float.parseFloat(event[1]),
                event.length == 3 ? Float.parseFloat(event[2]) : Float.parseFloat(event[1])
        );
    }

    public static void reportStatus(String gameScript) {
    }

    /**
     * Every id except 500 (gameplay) first sets ViewGameplay.exitState to 1; the request goes to
     * the current view, which must not be null.
     */
    public static void setView(int i)
    {
        if(i!=500)
        {
            ViewGameplay.exitState =1;
        }

        GameManager.currentView.requestViewChange(i);
    }

    /**
     * Each optional key is parsed in its own try block, so one malformed value cannot stop the
     * keys after it. The config_events block and the other lines from showPlayerID to
     * activation_event are not guarded. A bad value there throws out of the method before remoteConfigLoaded is
     * set.
     */
    public void populateRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfigState)throws JSONException {
        try
        {
            String val=RemoteConfigManager.getString("showPlayerDieAd", "false");
            showPlayerDieAd=Boolean.parseBoolean(val);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try{
            cloudSyncButtonText=getRemoteString("cloudSyncSignInButton");
        }catch (Exception e){e.printStackTrace();}

        try{
            String cloudSyncBntPosition=getRemoteString("cloudSyncBtnPosition");
            if(cloudSyncBntPosition!=null && !cloudSyncBntPosition.equals(""))
                cloudSyncBtnPosition=new ScreenPoint(cloudSyncBntPosition);
        }catch (Exception e){e.printStackTrace();}

        try{
            String cloudSyncBtnPositionLvlSel=getRemoteString("cloudSyncBtnPositionLvlSelect");
            if(cloudSyncBtnPositionLvlSel!=null && !cloudSyncBtnPositionLvlSel.equals(""))
                cloudSyncBtnPositionLvlSelect=new ScreenPoint(cloudSyncBtnPositionLvlSel);
        }catch (Exception e){e.printStackTrace();}
        try{
            saveProgressRange.loadFromRemoteConfig("saveProgressBtnLvlRange");
        }catch (Exception e){e.printStackTrace();}
        try{
            OfflineLevelWallet.loadRemoteOrSavedConfig(false);
        }catch (Exception e){e.printStackTrace();}
        // Each top-level key in config_events is logged as its own analytics event. Its string
        // fields become the params, with sd_rule and the config state added. If a layer object has
        // no keys, names() returns null and the event is logged without layer params.
        JSONObject config_events= new JSONObject(RemoteConfigManager.getString("config_events", "{}"));
        JSONArray layers = config_events.names();
        if(layers != null ){
            for (int j = 0; j <  layers.length(); j++) {
                String layerName=layers.getString(j);
                if(layerName !=null && !layerName.isEmpty() ){
                    DictionaryKeyValue eventParams = new DictionaryKeyValue();
                    JSONObject layerData = config_events.getJSONObject(layerName );
                    JSONArray layerDataKeys = layerData.names();
                    for (int k = 0; layerDataKeys != null && k <  layerDataKeys.length(); k++){
                        String layerDataKey=layerDataKeys.getString(k);
                        if(layerDataKey !=null && !layerDataKey.isEmpty() ) {
                            eventParams.put(layerDataKey, layerData.getString(layerDataKey));
                        }
                    }
                    String d = "NA";
                    // sd_rule falls back to "NA" when the extension returns null or throws.
                    try { if(ExtensionManager.getSdRule() !=null){d = ExtensionManager.getSdRule();}
                    }catch (Exception e){e.printStackTrace();}
                    eventParams.put("sd_rule", d);
                    eventParams.put("configState", remoteConfigState);
                    AnalyticsManager.logEvent(layerName , eventParams, false);
                }
            }
        }


        try {

            // The recorder is set up only on the first completed load, because remoteConfigLoaded
            // becomes true at the end of this method.
            if(!remoteConfigLoaded){

                String ri_recorder_config=getRemoteString("ri_recorder_config");
                JSONObject recorderJson = new JSONObject(ri_recorder_config);
                boolean ok = RecorderConfig.parseConfig(recorderJson);
                // Called whether or not the config parsed; only a successful parse starts a new
                // recording.
                RIGamePlayRecorder.uploadNow();
                if(ok){
                    // initialize2 runs off the render thread, and startRecording is posted back to
                    // the libGDX application thread through postRunnable.
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            RIGamePlayRecorder.initialize2();
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    RIGamePlayRecorder.startRecording();
                                }
                            });
                        }
                    };
                    mThread.start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            levelBundlesJson=new JsonReader().parse(getRemoteString("jsonLevelBundles"));
        }catch (Exception e){
            // showAppreciationFlag is read only on this failure path; a bundle string that parses
            // leaves the flag unchanged.
            showAppreciationFlag=Boolean.parseBoolean(getRemoteStringOrDefault("showAppreciationScreen", "true"));

        }


        try {
            PostNotificationRuntimePermissionManager.setPermissionCondition(RemoteConfigManager.getString("postNotificationPermissionCondition",null));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            LowEndDeviceConfigManager.loadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getRemoteString returns "" for a missing key. Boolean.parseBoolean("") is false, but
        // Integer.parseInt("") throws NumberFormatException, so the cap then keeps its current value.
        showPlayerID=Boolean.parseBoolean(getRemoteString("showPlayerID"));
        try{
            // The remote key is spelled "interstitalLevelCap"; the value gates interstitials in
            // changeViewWithAd.
            interstitialLevelCap=Integer.parseInt(getRemoteString("interstitalLevelCap"));
        }catch (NumberFormatException e){e.printStackTrace();}

        JsonReader json = new JsonReader();
        showRewardMultiplier=Boolean.parseBoolean(getRemoteString("showRewardMultiplier"));
        playerSkinsJson=parseJsonValue(json,getRemoteString("playerSkinsJson"));
        activationEventJson=new JSONObject(getRemoteString("activation_event"));

        // One try block covers four values, so the first failure skips the rest: a bad hpJson
        // leaves rateMyAppLevelID and maxLevelCap at their previous values.
        try {
            saveMeJson=new JSONObject(getRemoteString("saveMeJson"));
            hpJson=new JSONObject(getRemoteString("hpJson"));
            rateMyAppLevelID=Integer.parseInt(getRemoteString("rateMyAppLevelID"));
            maxLevelCap=Integer.parseInt(getRemoteString(Constants.LEVEL_CAP_KEY));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The default is null rather than "", and any failure to build the object leaves
            // livesJson unchanged.
            livesJson=new JSONObject(RemoteConfigManager.getString("livesJson",null));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A successful parse replaces the multipliers loaded from the bundled file in
            // loadMultipliers.
            multipliersJson = new JSONObject(getRemoteString("multipliers"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when every unguarded step above succeeded; it then stops the recorder setup
        // from running again.
        remoteConfigLoaded=true;

    }





    @Override
    public void onAdEvent() {

    }

    @Override
    public void onReturnFromAdEvent() {
        // Input mapping is reset because input state from before the ad is discarded.
        GameGDX.inputMapper.reset();
        if(adSoundPending) {
            SoundManager.setSoundLooping(153, false);
            adSoundPending = false;

        }
        Debug.log("onReturnFromAdEvent ", (short) 1);
        adShowing = false;
        // The pending id is copied and cleared before the change so that a second return callback
        // cannot open the same view again.
        if(nextViewID != -1) {
            int pendingViewID = nextViewID;
            nextViewID = -1;
            ChangeViewOnThread.changeView(pendingViewID);
        }
        changeViewPending=false;
    }

    @Override
    public void onVideoSkipped() {
        Debug.logInfo("//** User Skipped Video");
        lastVideoStatus = -1;

    }

    @Override
    public void onAdShown(String s) {
        adShowing=true;
        Debug.log("onadshown", (short) 1);
    }

    @Override
    public void onRewardEarned() {
        if (rewardAdListener != null)
            rewardAdListener.onRewardEarned();
        // Marks that onReturnFromAdEvent must stop the looping of sound 153.
        adSoundPending = true;
        // The reward is claimed under the name set by showRewardAd. The listener is cleared
        // afterwards, so a repeated callback still claims but notifies no one.
        if (currentAdName != null)
            PlayerProfile.claimAdReward(currentAdName);
        rewardAdListener = null;
    }

    @Override
    public void onAdDownloadEvent(String adName) {
        Debug.logInfo( "onAdDownloadEvent("+adName+")");;
        // Forwards the download to the current view, if any, so it can react.
        GameView goView = GameManager.currentView;
        if(goView != null) {
            goView.onAdDownloaded(adName);
        }
    }

    @Override
    public void onAdDownloadFailed(String adName) {
        GameView goView = GameManager.currentView;
        if(goView != null) {
            goView.onAdDownloadFailed(adName);
        }
        Debug.logInfo( "onAdDownloadFailed(" + adName + ")");;
        lastVideoStatus = -1;

    }

    @Override
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {

    }

    @Override
    public void onMessage(String s, String s1) {
        PlatformService.showSimpleDialog(0, s, s1);
    }

    public static void setAdPlacement(String placement) {

        adPlacement = placement;
        // Each new placement restarts adShowTimer from 0.
        adShowTimer = 0;
    }

    public static void loadMultipliers(){
        try {
            // Reads the bundled default multipliers; any failure leaves multipliersJson as it was,
            // and populateRemoteConfig may overwrite it later.
            FileHandle jsonFile = Gdx.files.internal("Configs/jsonFiles/multipliers.json");
            String String =jsonFile.readString();
            multipliersJson=new JSONObject(String);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static void initialize() {

        OfflineLevelWallet.loadWalletCount();
        loadMultipliers();

        // Device config and the dynamic config clients are set up before the listeners and fonts
        // are created.
        LowEndDeviceConfigManager.initialize();
        DynamicConfigClient.init();
        DynamicConfigManager.init(true);
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            showRewardMultiplier = true;


        // Reset so that the next populateRemoteConfig sets up the recorder again.
        Game.remoteConfigLoaded=false;
        if(executorService != null){
            executorService.shutdown();
            executorService = null;
        }
        executorService = Executors.newFixedThreadPool(1);

        // Creates the listener instance and registers it with IAP in one step; the same object is
        // given to AdManager further down.
        IAP.setListener(Game.gameInstance = new Game());

        if(debugBuild) {
            GameFont.separator = "";
            adsBlocked = true;
        }

        ListsToDisposeLists.enabled = false;
        Selector.init();

        // The debug tools start only when analytics is switched off.
        if (!Game.analyticsEnabled) {
            Debug.init();
            Debug.initializeDebugViews();
        }

        // All fonts share one try block, so an IOException on one font skips every font after it.
        try {
            Game.defaultFont = new GameFont("fonts/fonts");

            Game.gameFont1 = new GameFont("fonts/1/fonts");
            Game.gameFont2 = new GameFont("fonts/2/fonts");

            Game.gameFont5 = new GameFont("fonts/5/fonts");

            Game.whiteFont = new GameFont("fonts/newGUI/whiteFont/fonts");
            Game.yellowFont = new GameFont("fonts/newGUI/yellowFont/fonts");
            Game.barFont = new GameFont("fonts/barFont/fonts");
            Game.coinBarFont = new GameFont("fonts/coinBarFont/fonts");
            Game.costFont = new GameFont("fonts/costFont/fonts");

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        Debug.debugAlpha = 231;
        // Resets state before the start view is built, and that view may depend on the reset.
        resetGameState();

        GameManager.currentView = GameStart.createStartView();

        AdManager.setListener(Game.gameInstance);
        //preparing video ads
        AdManager.cacheAd("video1");

        GameData.initSkinList();
        GameData.loadCurrentSkin();

        if(!PlatformService.isDesktop()) {
            // A stored ANR time is removed before it is logged, so each crash is reported once;
            // "na" means none is stored.
            String anrCrashed = Utility.getPreference("anrCrashed", "na");
            if (!anrCrashed.equals("na")) {
                Utility.removePreference("anrCrashed");
                DictionaryKeyValue anrCrashedData = new DictionaryKeyValue();
                anrCrashedData.put("crash_time", anrCrashed);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", anrCrashedData, false);
            }
        }

    }

    public static void changeView(int id){

    
        // nextViewID is cleared here too, because a direct change makes any parked ad-driven
        // change obsolete.
        AssetsBundleManager.pendingViewId=id;
        nextViewID = -1;

        GameManager.currentViewId = id;

        switch (id) {
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 500:
                GameManager.currentView = new ViewGameplay();
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 516:
                GameManager.currentView = new ViewSplash();
                break;
            case 505:

                GameManager.currentView = new ViewLevelSelectDynamic();
                break;
            // 506 builds a level select only when no level is current; otherwise currentView is
            // left as it was while currentViewId still becomes 506. Ids not listed here also leave
            // currentView unchanged.
            case 506:

                if(LevelInfo.getCurrentLevel()==null) {
                    GameManager.currentView = new ViewLevelSelectDynamic();
                }
                break;
            case 502:

                GameManager.currentView = new ViewCredits();
                break;
            case 999:

                GameManager.currentView = new ViewDownloader();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;

        }

        // Input mapping is reset for every view except 516, the splash view.
        if (id != 516) {
            GameGDX.inputMapper.reset();

        }
    }

    public static void changeViewWithAd(int id){
        // The old view is deallocated and currentView is null until a new view is set, either
        // below or in onReturnFromAdEvent.
        GameView removedGameView = GameManager.currentView;
        GameManager.currentView = null;

        ListsToDisposeLists.clear();
        removedGameView.deallocate();

        // Parked first, so that the ad branches that skip changeView still have a target when the
        // ad closes.
        nextViewID =id;

        // Before interstitialLevelCap is reached no ads are shown: with a max unlockable level of
        // 1 and a cap of 2, the view changes at once.
        if(LevelInfo.getMaxUnlockableLevel()< interstitialLevelCap){
            changeView(id);
        }
        else{
            // Leaving gameplay for level select (505) or a replay (500) shows "start" if it is
            // ready, else "middle", and leaves the view change to onReturnFromAdEvent.
            if (((removedGameView instanceof ViewGameplay) && id == 505) || ((removedGameView instanceof ViewGameplay) && id == 500)) {
                if (!adsDisabled && AdManager.isAdAvailable("start")) {
                    forceInterstitial=true;
                    setAdPlacement("start");
                } else if (!adsDisabled && AdManager.isAdAvailable("middle")) {
                    forceInterstitial=true;

                    setAdPlacement("middle");
                } else {
                    changeView(id);
                }
            } else if (id == 500) {
                if(!adsDisabled && AdManager.isAdAvailable("start")){
                    setAdPlacement("start");
                    AdManager.cacheAd("middle");
                }else if(!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")){
                    AdManager.cacheAd("middle");
                    changeView(id);
                }
                else{
                    changeView(id);
                }
            }
            else{
                changeView(id);
            }

        }


    }
    public static boolean isCloudSignedIn(){
        // Needs both a cloud sign-in and the saveProgressRange value for the current level.
        return CloudSyncManager.isSignedIn && (Boolean)saveProgressRange.getValueForCurrentLevel();
    }



    public static String getRemoteString(String s){
        String val=(String) remoteConfigValues.get(s);
        // A missing key gives "", never null, so callers can call equals or parse without a null
        // check.
        return val != null ? val : "";
    }

    public static String getRemoteStringOrDefault(String s, String defaultVal){
        String val=(String) remoteConfigValues.getOrDefault(s,defaultVal);
        // A null from the map is still turned into "".
        return val != null ? val : "";
    }

    public static void showRewardAd(String rewardGiven, AdEventListener adEvent, String placement) {

        if(adsBlocked)
            return;
        rewardAdListener=adEvent;

        // On desktop the ad is simulated: the reward and the return run immediately, with no
        // network check.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop){
            currentAdName = rewardGiven;
            gameInstance.onRewardEarned();
            gameInstance.onReturnFromAdEvent();
            return;
        }

        boolean hasInternet = hasInternet();

        // Without a network the listener hears onNoInternet and a dialog is shown; currentAdName
        // is not set on this path.
        if(!hasInternet){
            if(rewardAdListener !=null)
                rewardAdListener.onNoInternet();
            Debug.logInfo("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showOkDialog("No Internet Connection.","Please Connect to Internet");
            return;
        }

        currentAdName = rewardGiven;
        try {
            DictionaryKeyValue dic = new DictionaryKeyValue();
            dic.put("place",placement+"");
            AnalyticsManager.logEvent("rewarded_ad", dic, false);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Shows whichever of video1 and video2 is ready and prefetches the other, so the two
        // alternate.
        if(AdManager.isAdAvailable("video1")){
            Debug.logInfo("//**  Showing video1 for reward = "+currentAdName);
            Game.setAdPlacement("video1");
            AdManager.cacheAd("video2");

        }
        else if(AdManager.isAdAvailable("video2")){
            Debug.logInfo("//** Showing video2");
            Game.setAdPlacement("video2");
            AdManager.cacheAd("video1");
        }
        else{
            // With no video ready, video1 is queued for next time and the listener hears
            // onVideoUnavailable.
            Debug.logInfo("NO VIDEO DOWNLOAD");
            AdManager.cacheAd("video1");
            PlatformService.showOkDialog("No Video", "Sorry No Video Available try after sometime.");
            if(rewardAdListener !=null)
                rewardAdListener.onVideoUnavailable();
        }
    }

    public static boolean hasInternet(){
        if (Gdx.app.getType() == Application.ApplicationType.Desktop){
            // Desktop always reports no network.
            return false;
        }
        return Utility.isNetworkAvailable();
    }

    public static boolean isVideoAvailable(){
        // Also counts video3, which showRewardAd does not use.
        return  AdManager.isAdAvailable("video1") ||  AdManager.isAdAvailable("video2") || AdManager.isAdAvailable("video3");
    }

    public static void playSplashSound() {
        SoundManager.setSoundLooping(157, false);
    }

    public static void resetGameState() {
        interstitialShown = false;
        InputToGameMapper.setRemapMode(true);
        ItemBuilder.reset();
        GuiViewAssetCacher.load();
        adShowing = false;
        timeScale = 1.0f;
        // Drops any rewarded-ad callback left from before the reset.
        Game.rewardAdListener = null;
    }

    public static void reportAnalyticsEvent(String title, int eventID) {
    }

    public static void initAds() {

        // Loads the stored player data and the store data before the ad state is decided.
        PlayerStatsManager.ensureInstance();
        PlatformService.getTodayDate();
        AchievementsStorageClass.load();
        IAPManager.init();
        InformationCenter.load();

        PlayerProfile.loadProfile();
        StoreConstants.initUpgradeLabels();
        PlayerWallet.load();
        PlayerInventory.load();
        CollisionManager.registerDefaultLayers();
        LevelInfo.initializeEpisode(1);
        ItemBuilder.loadQueue();
        // The full game counts as bought if either stored flag is exactly "true".
        fullGamePurchased = Boolean.parseBoolean(Storage.getString("fullGamePurchased", "false"))
                || Boolean.parseBoolean(Storage.getString("subscription_active", "false"));

        // Ads are off after a remove-ads purchase, or when adsBlocked or debugBuild is set.
        adsDisabled =  IAPManager.hasRemoveAds();

        if(Game.adsBlocked || Game.debugBuild)
            adsDisabled=true;

        if(adsDisabled) {
            AdManager.disableAds();
            try{
                int i=0/0;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else
            AdManager.enableAds();

        Debug.log("disable Ads:"+adsDisabled, (short) 1);

        // caching default ads
        if (!Game.adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
    }



    public static void removeAds(boolean restoredPurchase){

        try{
            int i=0/0;
        }catch (Exception e){
            e.printStackTrace();
        }
        adsDisabled = true;
        adsRemoved = true;
        // For a restored purchase only the in-memory flags change; the REMOVE_ADS key and
        // AdManager.disableAds are skipped.
        if(!restoredPurchase){
            Storage.saveString("REMOVE_ADS", "true");
            AdManager.disableAds();
        }
    }

    /**
     * Any parse exception yields null instead of propagating.
     */
    public static JsonValue parseJsonValue(JsonReader jsonReader,String jsonString){
        try{
            return jsonReader.parse(jsonString);
        }catch (Exception e){
            return null;
        }
    }

    public static void loadRemoteConfig(RemoteConfigManager.RemoteConfigState state){
        // Only the first call stores the value map; later calls just set remoteConfigReceived and
        // keep the old map.
        if(remoteConfigValues == null){
            remoteConfigValues=RemoteConfigManager.getAllValues();
        }
        else{
            System.out.println("[LOAD TIME] " +"populateRemoteConfigValues "+state );
            remoteConfigReceived=true;
        }
    }

    // Ads were removed by a purchase (or a subscription)
    public static boolean adsRemoved;
    public static GameView previousView;
    public static boolean restartRequired;
    // Frames spent preparing an ad before it is shown
    public static int adAttemptCount;
    // Screen touch point and origin, in screen pixels
    public static float touchPositionX, touchPositionY, touchOriginX, touchOriginY;
    // Build and layout switches of the older menus
    public static boolean androidBuild = true;
    public static boolean isReleaseBuild = true;
    public static boolean isRestrictedBuild;
    public static boolean compactMode;
    public static boolean disableBarSmoothing;
    public static boolean skipBuildNowOption;
    public static boolean noAds;
    public static boolean premiumDisabled;
    public static boolean goldDisabled;
    public static boolean isFree;
    public static boolean freeStamina;
    public static boolean restrictRanks;
    public static boolean sidePacksDisabled;
    public static boolean hideMapEntities;
    public static boolean keepHideConditions;
    public static boolean preserveHideConditions;
    public static boolean fromMenu;
    public static boolean directPlay;
    public static boolean holdLevelClear;
    public static boolean autoSkipLevelClear;
    public static boolean holdOnLevelClear;
    public static boolean autoAdvanceLevel;
    public static boolean gameStateFlag;
    public static boolean levelRewardMode;
    // A level forced for testing; -999 when none
    public static int debugLevelId = -999;
    /**
     * Uses the same -999 "none" value as debugLevelId.
     */
    public static int bundleLevel = -999;
    // The reward a watched ad is for
    public static String adTag = "";
    public static String pendingAdTag = "";

    public static void playClickSound() {
        SoundManager.playSound(157, 1, false);
    }

    /**
     * Saves before a view is left.
     */
    public static void beforeViewExit() {
        Storage.save();
    }

    /**
     * A plane bought while the game was away is saved at once.
     */
    public static void onPendingPlayerPurchase() {
        Storage.save();
    }

    /**
     * Asks the store for the purchases again (restores bought items).
     */
    public static void refreshPurchases() {
        GameGDX.instance.onBackPressed();
    }

    public static void unlockAchievement(String achievementId) {
        // Only logs the id.
        Debug.logInfo("Achievement unlocked: " + achievementId);
    }
}
