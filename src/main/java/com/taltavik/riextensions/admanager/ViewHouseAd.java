/*
 * Shows a full-screen house ad as an overlay view: it pauses the game, builds its buttons,
 * thumbnail and looping video from a local directory named in the construction dictionary, and
 * resumes the game when disposed. The constructor defers setup to initAd through
 * ExtensionGDX.postRunnable, and the isReady flag that initAd sets last gates rendering, updating,
 * touches and back handling. A skip timer hides the close button and shows a radial countdown
 * until it stops. Clicks and closes are reported to analytics and posted as JSON events to a
 * server on background threads. A click then releases the video and either launches the target app
 * or opens the store link.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.RadialCircleBitmapFill;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ViewHouseAd extends GameView implements LifeCycleEventListener {
    /**
     * Shared by every instance and created only once, in the first constructor call; being
     * single-threaded, it runs click work in submission order.
     */
    public static ExecutorService executor;
    public String eventUrl;
    public String directoryPath;
    public String storeUrl;
    public Texture thumbnailTexture;
    public String campaignId;
    public GUIObject playButton;
    public GUIObject videoClickArea;
    public GUIObject closeButton;
    public Bitmap selectorBitmap;
    public VideoPlayer videoPlayer;
    public int screenWidth;
    public int screenHeight;
    public int gameWidth;
    public int gameHeight;
    public float scaleFactor;
    /**
     * Becomes true only at the end of a successful initAd and false again in deallocate.
     */
    public boolean isReady;
    /**
     * Set on the first accepted close tap so later taps in onTouchDown are ignored.
     */
    public boolean closing;
    /**
     * Set when the app pauses; update then calls createVideoPlayer, which does nothing unless the
     * player has been released to null.
     */
    public boolean needsVideoReload;
    public boolean portrait;
    /**
     * When true, the whole-screen videoClickArea counts as a click target.
     */
    public boolean videoClickable;
    public String spotName;
    /**
     * Set by onAdClicked before its work is queued, and read when building click analytics and
     * click server events.
     */
    public String clickSource;
    public GameFont skipFont;
    /**
     * Its duration comes from remote config in seconds, default "0", and it starts in the
     * constructor, so the countdown runs even before initAd has finished.
     */
    public Timer skipTimer;
    public Bitmap timerBitmap;
    public RadialCircleBitmapFill timerFill;
    public static float textScale = 0.6f;
    /**
     * Keeps the starting value of textScale.
     */
    public static float baseTextScale = textScale;

    /**
     * Order matters: the game is paused and this view registered for lifecycle events before
     * initAd is posted, and disposeResources undoes both.
     */
    public ViewHouseAd(DictionaryKeyValue dictionary) {
        super("ViewHouseAd", 14, dictionary);
        this.isOverlay = true;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        try {
            skipFont = new GameFont("skipAdFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ExtensionGDX.gameListener.pauseGame(true, true);
        ExtensionManager.lifeCycleListeners.add(this);

        // A config value that is not a number makes parseFloat throw out of the constructor.
        skipTimer = new Timer(Float.parseFloat(RemoteConfigManager.getString("skipAdTimerInSec", "0")));
        timerBitmap = new Bitmap("donotdelete/skipAdTimer.png");
        // Setup runs later through postRunnable, so fields stay null and isReady false until then.
        ExtensionGDX.postRunnable(() -> {
            initAd(dictionary);
        });
        skipTimer.start();
    }


    /**
     * Reached through deallocate's postRunnable; each resource is null-checked because initAd may
     * have failed part way.
     */
    public final void disposeResources() {
        if (thumbnailTexture != null) {
            thumbnailTexture.dispose();
        }
        if (videoPlayer != null)
            videoPlayer.release(null);
        if (playButton != null)
            playButton.deallocate();
        if (closeButton != null)
            closeButton.deallocate();
        ExtensionManager.lifeCycleListeners.remove(this);
        ExtensionGDX.gameListener.resumeGame();
    }

    /**
     * Clears the field before releasing, so render, update and touch handling see no player at
     * once; with no player, onReleased never runs.
     */
    public final void releaseVideo(final Runnable onReleased) {
        if (videoPlayer == null)
            return;
        VideoPlayer toDispose = videoPlayer;
        videoPlayer = null;
        toDispose.release(onReleased);
    }

    /**
     * Blocking network call, reached through sendEventAsync. It returns quietly, without sending,
     * when there is no eventUrl or server events are disabled.
     */
    public final void postEvent(String eventName) {

        DictionaryKeyValue params = Utility.getRequestParams();
        params.put("serverSideServiceName", "promos");
        params.put("eventName", eventName);
        params.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionTimeStamp()));
        params.put("packageName", "com.taltavik.promo");
        params.put("countryISO", RIAnalyticsHelper.getCountryISO());
        try {
            params.put("intentType", RemoteConfigManager.getString("intentTypeForHouseAd", "default"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Objects.equals(eventName, "click")) {
            params.put("source", clickSource);
        }

        DictionaryKeyValue eventParams = new DictionaryKeyValue<String, String>();
        eventParams.put("campaign_id", this.campaignId);
        // day_num and android_id are copied into the nested event parameters only when the request
        // params already hold them.
        if (params.containsKey("day_num")) eventParams.put("day_num", (String) params.get("day_num"));
        if (params.containsKey("android_id")) eventParams.put("android_id", (String) params.get("android_id"));

        // put nested
        params.put("eventParameters", new JSONObject(eventParams.map));

        try {
            if (eventUrl == null || eventUrl.isEmpty()) return;

            if (ExtensionManager.disableServerEvents) return;

            URL url = new URL(eventUrl);
            JSONObject postDataParams = new JSONObject(params.map);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout is 10 s and connect timeout 15 s; any failure is only logged.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            os.write(postDataParams.toString().getBytes("UTF-8"));
            os.close();

            // Reading the response code completes the request; the body is never read and the
            // connection is not disconnected.
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception before isReady is set closes the view and tells AdManager it closed; a failure
     * after that point is only logged.
     */
    public final void initAd(DictionaryKeyValue dictionary) {
        try {
            screenWidth = Gdx.graphics.getWidth();
            screenHeight = Gdx.graphics.getHeight();
            gameWidth = ExtensionGDX.getWidth();
            gameHeight = ExtensionGDX.getHeight();
            // Portrait means the game area is taller than wide; widget positions and drawing are
            // rotated to match.
            portrait = gameWidth < gameHeight;

            double referenceWidth = 1280;
            double referenceHeight = 720;
            if (portrait) {
                referenceWidth = 720;
                referenceHeight = 1280;
                // On wearos the reference becomes 720x720 in both orientations.
                if(Utility.getPlatform().equals("wearos")) {
                    referenceHeight = 720;
                }
            }
            else if(Utility.getPlatform().equals("wearos")) {
                referenceWidth = 720;
            }
            // Calculate a uniform scale factor based on width and height using a weighted geometric mean
            scaleFactor = (float) Math.pow(10, (Math.log10(gameWidth / referenceWidth) * 0.5) + (Math.log10(gameHeight / referenceHeight) * 0.5));

            eventUrl = (String) dictionary.get("event_url");
            storeUrl = (String) dictionary.get("store_url");
            spotName = (String) dictionary.get("spot_name");
            campaignId = (String) dictionary.get("campaign_id");
            directoryPath = (String) dictionary.get("directory_path");

            // Selector
            Texture selectorTexture = new Texture(Gdx.files.local(String.format("%s/selector.png", directoryPath)));
            selectorBitmap = new Bitmap(selectorTexture);

            // Play button
            JSONObject playButtonData = (JSONObject) dictionary.get("play_button");
            // Position is "x,y" as fractions of the game area. Portrait swaps and mirrors them:
            // "0.8,0.9" on 720x1280 gives (720*0.9, 1280*(1-0.8)) = (648, 256).
            String[] playButtonPositionArray = playButtonData.getString("position").split(",");
            Vector2 playButtonPos = (portrait)
                    ? new Vector2(Math.abs(gameWidth * Float.parseFloat(playButtonPositionArray[1])), Math.abs(gameHeight * (1 - Float.parseFloat(playButtonPositionArray[0]))))
                    : new Vector2(Math.abs(gameWidth * Float.parseFloat(playButtonPositionArray[0])), Math.abs(gameHeight * Float.parseFloat(playButtonPositionArray[1])));

            Texture playTexture = new Texture(Gdx.files.local(String.format("%s/playnow.png", directoryPath)));
            playTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Bitmap playBitmap = new Bitmap(playTexture);

            playButton = GUIObject.createButton(1, (int) playButtonPos.x, (int) playButtonPos.y, playBitmap);
            // The scale from the JSON is multiplied by scaleFactor so buttons keep their size
            // relative to the screen.
            float playButtonScale = Float.parseFloat(playButtonData.get("scale").toString());
            playButton.setScale(playButtonScale * scaleFactor);

            // Rotate widget for portrait images
            if (portrait) playButton.setRotation(90);

            // Close button
            JSONObject closeButtonData = (JSONObject) dictionary.get("close_button");
            // Uses the same fraction and portrait mapping as the play button.
            String[] closeButtonPositionArray = closeButtonData.getString("position").split(",");
            Vector2 closeButtonPos = (portrait)
                    ? new Vector2(Math.abs(gameWidth * Float.parseFloat(closeButtonPositionArray[1])), Math.abs(gameHeight * (1 - Float.parseFloat(closeButtonPositionArray[0]))))
                    : new Vector2(Math.abs(gameWidth * Float.parseFloat(closeButtonPositionArray[0])), Math.abs(gameHeight * Float.parseFloat(closeButtonPositionArray[1])));

            Texture closeTexture = new Texture(Gdx.files.local(String.format("%s/cancel.png", directoryPath)));
            closeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Bitmap closeBitmap = new Bitmap(closeTexture);

            closeButton = GUIObject.createButtonWithSize(2, (int) closeButtonPos.x, (int) closeButtonPos.y, closeBitmap, closeBitmap.getHeight(), closeBitmap.getWidth());
            float closeButtonScale = Float.parseFloat(closeButtonData.get("scale").toString());
            closeButton.setScale(closeButtonScale * scaleFactor);

            // Rotate widget for portrait images
            if (portrait) closeButton.setRotation(90);
            // Places the countdown bitmap centred on the close button, which it stands in for
            // until the timer stops.
            timerFill = new RadialCircleBitmapFill(this.closeButton.getX() - (timerBitmap.getWidth() / 2f), this.closeButton.getY() - (timerBitmap.getHeight() / 2f), skipTimer.getDuration(), timerBitmap);

            //video clickable?
            videoClickable = (Boolean) dictionary.get("isVideoClickable");
            // Centred on the screen and the size of the screen, in screen pixels rather than game
            // units.
            videoClickArea = GUIObject.createTouchArea(3, screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight);

            // The thumbnail is optional; if it fails to load, only the video or nothing is drawn
            // underneath.
            try {
                thumbnailTexture = new Texture(Gdx.files.local(String.format("%s/videothumb.png", directoryPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (thumbnailTexture != null)
                thumbnailTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            // Handle video
            String[] videoFiles = Gdx.files.local(directoryPath).file().list((file, s) -> isNewVideoFileForThumb(file, s));

            String videoPath = String.format("%s/%s", directoryPath, videoFiles[0]);
            videoPlayer = new VideoPlayer();
            videoPlayer.load(Gdx.files.local(videoPath));
            videoPlayer.setLooping(true);
            if (ExtensionGDX.gameListener.isSoundMuted()) videoPlayer.setVolume(0);
            videoPlayer.play();

            // Set here and cleared again in closeAd.
            Bitmap.setCurrent(selectorBitmap);
            // Set only after the video has started, so an impression is reported only for an ad
            // that could show.
            isReady = true;

            reportAnalytics("houseAdImpression");
            sendEventAsync("impression");

            try {
                AdManager.onHouseAdShown((String) dictionary.get("spot_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!isReady) {
                AdManager.onHouseAdClosed();
                ExtensionGDX.closeCurrentView();
            }
        }
    }

    /**
     * Starts a new thread for each event rather than using the shared executor, so events are not
     * ordered with each other.
     */
    public final void sendEventAsync(String eventName) {
        new Thread(() -> {
            postEvent(eventName);
        }).start();
    }

    /**
     * Campaign id is sent as "type" and spot name as "spot"; source is added only for click
     * events.
     */
    public final void reportAnalytics(String event) {
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        params.put("type", campaignId);
        params.put("spot", spotName);
        try {
            params.put("intentType", RemoteConfigManager.getString("intentTypeForHouseAd", "default"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Objects.equals(event, "houseAdClick")) params.put("source", clickSource);
        AnalyticsManager.logEvent(event, params, false);
    }

    /**
     * Reports the close, clears the current bitmap, notifies AdManager and closes the view, in
     * that order.
     */
    public final void closeAd() {
        reportAnalytics("houseAdClose");
        sendEventAsync("close");

        Bitmap.setCurrent(null);
        AdManager.onHouseAdClosed();
        ExtensionGDX.closeCurrentView();
    }

    public static void trackAnalyticsEvent(ViewHouseAd adView, String name) {
        adView.reportAnalytics(name);
    }

    public static void sendServerEvent(ViewHouseAd adView, String name) {
        adView.sendEventAsync(name);
    }

    public static void releaseVideoFor(ViewHouseAd adView, Runnable onReleased) {
        adView.releaseVideo(onReleased);
    }

    public final void onAdClicked(String clickSource) {
        this.clickSource = clickSource;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                trackAnalyticsEvent(ViewHouseAd.this, "houseAdClick");
                sendServerEvent(ViewHouseAd.this, "click");
                String url = getStoreUrl(ViewHouseAd.this);
                try {
                    String intentType = "NA";
                    try {
                        intentType = RemoteConfigManager.getString("intentTypeForHouseAd", "default");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (url.contains("market://") || url.contains("amzn://"))
                        ExtensionManager.storeLinkListener.onStoreLinkClicked(url, intentType, true);
                } catch (Exception e) {
                }
                url = getStoreUrl(ViewHouseAd.this);
                if (url.contains("&"))
                    url = url.substring(0, url.indexOf("&"));
                final String finalUrl = url;

                releaseVideoFor(ViewHouseAd.this, new Runnable() {
                    @Override
                    public void run() {
                        //WHETHER TO OPEN THE APP DIRECTLY OR THE PLAYSTORE PAGE
                        if (RemoteConfigManager.getString("directlyOpenAppIfInstalledForHouseAd", "true").equals("true")) {
                            String targetApkName = PromoWidget.extractQueryParam(getStoreUrl(ViewHouseAd.this));
                            if (!targetApkName.equals("")) {
                                // ExtensionManager.context is cast to Activity for the package
                                // manager and startActivity.
                                Object object = ((Activity) ExtensionManager.context).getPackageManager().getLaunchIntentForPackage(targetApkName);
                                if (object == null) {
                                    openLink(finalUrl);
                                } else {
                                    ((Activity) ExtensionManager.context).startActivity(((Intent) object));
                                }
                            } else {
                                openLink(finalUrl);
                            }
                        } else {
                            openLink(finalUrl);
                        }
                    }
                });
            }
        });
    }

    public static void openLink(String url) {
        openWithIntentType(url);
    }

    public static void openWithIntentType(String url) {
        if (RemoteConfigManager.getString("intentTypeForHouseAd", "default").equals("default")) {
            Utility.openUrl(url);
        } else {
            Utility.openUrl(url);
        }
    }


    public static String getStoreUrl(ViewHouseAd adView) {
        return adView.storeUrl;
    }

    /**
     * Same filter as isNewVideoFileForPlayback; used by initAd.
     */
    public static boolean isNewVideoFileForThumb(File dir, String s) {
        return s.toLowerCase().contains("video-new.");
    }

    /**
     * Does nothing while a player exists. On failure the field stays null, so render falls back to
     * the thumbnail and touches are refused.
     */
    public final void createVideoPlayer() {
        if (videoPlayer != null) return;
        try {
            String[] videoFiles = Gdx.files.local(directoryPath).file().list((file, s) -> isNewVideoFileForPlayback(file, s));
            String videoPath = String.format("%s/%s", directoryPath, videoFiles[0]);
            videoPlayer = new VideoPlayer();
            videoPlayer.load(Gdx.files.local(videoPath));
            videoPlayer.setLooping(true);
            if (ExtensionGDX.gameListener.isSoundMuted()) videoPlayer.setVolume(0);
            videoPlayer.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by createVideoPlayer; case-insensitive name match.
     */
    public static boolean isNewVideoFileForPlayback(File dir, String s) {
        return s.toLowerCase().contains("video-new.");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Pauses playback and marks the video for reload on the next update.
     */
    @Override
    public void onAppPause(Object msg) {
        needsVideoReload = true;
        if (videoPlayer != null)
            videoPlayer.pause();
    }

    @Override
    public void onAppStop(Object msg) {

    }

    @Override
    public void onWindowFocus(boolean hasFocus, String msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    /**
     * Resumes the existing player; a released one is rebuilt by update instead.
     */
    @Override
    public void onAppResume(Object msg) {
        if (videoPlayer != null)
            videoPlayer.resume();
    }

    @Override
    public void onAppDestroy(Object msg) {

    }

    /**
     * Clears isReady first so render, update and input stop at once, while resources are freed
     * later on the posted runnable.
     */
    @Override
    public void deallocate() {
        isReady = false;
        ExtensionGDX.postRunnable(() -> disposeResources());
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    /**
     * Back is consumed whenever the ad is ready, but closes it only after the skip timer stops.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK && isReady) {
            //Allow close on pressing back
            if (!skipTimer.isRunning())
                closeAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (isReady) {
            //Allow close on pressing back
            if (!skipTimer.isRunning())
                closeAd();
            return true;
        }
        return false;
    }

    /**
     * A current video frame is drawn in preference to the thumbnail. In portrait the image is
     * rotated -90 degrees about (0, gameHeight) with width and height swapped so it fills the game
     * area; both paths flip the image vertically.
     */
    @Override
    public void render(PolygonSpriteBatch ps) {
        if (!isReady) return;

        try {
            Texture videoFrame = videoPlayer != null ? videoPlayer.getFrameTexture() : null;
            if (portrait) {
                if (videoFrame == null && thumbnailTexture != null) {
                    ps.draw(thumbnailTexture, 0, gameHeight, 0, 0, gameHeight, gameWidth, 1, 1, -90, 0, 0, thumbnailTexture.getWidth(), thumbnailTexture.getHeight(), false, true);
                } else if (videoFrame != null) {
                    ps.draw(videoFrame, 0, gameHeight, 0, 0, gameHeight, gameWidth, 1, 1, -90, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            } else {
                if (videoFrame == null && thumbnailTexture != null) {
                    ps.draw(thumbnailTexture, 0, 0, gameWidth, gameHeight, 0, 0, thumbnailTexture.getWidth(), thumbnailTexture.getHeight(), false, true);
                } else if (videoFrame != null) {
                    ps.draw(videoFrame, 0, 0, gameWidth, gameHeight, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            }

            playButton.paint(ps);
            if (!skipTimer.isRunning()) {
                closeButton.paint(ps);
            } else {
                // Countdown until the close button becomes available
                timerFill.draw(ps);
                if (skipFont != null) {
                    // Seconds left, truncated toward zero: duration 5 with 2.3 elapsed shows "2".
                    String txt = "" + (int) (skipTimer.getDuration() - skipTimer.getElapsedTime());
                    // Centres the scaled text on the close button's position.
                    float x = closeButton.getX() - ((skipFont.measureWidth(txt + "") / 2f) * textScale);
                    float y = closeButton.getY() - ((skipFont.getLineHeight() * textScale) / 2f);
                    skipFont.drawScaled(ps, txt, x, y, textScale);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Claims a touch only where onTouchDown would act on it. The close button counts only after
     * the timer stops.
     */
    @Override
    public boolean hitTestTouch(int pointer, float x, float y) {
        if (!isReady) return false;
        if (videoPlayer == null) return false;

        if (videoClickable && videoClickArea == null)
            return false;
        if (playButton == null || closeButton == null) return false;

        // The click area spans the whole screen, so a clickable video claims every touch.
        if (videoClickable && videoClickArea.contains(x, y)) {
            return true;
        }

        return playButton.contains(x, y) || (!skipTimer.isRunning() && closeButton.contains(x, y));
    }

    /**
     * Checked in order: play button, close button, then video area. A close tap during the
     * countdown is consumed but does nothing.
     */
    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        if (!isReady) return false;
        if (closing) return false;

        if (playButton == null || closeButton == null) return false;
        if (videoPlayer == null) return false;

        if (playButton.contains(x, y)) {
            onAdClicked("playButton");
            return true;
        } else if (closeButton.contains(x, y)) {
            if (!skipTimer.isRunning()) {
                closing = true;
                closeAd();
            }
            return true;
        } else if (videoClickable && videoClickArea.contains(x, y)) {
            onAdClicked("videoButton");
            return true;
        }
        return false;
    }

    /**
     * When the skip timer reports it has finished, it is stopped, which reveals the close button.
     * The countdown fill is fed remaining time only while it runs.
     */
    @Override
    public void update() {
        if (!isReady) return;
        try {
            if (skipTimer.update()) {
                skipTimer.stop();
            }
            // Clearing the flag after the attempt means a failed reload is not retried until the
            // next pause.
            if (needsVideoReload) {
                createVideoPlayer();
                needsVideoReload = false;
            }
            if (videoPlayer != null)
                videoPlayer.update();
            if (videoClickable)
                videoClickArea.update();
            playButton.update();
            closeButton.update();
            if (skipTimer.isRunning()) {
                timerFill.setProgress(skipTimer.getRemainingTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
