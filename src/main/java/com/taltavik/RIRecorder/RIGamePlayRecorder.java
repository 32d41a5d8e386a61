package com.taltavik.RIRecorder;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Bone;
import com.taltavik.DesktopStub;
import com.taltavik.RIRecorder.dataContainers.BitmapDataContainer;
import com.taltavik.RIRecorder.dataContainers.CameraDataContainer;
import com.taltavik.RIRecorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.RIRecorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.GameFontDataContainer;
import com.taltavik.RIRecorder.dataContainers.MetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.RecorderDataContainer;
import com.taltavik.RIRecorder.dataContainers.SpineDataContainer;
import com.taltavik.RIRecorder.dataContainers.TouchDataContainer;
import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state and methods; no instances are created in the code here.
 */
public class RIGamePlayRecorder {

    /**
     * Position of the current draw event within the frame, reset to 0 by updateFrame and passed to
     * containers as a short so draw order can be replayed.
     */
    public static int eventOrder;
    /**
     * When this equals 1, the record methods end each path with ":0"; any other value gives ":1".
     */
    public static int mode;
    /**
     * Counts update calls made while recording or pending, and is compared with lastSampleTick to
     * decide which ticks become recorded frames.
     */
    public static long tickCount;
    /**
     * Recorded frame number, advanced only on sample ticks, so several ticks can share one index.
     */
    public static long frameIndex;

    /**
     * Tick at which frameIndex last advanced; initialize2 sets -1 so the first counted tick is
     * always sampled, while resetState sets 0.
     */
    public static long lastSampleTick;

    /**
     * Starts at 1 and grows by one per full write; it chooses between the indexed and the buffered
     * file in writeRecording.
     */
    public static int dataIndex = 1;
    /**
     * Chunk number in the indexed file name; it rises when indexedBytes reaches
     * RecorderConfig.maxRecorderBytesPerFile, and performUpload deletes uploaded chunks numbered
     * below it.
     */
    public static int indexedFileNumber = 1;

    /**
     * Total compressed bytes from full writes this session; when it reaches
     * RecorderConfig.maxRecordingBytesPerSession, writeRecording stops restarting recording.
     */
    public static long bufferedBytes;
    /**
     * Compressed bytes in the current indexed chunk, restarted when a new chunk number is taken.
     */
    public static long indexedBytes;

    public static ArrayList entries;
    /**
     * Single-thread executor, so writeRecording calls run one at a time and in the order
     * updateFrame queued them.
     */
    public static ExecutorService recordingExecutor;
    public static long recordingStartTime;

    /**
     * Live containers keyed "Bitmap#n", "Skeleton#n", "text#n", "touch#p", "camera#frame" and
     * "metaData#view"; record methods write it on the caller thread while writeRecording reads it
     * on the executor, and getSortedKeys fixes the serialization order.
     */
    public static DictionaryKeyValueConcurrent containers;
    /**
     * Per-kind count of draws in the current frame; because updateFrame clears it, the nth bitmap
     * drawn in every frame lands in the same "Bitmap#n" container.
     */
    public static DictionaryKeyValue idCounters;
    /**
     * Per-frame count of skeletons sharing one path, giving each instance a 1-based occurrence
     * index.
     */
    public static DictionaryKeyValue skeletonIndices;

    /**
     * Preallocated spare containers: record methods take entry 0, a full write returns used ones,
     * and an empty pool means that draw is dropped.
     */
    public static ArrayList spinePool;
    public static ArrayList decoPolyPool;
    public static ArrayList bitmapPool;
    public static ArrayList fontPool;

    /**
     * Single camera container for the current buffer segment, created lazily and dropped after
     * each full write.
     */
    public static CameraDataContainer camera;
    /**
     * Screen size, device model and level mappings, rebuilt on every startRecording call.
     */
    public static DeviceMetaDataContainer deviceMeta;

    /**
     * Path tables shared by the containers, serialized ahead of them and cleared after each full
     * write.
     */
    public static MetaDataContainer fontMeta;
    public static MetaDataContainer skeletonMeta;
    public static MetaDataContainer bitmapMeta;

    /**
     * Set once initialize2 has built the pools; update stops recording while it is false.
     */
    public static boolean ready;
    /**
     * Set when initialize2 hits an Error; startRecording then refuses to start.
     */
    public static boolean failed;
    public static boolean enabled;

    /**
     * Set by stopRecording and cleared by startRecording; while true, markPending and the snapshot
     * part of updateFrame do nothing.
     */
    public static boolean stopped;
    /**
     * Set by markPending and cleared at the end of the same update call, so the early return in
     * update only applies when it is still set from elsewhere.
     */
    public static boolean frameSkip;
    /**
     * Gates the draw recorders; touches are also accepted while only pendingRecording is set.
     */
    public static boolean recording;
    /**
     * True on ticks between samples, when draws are skipped but touches are still stored.
     */
    public static boolean pendingRecording;

    /**
     * Single-thread executor for uploads and old-file deletion, created by resetState.
     */
    public static ExecutorService worker;
    /**
     * File name to length at the last upload; it lives only in memory and resetState empties it.
     */
    public static DictionaryKeyValue uploadedSizes;
    /**
     * Persisted under "recorder_lastUploadTime" and used by scheduleUpload to rate-limit uploads.
     */
    public static long lastUploadTime;
    public static boolean paused;
    /**
     * Epoch milliseconds at which update fires a deferred upload; zero or negative means nothing
     * is due.
     */
    public static long scheduledUploadTime;
    public static boolean skeletonsDisabled;
    /**
     * Last frameIndex snapshotted, so repeated updateFrame calls while frameIndex stands still
     * queue only one write.
     */
    public static long lastSnapshotFrame = -1L;
    public static final Object lock = new Object();

