/*
 * Collects the process-wide state the extension layer shares and passes Android lifecycle calls on
 * to every registered LifeCycleEventListener. init stores the activity, starts Storage, counts the
 * session and reads device facts, then loads configuration on a new thread. startSession must run
 * after Storage.init because it reads and writes the session counters there. The lifecycle methods
 * call listeners in list order, and most of them make two calls per listener. The size helpers
 * measure extracted bundle folders recursively.
 */
package com.taltavik.riextensions;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static hub of the extension layer: the Android handles set by the launcher, the session facts,
 * the backend response and the listener lists. On desktop activity, context and rootLayout stay
 * null and the callers guard or catch.
 */
public class ExtensionManager {
    /**
     * Event id that onMusicStateChanged passes to each listener's onEvent.
     */
    public static final int EVENT_MUSIC_STATE_CHANGED = 1;

    // android.app.Activity, android.widget.RelativeLayout on Android
    public static Object activity;
    public static Object context;
    public static Object rootLayout;

    public static boolean appInForeground = false;
    public static boolean isTV = false;
    public static boolean isTestDevice = false;
    public static boolean volumeAnalyticsEnabled = false;
    public static boolean remoteLoggingDisabled = false;
    public static boolean disableServerEvents = false;

    public static JSONObject backendResponse;
    /**
     * The backend sections (remote_config, iap_pack, remote_asset), each with the sd_rule_number
     * it was served under.
     */
    public static JSONObject sdRuleConfig;

    /**
     * sessionCount is the running total kept in Storage; startSession copies it into
     * sessionNumber, so both hold the same value after each start.
     */
    public static int sessionCount = 0;
    public static int sessionNumber = 0;
    /**
     * 1 on the first launch after install, 0 after that.
     */
    public static int launchType = 0;
    /**
     * Days since the first launch, as text; "0" on the first day.
     */
    public static String dayCount = "0";
    /**
     * Stays 0 on desktop, where readDeviceInfo is not called, and when reading the package info
     * fails.
     */
    public static int versionCode = 0;
    /**
     * Kept in Storage under ri_unique_id, so it survives restarts; null until startSession has
     * run.
     */
    public static String uniqueId;

    /**
     * Notified in list order; the loops read size() on every pass, so a listener appended during a
     * call is also reached in that same pass.
     */
    public static ArrayList<LifeCycleEventListener> lifeCycleListeners = new ArrayList<>();
    public static ArrayList dynamicConfigListeners = new ArrayList();
    public static StoreLinkListener storeLinkListener;

    public interface StoreLinkListener {
        void onStoreLinkClicked(String url, String intentType, boolean fromPromo);

        void onStoreLinkOpened(String url, String intentType, boolean fromPromo);
    }

