/*
 * Uploads stored analytics data from one background thread. requestUpload and requestAutoUpload
 * queue work on a single-thread executor, and both upload methods are synchronized, so uploads
 * never overlap. uploadData either defers or posts. If the configured delay since the last upload
 * has not passed, it schedules upload workers for the remaining delay plus a fail-safe margin and
 * returns. Otherwise it schedules backup workers and posts the first chunk at once; an "ok" reply
 * cancels the workers and clears the sent data. uploadAutomatically posts at once without any
 * workers or delay check. lastUploadTime is stored, so the delay still holds after the app
 * restarts.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {

    public boolean uploadPending = false;
    /**
     * A single thread runs queued uploads one at a time, in the order they were submitted.
     */
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read once when the object is built. A stored value of "0" makes the first upload count as
     * long overdue.
     */
    public long lastUploadTime = Long.parseLong(RIAnalyticsHelper.getStoredValue("lastUploadTimeForAnalytics", "0"));

    @Override
    public String getUploadUrl() {
        String url = AppInitializeConfig.getInstance().getAnalyticsUrl();
        return url;
    }

    @Override
    public void requestUpload(final boolean ignoreDelay, final String source) {

        // Exceptions are caught and logged so that the executor thread keeps serving later
        // requests.
        uploadExecutor.submit(new Runnable() {

            public boolean started = false;

            @Override
            public void run() {
                try {
                    uploadData(ignoreDelay, source);
                } catch (Exception e) {
                    RIAnalyticsDebug.logWithTagAndLevel("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    @Override
    public void requestAutoUpload() {
        uploadExecutor.submit(new Runnable() {

            public boolean started = false;

            @Override
            public void run() {
                try {
                    uploadAutomatically();
                } catch (Exception e) {
                    RIAnalyticsDebug.logWithTagAndLevel("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    public final void updateLastUploadTime(){
        // Saved under the same key read at construction.
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.storeValue("lastUploadTimeForAnalytics", "" + lastUploadTime);
    }


    @Override
    public void clearUploadedData(String uploadedData, boolean isEncrypted) {
        RIAnalyticsAgent.removeUploadedData(uploadedData, isEncrypted);
    }

    @Override
    public void onUploadFinished() {
    }

    /**
     * Synchronized, so a direct call cannot overlap a queued upload.
     */
    public final synchronized void uploadData(boolean ignoreDelay, String source){

        final long thisUploadTime = System.currentTimeMillis(); //Time when this method call from backgroundThread
        RIAnalyticsDebug.logWithTag("Start>>-----------------------" + thisUploadTime + "-------------------", "ExecutorUploader");
        RIAnalyticsDebug.logWithTag("Received upload request from.." + source+ "..at..."+ thisUploadTime+" Should Ignore Delay? "+ignoreDelay, "ExecutorUploader");

        int INTERNAL_DELAY = AppInitializeConfig.getInstance().getInternalUploadDelay(); //Time to start actual Upload
        int gap = AppInitializeConfig.getInstance().getUploadGap();
        // Seconds since the last upload, rounded down.
        long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);//timeElapsed when scheduled
        long analyticsAnalyticsUploadDelay = AppInitializeConfig.getInstance().getAnalyticsUploadDelay();

        // If the clock has gone behind the stored time, elapsed becomes negative. Setting it to
        // the full delay makes delayLeft zero, so the upload goes ahead. For example, delay 300
        // and elapsed -50 become 300, so delayLeft is 0.
        if (timeElapsed < 0 && !ignoreDelay) {
            timeElapsed = analyticsAnalyticsUploadDelay;
        }

        String TEMP_RAW_DATA = RIAnalyticsAgent.getStoredData();

        if (TEMP_RAW_DATA.isEmpty()) {
            RIAnalyticsDebug.logWithTag("Nothing to upload...returning", "ExecutorUploader");
            return;
        }

        // Only the first element is sent by this call; scheduleWorkers receives all of the stored
        // data.
        String[] analyticsData = RIAnalyticsAgent.splitData(TEMP_RAW_DATA, AppInitializeConfig.getInstance().getMaxUploadSize(), 1);

        DictionaryKeyValue<String, String> requestMap = RIAnalyticsHelper.getRequestParams();
        requestMap.put("requestInitiator", source);
        // These encoded params, without the data, become the workers' headers. The direct request
        // re-encodes the map after the data is added.
        final String headerString = RIAnalyticsHelper.encodeParams(requestMap);

        String dataToUpload = analyticsData[0];

        if (dataToUpload == null) {
            RIAnalyticsDebug.logWithTag("No Data to upload...", "ExecutorUploader");
            return;
        }

        // For example, a delay of 600 s and 450 s elapsed leave 150. With a 30 s fail-safe, the
        // workers are scheduled at 180 s.
        long delayLeft =  analyticsAnalyticsUploadDelay - timeElapsed;

        try {
            // Defers only when delay remains, the chunk is below the max upload size and
            // ignoreDelay is false. A full-size chunk skips the wait.
            if(delayLeft > 0 && dataToUpload.getBytes().length <  AppInitializeConfig.getInstance().getMaxUploadSize() && !ignoreDelay){
                long realOffDelay = delayLeft;
                delayLeft+=  AppInitializeConfig.getInstance().getFailSafeDelay();

                RIAnalyticsDebug.logWithTag("Scheduling auto remaining data dump after "+ delayLeft+"s, dataToUpload is :"+ dataToUpload, "ExecutorUploader");
                // Cancels earlier workers first, so repeated deferred requests replace the
                // schedule instead of stacking. The new workers carry both tags.
                cancelUploadWorkers(source, "ri_analytics_reliable");
                scheduleWorkers(dataToUpload, TEMP_RAW_DATA, delayLeft, gap, headerString, "ri_analytics_reliable", "ri_analytics");

                RIAnalyticsDebug.logWithTag("Can Schedule Actual Upload after " + realOffDelay +"s, dataToUpload is :"+ dataToUpload, "ExecutorUploader");

                return;
            }
        }catch (Exception e){
            logUploadFailed(source,e);
            e.printStackTrace();
            RIAnalyticsDebug.logWithTagAndLevel("Exception in Uploading Data...", "ExecutorUploader", "Error");
            RIAnalyticsDebug.logWithTag("Finished upload request..." + thisUploadTime, "ExecutorUploader");
            RIAnalyticsDebug.logWithTag("End>>-----------------------" + thisUploadTime + "-------------------", "ExecutorUploader");
            return;
        }

        try {
            // These workers carry only "ri_analytics" and run after the internal delay; an "ok"
            // from the direct post below cancels them.
            cancelUploadWorkers(source, "ri_analytics_reliable");
            scheduleWorkers(dataToUpload, TEMP_RAW_DATA, INTERNAL_DELAY, gap, headerString, "ri_analytics");
        }catch (Exception e){
            RIAnalyticsDebug.logWithTagAndLevel("Exception in scheduling workers...", "ExecutorUploader", "Error");
            e.printStackTrace();
        }

        // With an internal delay of zero or less, the workers alone do the upload and the method
        // returns early.
        if (INTERNAL_DELAY > 0) {

            try {
                //send request
                logUploadStarted(source);

                // Forced uploads leave the clock alone, so they do not push back the next regular
                // upload.
                if(!ignoreDelay) updateLastUploadTime();

                RIAnalyticsDebug.logWithTag("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");

                long requestTime = System.currentTimeMillis();
                requestMap.put("data",""+dataToUpload);
                requestMap.put("requestSource","executor_"+source);
                requestMap.put("requestTime",""+requestTime);
                requestMap.put("scheduleTime",""+requestTime);

                requestMap.put("simplifiedJSONResponse","true");
                final String dataString = RIAnalyticsHelper.encodeParams(requestMap);

                String response = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getRequestTimeout(), AppInitializeConfig.getInstance().getRequestTimeout(), dataString, "POST");
                RIAnalyticsDebug.logWithTag("Received Response:-" + response, "ExecutorUploader");

                if (response != null) {
                    try {
                        JSONObject responseJSON = new JSONObject(response);
                        // Only a reply of "ok" cancels the workers and clears the chunk. Any other
                        // reply leaves the data stored and the backup workers pending.
                        if (responseJSON.has("response") && responseJSON.getString("response").equals("ok")){
                            WorkManagerHelper.cancelWorkByTag("ri_analytics");
                            // The sent chunk is matched in encoded form.
                            clearUploadedData(RIAnalyticsAgent.dataEncoder.encode(dataToUpload), false);
                            logUploadSuccess(source,System.currentTimeMillis() - requestTime);
                        }

                    } catch (Exception e) {
                        logUploadFailed(source,e);
                        RIAnalyticsDebug.log("Response not valid");
                        e.printStackTrace();
                    }
                }else{
                    logUploadFailed(source, new Exception("response_null"));
                }
            } catch (Exception e) {
                logUploadFailed(source,e);
                e.printStackTrace();
                RIAnalyticsDebug.logWithTagAndLevel("Exception in Uploading Data...", "ExecutorUploader", "Error");
            }

        }else{
            return;
        }
        RIAnalyticsDebug.logWithTag("Finished upload request..." + thisUploadTime, "ExecutorUploader");
        RIAnalyticsDebug.logWithTag("End>>-----------------------" + thisUploadTime + "-------------------", "ExecutorUploader");
    }

    /**
     * The size limit is 10*1024-512 = 9728 bytes minus the header bytes; for example, 1200 header
     * bytes leave 8528. If the headers use up the whole limit, nothing is scheduled. Data that
     * fits goes in one worker. Otherwise all stored data is split by the configured count, and
     * each piece runs linkDelay after the one before. For example, delay 5 and gap 10 over three
     * pieces give 5, 15 and 25.
     */
    public final void scheduleWorkers(String urlData, String entireAnalyticsData, long delay, long linkDelay, String headers, String... tags){
        int verySafeLimit = 10 * 1024 - 512;//very Safe size for url limit
        RIAnalyticsDebug.logWithTag("SCHEDULING WORKER>> Internal Delay : "+ delay +" GAP : "+linkDelay, "ExecutorUploader");
        verySafeLimit -= headers.getBytes().length;
        if(verySafeLimit > 0) {
            if (urlData.getBytes().length > verySafeLimit) { //need to break it exceeding the maximum upload size
                long currentDelay = delay;
                String[] splitRawData;
                splitRawData = RIAnalyticsAgent.splitData(entireAnalyticsData, verySafeLimit, AppInitializeConfig.getInstance().getSplitCount());
                for (int i = 0; i < splitRawData.length; i++) {
                    String newData = splitRawData[i];
                    WorkManagerHelper.scheduleUploadWork(newData, headers, currentDelay, getUploadUrl(), tags);
                    currentDelay += linkDelay;
                }
            } else {
                WorkManagerHelper.scheduleUploadWork(urlData, headers, delay, getUploadUrl(), tags);
            }
        }
    }

    /**
     * source is not used. "ri_analytics" is always cancelled too, so every call clears both tags.
     */
    public static void cancelUploadWorkers(String source, String tag){

        WorkManagerHelper.cancelWorkByTag(tag);
        WorkManagerHelper.cancelWorkByTag("ri_analytics");
    }


    // Uploads stored analytics without scheduling workers
    public final synchronized void uploadAutomatically(){

        // Checks no delay and does not move lastUploadTime. An "ok" reply still cancels pending
        // "ri_analytics" workers and clears the sent chunk; other replies and errors are only
        // logged.
        final long thisUploadTime = System.currentTimeMillis(); //Time when this method call from backgroundThread
        RIAnalyticsDebug.logWithTag("Start>>-----------------------" + thisUploadTime + "-------------------", "ExecutorUploader");
        RIAnalyticsDebug.logWithTag("Received upload request..." + thisUploadTime, "ExecutorUploader");

        String TEMP_RAW_DATA = RIAnalyticsAgent.getStoredData();

        if (TEMP_RAW_DATA.isEmpty()) {
            RIAnalyticsDebug.logWithTag("Nothing to upload...returning", "ExecutorUploader");
            return;
        }

        String[] analyticsData = RIAnalyticsAgent.splitData(TEMP_RAW_DATA, AppInitializeConfig.getInstance().getMaxUploadSize(), 1);

        DictionaryKeyValue<String, String> requestMap = RIAnalyticsHelper.getRequestParams();
        requestMap.put("requestInitiator", "auto");

        final String dataString;

        String dataToUpload = analyticsData[0];
        if (dataToUpload == null) {
            RIAnalyticsDebug.logWithTag("No Data to upload...", "ExecutorUploader");
            return;
        }

        try {

            //send request
            RIAnalyticsDebug.logWithTag("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");

            requestMap.put("data",""+dataToUpload);
            requestMap.put("requestSource","executor_auto");
            requestMap.put("requestTime",""+System.currentTimeMillis());
            requestMap.put("scheduleTime",""+System.currentTimeMillis());

            requestMap.put("simplifiedJSONResponse","true");
            dataString = RIAnalyticsHelper.encodeParams(requestMap);

            String response = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getRequestTimeout(), AppInitializeConfig.getInstance().getRequestTimeout(), dataString, "POST");
            RIAnalyticsDebug.logWithTag("Received Response:-" + response, "ExecutorUploader");

            if (response != null) {

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("response") && responseJSON.getString("response").equals("ok")){
                        WorkManagerHelper.cancelWorkByTag("ri_analytics");
                        clearUploadedData(RIAnalyticsAgent.dataEncoder.encode(dataToUpload), false);
                    }

                } catch (Exception e) {
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.logWithTagAndLevel("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.logWithTag("Finished upload request..." + thisUploadTime, "ExecutorUploader");
        RIAnalyticsDebug.logWithTag("END>>---------------------" + thisUploadTime + "-------------------", "ExecutorUploader");
    }

    public static void logUploadStarted(String requestInitiator){
        // Events for the "auto" initiator are skipped.
        if(requestInitiator.equals("auto")) return;
        DictionaryKeyValue requestMap = new DictionaryKeyValue<>();
        requestMap.put("requestInitiator", requestInitiator);
        AnalyticsManager.logInternalEvent("analyticsUploadStarted", requestMap,false);
    }

    public static void logUploadSuccess(String requestInitiator, long responseTime){
        if(requestInitiator.equals("auto")) return;
        DictionaryKeyValue requestMap = new DictionaryKeyValue<>();
        requestMap.put("requestInitiator", requestInitiator);
        // Milliseconds from just before the request to the "ok" reply.
        requestMap.put("responseTime", responseTime);
        AnalyticsManager.logInternalEvent("analyticsUploadSuccess", requestMap,false);
    }

    public static void logUploadFailed(String requestInitiator, Exception e){
        if(requestInitiator.equals("auto")) return;
        DictionaryKeyValue requestMap = new DictionaryKeyValue<>();
        requestMap.put("requestInitiator", requestInitiator);
        // The exception's message is logged; it is "response_null" when the server gave no
        // response.
        requestMap.put("reason", e.getMessage());
        AnalyticsManager.logInternalEvent("analyticsUploadFailed", requestMap,false);
    }

}
