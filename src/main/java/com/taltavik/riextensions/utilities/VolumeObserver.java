/*
 * Watches system settings for media volume changes and reports them to analytics after a
 * two-second debounce. register builds a new single-thread scheduler and a HandlerThread-backed
 * observer, replaces any previous instance, and registers the observer from the scheduler.
 * onChange rereads the STREAM_MUSIC volume; each real change cancels the pending report and
 * schedules a new one, so only the last value of a burst is logged. The report is sent only if
 * ExtensionManager.volumeAnalyticsEnabled is set when it fires.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VolumeObserver extends ContentObserver {

    public AudioManager audioManager;
    public int lastVolume = -1;
    public ScheduledFuture pendingReport;
    public final int maxVolume;

    public static ScheduledExecutorService scheduler;
    public static VolumeObserver instance;


    public static VolumeObserver getInstance() {
        return instance;
    }

    /**
     * Returns 0 before register has created an instance; otherwise returns the last volume seen.
     */
    public static int getCurrentVolume() {
        return instance == null ? 0 : instance.lastVolume;
    }

    public VolumeObserver(Handler handler, AudioManager audioManager) {
        super(handler);
        this.audioManager = audioManager;
        this.lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The observed settings URI fires for any system setting change, so notifications where
        // the volume did not change are dropped here.
        if (lastVolume != newVolume) {
            lastVolume = newVolume;
            if (pendingReport != null && !pendingReport.isDone()) {
                pendingReport.cancel(false);
            }

            // Example: volume steps 5, 6 and 7 within two seconds leave only the report for 7.
            // cancel(false) does not interrupt a report that is already running.
            pendingReport = scheduler.schedule(() -> reportVolumeIfEnabled(newVolume), 2, TimeUnit.SECONDS);
        }
    }

    public static void reportVolumeIfEnabled(int newVolume) {
        if (ExtensionManager.volumeAnalyticsEnabled) reportVolume(newVolume);
    }

    public static void reportVolume(int newVolume) {
        com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
        params.put("volume", newVolume);
        AnalyticsManager.logEvent("volume_adjusted", params, false);
    }

    public static void register(){
        // Shuts down the old scheduler first; reports already queued on it can still run after
        // shutdown.
        if(scheduler != null) scheduler.shutdown();
        scheduler =  Executors.newSingleThreadScheduledExecutor();

        Context context = (Context)ExtensionManager.activity;
        if(instance != null) {
            // Unregisters the previous observer so the old and new observers do not both report
            // the same change.
            context.getContentResolver().unregisterContentObserver(instance);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // create handler on different thread
        HandlerThread handlerThread = new HandlerThread("VolumeObserver");
        handlerThread.start();
        // onChange callbacks are delivered on this handler's background thread rather than the
        // main thread.
        Handler handler = new Handler(handlerThread.getLooper());
        instance = new VolumeObserver(handler, audioManager);
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Registration runs on the scheduler thread, and getInstance() is read when the
                // task runs, so it is the observer created above unless register is called again
                // first.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, getInstance());
            }
        });
    }
}
