/*
 * Implements the game's platform services on Android by routing game-thread calls to the activity
 * held in the static context, posting view and dialog work through runOnUiThread. Text input is a
 * handshake: requestTextInput clears inputText and inputReceived and shows a dialog, and its OK or
 * Cancel handler fills both fields and dispatches the message id through GameGDX. initPlatform
 * loads a CSV of sound durations into audioDurations, and getSoundDurationMillis reads it back
 * when debug is off. Recording uploads are enqueued as WorkManager jobs tagged RECORDER_WORKER,
 * and cancelRecordingUploads finds them by that tag. Many methods cast context to Activity or
 * AndroidLauncher, so it has to be the launcher activity.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.gamemanager.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static and overwritten by every constructor call, so the latest instance's context is the
     * one all methods use.
     */
    public static Context context;
    /**
     * Set to null when a request starts and filled by a dialog button. Read it together with
     * inputReceived to tell a pending request from an answered one.
     */
    public String inputText = "";
    public boolean inputReceived;
    /**
     * Maps a normalized asset path to a duration in milliseconds. It is filled only by
     * initPlatform.
     */
    public DictionaryKeyValue audioDurations = new DictionaryKeyValue();
    /**
     * Counts invalidateGameView calls between actual invalidations and returns to 0 at 2.
     */
    public int invalidateCounter = 0;


    public PlatformUtilitiesAndroid(Context context) {
        PlatformUtilitiesAndroid.context = context;
    }

    public Vector3 vector = new Vector3();
    public View view;
    public static View getView(PlatformUtilitiesAndroid platformUtilitiesAndroid) {
        return platformUtilitiesAndroid.view;
    }


    /**
     * Divides by 1024 three times, so the result is in binary gigabytes: 4294967296 bytes gives
     * 4.0.
     */
    public float bytesToGb(long byteSize) {
        float x = (float) byteSize / 1024;
        x /= 1024;
        return x /= 1024f;
    }



    /**
     * The new launch is queued before finishAffinity closes the task's activities. exit(0) then
     * ends the process, so nothing after this call runs.
     */
    public void restartApp() {
        Intent i = new Intent(context, AndroidLauncher.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        ((Activity) context).finishAffinity();

        Runtime.getRuntime().exit(0);

    }

    @Override
    public void restartGame() {
        restartApp();
    }


    @Override
    public byte[] decodeBase64(String text) {
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] buffer = Base64.decode(text,Base64.NO_WRAP);
        return buffer;
    }

    @Override
    public void clearPreferences() {

        Utility.getSharedPreferences().edit().clear();
        Utility.getSharedPreferences().edit().commit();
    }

    /**
     * The steps run in order: extensions first, then the duration mapping, and finally one
     * increment of the launcher's initStage.
     */
    @Override
    public void initPlatform() {

        ((AndroidLauncher) context).initExtensions();

        // Only without debug are durations loaded from the mapping, which getSoundDurationMillis
        // then reads.
        if(!Debug.topLevelDebug) {
            // An exception, such as a line with no ';' or a non-numeric duration, abandons the
            // remaining lines, and pairs already read stay in audioDurations.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("audioDurationMapping.csv")));

                // each line is "path;duration"
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    if (mLine.trim().equals(""))
                        continue;

                    // A line "sfx/hit.ogg;350" stores key "sfx/hit.ogg" with value 350; anything
                    // after a second ';' is ignored.
                    String[] split = mLine.split(";");
                    audioDurations.put(split[0], Integer.parseInt(split[1]));
                }

                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AndroidLauncher activity  = (AndroidLauncher)context;
        // Bumped even when loading failed or was skipped under debug, since the try block catches
        // every exception.
        activity.gameGdx.initStage++;

    }

    @Override
    public void openStorePage() {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Builds a market URL from the application's package name and opens it on the UI
                // thread.
                Utility.openUrl("market://details?id=" + context.getApplicationContext().getPackageName());
            }

        });

    }

    @Override
    public void hideProgressSpinner() {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hiding first and then detaching lets showProgressSpinner re-add the bar later,
                // since it only adds it when it has no parent.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) context).layout.removeView(AndroidLauncher.progressBar);
            }

        });
    }

    @Override
    public float getTotalRamGb() {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        // totalMem is in bytes, so for example 8589934592 becomes 8.0.
        return bytesToGb(totalMemory);
    }

    @Override
    public String getAppName() {
        // labelRes is 0 when the app label is a literal string and not a resource, and getString
        // then throws.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }


    /**
     * Only logs a message; nothing is stored, and loadObject likewise returns null.
     */
    @Override
    public void saveObject(Object object, String key) {
        com.taltavik.debug.Debug.log("sendInputToProcess currently not supported on Android");
    }

    /**
     * Prefers the extracted bundle copy of the folder in local storage over the packaged assets.
     * The result is always false, whichever branch ran.
     */
    @Override
    public boolean listPngFiles(String folder, ArrayList fileHandles, boolean recursive) {
        // check for extracted bundle path
        // if yes, get files and append
        // if no, append from assets
        if (Gdx.files.local("assets_bundles_extracted/" + folder).exists()) {
            final FileHandle folderHandle = Gdx.files.local("assets_bundles_extracted/" + folder);
            collectPngFiles(folderHandle, fileHandles);
        } else {
            collectPngFiles(Gdx.files.internal(folder), fileHandles);
        }
        return false;
    }

    /**
     * Walks subfolders depth-first and appends matches in listing order. Because the match uses
     * contains, an extension like "apng" also counts.
     */
    public void collectPngFiles(FileHandle folderPath, ArrayList fileHandles) {
        FileHandle[] files = folderPath.list();
        for(FileHandle file : files){
            if(file.isDirectory()){
                collectPngFiles(file, fileHandles);
            } else {
                if(file.extension().contains("png")) {
                    fileHandles.add(file);
                }
            }
        }

    }

    @Override
    public String getDeviceId() {
        // Returns the device model name, so every device of the same model reports the same id.
        return Build.MODEL;
    }

    @Override
    public void logError(String error, Throwable e) {
        // Failures inside Crashlytics are printed and not rethrown, so logging an error cannot
        // raise a second one.
        try {
            FirebaseCrashlytics.getInstance().log(error);
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (Exception e2){
            e2.printStackTrace();
        }
    }

    @Override
    public void scheduleRecordingUpload(int delaySeconds,String url,String requestParams , long maxUploadBytes){
        try {

            // The job waits until some network connection is available before it runs.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The input keys url, requestParams and max_upload_bytes are the names
            // RecordingUploadWorker.doWork reads back.
            WorkRequest workRequest = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class)
                    .setInputData(new Data.Builder()
                            .putString("url", url)
                            .putString("requestParams", requestParams)
                            .putLong("max_upload_bytes", maxUploadBytes)
                            .build())
                    .addTag("RECORDER_WORKER")
                    .setConstraints(constraints)
                    .setInitialDelay(delaySeconds,TimeUnit.SECONDS)
                    .build();

            // Tagged RECORDER_WORKER so cancelRecordingUploads can find and cancel these requests.
            WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(workRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getVersionCode() {

        // Stays -1 when the package lookup fails, so the result is then the string "-1".
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        String text = code + "";

        return text;
    }

    @Override
    public Object loadObject(String key) {
        com.taltavik.debug.Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void setGameView(Object gameView) {
        // Stores the view that invalidateGameView later invalidates; it must be a View or the cast
        // throws.
        view = (View) gameView;
    }

    @Override
    public Array getPurchases() {
        // Delegates to the launcher, which requires context to be an AndroidLauncher.
        return ((AndroidLauncher) context).getPurchases();
    }

    @Override
    public void cancelRecordingUploads() {
        // cancel all recorder workers that are not running
        try {


            System.out.println("<<WORKER>> Cancelling All Workers");
            // get() blocks the calling thread until WorkManager returns the tagged list. Jobs in
            // the RUNNING state are left alone, and a failure on one item does not stop the loop.
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("RECORDER_WORKER").get();
            for (int i = 0; i < workInfoList.size(); i++) {
                try {
                    WorkInfo wInfo = workInfoList.get(i);
                    if (wInfo.getState() != WorkInfo.State.RUNNING) {
                        WorkManager.getInstance((Context) ExtensionManager.activity).cancelWorkById(workInfoList.get(i).getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestTextInput(final int messageId, final String title) {

        // Both fields are reset before the dialog is posted, so inputReceived stays false until a
        // button handler runs on the UI thread.
        inputReceived = false;
        inputText = null;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(title);

                // Set up the input
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new InputDialogClickListener(PlatformUtilitiesAndroid.this, messageId, input));
                // Cancel dispatches an empty string, while OK with blank text dispatches null, so
                // the receiver can tell the two apart.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputText = "";
                        inputReceived = true;

                        GameGDX.instance.dispatchMessage(messageId, inputText);
                        dialog.cancel();
                    }
                });
                AlertDialog createdDialog = builder.show();

                // Back presses and outside touches cannot dismiss the dialog, so only the OK and
                // Cancel buttons close it and set inputReceived.
                createdDialog.setCancelable(false);
                createdDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    @Override
    public void invalidateGameView() {

        // Only every second call posts an invalidation: call 1 leaves the counter at 1, and call 2
        // resets it to 0 and invalidates the view.
        invalidateCounter++;

        if(invalidateCounter ==2) {
            invalidateCounter = 0;
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Throws NullPointerException if setGameView was never called.
                    PlatformUtilitiesAndroid.getView(PlatformUtilitiesAndroid.this).invalidate();
                }
            });
        }
    }

    @Override
    public void restorePurchases() {

    }

    @Override
    public boolean isConnected() {return Utility.isNetworkAvailable();}

    /**
     * Returns -1 whenever any step throws, such as a missing asset or unparsable metadata.
     */
    @Override
    public int getSoundDurationMillis(String resourceName) {
        try {
            // without debug the durations come from the precomputed mapping
            if(!Debug.topLevelDebug){
                String sound = resourceName;

                // Without debug the path is normalized but gets no default extension, so
                // "\sfx\hit.ogg/" becomes "sfx/hit.ogg" and has to match a CSV key exactly.
                sound = sound.replace('\\','/');
                if(sound.startsWith("/")) sound = sound.substring(1);
                if(sound.endsWith("/")) sound = sound.substring(0, sound.length() - 1);
                return (Integer) audioDurations.get(sound);
            }

            //Return the duration of a sound file in the assets folder
            if(resourceName.startsWith("/")) //trim the starting forward slash
                resourceName = resourceName.substring(1);
            // In the debug path, "/sfx/hit" becomes "sfx/hit.ogg", while "sfx/hit.wav" is kept as
            // it is.
            String format = (!resourceName.contains("."))? ".ogg":""; //default to .ogg if the resource has no extension
            resourceName += format;

            resourceName = resourceName.replace("\\","/"); //Fix file path for android internal folder

            com.taltavik.debug.Debug.log("Loading sound length: "+ resourceName);

            AssetFileDescriptor afd = context.getAssets().openFd(resourceName);
            // An asset descriptor points into the packaged APK file, so the start offset and
            // length are needed to read only this asset; end holds a length, not an end position.
            long start = afd.getStartOffset();
            long end = afd.getLength();

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(afd.getFileDescriptor(), start, end);

            // The duration metadata is a string of milliseconds, so it is parsed to int.
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));} catch (Exception ex){
        }
        return -1;


    }

    @Override
    public String encodeBase64(byte[] data) {
        // NO_WRAP yields a single line with no trailing newline.
        String text = Base64.encodeToString(data, Base64.NO_WRAP);
        return text;
    }

    /**
     * Converts virtual-screen coordinates to pixels and centres the bar on them. With virtualWidth
     * 1280, screen width 1920 and x 640, leftMargin is 960 minus half the bar width. The
     * multiplication happens before the integer division.
     */
    @Override
    public void showProgressSpinner(int x, int y) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // isShown is false when the bar is invisible or detached, so a visible spinner is
                // neither moved nor re-added.
                if (!AndroidLauncher.progressBar.isShown()) {
                    try {
                        ProgressSpiner.layoutParams.leftMargin = x * Utility.getScreenWidth() / GameManager.virtualWidth - AndroidLauncher.progressBar.getWidth() / 2;
                        ProgressSpiner.layoutParams.topMargin = y * Utility.getScreenHeight() / GameManager.virtualHeight - AndroidLauncher.progressBar.getHeight() / 2;

                        AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
                        // The bar is added only when it has no parent, so a second add cannot
                        // occur; an IllegalStateException from the layout is caught and printed.
                        if (AndroidLauncher.progressBar.getParent() == null) {
                            ((AndroidLauncher) context).layout.addView(AndroidLauncher.progressBar, ProgressSpiner.layoutParams);
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Closes the task's activities without ending the process, unlike restartApp.
     */
    @Override
    public void exitGame() {
        ((Activity) context).finishAffinity();
    }
}
