/*
 * Static gateway from game code to platform features: platform checks, random numbers through
 * GameGDX.instance.random, dialog boxes, yyyy_MM_dd date strings, vibration, string hashing with a
 * reverse cache, and blocking HTTP calls. The HTTP helpers and the Runnables in PlatformService$4
 * and $6 share static state: a request clears responseReceived and responseText, a gdx listener
 * fills them, and the calling thread polls responseReceived every 200 ms until it flips.
 * postToServer also serialises its callers on isPosting. Class loading starts a background thread
 * that drains errorReports, which reportError fills.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.gamemanager.Utility;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {


    /**
     * Maps each value produced by hashString back to its input so getCachedValue can recover it; a
     * later string with the same hash replaces the earlier one.
     */
    public static DictionaryKeyValue keyValueCache = new DictionaryKeyValue<>();
    /**
     * Queue filled by reportError, deduplicated and capped at 11 entries, and emptied by the
     * thread started below.
     */
    public static ArrayList errorReports = new ArrayList();

    static {
        try {
            // Started once when the class loads and loops forever, so it lives for the whole
            // process.
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            if (errorReports.size() > 0) {
                                String data = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getVersionName() + "&device=" + getDeviceId() + "&";
                                int c = 0;
                                for (int i = 0; i < errorReports.size(); i++) {
                                    ErrorReport r = (ErrorReport) errorReports.get(i);
                                    // Reports without an exception are skipped, and c counts only
                                    // the kept ones, so keys stay contiguous: report A, then one
                                    // with no exception, then B become title0 and title1.
                                    if (r != null && r.exception != null) {
                                        data = data + "title" + c + "=" + r.title + "&exception" + c + "=" + r.exception + "&stacktrace" + c + "=" + getStackTraceString(r) + "&innerexception" + c + "=" + r.exception.getLocalizedMessage() + "&data" + c + "=&";
                                        c += 1;
                                    }
                                }
                                errorReports.clear();
                            }
                        } catch (Exception e1) {
                            Debug.logException("ReportError Thread", e1);
                        }
                        // Runs after every pass, including one that threw, so a failing report
                        // cannot make the loop spin.
                        PlatformService.sleepThread(100);
                    }
                }
            }.start();
        } catch (Exception e) {
            Debug.logException("ReportErrorStart", e);
        }
    }

    public static void resetState() {
        // keyValueCache stays: the constants of the game's classes are hashed once a process, and a second session looks them up
        responseReceived = false;
        bitmap = null;
        responseText = null;
        pendingFlag = false;
        isPosting = false;
    }

    /**
     * Only hides the platform progress spinner.
     */
    public static void flushPlatformLog() {
       GameGDX.instance.platform.hideProgressSpinner();
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    /**
     * Only Android keeps its values in its own preferences; every other build uses the gdx store.
     */
    public static boolean useGdxStorage() {
        return !isAndroid();
    }

    /**
     * Hard-wired to true.
     */
    public static boolean isOnlineCapable() {
    return true;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isYesterday(String apptime) {
        String currentDate = getTodayDate();
        int[] currentDateArray = parseDateParts(currentDate);
        Calendar c1 = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; add then rolls over month and year ends, so
        // on the first of a month yesterday is the previous month's last day.
        c1.set(currentDateArray[0], currentDateArray[1] - 1, currentDateArray[2]);
        c1.add(Calendar.DATE, -1); // Subtract 1 day.
        String dateYesterday = new SimpleDateFormat("yyyy_MM_dd").format(c1.getTime());
        // Exact string match, so apptime must use the same zero-padded yyyy_MM_dd pattern.
        if (apptime.equals(dateYesterday)) {
            return true;
        }
        return false;
    }

    public static boolean randomBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    public static float randomFloat(float max) {
        // Result lies in [0, max); a negative max gives (max, 0].
        return (float) (GameGDX.instance.random.nextDouble() * max);
    }

    /**
     * Result lies in [min, max).
     */
    public static float randomFloatRange(float min, float max) {
        return (float) (min + GameGDX.instance.random.nextDouble() * (max - min));
    }

    public static int randomInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static int randomIntBelow(int max) {
        return GameGDX.instance.random.nextInt(max);
    }

    /**
     * max is exclusive: min 3 and max 7 call nextInt(4), giving 3 to 6. When max is not above min,
     * nextInt throws, the exception is printed, and 0 is returned.
     */
    public static int randomIntRange(int min, int max) {
        int randomNum = 0;
        try {
            randomNum = GameGDX.instance.random.nextInt((max - min)) + min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return randomNum;
    }

    /**
     * A failure to open is logged through both channels, never thrown.
     */
    public static void openURL(String url) {
        try {
            Gdx.net.openURI(url);
        } catch (Exception e) {
            Debug.logException("platformService->openURL", e);
            PlatformService.logException("platformService->openURL", e);
        }
    }

    public static void logMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        Debug.log("***** Heap utilization statistics [MB] *****", (short) 1);
        // Integer division by 1048576 truncates each figure to whole megabytes.
        Debug.log("Total Memory: " + runtime.totalMemory() / (1024 * 1024), (short) 1);
        Debug.log("Free Memory: " + runtime.freeMemory() / (1024 * 1024), (short) 1);
        Debug.log("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024), (short) 1);
        Debug.log("Max Memory: " + runtime.maxMemory() / (1024 * 1024), (short) 1);
    }

    public static void logException(String title, Exception ex) {
        try {
            // Anything thrown by the backend logger is printed and swallowed, so logging never
            // breaks the caller.
            GameGDX.instance.platform.logError(title, ex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Queues a report for the background thread unless an equal one is already queued; if the
     * duplicate scan throws, it is logged and the report is still queued.
     */
    public static void reportError(String title, Throwable t) {
        ErrorReport er = new ErrorReport(title, t);
        try
        {
            for (int i = 0; i < errorReports.size(); i++)
            {
                if (er.equals((ErrorReport) errorReports.get(i)))
                    return;
            }
        }
        catch (Throwable e)
        {
            Debug.logThrowable("PlatformService->reportError", e);
        }

        // Adds while the size is 10 or less, so the queue tops out at 11 reports; further reports
        // are dropped until the thread clears it.
        if (errorReports.size() > 10)
        {
            return;
        }
        errorReports.add(er);
    }

    public static void noOp() {

    }

    public static void logMessage(String tag, String message) {
        Debug.logInfo(tag + ": " + message);
    }

    /**
     * Removes every dialog box open on the current view.
     */
    public static void closeDialogBoxes() {
        GameView view = GameManager.currentView;
        if (view == null) return;
        ArrayList subViews = view.getGuiSubViews();
        // Walks backwards so removing an entry does not shift the ones still to be visited.
        for (int i = subViews.size() - 1; i >= 0; i--) {
            if (subViews.get(i) instanceof DialogBoxView) {
                view.removeGuiSubView((DialogBoxView) subViews.get(i));
            }
        }
    }

    public static void closeBlankGui() {
        // Adds the shared BlankGUIView through its own addToView; nothing is removed here.
        BlankGUIView.getInstance().addToView();
    }

    public static void showSimpleDialog(int id, String title, String message) {
        String[] buttons = new String[]{"Ok"};
        DialogBoxView dbv =
                new DialogBoxView(id, title, message, buttons, null, null);
        dbv.addToView();
    }

    public static void showOkDialog(String title, String message) {
        String[] buttons = new String[]{"Ok"};
        // Fixed id 2, one Ok button, no click values or toggles.
        DialogBoxView dbv =
                new DialogBoxView(2, title, message, buttons, null, null);
        dbv.addToView();
    }

    public static DialogBoxView showDialogWithInfo(int id, String title, String message, boolean interruptCurrentDialog, DialogBoxButtonInfo[] buttonsInfo) {
        DialogBoxView dbv =
                new DialogBoxView(id, title, message, interruptCurrentDialog, buttonsInfo);
        dbv.addToView();
        return dbv;
    }

    public static DialogBoxView showDialog(int id, String title, String message, String[] buttons, String[] clickValues) {
        DialogBoxView dbv =
                new DialogBoxView(id, title, message, buttons, clickValues, null);
        dbv.addToView();
        return dbv;
    }

    public static DialogBoxView showDialogWithToggles(int id, String title, String message, String[] buttons, String[] clickValues, boolean[] toggles) {
        DialogBoxView dbv =
                new DialogBoxView(id, title, message, buttons, clickValues, toggles);
        dbv.addToView();
        return dbv;
    }

    public static void showDialogOptions(int id, String title, String message, String[] buttons) {
        // Passes null click values, so only the button labels reach the dialog.
        showDialog(id, title, message, buttons, null);
    }

    public static void showDialogNoDismiss(int id, String title, String message, String[] buttons, String[] clickValues) {
        DialogBoxView dbv =
                new DialogBoxView(id, title, message, buttons, clickValues, null);
        // The close button is created before addToView so it is in place when the dialog appears.
        dbv.createCloseButton();
        dbv.addToView();
    }

    /**
     * Cleared at the start of each HTTP helper and set by its listener, or by PlatformService$4,
     * to release the 200 ms polling loops.
     */
    public static boolean responseReceived;

    public static void setResponseReceived(boolean responded) {
        responseReceived = responded;
    }

    public static void setNativeSetting(int width, int height) {
        // Forwards width and height as the spinner's x and y.
        GameGDX.instance.platform.showProgressSpinner(width, height);
    }

    public static boolean isGameReady() {
        // Returns GameGDX.instance.shouldPromptRating() unchanged.
        return GameGDX.instance.shouldPromptRating();
    }

    /**
     * Written by PlatformService$4 after it builds a texture; resetState nulls it.
     */
    public static Bitmap bitmap;

    public static void setBitmap(Bitmap nbitmap) {
        bitmap = nbitmap;
    }

    public static String responseText = null;

    public static void setResponseText(String text) {
        responseText = text;
    }

    public static void sleepThread(int timeInMs) {
        try {
            // An interrupt ends the sleep early and is only logged.
            Thread.sleep(timeInMs);
        } catch (Exception e) {
            Debug.logException("platformservice->sleepthread",e);
        }

    }

    public static String getStackTraceString(ErrorReport report) {
        return getReportStackTrace(report);
    }

    public static void reloadGame() {
        GameGDX.instance.startLoading();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static void clearGameSession() {
        // Clears the loading thread reference and both loading flags; the thread object itself is
        // not stopped here.
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.loadingActive = false;
        ScreenLoading.loadingPaused = false;
    }

    public static long fetchServerTime() {
        // With useDeviceTime off, this blocks on a server round trip; a null reply gives -1, and a
        // body that is not a plain long makes Long.parseLong throw NumberFormatException to the
        // caller.
        if (!AppInitializeConfig.useDeviceTime) {
            String URL = "https://server.example/serverTime/index.php";
            String params = Utility.toParamString(Utility.getRequestParams());
            String serverTimeActual = Utility.sendRequest(URL, params, "POST");
            if (serverTimeActual == null) {
                return -1;
            }
            return Long.parseLong(serverTimeActual);
        } else {
            return System.currentTimeMillis();
        }
    }

    public static void vibrate(int milliseconds) {
        try {
            // Does nothing while the player has vibration turned off; failures are logged at level
            // 2.
            if (PlayerProfile.vibrationEnabled) {
                Gdx.input.vibrate(milliseconds);
            }
        } catch (Exception e) {
            Debug.log("exception in PlatformService.vibrate:" + e, (short) 2);
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void vibrateGamePad(float LeftPower, float RightPower, int milliseconds) {
        // Same as vibrateGamePadWithFlag with repeating set to true.
        vibrateGamePadWithFlag(LeftPower, RightPower, milliseconds, true);
    }

    public static void showErrorView() {
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            // Adds the shared blank view to the current view only if one exists.
            currentView.addGuiView(BlankGUIView.getInstance());
        }
    }

    public static void vibrateGamePadWithFlag(float LeftPower, float RightPower, int milliseconds, boolean isReapeating) {
        try {

            GameGDX.vibrationQueue.addVibration(LeftPower, RightPower, milliseconds, isReapeating);
        } catch (Exception e) {
            Debug.log("exception in PlatformService.vibrateGamePad:" + e, (short) 2);
        }
    }

    public static void createGesture() {
        // Replaces any previous detector and its slot state; MyGesture reads GameGDX.instance in
        // its field initialiser, so that must exist first.
        GameGDX.instance.gestureDetector = new MyGesture();
    }

    public static boolean pendingFlag = false;

    public static void resetTouch() {
        // Only calls exitApp.
        GameGDX.instance.exitApp();
    }

    public static int[] parseDateParts(String date) {
        char c = '_';
        // Splits on '_' and parses each part; yyyy_MM_dd yields {year, month starting at 1, day},
        // and a non-numeric part throws NumberFormatException.
        String[] parts = com.taltavik.gamemanager.Utility.splitString(date, "" + c);
        int[] array = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            array[i] = Integer.parseInt(parts[i]);
        }
        return array;
    }

    public static String getTodayDate() {
        // Uses the device's default time zone; every date helper here shares the zero-padded
        // yyyy_MM_dd pattern, so their strings compare directly.
        Calendar c = Calendar.getInstance();
        String timeInput = new SimpleDateFormat("yyyy_MM_dd").format(c.getTime());
        return timeInput;
    }

    /**
     * Takes epoch milliseconds and formats the local calendar day as yyyy_MM_dd.
     */
    public static String formatDate(long hoursTimeLong) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(hoursTimeLong);
        String date = new SimpleDateFormat("yyyy_MM_dd").format(c.getTime());
        return date;
    }


    public static long daysBetween(String dayStart, String dayLater) {
        DateFormat myFormat = new SimpleDateFormat("yyyy_MM_dd");

        Date laterDate = null;
        Date startDate = null;
        try {
            // Both strings parse to local midnight. The difference is cut to whole days toward
            // zero and is negative when dayLater is earlier. An unparsable string makes the method
            // print the error and return 0.
            startDate = myFormat.parse(dayStart);
            laterDate = myFormat.parse(dayLater);
            long differenceInMillis = laterDate.getTime() - startDate.getTime();
            long differenceInDays = TimeUnit.DAYS.convert(differenceInMillis, TimeUnit.MILLISECONDS);
            return differenceInDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Held by postToServer for the length of one call, so concurrent callers wait their turn.
     */
    public static boolean isPosting = false;

    /**
     * Each one-character substring's hashCode is that character's code, so this is a 31-based
     * polynomial seeded with 17: "a" gives 31 * 17 + 97 = 624. Negative sums are flipped, and the
     * result is cached for getCachedValue.
     */
    public static int hashString(String in) {
        int h = 17;
        for (int i = 0, n = in.length(); i < n; i += 1) {
            h = 31 * h + in.substring(i, i + 1).hashCode();
        }
        if (h < 0) {
            h = -h;
        }
        keyValueCache.put(h, in);
        return h;
    }

    public static int getMaxTextureSize() {
        // Reads the first int that glGetIntegerv writes for 3379; the 16-int buffer leaves room,
        // and the call needs the GL context thread.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(3379, buffer);
        return buffer.get();
    }


    public static String randomDigits(int max) {
        // Three draws are concatenated without padding, so with max 100 the draws 7, 42 and 0 give
        // "7420"; the length varies.
        int digitCount = 3;
        String s = "";
        for (int i = 0; i < digitCount; i += 1) {
            s = s + randomIntBelow(max);
        }
        return s;
    }

    public static String getCachedValue(int hash) {
        // keyValueCache is filled by hashString, so this returns strings hashed so far in this
        // process.
        return (String) keyValueCache.get(hash);
    }

    //NOTE::
    //If post request then pass param String as params.
    //If Get request then pass param as null.
    public static String postToServer(String url, final String params) {
        // Plain http URLs are rewritten to https before sending.
        if (url != null && url.contains("http://")) {
            url = url.replace("http://", "https://");
        }
        // Polls every 200 ms until no other postToServer call holds isPosting, then takes it.
        while (isPosting) {
            sleepThread(200);
        }
        isPosting = true;
        Debug.log("Connecting server: " + url, (short) 64);

        if (params == null) {
            Debug.log("Doing HTTP_GET............", (short) 64);
            // The GET path reuses getStringFromServer, which shares responseText and
            // responseReceived.
            final String responseText = getStringFromServer(url);
            isPosting = false;
            Debug.log("Server response: " + responseText, (short) 64);
           return responseText;
        }
        try {
            // Reset before sending so an earlier answer cannot satisfy the wait below.
            responseReceived = false;
            responseText = null;
            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
            httpRequest.setUrl(url);
            httpRequest.setContent(params);

            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {


                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == 200) {
                            String responseText;
                            responseText = httpResponse.getResultAsString();
                            setResponseText(responseText);

                            setResponseReceived(true);
                        } else {
                            // Any status but 200 leaves responseText null, unlike the GET helper,
                            // which keeps the body.
                            Debug.logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                            setResponseText(null);
                            setResponseReceived(true);
                        }
                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                        setResponseText(null);
                        setResponseReceived(true);
                    }
                }

                @Override
                public void failed(Throwable throwable) {
                    // Failure and cancellation release the wait with responseText still null.
                    setResponseReceived(true);
                }

                @Override
                public void cancelled() {
                    setResponseReceived(true);
                }
            });
            // No timeout: the caller blocks until one of the three listener callbacks runs.
            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServerPost", e);
            PlatformService.logException("PlatformService->GetStringFromServerPost", e);
            // Set so the shared flag does not stay false after a send that threw.
            responseReceived = true;
        }
        isPosting = false;
        Debug.log("Server response: " + responseText, (short) 64);
        return responseText;
    }


    /**
     * POSTs body to url and waits at most timeoutMs for the answer; null on failure, a status other
     * than 200, or time out. Unlike postToServer it does not take the one-request-at-a-time flag.
     */
    public String postRequest(String url, String body, int timeoutMs) {
        // One-element arrays let the anonymous listener write results that this method then reads.
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        httpRequest.setUrl(url);
        httpRequest.setContent(body);
        httpRequest.setTimeOut(timeoutMs);
        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (httpResponse.getStatus().getStatusCode() == 200) {
                    result[0] = httpResponse.getResultAsString();
                }
                done[0] = true;
            }

            @Override
            public void failed(Throwable t) {
                Debug.logException("PlatformService->postRequest", t instanceof Exception ? (Exception) t : new Exception(t));
                done[0] = true;
            }

            @Override
            public void cancelled() {
                done[0] = true;
            }
        });
        // Waits one second beyond the request's own timeout; result[0] is then returned as is,
        // null unless a 200 answer arrived.
        long end = System.currentTimeMillis() + timeoutMs + 1000;
        while (!done[0] && System.currentTimeMillis() < end) {
            sleepThread(10);
        }
        return result[0];
    }

    /**
     * Blocking GET through the shared responseText; it does not take isPosting itself, so only
     * postToServer's GET path is serialised.
     */
    public static String getStringFromServer(String serverURL) {
        try {
            responseReceived = false;
            responseText = null;
            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
            httpRequest.setUrl(serverURL);


            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {


                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == 200) {
                            String responseText;
                            responseText = httpResponse.getResultAsString();
                            setResponseText(responseText);
                            setResponseReceived(true);
                        } else {
                            // A non-200 status still returns its body, so callers cannot tell an
                            // error page from data by null alone.
                            setResponseText(httpResponse.getResultAsString());
                            setResponseReceived(true);
                        }
                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        PlatformService.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        setResponseText(null);
                        setResponseReceived(true);
                    }
                }

                @Override
                public void failed(Throwable throwable) {
                    setResponseReceived(true);
                }

                @Override
                public void cancelled() {
                    setResponseReceived(true);
                }
            });
            // No timeout here either; the thread waits in 200 ms steps until a callback fires.
            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServer", e);
            PlatformService.logException("PlatformService->GetStringFromServer", e);
            responseReceived = true;
        }
        Debug.log("Server response: " + responseText, (short) 64);
        return responseText;
    }


    public static String getReportStackTrace(ErrorReport r) {
        // Reads the stack of r.exception, so r must carry a non-null exception.
        return stackTraceToString(r.exception.getStackTrace());
    }

    /**
     * Each frame ends with a newline; an empty array gives an empty string.
     */
    public static String stackTraceToString(StackTraceElement[] e) {
        String str = "";
        for (int i = 0; i < e.length; i++) {
            str += (e[i] + "\n");
        }
        return str;
    }

    public static String hashWithSalt(String in) {
        // Appends three random digits before hashing, so the same input seldom hashes the same way
        // twice; the salted string is what getCachedValue will return.
        return "" + PlatformService.hashString(in + PlatformService.randomDigits(100));
    }

    public static String getDeviceId() {
        return GameGDX.instance.platform.getDeviceId();
    }

    public static void setPreference(int eventID, String value) {
        // Forwards eventID and value to GameGDX.instance.reportEvent.
        GameGDX.instance.reportEvent(eventID, value);
    }

    public static String getYesterdayDate(long apptime) {
        Calendar c = Calendar.getInstance();
        // Same one-day step back as isYesterday, but starting from the local day of apptime in
        // epoch milliseconds.
        c.setTimeInMillis(apptime);
        String eventDate = new SimpleDateFormat("yyyy_MM_dd").format(c.getTime());
        int[] appTimeDateArray = parseDateParts(eventDate);
        Calendar c1 = Calendar.getInstance();
        c1.set(appTimeDateArray[0], appTimeDateArray[1] - 1, appTimeDateArray[2]);
        c1.add(Calendar.DATE, -1); // Subtract 1 day.
        String dateYesterday = new SimpleDateFormat("yyyy_MM_dd").format(c1.getTime());
        return dateYesterday;

    }
}
