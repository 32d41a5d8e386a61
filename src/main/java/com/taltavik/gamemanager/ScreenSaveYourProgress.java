/*
 * Shows a cloud-sync sign-in and sign-out panel as one Spine skeleton whose animations act as the
 * screen's states. load picks the panel (LogIn when no Google or Facebook id is linked, else
 * LogOut), applyStateAnimations maps the state to its enter, idle, exit, close and extra animation
 * ids, and onSkeletonComplete moves between states as each animation finishes. Taps on named
 * collision boxes start press animations; sign-in and sign-out listeners write result codes into
 * signInState and signOutState, which updateFlow turns into state changes each frame. The static
 * active flag, set by load and cleared by reset, gates rendering, input, messages and updates.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;

public class ScreenSaveYourProgress extends Screen {
    /**
     * Read in load; 0 there shows the loading text, and any other value limits taps in onTouchUp
     * to the close box.
     */
    public int cloudSyncId;

    // animations
    public int enterAnim;
    /**
     * Together with enterAnim above, these hold the login panel's animation ids chosen by
     * selectLoginAnimations; the LogIn state copies the first four into the current set, and
     * facebookAnim and googleAnim are matched in onSkeletonComplete to start a sign-in.
     */
    public int idleAnim;
    public int exitAnim;
    public int closeAnim;
    public int googleAnim;
    public int facebookAnim;

    // skeleton, collisions
    public SpineSkeleton skeleton;
    /**
     * Answers which named box a touch hits in onTouchUp and is updated once per active frame by
     * updateFlow.
     */
    public CollisionSpine collision;

    // animation ids
    public int enterAnimCurrent;
    /**
     * With enterAnimCurrent above, this is the animation set for the current screenState, assigned
     * by applyStateAnimations and compared in onSkeletonComplete with each finished animation.
     */
    public int idleAnimCurrent;
    public int exitAnimCurrent;
    public int closeAnimCurrent;
    /**
     * Not assigned for LogIn or AreYouSure, so in those states it keeps the value from the
     * previous state.
     */
    public int extraAnimCurrent;

    public Screen previousScreen;
    /**
     * Result of getLoginProvider, taken at construction and again on each reset.
     */
    public String loginProvider;
    public GUIObject loadingLabel;

    public ScreenState screenState;
    public LogInType logInType;
    /**
     * Passed with subAnimation to setAttachment on every render; applyStateAnimations sets it to
     * "text" and picks subAnimation per state and provider.
     */
    public String textAnimation;
    public String subAnimation;

    // cloud sync flow & loading
    public Timer timer;
    /**
     * Sign-in progress: 0 idle, 1 waiting for the provider, 2 succeeded, 3 failed; updateFlow acts
     * on 2 and 3 and sets it back to 0.
     */
    public int signInState;
    /**
     * Sign-out progress: 1 waiting, 8 succeeded, 9 failed, and 7 once updateFlow has handled a
     * result.
     */
    public int signOutState;
    /**
     * Each of these four flags is set when an exit animation starts and is read and cleared in
     * onSkeletonComplete when that exit finishes, choosing which state enters next.
     */
    public boolean signInFailed;
    public boolean signOutFailed;
    public boolean logOutPending;
    public boolean disconnectPending;

    /**
     * Static, so it is shared by every instance; while false, render, touches, cloud messages,
     * checkAnimationWait and updateFlow return at once.
     */
    public static boolean active = false;

    // animation ids
    public static int loginEnterAnim = PlatformService.hashString("login_enter");
    public static int loginIdleAnim = PlatformService.hashString("login_idle");
    public static int loginExitAnim = PlatformService.hashString("login_exit");
    public static int loginClosePressAnim = PlatformService.hashString("login_close_press");
    public static int loginGooglePressAnim = PlatformService.hashString("login_google_press");
    public static int loginFbPressAnim = PlatformService.hashString("login_fb_press");

    /**
     * Each id is PlatformService.hashString of an animation name in the cloud-sync skeleton;
     * onSkeletonComplete and skeleton.currentAnimation are compared against these values, so an
     * animation renamed in the skeleton has to be renamed here too.
     */
    public static int loginFbEnterAnim = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleAnim = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitAnim = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressAnim = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressAnim = PlatformService.hashString("login_fb_login_press");

    public static int loginGoogleEnterAnim = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleAnim = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitAnim = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressAnim = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressAnim = PlatformService.hashString("login_google_login_press");

    public static int logoutGoogleEnterAnim = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleAnim = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitAnim = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressAnim = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressAnim = PlatformService.hashString("logout_google_logout_press");

    public static int logoutFbEnterAnim = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleAnim = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitAnim = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressAnim = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressAnim = PlatformService.hashString("logout_fb_logout_press");

    public static int successfulEnterAnim = PlatformService.hashString("successful_enter");
    public static int successfulIdleAnim = PlatformService.hashString("successful_idle");
    public static int successfulExitAnim = PlatformService.hashString("successful_exit");
    public static int successfulClosePressAnim = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressAnim = PlatformService.hashString("successful_continue_press");

    public static int failEnterAnim = PlatformService.hashString("fail_enter");
    public static int failIdleAnim = PlatformService.hashString("fail_idle");
    public static int failExitAnim = PlatformService.hashString("fail_exit");
    public static int failClosePressAnim = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressAnim = PlatformService.hashString("fail_try_again_press");

    public static int logOutFailEnterAnim = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleAnim = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitAnim = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressAnim = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressAnim = PlatformService.hashString("log_out_fail_try_again_press");

    public static int areYouSureEnterAnim = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleAnim = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitAnim = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressAnim = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressAnim = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressAnim = PlatformService.hashString("areyousure_no_press");

    public static int disconnectedEnterAnim = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleAnim = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitAnim = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressAnim = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressAnim = PlatformService.hashString("disconnected_continue_press");

    public ScreenSaveYourProgress(int id, GameView gameView, String name, Screen prevScreen) {
        super(id, gameView, name);
        // init runs here so skeleton, collision, timer and loadingLabel exist before load uses
        // them.
        init();

        this.previousScreen = prevScreen;
        loginProvider = getLoginProvider();
    }

    public final String getLoginProvider() {
        String googleId = CloudSyncManager.getGoogleId();
        // An id of null or "---" counts as unlinked; Google is checked before Facebook and
        // Facebook before Amazon, so with Google "---" and Facebook set the result is "facebook".
        if (googleId != null && !googleId.equals("---")) {
            return "google";
        }

        String facebookId = CloudSyncManager.getFacebookId();
        if (facebookId != null && !facebookId.equals("---")) {
            return "facebook";
        }

        String amazonId = CloudSyncManager.getAmazonId();
        if (amazonId != null && !amazonId.equals("---")) {
            return "amazon";
        }

        // Returned when none of the three providers is linked.
        return "saveYourProgress";
    }

    public static void logSaveProgressClicked() {
        try {
            DictionaryKeyValue cus = new DictionaryKeyValue<>();
            // Level and the PlayerWallet.getBalance(1) balance go in as the event's values; any
            // exception is printed and not rethrown.
            cus.put("level", LevelInfo.getCurrentLevel());
            cus.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("Save_Progress_Button_Clicked", cus, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSaveProgressImpression() {
        try {
            DictionaryKeyValue cus = new DictionaryKeyValue<>();
            // Same event shape as the click log, but the currency comes from ScoreManager's wallet
            // coins.
            cus.put("level", LevelInfo.getCurrentLevel());
            cus.put("currency", ScoreManager.getWalletCoins() + "");
            AnalyticsManager.logEvent("Save_Progress_Button_Impression", cus, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloudMessage(String message) {
        try {
            // Messages are handed to CloudSyncManager only while the screen is active; this
            // override does not call onMessage.
            if (!active) return;


            CloudSyncManager.handleMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden as empty, so commands never reach dialogResult or onDialogButtonClicked.
     */
    @Override
    public void onCommand(int cmd, int i, String[] arg) {
    }

    public void logScreenView() {
        try {
            DictionaryKeyValue<String, String> cus = new DictionaryKeyValue<>();
            cus.put("ScreenName", name);
            cus.put("level", "" + LevelInfo.getCurrentLevel());
            // load calls this before it sets screenState, so the first visit logs "null" and later
            // visits log the state left by the previous one.
            cus.put("screenState", "" + screenState);
            if (logInType != null) cus.put("loginType", "" + logInType);
            AnalyticsManager.logEvent("game_view_screen", cus, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final com.taltavik.platform.DictionaryKeyValue buildProviderMap() {
        // Starts from Utility.splitToKeySet of the button text, or of "fb,google" when it is null,
        // then puts every comma-separated name from CloudSyncManager.getProviders with value 1;
        // e.g. no button text and connector "amazon" gives fb, google and amazon, which
        // selectLoginAnimations treats as the two-provider panel.
        String providersStr = Game.cloudSyncButtonText;
        if (providersStr == null) providersStr = "fb,google"; // default
        com.taltavik.platform.DictionaryKeyValue providers = Utility.splitToKeySet(providersStr, ",");

        // add providers set from Cloud Sync connector
        String syncProviders = CloudSyncManager.getProviders();
        if (syncProviders != null) {
            String[] providersArr = syncProviders.split(",");
            for (int i = 0; i < providersArr.length; i++) {
                providers.put(providersArr[i], 1);
            }
        }

        return providers;
    }

    public final SignInListener createSignInListener() {
        return new SignInListener() {
            @Override
            public void onStart(float secondsToComplete) {
                // Replaces the timer with one lasting the time the provider reports, so
                // updateFlow's timeout follows that estimate instead of the default 5 seconds.
                timer = new Timer(secondsToComplete);
                timer.startIfSet();
                signOutState = 1;
            }

            @Override
            public void onComplete(boolean success, boolean existingAccount) {
                // Only the result code is stored; updateFlow reads it on its next run and switches
                // the panel.
                if (success) signInState = 2;
                else signInState = 3;
            }

            @Override
            public void onUserDetails(HashMap userDetails, Texture texture) {
            }
        };
    }

    public final void onSignInFailed() {
        // Runs when the close press or the no press finishes, in any state: it plays the exit
        // animation, and the flag set here makes the exit's completion return SignInFail to LogIn
        // and SignOutFail to LogOut; in other states the exit falls through to AreYouSure's return
        // to LogOut or to reset.
        skeleton.setAnimation(exitAnimCurrent, false);
        if (screenState == ScreenState.SignInFail) {
            signInFailed = true;
        }
        else if (screenState == ScreenState.SignOutFail) {
            signOutFailed = true;
        }
    }

    public final void onActionPressed() {
        // Runs when an extra press (continue, try again or logout) or the yes press finishes.
        // LogOut exits towards AreYouSure, AreYouSure signs out, the two fail states retry with
        // the same provider, and Successful, Disconnected and LogIn just exit, which ends in
        // reset.
        if (screenState == ScreenState.LogOut) {
            skeleton.setAnimation(exitAnimCurrent, false);
            logOutPending = true;
        } else if (screenState == ScreenState.AreYouSure) {
            // Any logInType other than Facebook, including null, uses Google.
            if (logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else if (screenState == ScreenState.SignInFail) {
            // try again logIn
            signInState = 1;
            // signInState 1 marks the retry as waiting, so a timeout in updateFlow turns it into a
            // failure.
            timer.startIfSet();

            if (logInType == LogInType.Facebook) {
                startFacebookSignIn();
            } else {
                startGoogleSignIn();
            }
        } else if (screenState == ScreenState.SignOutFail) {
            // try again logOut
            signOutState = 1;
            timer.startIfSet();

            if (logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else {
            skeleton.setAnimation(exitAnimCurrent, false);
        }
    }

    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // The rectangle reaches 500 units past every edge of the virtual screen, covering it fully
        // behind the panel.
        Bitmap.drawPixelRect(spriteBatch, -500, -500, GameManager.virtualWidth + 1000, GameManager.virtualHeight + 1000, 0, 0, 0, 210);
    }

    public final void applyStateAnimations() {
        // Every state shows the "text" attachment; subAnimation stays null for LogIn and LogOut
        // and otherwise names the Facebook or Google variant.
        textAnimation = "text";
        subAnimation = null;

        switch (screenState) {
            case LogIn:
                enterAnimCurrent = enterAnim;
                idleAnimCurrent = idleAnim;
                exitAnimCurrent = exitAnim;
                closeAnimCurrent = closeAnim;
                break;

            case LogOut:
                // Facebook gets its own logout set; Google or a null logInType uses the Google
                // set.
                if (logInType == LogInType.Facebook) {
                    enterAnimCurrent = logoutFbEnterAnim;
                    idleAnimCurrent = logoutFbIdleAnim;
                    exitAnimCurrent = logoutFbExitAnim;
                    closeAnimCurrent = logoutFbClosePressAnim;
                    extraAnimCurrent = logoutFbLogoutPressAnim;
                }
                else {
                    enterAnimCurrent = logoutGoogleEnterAnim;
                    idleAnimCurrent = logoutGoogleIdleAnim;
                    exitAnimCurrent = logoutGoogleExitAnim;
                    closeAnimCurrent = logoutGoogleClosePressAnim;
                    extraAnimCurrent = logoutGoogleLogoutPressAnim;
                }
                break;

            case Successful:
                enterAnimCurrent = successfulEnterAnim;
                idleAnimCurrent = successfulIdleAnim;
                exitAnimCurrent = successfulExitAnim;
                closeAnimCurrent = successfulClosePressAnim;
                extraAnimCurrent = successfulContinuePressAnim;
                subAnimation = (logInType == LogInType.Facebook) ? "facebook_successful" : "google_successful";
                break;

            case SignInFail:
                enterAnimCurrent = failEnterAnim;
                idleAnimCurrent = failIdleAnim;
                exitAnimCurrent = failExitAnim;
                closeAnimCurrent = failClosePressAnim;
                extraAnimCurrent = failTryAgainPressAnim;
                subAnimation = (logInType == LogInType.Facebook) ? "facebook_fail" : "google_fail";
                break;

            case SignOutFail:
                enterAnimCurrent = logOutFailEnterAnim;
                idleAnimCurrent = logOutFailIdleAnim;
                exitAnimCurrent = logOutFailExitAnim;
                closeAnimCurrent = logOutFailClosePressAnim;
                extraAnimCurrent = logOutFailTryAgainPressAnim;
                subAnimation = (logInType == LogInType.Facebook) ? "facebook_signout_fail" : "google_signout_fail";
                break;

            case AreYouSure:
                enterAnimCurrent = areYouSureEnterAnim;
                idleAnimCurrent = areYouSureIdleAnim;
                exitAnimCurrent = areYouSureExitAnim;
                closeAnimCurrent = areYouSureClosePressAnim;
                subAnimation = (logInType == LogInType.Facebook) ? "facebook_signout_text" : "google_signout_text";
                break;

            case Disconnected:
                enterAnimCurrent = disconnectedEnterAnim;
                idleAnimCurrent = disconnectedIdleAnim;
                exitAnimCurrent = disconnectedExitAnim;
                closeAnimCurrent = disconnectedClosePressAnim;
                extraAnimCurrent = disconnectedContinuePressAnim;
                subAnimation = (logInType == LogInType.Facebook) ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    public final void selectLoginAnimations(com.taltavik.platform.DictionaryKeyValue providers) {
        // Both keys give the combined panel, one key gives that provider's panel, and neither
        // falls back to the combined panel; e.g. only "google" selects the loginGoogle ids with
        // googleAnim set to loginGoogleLoginPressAnim, and facebookAnim keeps its previous value.
        if (providers.containsKey("fb") && providers.containsKey("google")) {
            enterAnim = loginEnterAnim;
            idleAnim = loginIdleAnim;
            exitAnim = loginExitAnim;
            closeAnim = loginClosePressAnim;
            googleAnim = loginGooglePressAnim;
            facebookAnim = loginFbPressAnim;
        } else if (providers.containsKey("fb")) {
            enterAnim = loginFbEnterAnim;
            idleAnim = loginFbIdleAnim;
            exitAnim = loginFbExitAnim;
            closeAnim = loginFbClosePressAnim;
            facebookAnim = loginFbLoginPressAnim;
        } else if (providers.containsKey("google")) {
            enterAnim = loginGoogleEnterAnim;
            idleAnim = loginGoogleIdleAnim;
            exitAnim = loginGoogleExitAnim;
            closeAnim = loginGoogleClosePressAnim;
            googleAnim = loginGoogleLoginPressAnim;
        } else {
            enterAnim = loginEnterAnim;
            idleAnim = loginIdleAnim;
            exitAnim = loginExitAnim;
            closeAnim = loginClosePressAnim;
            googleAnim = loginGooglePressAnim;
            facebookAnim = loginFbPressAnim;
        }
    }

    public final void startFacebookSignIn() {
        SignInListener listener = createSignInListener();

        // check for desktop testing
        if (PlatformService.isDesktop()) {
            // On desktop the listener is called straight away: Facebook reports a success
            // (state 2) and Google reports a failure (state 3).
            listener.onComplete(true, false);
        } else {
            CloudSyncManager.signInFacebook(listener);
        }
    }

    public final void startGoogleSignIn() {
        SignInListener listener = createSignInListener();

        // check for desktop testing
        if (PlatformService.isDesktop()) {
            listener.onComplete(false, false);
        } else {
            CloudSyncManager.signInGoogle(listener);
        }
    }

    public final void startFacebookSignOut() {
        // Unlike sign-in there is no desktop branch: the request always goes to CloudSyncManager,
        // and the listener writes 1 on start and 8 or 9 on completion for updateFlow.
        CloudSyncManager.signOutFacebook(new SignOutListener() {
            @Override
            public void onStart(float secondsToComplete) {
                timer = new Timer(secondsToComplete);
                timer.startIfSet();
                signOutState = 1;
            }

            @Override
            public void onComplete(boolean result) {
                signOutState = (result) ? 8 : 9;
            }
        });
    }

    public final void startGoogleSignOut() {
        // Same listener as startFacebookSignOut, for the Google account.
        CloudSyncManager.signOutGoogle(new SignOutListener() {
            @Override
            public void onStart(float secondsToComplete) {
                timer = new Timer(secondsToComplete);
                timer.startIfSet();
                signOutState = 1;
            }

            @Override
            public void onComplete(boolean result) {
                signOutState = (result) ? 8 : 9;
            }
        });
    }

    /**
     * Replaces Screen.deallocate entirely, so unload, destroyScreen and disposeMembers are not
     * called; load and the per-frame methods use skeleton and collision, so init has to run again
     * before load is called after this.
     */
    @Override
    public void deallocate() {
        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
        collision = null;
    }

    @Override
    public void onSkeletonComplete(int trackId) {
        // trackId is compared with animation ids. Branch order matters: enter and exit are checked
        // before close, extra and the provider press ids, so an id equal to more than one field
        // takes the first matching branch.
        if (trackId == enterAnimCurrent) {
            skeleton.setAnimation(idleAnimCurrent, true);
        } else if (trackId == exitAnimCurrent) {
            // Exit completions are resolved by the pending flags first, in this order, then by
            // AreYouSure going back to LogOut; with nothing pending, reset deactivates the screen.
            // E.g. a logout press in LogOut sets logOutPending, so its exit enters AreYouSure, and
            // a confirmed sign-out sets disconnectPending, so the next exit enters Disconnected.
            if (signOutFailed) {
                signOutFailed = false;
                screenState = ScreenState.LogOut;
                applyStateAnimations();
                skeleton.setAnimation(enterAnimCurrent, false);
            } else if (signInFailed) {
                signInFailed = false;
                screenState = ScreenState.LogIn;
                logInType = null;
                applyStateAnimations();
                skeleton.setAnimation(enterAnimCurrent, false);
            } else if (logOutPending) {
                logOutPending = false;
                screenState = ScreenState.AreYouSure;
                applyStateAnimations();
                skeleton.setAnimation(enterAnimCurrent, false);
            } else if (disconnectPending) {
                disconnectPending = false;
                screenState = ScreenState.Disconnected;
                applyStateAnimations();
                skeleton.setAnimation(enterAnimCurrent, false);
            } else if (screenState == ScreenState.AreYouSure) {
                screenState = ScreenState.LogOut;
                applyStateAnimations();
                skeleton.setAnimation(enterAnimCurrent, false);
            } else {
                reset();
            }
        } else if (trackId == closeAnimCurrent) {
            onSignInFailed();
        } else if (trackId == extraAnimCurrent) {
            onActionPressed();
        } else if (trackId == facebookAnim) {
            // The press animation has finished: return to idle, mark sign-in as waiting, start the
            // timer and hand off to the provider; the listener later sets signInState to 2 or 3.
            skeleton.setAnimation(idleAnimCurrent, true);
            signInState = 1;
            timer.startIfSet();
            startFacebookSignIn();
        } else if (trackId == googleAnim) {
            skeleton.setAnimation(idleAnimCurrent, true);
            signInState = 1;
            timer.startIfSet();
            startGoogleSignIn();
        } else if (trackId == areYouSureYesPressAnim) {
            onActionPressed();
        } else if (trackId == areYouSureNoPressAnim) {
            onSignInFailed();
        }
    }

    @Override
    public void load() {
        // Replaces Screen.load, so onLoad, loadResources and prepare are not called; both
        // analytics events are sent before the state is chosen.
        logSaveProgressClicked();
        logScreenView();

        // Build providers list from Game.java & Cloud Sync Plugin
        com.taltavik.platform.DictionaryKeyValue providers = buildProviderMap();

        // select supported providers animations
        selectLoginAnimations(providers);

        // load cloud sync id
        cloudSyncId = CloudSyncManager.getCloudSyncId();
        // 0 means no id yet; the label text shows which case applies.
        if (cloudSyncId == 0) {
            loadingLabel.setText("Load Cloud Sync ID", 300f);
        } else {
            loadingLabel.setText("Cloud Sync ID Loaded: " + cloudSyncId, 410f);
        }

        // Resets the timer, the sign-in code, the attachment names and the four pending flags left
        // from a previous visit.
        timer = new Timer(5f);
        signInState = 0;
        textAnimation = null;
        subAnimation = null;
        signInFailed = false;
        signOutFailed = false;
        logOutPending = false;
        disconnectPending = false;

        // show logIn or logout screen
        String googleId = CloudSyncManager.getGoogleId();
        // A linked Google id wins over Facebook: with Google "---" and Facebook set, the panel
        // opens as LogOut for Facebook; with neither, it opens as LogIn with no provider chosen.
        if (googleId != null && !googleId.equals("---")) {
            screenState = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyStateAnimations();
        } else {
            String facebookId = CloudSyncManager.getFacebookId();
            if (facebookId != null && !facebookId.equals("---")) {
                screenState = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyStateAnimations();
            } else {
                screenState = ScreenState.LogIn;
                logInType = null;
                applyStateAnimations();
            }
        }

        // The panel starts with its enter animation; active is set last so no frame, touch or
        // message is handled before the state is ready.
        skeleton.setAnimation(enterAnimCurrent, false);
        active = true;
    }

    @Override
    public void reset() {
        // Clearing active hides the panel and stops input and updates; an exit that finishes with
        // nothing pending ends here.
        active = false;
        loginProvider = getLoginProvider();
    }

    @Override
    public void init() {
        BitmapCacher.loadCloudSyncSkeleton();
        // Loads the shared cloud-sync skeleton data, then wraps it, passing this screen, which
        // implements AnimationEventListener.
        skeleton = new SpineSkeleton(this, BitmapCacher.cloudSyncSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);

        // set skeleton position
        skeleton.skeleton.setX(GameManager.virtualWidth / 2.0f);
        // With setX above, this centres the skeleton in the virtual screen, e.g. 1280 by 720 puts
        // it at 640, 360.
        skeleton.skeleton.setY(GameManager.virtualHeight / 2.0f);

        skeleton.update();
        skeleton.update();

        // Default 5-second timer until a listener's onStart replaces it; the label sits at half
        // the width and a fifth of the height.
        timer = new Timer(5f);
        loadingLabel = GUIObject.createText(1, "Load Cloud Sync ID", (int) (GameManager.virtualWidth * 0.5f), (int) (GameManager.virtualHeight * 0.2f), 270, 50);
    }

    @Override
    public void onAnimationStart(int animID) {
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void checkAnimationWait() {
        // Acts only while active and no timer runs: if the idle loop is playing, the close
        // animation starts, which leads to onSignInFailed when it finishes.
        if (!active) return;
        if (timer.isRunning()) return;

        if (skeleton.currentAnimation == idleAnimCurrent) skeleton.setAnimation(closeAnimCurrent, false);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        if (!active) return;

        drawOverlay(spriteBatch);
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        // The attachment is set after this frame's skeleton is drawn, so a change shows from the
        // next render.
        skeleton.skeleton.setAttachment(textAnimation, subAnimation);
        collision.paint(spriteBatch, Point.ZERO);

        if (Debug.topLevelDebug) {
            Bitmap.drawString(spriteBatch, "anim: " + PlatformService.getCachedValue(skeleton.currentAnimation), 0, GameManager.virtualHeight * 0.7f, 0.8f);
            Bitmap.drawString(spriteBatch, "screenState: " + screenState.name(), 0, GameManager.virtualHeight * 0.74f, 0.8f);
            Bitmap.drawString(spriteBatch, "logInType: " + ((logInType == null) ? "null" : logInType.name()), 0, GameManager.virtualHeight * 0.78f, 0.8f);
            loadingLabel.draw(spriteBatch);
            Bitmap.drawString(spriteBatch, "serverResponse: " + CloudSyncManager.serverResponse, 0, GameManager.virtualHeight * 0.82f, 0.8f);
            Bitmap.drawString(spriteBatch, "CLOUD_SYNC_URL: " + CloudSyncUtils.cloudSyncUrl, 0, GameManager.virtualHeight * 0.86f, 0.8f);
        }
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        if (!active) return;

        if (Debug.topLevelDebug && loadingLabel.isInside(x, y)) {
            PlatformService.setPreference(405, "Enter Cloud Sync Table ID");
        }
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        if (!active) return;
        // Taps count only while no timer runs and the idle loop plays, so a press during an enter,
        // exit or press animation, or during a pending request, is ignored.
        if (timer.isRunning()) return;

        if (skeleton.currentAnimation == idleAnimCurrent) {
            String collisionID = collision.getCollidedBoxName(x, y);

            // check cloud sync loading collisions
            if (cloudSyncId != 0) { // if id loaded
                // With a cloud-sync id loaded, only close_box is honoured and every other box is
                // ignored.
                if (collisionID.equals("close_box")) {
                    skeleton.setAnimation(closeAnimCurrent, false);
                }

                return;
            }

            if (collisionID.equals("continue_box") || collisionID.equals("tryAgain_box")) { // try again & continue buttons
                skeleton.setAnimation(extraAnimCurrent, false);
            }
            else if (collisionID.equals("close_box")) { // close button
                skeleton.setAnimation(closeAnimCurrent, false);
            }
            else if (collisionID.equals("logout")) { // logout button
                skeleton.setAnimation(extraAnimCurrent, false);
            }
            else if (collisionID.equals("facebook_box")) { // facebook login button
                // In LogIn the tap picks the provider and plays its press, whose completion starts
                // sign-in; in LogOut either provider box acts as the logout button.
                if (screenState == ScreenState.LogIn) {
                    logInType = LogInType.Facebook;
                    skeleton.setAnimation(facebookAnim, false);
                } else if (screenState == ScreenState.LogOut) {
                    skeleton.setAnimation(extraAnimCurrent, false);
                }
            }
            else if (collisionID.equals("google_box")) { // google login button
                if (screenState == ScreenState.LogIn) {
                    logInType = LogInType.Google;
                    skeleton.setAnimation(googleAnim, false);
                } else if (screenState == ScreenState.LogOut) {
                    skeleton.setAnimation(extraAnimCurrent, false);
                }
            }
            else if (collisionID.equals("yes_box")) { // yes button
                skeleton.setAnimation(areYouSureYesPressAnim, false);
            }
            else if (collisionID.equals("no_box")) { // no button
                skeleton.setAnimation(areYouSureNoPressAnim, false);
            }
        }
    }

    @Override
    public void updateFlow() {
        if (!active) return;

        // timer
        if (timer.tick()) {
            // When tick reports true the server request is cancelled and a waiting sign-in (1)
            // becomes a failure (3); only if no sign-in was waiting does a waiting sign-out become
            // 9.
            CloudSyncManager.cancelRequest(); // cancel server request
            timer.stop();

            if (signInState == 1) {
                signInState = 3;
            } else if (signOutState == 1) {
                signOutState = 9;
            }
        }

        // Sign out - success
        if (signOutState == 8) {
            // Handled results move to 7 so they run once; a successful sign-out exits with
            // disconnectPending set, so the exit's completion enters Disconnected.
            timer.stop();
            signOutState = 7;
            skeleton.setAnimation(exitAnimCurrent, false);
            disconnectPending = true;
        }
        // Sign out - fail
        else if (signOutState == 9) {
            // A failed sign-out requests the exit and then, straight away in the same frame, the
            // SignOutFail enter animation.
            timer.stop();
            signOutState = 7;
            skeleton.setAnimation(exitAnimCurrent, false);
            screenState = ScreenState.SignOutFail;
            applyStateAnimations();
            skeleton.setAnimation(enterAnimCurrent, false);
            skeleton.update();
            skeleton.update();
        }

        // Sign in - success
        if (signInState == 2) {
            // signInState goes back to 0 so this runs once per result; the sign-in and sign-out
            // blocks are separate, so both can act in one frame.
            timer.stop();
            signInState = 0;
            screenState = ScreenState.Successful;
            applyStateAnimations();
            skeleton.setAnimation(enterAnimCurrent, false);
            skeleton.update();
            skeleton.update();
        }
        // Sign in - fail
        else if (signInState == 3) {
            timer.stop();
            signInState = 0;
            screenState = ScreenState.SignInFail;
            applyStateAnimations();
            skeleton.setAnimation(enterAnimCurrent, false);
        }

        // Advanced every active frame, after any state change above.
        skeleton.update();
        collision.update();
    }

    public enum ScreenState {
        LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ScreenState[] allStates() { return new ScreenState[] {LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected}; }
    }

    public enum LogInType {
        Google, Facebook;

        public static LogInType[] allValues() { return new LogInType[] {Google, Facebook}; }
    }
}