    public static void setMode(int theMode) {
        mode = theMode;
    }

    public static int getCurrentBuild() {
        return resolveBuildNumber();
    }

    /**
     * Same ordering as sortFiles, used by the deletion task.
     */
    public static FileHandle[] sortRecordedFiles(FileHandle[] files) {
        return sortFiles(files);
    }

    /**
     * Orders recording files newest first by parsing names split on "-": token 2 is the build and
     * token 3 the chunk number. Within one build a buffered file comes first, then higher chunks.
     * For example builds 5 buffered, 5 chunk 3 and 4 chunk 7 sort in that order.
     */
    public static FileHandle[] sortFiles(FileHandle[] files) {
        // Copies into the platform list so Collections.sort can work on its backing list field.
        ArrayList<FileHandle> fileArray = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            fileArray.add(files[i]);
        }
        // A failure while sorting is only printed, and the list is returned in whatever order it
        // then has.
        try {
            Collections.sort(fileArray.list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        FileHandle f1 = (FileHandle) o1;
                        FileHandle f2 = (FileHandle) o2;
                        String[] tokens1 = f1.nameWithoutExtension().split("-");
                        String[] tokens2 = f2.nameWithoutExtension().split("-");
                        int build1 = Integer.parseInt(tokens1[2]);
                        int build2 = Integer.parseInt(tokens2[2]);
                        int index1 = Integer.parseInt(tokens1[3]);
                        int index2 = Integer.parseInt(tokens2[3]);

                        if (build1 != build2) {
                            // Higher build returns -1, placing newer builds ahead.
                            return (build1 >= build2) ? -1 : 1;
                        }

                        // The second-to-last token of a buffered name is "buffered", and this
                        // check runs before chunk numbers are compared.
                        if (tokens1[tokens1.length - 2].contains("buffered")) {
                            return -1;
                        }
                        if (tokens2[tokens2.length - 2].contains("buffered")) {
                            return 1;
                        }

                        if (index1 > index2) {
                            return -1;
                        }
                        if (index1 < index2) {
                            return 1;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        FileHandle[] sorted = new FileHandle[fileArray.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = fileArray.get(i);
        }
        return sorted;
    }

    /**
     * Does nothing if initialization failed or recording is already on; otherwise it clears
     * stopped, so updateFrame snapshots resume, and registers new device metadata.
     */
    public static void startRecording() {
        if (failed) return;

        if (recording) return;

        enabled = true;
        stopped = false;
        recordingStartTime = System.currentTimeMillis();

        if (!recording) {
            // Height is passed before width; desktop builds record the model as "NA".
            deviceMeta = new DeviceMetaDataContainer(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), (Gdx.app.getType() == Application.ApplicationType.Desktop) ? "NA" : Utility.getDeviceModel());
            // The key joins "metaData#" with the current view object's string form.
            containers.put("metaData#" + GameManager.currentView, deviceMeta);
        }
        recording = true;
    }

    /**
     * Clears every flag, so neither draws nor touches are recorded and markPending stays inert
     * until startRecording runs.
     */
    public static void stopRecording() {
        enabled = false;
        stopped = true;
        frameSkip = false;
        pendingRecording = false;
        recording = false;
    }

    /**
     * Builds request parameters (desktop uses DesktopStub base params with a fixed installation
     * id), picks files newest first, posts them, then deletes the ones the server lists as
     * received. A file is picked only if it is non-empty and its length differs from the last
     * upload or its build differs from the current one. The size limit is tested before adding, so
     * the last file may overshoot it: with limit 100 and files of 60, 50 and 30 bytes, 110 bytes
     * are sent.
     */
    public static void performUpload(boolean deleteAll) {
        System.out.println("<<RecordingPOST :(performUploadTask)");
        com.taltavik.platform.DictionaryKeyValue params;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            params = new com.taltavik.platform.DictionaryKeyValue();
            Map map = DesktopStub.getBaseParams();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                params.put(key, (String) map.get(key));
            }
            params.put("installation_id", "0000desktop00000");
        } else {
            params = Utility.getRequestParams(true);
        }
        ArrayList batch = new ArrayList();
        FileHandle[] sorted = sortFiles(Gdx.files.local("recorderData").list());
        long totalSize = 0;
        for (int i = 0; i < sorted.length; i++) {
            if (totalSize > RecorderConfig.maxUploadBytes) break;
            FileHandle file = sorted[i];
            String name = file.nameWithoutExtension();
            long length = file.length();
            // Token 2 of the name is the build number; a name that does not parse throws out of
            // this method.
            int build = Integer.parseInt(name.split("-")[2]);
            if (length > 0 && (((Long) uploadedSizes.getOrDefault(name, 0L)).longValue() != length || resolveBuildNumber() != build)) {
                // The size is stored before the POST, so a file whose upload does not complete is
                // skipped next time unless its length or the build changes.
                uploadedSizes.put(name, length);
                batch.add(file);
                totalSize += length;
            }
        }
        if (batch.size() == 0) {
            logMessage("<<RecordingWorker>> Cancelled Since no files to upload");
            return;
        }

        long ref = System.currentTimeMillis();
        // Stored before posting, so the rate limit in scheduleUpload counts from this attempt.
        saveLastUploadTime();