    /**
     * Called once by the Android launcher: counts the session, then loads the app config and the
     * remote config off the calling thread. On desktop DesktopStub loads the config and only
     * startSession is needed.
     */
    public static void init(Object activity) {
        ExtensionManager.activity = activity;
        // context is the same object as activity, and both are null when init is given null.
        ExtensionManager.context = activity;
        // Storage must be ready before startSession, which reads and writes its counters there.
        Storage.init();
        startSession();
        // readDeviceInfo casts activity to Context, so it is only attempted when there is one.
        if (activity != null) {
            readDeviceInfo();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These three calls run in this order on one new thread, so init returns before
                // they finish and callers cannot assume the config is loaded when it does.
                AppInitializeConfig.reload();
                RemoteConfigManager.init();
                RemoteConfigManager.fetchConfig();
            }
        }).start();
    }

    public static void startSession() {
        long now = System.currentTimeMillis();
        // The stored count plus one: a stored "4" gives 5, saved back as "5"; with no stored value
        // the count becomes 1 and launchType 1. Stored text that is not a whole number makes
        // parseInt throw out of startSession.
        sessionCount = Integer.parseInt(Storage.getValue("ri_session_count", "0")) + 1;
        Storage.save("ri_session_count", "" + sessionCount);
        sessionNumber = sessionCount;
        launchType = sessionCount == 1 ? 1 : 0;

        // On the first session the default is now, and that is saved; later sessions read the
        // stored time and save it back unchanged.
        long firstLaunch = Long.parseLong(Storage.getValue("ri_first_launch_time", "" + now));
        Storage.save("ri_first_launch_time", "" + firstLaunch);
        // Whole days by integer division: a first launch 36 hours ago gives 129600000 / 86400000 =
        // 1, so "1".
        dayCount = "" + ((now - firstLaunch) / 86400000L);

        uniqueId = Storage.getValue("ri_unique_id", null);
        // The id is made only when none is stored, so it stays the same from then on.
        if (uniqueId == null) {
            // without dashes: the recorder's file names are cut at "-" (RIGamePlayRecorder.writeRecording)
            uniqueId = UUID.randomUUID().toString().replace("-", "");
            Storage.save("ri_unique_id", uniqueId);
        }
        Debug.log("<<ExtensionManager>> session " + sessionCount + ", day " + dayCount);
    }

    public static void readDeviceInfo() {
        try {
            Context ctx = (Context) activity;
            // Any failure here, including an activity that is not a Context, is caught, and
            // versionCode and isTV keep their earlier values.
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
            isTV = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getCurrentActivity() {
        return activity;
    }

    /**
     * The sd_rule_number the remote config was served under, or null when the backend sent none.
     */
    public static String getSdRule() {
        // Example: {"remote_config":{"sd_rule_number":3}} gives "3", because optString turns the
        // number into text; a missing section or key gives null.
        if (sdRuleConfig == null || !sdRuleConfig.has("remote_config")) return null;
        JSONObject remoteConfig = sdRuleConfig.optJSONObject("remote_config");
        if (remoteConfig == null || !remoteConfig.has("sd_rule_number")) return null;
        return remoteConfig.optString("sd_rule_number");
    }

    public static void onMusicStateChanged(Object data) {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            // Every listener receives the same data and 0 as the second argument.
            lifeCycleListeners.get(i).onEvent(EVENT_MUSIC_STATE_CHANGED, 0, data);
        }
    }

    /**
     * Asks Android for music focus before telling the listener it has it; without an activity the
     * focus is granted at once.
     */
    public static void requestAudioFocus(AudioFocusListener listener) {
        // When Android refuses focus the listener hears nothing; with no activity it is told
        // AUDIOFOCUS_GAIN at once, on the calling thread.
        if (activity != null && !AndroidAudioFocus.request(activity, listener)) return;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Kept apart so that loading ExtensionManager on desktop needs no Android classes.
     */
    public static class AndroidAudioFocus {
        public static boolean request(Object activity, final AudioFocusListener listener) {
            try {
                AudioManager audioManager = (AudioManager) ((Context) activity).getSystemService(Context.AUDIO_SERVICE);
                int result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Later focus changes, such as a loss and a regain, reach the same
                        // listener through this wrapper.
                        listener.onAudioFocusChange(focusChange);
                    }
                }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
                // A request that throws counts as granted, so the game still receives
                // AUDIOFOCUS_GAIN.
                return true;
            }
        }
    }

    /**
     * The folder the asset bundles are extracted to.
     */
    public static File getExtractedBundlesDir() {
        if (activity != null) {
            // On Android the folder is under the app's private files directory.
            return new File(((Context) activity).getFilesDir(), "assets_bundles_extracted");
        }
        // Without an activity the folder is the libGDX internal path of the same name, as a File.
        return Gdx.files.internal("assets_bundles_extracted").file();
    }

    public static float getSizeInMB(File dir) {
        // Goes through the two-decimal text, so the result is rounded to hundredths of a megabyte;
        // Locale.US in formatSizeInMB keeps the '.' that parseFloat needs.
        return Float.parseFloat(formatSizeInMB(getSize(dir)));
    }

    public static long getSize(File file) {
        // A null or missing path counts as 0 bytes, and a plain file counts as its length.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    /**
     * Bytes as megabytes with two decimals, for example 1572864 gives "1.50".
     */
    public static String formatSizeInMB(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / (1024f * 1024f));
    }

    public static void onResume(Object data) {
        // The flag changes before the listeners run, so they already read the new value; onPause
        // does the same.
        appInForeground = true;
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            // Each listener gets onResume and then onAppResume before the next listener is called.
            lifeCycleListeners.get(i).onResume(data);
            lifeCycleListeners.get(i).onAppResume(data);
        }
    }

    public static void onPause(Object data) {
        appInForeground = false;
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onPause(data);
            lifeCycleListeners.get(i).onAppPause(data);
        }
    }

    public static void onStart() {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onStart();
        }
    }

    public static void onStop() {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onStop();
            // onStop has no data to pass, so onAppStop gets null.
            lifeCycleListeners.get(i).onAppStop(null);
        }
    }

    public static void onDestroy(Object data) {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onDestroy(data);
            lifeCycleListeners.get(i).onAppDestroy(data);
        }
        // Billing is shut down only after every listener has seen onDestroy.
        IAP.shutdown();
    }

    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        // One timestamp is taken before the loop, so every listener sees the same time.
        String timeStamp = "" + System.currentTimeMillis();
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            lifeCycleListeners.get(i).onFocusChanged(hasFocus, timeStamp);
            lifeCycleListeners.get(i).onWindowFocus(hasFocus, timeStamp);
        }
    }

    /**
     * True when a listener consumed the back press.
     */
    public static boolean onBackPressed() {
        for (int i = 0; i < lifeCycleListeners.size(); i++) {
            // The first listener that returns true ends the loop, and the listeners after it are
            // not asked.
            if (lifeCycleListeners.get(i).onBackPressed()) return true;
        }
        return false;
    }
}