        String genPostParams = Utility.toParamString(params);
        System.out.println("<<RecordingPOST :(genPostParams) " + (System.currentTimeMillis() - ref));
        try {
            String response = postMultipart(RecorderConfig.uploadUrl, genPostParams, batch);
            if (response != null) {
                try {
                    // logMessage also cancels the platform fallback upload set by scheduleUpload.
                    logMessage("<<RecordingWorker>> Cancelling since post response received");
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("uploadedFiles")) {
                        JSONArray files = responseObj.getJSONArray("uploadedFiles");
                        for (int i = 0; i < files.length(); i++) {
                            // Server names may carry a "recording-" prefix, which is stripped to
                            // match the local name.
                            String file = files.getString(i).replace("recording-", "");
                            String[] tokens = file.split("-");

                            // With no chunk token the value stays at MAX_VALUE, so the chunk rule
                            // below cannot delete the file.
                            int chunkCount = Integer.MAX_VALUE;

                            if (tokens.length > 4) {
                                try {
                                    chunkCount = Integer.parseInt(tokens[3]);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                            // Skips names that are empty, "." or "..", or contain a slash,
                            // backslash or NUL, so a delete can only reach an entry directly
                            // inside recorderData.
                            if (!isPlainFileName(file)) {
                                continue;
                            }
                            // Deletes files from older builds; unless deleteAll is set, it also
                            // deletes finished chunks. For example with indexedFileNumber 3, chunk
                            // 2 is deleted, chunk 3 is kept as still open, and buffered files
                            // (chunk 0) are kept.
                            if (Integer.parseInt(tokens[2]) < resolveBuildNumber() || (!deleteAll && chunkCount > 0 && chunkCount < indexedFileNumber)) {
                                Gdx.files.local("recorderData/" + file).delete();
                            }
                        }
                    }
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
            }
        } catch (Error error2) {
            error2.printStackTrace();
        }
        long ref2 = System.currentTimeMillis();
        System.out.println("<<RecordingPOST :(Done):" + (ref2 - ref));
    }

    /**
     * Rejects names that are null, empty, "." or "..", or that contain a path separator or NUL.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Sends each file as a "file[]" part and then each key=value pair as its own part, all
     * separated by the fixed boundary "*****". Returns the response body with its lines joined
     * without separators, from the error stream when the status is 400 or more, and null on any
     * exception.
     */
    public static String postMultipart(String urlString, String postParams, ArrayList files) {

        System.out.println("<<RecordingPOST :(uploading..)(" + urlString + ", " + files + ")");

        BufferedReader bufferedReader;
        HttpURLConnection connection = null;
        try {
            long ref1 = System.currentTimeMillis();
            URL url = new URL(urlString);
            // The https connection type is chosen only by a substring test on the URL.
            connection = urlString.contains("https://") ? (HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();

            long connectTime = System.currentTimeMillis() - ref1;
            System.out.println("<<RecordingPOST :(uploading..connection successful)" + connectTime);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(90000);
            connection.setRequestProperty("enctype", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            OutputStream outputStream = connection.getOutputStream();

            System.out.println("<<RecordingPOST :(uploading..getOutPutStream()):" + connectTime);
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            System.out.println("<<RecordingPOST :(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - ref1));
            // Files are copied in pieces of at most 512 KiB.
            int maxChunkSize = 512 * 1024;
            long totalBytes = 0;
            for (int i = 0; i < files.size(); i++) {
                FileInputStream fileInputStream = new FileInputStream(((FileHandle) files.get(i)).file());
                dataOutputStream.writeBytes("--" + "*****" + "\r\n");
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + ((FileHandle) files.get(i)).name() + "\"" + "\r\n");
                dataOutputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                dataOutputStream.writeBytes("\r\n");
                // Each read is sized by available(), and the loop ends once a read returns 0 or
                // -1.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxChunkSize);
                byte[] buffer = new byte[bufferSize];
                int bytes = fileInputStream.read(buffer, 0, bufferSize);
                while (bytes > 0) {
                    totalBytes += bytes;
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxChunkSize);
                    bytes = fileInputStream.read(buffer, 0, bufferSize);
                }
                dataOutputStream.writeBytes("\r\n");
                fileInputStream.close();
            }

            System.out.println("<<RecordingPOST :(uploading..bytes written)" + totalBytes + " Bytes" + " : " + (System.currentTimeMillis() - ref1));
            // Parameters are split on "&" and "="; pairs with no value are skipped, and only the
            // text between the first and second "=" is sent.
            String[] split = postParams.split("&");
            System.out.println("<<RecordingPOST :(uploading..post param split):" + (System.currentTimeMillis() - ref1));
            long ref2 = System.currentTimeMillis();
            for (int i2 = 0; i2 < split.length; i2++) {
                if (split[i2].contains("=")) {
                    String[] keyValue = split[i2].split("=");
                    if (keyValue.length >= 2) {
                        dataOutputStream.writeBytes("--" + "*****" + "\r\n");
                        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + keyValue[0] + "\"" + "\r\n");
                        dataOutputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                        dataOutputStream.writeBytes("\r\n");
                        dataOutputStream.writeBytes(keyValue[1]);
                        dataOutputStream.writeBytes("\r\n");
                    }
                }
            }

            long ref3 = System.currentTimeMillis();
            System.out.println("<<RecordingPOST :(uploading..Post written)" + (ref3 - ref2));
            // The closing boundary ends the multipart body before the request is sent.
            dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n");
            dataOutputStream.flush();
            dataOutputStream.close();
            connection.connect();

            // Statuses of 400 or more read the error stream, so the server's error text still
            // reaches the caller.
            if (connection.getResponseCode() < 400) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
            } else {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getErrorStream());
                bufferedReader = new BufferedReader(inputStreamReader);
            }

            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    stringBuilder.append(readLine);
                } else {
                    bufferedReader.close();
                    String sb = stringBuilder.toString();
                    Debug.log("Server response:" + sb);
                    System.out.println("<<RecordingPOST :(Response Received..)" + (System.currentTimeMillis() - ref2));

                    try {
                        connection.disconnect();
                        return sb;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return sb;
                    }
                }
            }

        } catch (Exception e2) {
            e2.printStackTrace();
            if (connection == null) {
                return null;
            }
            try {
                connection.disconnect();
                return null;
            } catch (Exception e4) {
                e4.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static void flushRecording(boolean write) {
        writeRecording(write);
    }

    /**
     * Returns null when no container is stored under the id.
     */
    public static RecorderDataContainer getContainer(String id) {
        return (RecorderDataContainer) containers.get(id);
    }

    /**
     * Desktop uses the launch count, so each desktop launch counts as a new build; other platforms
     * use the app version code. The value appears in file names and drives older-build deletion.
     */
    public static int resolveBuildNumber() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return GameManager.launchCount;
        }
        return ExtensionManager.versionCode;
    }

    public static void requestUpload(boolean deleteAll) {
        scheduleUpload(deleteAll);
    }

    public static void advanceEventOrder() {
        eventOrder++;
    }

    /**
     * Per-tick driver that fires a due deferred upload, halts recording when it is not enabled,
     * not ready or in the playback view, and tracks level changes. It then decides whether this
     * tick is a sample tick.
     */
    public static void update() {
        // Runs even when recording is off, so deferred uploads still happen.
        if (scheduledUploadTime > 0 && (scheduledUploadTime - System.currentTimeMillis() <= 0)) {
            scheduledUploadTime = -1;
            uploadAsync(false);
        }
        if (!enabled || !ready) {
            stopRecording();
            return;
        }
        GameView view = GameManager.currentView;
        if (view == null) return;
        if ((view instanceof RIRecorderPlayBackView)) {
            stopRecording();
            return;
        }
        // For the view with id 500, the level path comes from the map path or, when the reader has
        // one, the bundle name.
        if (deviceMeta != null && view.id == 500) {
            String levelPath = com.taltavik.newgameproject.LevelInfo.buildMapPath(LevelInfo.getCurrentLevel());
            if (JSONLevelInfoReader.getBundleName(com.taltavik.newgameproject.LevelInfo.getCurrentLevel().getIndex()) != null) {
                levelPath = JSONLevelInfoReader.getBundleName(com.taltavik.newgameproject.LevelInfo.getCurrentLevel().getIndex());
            }
            // A frame-to-level entry "path:bundle:name" is stored only when the path changes,
            // keyed by the current frameIndex.
            if (deviceMeta.lastRecordedPath == null || !deviceMeta.lastRecordedPath.equals(levelPath)) {
                if (levelPath != null) {
                    deviceMeta.lastRecordedPath = levelPath;
                    deviceMeta.frameCountVsLevelMapping.put((int) frameIndex, levelPath + ":" + LevelInfo.getBundleName() + ":" + LevelInfo.getCurrentLevel().getName());
                    if (com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager.resolveBundleName(levelPath) != null) {
                        deviceMeta.bundleMapping.put(AssetsBundleManager.resolveBundleName(levelPath), LevelInfo.getBundleName());
                    }
                }
            }
            // The checksum mapping is refreshed on every such tick, whether or not the path
            // changed.
            deviceMeta.checksumMapping.put(levelPath, LevelInfo.getBundleName());
        }

        if (!recording && !pendingRecording) return;
        if (frameSkip) return;

        tickCount++;
        // With frameDuration 3 and lastSampleTick 10, ticks 11 and 12 only mark pending, and tick
        // 13 (difference 3) becomes frame frameIndex+1.
        if (tickCount - lastSampleTick < RecorderConfig.frameDuration && lastSampleTick != -1) {
            markPending();
        } else {
            lastSampleTick = tickCount;
            frameIndex++;
            activatePending();
        }
        frameSkip = false;
    }

    /**
     * Resets recording flags and maps and builds the container pools. Each pool is sized by
     * estimating serialized sizes: a container with one event gives the base size, and one with
     * two events gives the per-frame increment.
     */
    public static void initialize2() {
        try {
            // Cancels any upload the platform had scheduled before.
            GameGDX.instance.platform.cancelRecordingUploads();
            recordingExecutor = Executors.newSingleThreadExecutor();

            eventOrder = 0;
            recordingStartTime = -1;
            stopped = false;
            frameSkip = false;
            pendingRecording = false;
            recording = false;
            lastSampleTick = -1;
            entries = new ArrayList();

            containers = new DictionaryKeyValueConcurrent();
            idCounters = new DictionaryKeyValue();
            skeletonIndices = new DictionaryKeyValue();

            spinePool = new ArrayList();
            bitmapPool = new ArrayList();
            decoPolyPool = new ArrayList();
            fontPool = new ArrayList();

            MetaDataContainer dummyFontContainer = new MetaDataContainer(RecorderConfig.maxEvents, "fonts");
            MetaDataContainer dummySkeletonContainer = new MetaDataContainer(RecorderConfig.maxEvents, "skeletonPaths");
            MetaDataContainer dummyBitmapContainer = new MetaDataContainer(RecorderConfig.maxEvents, "bitmapPaths");

            // Serialized size of the three empty path tables is the fixed part of the estimate.
            long staticMemoryBaseline = (long) dummyFontContainer.serialize().length + dummySkeletonContainer.serialize().length + dummyBitmapContainer.serialize().length;
            long dummySpineMaxMemory = new SpineDataContainer(1).serialize().length;
            long dummyBitmapMaxMemory = new BitmapDataContainer(1).serialize().length;
            long dummyFontMaxMemory = new GameFontDataContainer(1).serialize().length;
            long dummyDecoPolyMaxMemory = new DecoPolyDataContainer(1).serialize().length;
            long dummySpineMemoryIncrement = new SpineDataContainer(2).serialize().length - dummySpineMaxMemory;
            long dummyBitmapMemoryIncrement = new BitmapDataContainer(2).serialize().length - dummyBitmapMaxMemory;
            long dummyFontMemoryIncrement = new GameFontDataContainer(2).serialize().length - dummyFontMaxMemory;
            long dummyDecoPolyMemoryIncrement = new DecoPolyDataContainer(2).serialize().length - dummyDecoPolyMaxMemory;

            fontMeta = new MetaDataContainer(RecorderConfig.maxEvents, "fonts");
            skeletonMeta = new MetaDataContainer(RecorderConfig.maxEvents, "skeletonPaths");
            bitmapMeta = new MetaDataContainer(RecorderConfig.maxEvents, "bitmapPaths");

            // Largest of the skeleton, bitmap and font caps; it bounds the rounds, so the
            // deco-poly pool is limited by its own cap and by this bound.
            int i = com.taltavik.gamemanager.Utility.maxOfInts(RecorderConfig.maxSkeletons, RecorderConfig.maxBitmaps, RecorderConfig.maxFonts);
            int restrictCount = 0;
            long totalAllocation = staticMemoryBaseline;
            long memoryUsage;
            // Grow the container pools until the estimated buffer size reaches the memory limit
            while (true) {
                // The baseline enters both here and in the starting totalAllocation. For example
                // with baseline 1000, bufferFrames 10 and each kind at 200 bytes plus 20 per
                // frame, one round gives 4 × (200 + 9 × 20) = 1520 and usage 2520.
                memoryUsage = staticMemoryBaseline + totalAllocation;
                if (memoryUsage > RecorderConfig.maxMemoryBufferBytes || restrictCount > i)
                    break;
                if (restrictCount < RecorderConfig.maxSkeletons)
                    spinePool.add(new SpineDataContainer());
                if (restrictCount < RecorderConfig.maxBitmaps)
                    bitmapPool.add(new BitmapDataContainer());
                if (restrictCount < RecorderConfig.maxFonts)
                    fontPool.add(new GameFontDataContainer());
                if (restrictCount < RecorderConfig.maxDecopolyMoving)
                    decoPolyPool.add(new DecoPolyDataContainer());
                restrictCount++;
                totalAllocation = (dummySpineMaxMemory + ((RecorderConfig.bufferFrames - 1) * dummySpineMemoryIncrement * spinePool.size())) +
                        (dummyBitmapMaxMemory + ((RecorderConfig.bufferFrames - 1) * dummyBitmapMemoryIncrement * bitmapPool.size())) +
                        (dummyFontMaxMemory + ((RecorderConfig.bufferFrames - 1) * dummyFontMemoryIncrement * fontPool.size())) +
                        (dummyDecoPolyMaxMemory + ((RecorderConfig.bufferFrames - 1) * dummyDecoPolyMemoryIncrement * decoPolyPool.size()));
            }

            System.out.println("MEMORY " + memoryUsage);
            ready = true;
        } catch (Error e) {
            failed = true;
        }
    }

    /**
     * Besides printing, every call cancels the platform's scheduled upload, and the upload paths
     * use this to drop their fallback.
     */
    public static void logMessage(String msg) {
        System.out.println(msg);
        GameGDX.instance.platform.cancelRecordingUploads();
    }

    /**
     * Asks the platform to upload after the given delay, with the current request parameters, as a
     * fallback if the in-app upload does not complete.
     */
    public static void logAndReport(String message, int time) {
        System.out.println(message);
        GameGDX.instance.platform.scheduleRecordingUpload(time, RecorderConfig.uploadUrl, Utility.toParamString(Utility.getRequestParams(false)), RecorderConfig.maxUploadBytes);
    }

    /**
     * On the upload worker, deletes files whose build is below the current build minus
     * maxHistorySessions; for example build 20 with 3 sessions deletes builds below 17. A value of
     * 0 or less keeps everything.
     */
    public static void deleteOldFiles() {
        try {
            // resetState also clears every recording counter and flag, not only the worker.
            if (worker == null) resetState();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    if (RecorderConfig.maxHistorySessions > 0) {
                        int minBuild = getCurrentBuild() - RecorderConfig.maxHistorySessions;
                        FileHandle[] sorted = sortRecordedFiles(Gdx.files.local("recorderData").list());
                        for (int i = 0; i < sorted.length; i++) {
                            FileHandle file = sorted[i];
                            int build = Integer.parseInt(file.nameWithoutExtension().split("-")[2]);
                            if (build < minBuild) Gdx.files.local(file.path()).delete();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears counters, byte totals and flags, makes a new upload worker and reloads the last
     * upload time (-1 if none is stored). Pools and containers are left to initialize2, and ready
     * becomes false, so update halts recording until initialize2 runs.
     */
    public static void resetState() {
        eventOrder = 0;
        mode = 0;
        tickCount = 0;
        frameIndex = 0;
        // The last session's camera container counts from its old frame numbers.
        camera = null;
        lastSampleTick = 0;
        dataIndex = 1;
        indexedFileNumber = 1;
        bufferedBytes = 0;
        indexedBytes = 0;
        failed = false;
        paused = false;
        worker = Executors.newSingleThreadExecutor();
        stopped = false;
        frameSkip = false;
        pendingRecording = false;
        recording = false;
        enabled = false;
        ready = false;
        scheduledUploadTime = -1;

        uploadedSizes = new DictionaryKeyValue();
        // Throws if the stored value is not a number.
        lastUploadTime = Long.parseLong(Storage.getValue("recorder_lastUploadTime", "-1"));
    }

    public static void saveLastUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        Storage.setValue("recorder_lastUploadTime", "" + lastUploadTime);
    }

    /**
     * Restarts per-frame ids, then on frames that are multiples of autoFlushFrames or bufferFrames
     * queues a snapshot. With autoFlushFrames 30 and bufferFrames 300, frames 30 to 270 give
     * partial writes and frame 300 a full write.
     */
    public static void updateFrame() {
        eventOrder = 0;
        if (idCounters != null) idCounters.clear();
        if (skeletonIndices != null) skeletonIndices.clear();
        // Also halts snapshots after a full write until writeRecording calls startRecording again.
        if (stopped) return;

        if (frameIndex <= 0 || frameIndex == lastSnapshotFrame)
            return;

        if (frameIndex % RecorderConfig.autoFlushFrames != 0 && frameIndex % RecorderConfig.bufferFrames != 0)
            return;

        lastSnapshotFrame = frameIndex;
        boolean write = (lastSnapshotFrame % RecorderConfig.bufferFrames == 0);
        long ref = (write) ? System.currentTimeMillis() : -1;
        // Recording stops before a full write, so no draws reach containers the executor is about
        // to recycle.
        if (write) stopRecording();
        recordingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushRecording(write);
                // Down time is measured from the stop to the end of the write.
                if (write) System.out.println("Down Time: " + (System.currentTimeMillis() - ref));
            }
        });
    }

    /**
     * Serializes the three path tables and then every container in sorted key order, gzips and
     * base64-encodes the bytes, and writes the text to the buffered or indexed file. A full write
     * also recycles containers, updates byte totals and may restart recording.
     */
    public static void writeRecording(boolean write) {
        ObjectOutputStream outputStream;
        try {
            String sessionId = ExtensionManager.uniqueId;
            // A null or empty unique id becomes "NA".
            String sessionFormat = (sessionId == null || sessionId.equals("")) ? "NA" : sessionId;

            DateFormat date = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            date.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The date comes from the analytics clock and is formatted in UTC as yyyy_MM_dd.
            String sessionDate = date.format(new Date(RIAnalyticsAgent.getCurrentTime()));

            long currentTime = System.currentTimeMillis();
            ByteArrayOutputStream _byteOutputStream = new ByteArrayOutputStream();
            outputStream = new ObjectOutputStream(_byteOutputStream);

            fontMeta.serializeLinear(outputStream);
            skeletonMeta.serializeLinear(outputStream);
            bitmapMeta.serializeLinear(outputStream);

            Object[] sortedKeys = containers.getSortedKeys();
            for (int i = 0; i < sortedKeys.length; i++) {
                try {
                    RecorderDataContainer recorderDataContainer = getContainer((String) sortedKeys[i]);
                    // A container that fails is printed and skipped, and the others are still
                    // written.
                    recorderDataContainer.serializeLinear(outputStream);
                    // On a full write each pooled kind returns to its pool, and the record methods
                    // reinitialize it when they take it again.
                    if (write) {
                        if (recorderDataContainer instanceof BitmapDataContainer) {
                            bitmapPool.add((BitmapDataContainer) recorderDataContainer);
                        } else if (recorderDataContainer instanceof SpineDataContainer) {
                            spinePool.add((SpineDataContainer) recorderDataContainer);
                        } else if (recorderDataContainer instanceof GameFontDataContainer) {
                            fontPool.add((GameFontDataContainer) recorderDataContainer);
                        } else if (recorderDataContainer instanceof DecoPolyDataContainer) {
                            decoPolyPool.add((DecoPolyDataContainer) recorderDataContainer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final byte[] bytes = _byteOutputStream.toByteArray();
            final long uncompressedMemory = bytes.length;
            final byte[] gzipped = GzipUtils.gzip(bytes);
            final long compressedMemory = gzipped.length;

            String base64 = GameGDX.instance.platform.encodeBase64(gzipped);

            if (write) {
                // Touch, camera and metadata containers are not pooled, so clearing the map drops
                // them.
                containers.clear();
                bufferedBytes += compressedMemory;
                indexedBytes += compressedMemory;
                // With a limit of 1000, 900 stored and a new 200, the total 1100 starts chunk n+1
                // holding 200, and this write goes into that new file because the name is built
                // below.
                if (indexedBytes >= RecorderConfig.maxRecorderBytesPerFile) {
                    indexedBytes = compressedMemory;
                    indexedFileNumber++;
                }
            }

            // Once the session budget is used, recording stays stopped, because updateFrame
            // stopped it before this write.
            if (bufferedBytes < RecorderConfig.maxRecordingBytesPerSession && write) {
                fontMeta.clear();
                skeletonMeta.clear();
                bitmapMeta.clear();
                camera = null;
                startRecording();
            }

            long timeDuration = System.currentTimeMillis() - currentTime;
            System.out.println("Duration To Compress = " + timeDuration + " Total Size in Bytes->Uncompressed:" + uncompressedMemory + ",Compressed:" + compressedMemory + ",Reduction:" + (100 - ((compressedMemory / ((uncompressedMemory * 1f))) * 100)) + "%");
            String buildSessionId = sessionFormat + "-" + sessionDate + "-" + resolveBuildNumber();
            String platformVersion = (Gdx.app.getType() == Application.ApplicationType.Desktop) ? "0.0" : Utility.getAppVersionName();
            platformVersion = platformVersion.replace(".", "_");
            // The buffered file always uses chunk 0, which performUpload's chunk rule does not
            // delete.
            String bufferedFile = "recorderData/" + buildSessionId + "-" + "0" + "-buffered-" + platformVersion + ".txt";
            String indexedFile = "recorderData/" + buildSessionId + "-" + indexedFileNumber + "-indexed-" + platformVersion + ".txt";

            // Before the first full write, snapshots go to the indexed file with flag false; the
            // first full write does the same, and later partial writes go to the buffered file.
            // Later full writes send the text plus a newline to the indexed file with flag true
            // and pass an empty string for the buffered file.
            if (write || dataIndex == 1) {
                if (dataIndex > 1) {
                    System.out.println("Container Reset: indexing buffered container:" + dataIndex);
                    LoadResources.preloadAssetWithFlag(indexedFile, base64 + "\n", true);
                    LoadResources.preloadAsset(bufferedFile, "");
                } else {
                    System.out.println("Writing To Buffered Container :" + dataIndex);
                    LoadResources.preloadAssetWithFlag(indexedFile, base64 + "\n", false);
                }
                if (write) {
                    System.out.println("Container Reset DataIndex :" + dataIndex);
                    dataIndex++;
                }
            } else {
                System.out.println("Writing To Buffered Container :" + dataIndex);
                LoadResources.preloadAsset(bufferedFile, base64);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        try {
            // Close failures are ignored, and a failure above returns before reaching this.
            outputStream.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Cancels the platform fallback, then measures seconds since the last upload; a negative value
     * (clock behind the saved time) counts as the full threshold. Under the threshold it defers:
     * with threshold 600 and 200 s elapsed, update fires in 400 s and the platform job after 400 +
     * workerDelay. Otherwise it schedules the fallback and uploads now.
     */
    public static void scheduleUpload(final boolean deleteAll) {
        logMessage("<<RecordingWorker>> Cancelled, New Upload Request Received");

        long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        if (elapsedSeconds < 0) {
            elapsedSeconds = RecorderConfig.uploadTimeThresholdSeconds;
        }
        long difference = RecorderConfig.uploadTimeThresholdSeconds - elapsedSeconds;
        if (difference > 0) {
            // The deferred run from update passes false for deleteAll.
            scheduledUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(difference);
            logAndReport("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + (RecorderConfig.workerDelay + difference), (int) difference + RecorderConfig.workerDelay);
        } else {
            scheduledUploadTime = -1;
            logAndReport("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", RecorderConfig.workerDelay);
            // performUpload's logMessage calls cancel this fallback when there is nothing to send
            // or a response arrives.
            performUpload(deleteAll);
        }
    }

    /**
     * Both tasks go to the same single-thread worker, so deletion of old builds runs after the
     * upload.
     */
    public static void uploadNow() {
        uploadAsync(true);
        deleteOldFiles();
    }

    /**
     * Runs the upload on the worker; desktop builds skip it. Failures are logged to the platform
     * under "ri_recorder" and exceptions from queueing are ignored.
     */
    public static void uploadAsync(final boolean deleteAll) {
        try {
            // Creating the worker this way also resets all recording state.
            if (worker == null) resetState();

            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop)
                            requestUpload(deleteAll);
                    } catch (Exception exception) {
                        try {
                            GameGDX.instance.platform.logError("ri_recorder", exception);
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                        }
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {

        }
    }

    /**
     * On ticks between samples, suspends draw recording while touches keep being stored; ignored
     * after stopRecording.
     */
    public static void markPending() {
        if (stopped) return;

        frameSkip = true;
        pendingRecording = true;
        recording = false;
    }

    /**
     * Resumes recording if it was put on hold by markPending.
     */
    public static void activatePending() {
        // Only acts when pending, so recording halted by stopRecording stays off.
        if (pendingRecording) {
            frameSkip = false;
            pendingRecording = false;
            recording = true;
        }
    }

    /**
     * Takes the container "Bitmap#n" for the nth bitmap drawn in this frame, pulling one from the
     * pool and initializing it with path plus id if needed. With an empty pool the draw is dropped
     * and the counter does not advance.
     */
    public static void recordBitmap(Bitmap bitmap, float x, float y, float w, float h, float angle, float sx, float sy) {
        if (!recording) return;
        advanceEventOrder();
        boolean isForward = mode != 1;
        String path = bitmap.path + ":" + (isForward ? 1 : 0);
        int id = (int) idCounters.getOrDefault("Bitmap", 0);
        String bitmapId = "Bitmap" + "#" + id;
        BitmapDataContainer bitmapDataContainer = (BitmapDataContainer) getContainer(bitmapId);
        if (bitmapDataContainer == null && bitmapPool.size() > 0) {
            bitmapDataContainer = (BitmapDataContainer) bitmapPool.get(0);
            containers.put(bitmapId, bitmapDataContainer);
            bitmapPool.remove(bitmapDataContainer);
            bitmapDataContainer.initialize(path + id, frameIndex);
        }
        if (bitmapDataContainer != null) {
            idCounters.put("Bitmap", id + 1);
            // Arguments are passed as x, y, sx, sy, w, h, angle, in a different order from this
            // method's parameters.
            bitmapDataContainer.record(frameIndex, path, bitmapMeta, x, y, sx, sy, w, h, angle, (short) eventOrder);
        } else {
            Debug.log("");
        }
    }

    /**
     * Records a visible skeleton into "Skeleton#n" using the root bone's world scale and rotation,
     * the flip and alpha, with the scale included in its path. The event order advances before the
     * animation and hidden checks, so skipped skeletons still use an order number.
     */
    public static void recordSkeleton(SpineSkeleton gameSkeleton, Point position) {
        if (skeletonsDisabled) return;
        if (gameSkeleton == null || !recording)
            return;
        SkeletonResources resources = gameSkeleton.resources;
        if (resources == null || resources.path == null)
            return;

        advanceEventOrder();
        boolean isForward = mode != 1;
        String path = gameSkeleton.resources.path.toString() + ":" + gameSkeleton.resources.scale + ":" + (isForward ? 1 : 0);
        int id = (int) idCounters.getOrDefault("Skeleton", 0);
        String skeletonId = "Skeleton" + "#" + id;

        // The current animation value is passed as the length, and 0 skips the skeleton.
        int length = gameSkeleton.currentAnimation;
        if (length == 0) return;

        if (gameSkeleton.hidden) return;

        Bone root = gameSkeleton.skeleton.getRootBone();

        float x = gameSkeleton.skeleton.getX();
        float y = gameSkeleton.skeleton.getY();
        float sx = root.getWorldScaleX();
        float sy = root.getWorldScaleY();
        float angle = root.getRotation();
        boolean flipX = gameSkeleton.skeleton.getFlipX();
        float transparency = gameSkeleton.getAlpha();

        SpineDataContainer skeletonContainer = (SpineDataContainer) getContainer(skeletonId);
        if (skeletonContainer == null && spinePool.size() > 0) {
            skeletonContainer = (SpineDataContainer) spinePool.get(0);
            containers.put(skeletonId, skeletonContainer);
            spinePool.remove(skeletonContainer);
            skeletonContainer.initialize(path + id, frameIndex);
        }
        if (skeletonContainer != null) {
            idCounters.put("Skeleton", id + 1);
            // Two skeletons with the same path in one frame get occurrence indices 1 and 2.
            int index = (int) skeletonIndices.getOrDefault(path, 0);
            skeletonIndices.put(path, index + 1);
            skeletonContainer.record(frameIndex, path, index + 1, skeletonMeta, x, y, sx, sy, angle, length, flipX, transparency, (short) eventOrder);
        }
    }

    /**
     * Accepted between samples as well, so touches land on the current frameIndex even when draws
     * do not. Each pointer has its own container, created on demand outside the pools.
     */
    public static void recordTouchDown(int pointer, float x, float y) {
        if (!recording && !pendingRecording) return;

        TouchDataContainer container = (TouchDataContainer) containers.get("touch" + "#" + pointer);
        if (container == null) {
            container = new TouchDataContainer();
            container.initialize(frameIndex + "", frameIndex);
            containers.put("touch" + "#" + pointer, container);
        }
        container.record(frameIndex, x, y);
    }

    /**
     * Stores (-1, -1) as the release marker for the pointer, creating its container if no touch
     * down was seen.
     */
    public static void recordTouchUp(int pointer) {
        if (!recording && !pendingRecording) return;

        TouchDataContainer container = (TouchDataContainer) containers.get("touch" + "#" + pointer);
        if (container == null) {
            container = new TouchDataContainer();
            container.initialize(frameIndex + "", frameIndex);
            containers.put("touch" + "#" + pointer, container);
        }
        System.out.println(pointer + " Touch Up : " + frameIndex);
        container.record(frameIndex, -1, -1);
    }

    /**
     * Records on-screen text into "text#n" from the font pool, with its size rescaled against the
     * shared bitmap font.
     */
    public static void recordText(String text, float x, float y, float fontSize, int align) {
        if (!recording) return;
        advanceEventOrder();

        // Scale reduces to align divided by the bitmap font size: align 40, font size 20 and
        // fontSize 2 give 80 / 40 = 2, so 4 is recorded.
        float scale = align * fontSize;
        float bitmapScale = Bitmap.font.fontSize * fontSize;
        scale /= bitmapScale;

        // Only text inside the visible area is recorded
        if (!(x >= -200 && x <= GameManager.screenHeight * 1.77f && y >= 0 && y <= GameManager.screenHeight))
            return;

        // The event order was already advanced, so off-screen text still uses an order number.
        boolean isForward = mode != 1;
        String path = text + ":" + (isForward ? 1 : 0);
        int id = (int) idCounters.getOrDefault("text", 0);
        String textId = "text" + "#" + id;
        GameFontDataContainer fontDataContainer = (GameFontDataContainer) getContainer(textId);
        if (fontDataContainer == null && fontPool.size() > 0) {
            fontDataContainer = (GameFontDataContainer) fontPool.get(0);
            containers.put(textId, fontDataContainer);
            fontPool.remove(fontDataContainer);
            fontDataContainer.initialize(path + id, frameIndex);
        }
        if (fontDataContainer != null) {
            idCounters.put("text", id + 1);
            fontDataContainer.record(frameIndex, fontMeta, path, x, y, fontSize * scale, eventOrder);
        }
    }

    /**
     * The first call after a full write or reset creates the segment's camera, keyed by the frame
     * it starts on; later calls add to it. The short casts drop fractions, so a scale of 1.5 is
     * stored as 1.
     */
    public static void recordCamera(float x, float y, float w, float h, float scale) {
        if (!recording) return;

        if (camera == null) {
            camera = new CameraDataContainer();
            camera.initialize(frameIndex + "", frameIndex);
            containers.put("camera" + "#" + frameIndex, camera);
        }
        camera.record(frameIndex, x, y, w, (short) h, (short) scale);
    }

}
