/*
 * Shows one promotional tile made of a video, a still thumbnail and a frame image drawn over them.
 * loadPromo finds a spot's three files, turns them into textures and a video player, and logs an
 * impression. setBounds then places the tile and moves it from LOADED to SHOWING. While SHOWING,
 * draw and updateVideo render and advance a muted, looping video each frame. The state field
 * controls every step: app pause and resume switch between HIDDEN and SHOWING, and handleClick
 * reports the click before opening the target app or link. Textures and the player are freed when
 * a new promo loads, when the widget is dismissed, and when setBounds is called outside LOADED.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PromoWidget implements LifeCycleEventListener {

    /**
     * Created by initialize and stays null until then.
     */
    public static PromoWidget instance = null;

    /**
     * Null until initialize runs. Later values come from loadPromo, setBounds, hide, show and
     * dismiss; draw and updateVideo act only in SHOWING.
     */
    public State state;

    public Texture thumbnailTexture;
    public Texture frameTexture;
    public FileHandle videoFile;
    public VideoPlayer videoPlayer;

    public float x, y;
    /**
     * setBounds derives these. scaleX and scaleY are the fractions of width and height that the
     * video covers, and the insets are the fractions left on each side.
     */
    public float insetX, insetY, scaleX = 0, scaleY = 0;
    public float width, height;
    /**
     * Set by the stop callback in launchUrl, so that the next updateVideo call while SHOWING
     * reloads the video that was released before a link opened.
     */
    public boolean pendingRestart = false;

    public String currentSpotId;

    /**
     * Nulls each field after freeing it, so a repeated call does nothing. videoFile and
     * currentSpotId are kept.
     */
    private void releaseResources(){
        if(videoPlayer != null) {
            videoPlayer.release(null);
            videoPlayer = null;
        }
        if(thumbnailTexture != null) {
            thumbnailTexture.dispose();
            thumbnailTexture = null;
        }
        if(frameTexture != null) {
            frameTexture.dispose();
            frameTexture = null;
        }
    }

    /**
     * The field is cleared before the release call, so draw and updateVideo stop using the player
     * at once. onStopped is handed to the player's release.
     */
    private void stopVideo(final Runnable onStopped){
        if(videoPlayer == null) return;
        VideoPlayer localVideoPlayer = videoPlayer;
        videoPlayer = null;
        localVideoPlayer.release(onStopped);
    }

    public static String extractQueryParam(String url){
        String query = "";
        String[] subQuerys = url.split("&");

        for (int t = 0; t < subQuerys.length; t++){
            if(subQuerys[t].contains("q=")){
                query = subQuerys[t].substring(subQuerys[t].indexOf("q=")+2);
                break;
            }
        }
        return query;
    }

    /**
     * Each call makes a new instance and registers it for lifecycle callbacks, so that app pause
     * and resume reach hide and show.
     */
    public static void initialize(){
        instance = new PromoWidget();
        ExtensionManager.lifeCycleListeners.add(instance);
        instance.state = State.INITIALIZED;
    }

    /**
     * Builds a JSON body from the shared request params and nests the campaign, day, device and
     * session values under eventParameters. It then POSTs the body on the calling thread, so
     * callers use sendAnalyticsInBackground. Errors are printed and not thrown.
     */
    public static void postAnalyticsEvent(String eventName, PromoSpot promoSpot){
        DictionaryKeyValue mainMap = Utility.getRequestParams();

        mainMap.put("serverSideServiceName", "promos");
        mainMap.put("eventName", eventName);
        mainMap.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionTimeStamp()));
        mainMap.put("packageName", "com.example.promo");
        mainMap.put("countryISO", RIAnalyticsHelper.getCountryISO());
        try {
            // If this lookup fails, the event is still sent without intentType.
            mainMap.put("intentType", RemoteConfigManager.getString("intentTypeForPromo", "default"));
        }catch(Exception e){
            e.printStackTrace();
        }

        DictionaryKeyValue<String, String> eventParamsMap = new DictionaryKeyValue<>();

        eventParamsMap.put("campaign_id", promoSpot.campaignId);
        // day_num and android_id are copied only when present. session_num is always put, taken
        // from launchCount.
        if(mainMap.containsKey("day_num")) {
            eventParamsMap.put("day_num", (String) mainMap.get("day_num"));
        }

        if(mainMap.containsKey("android_id")){
            eventParamsMap.put("android_id", (String) mainMap.get("android_id"));
        }
        eventParamsMap.put("session_num", (String) mainMap.get("launchCount"));

        JSONObject eventParamsJSONObject = new JSONObject(eventParamsMap.map);
        mainMap.put("eventParameters", eventParamsJSONObject);

        try{
            String link_url = PromoAnimationManager.analyticsUrl;
            // When no URL is set or remote logging is off, the body is built but nothing is sent.
            if (link_url == null || link_url.isEmpty()) {
                return;
            }
            if(ExtensionManager.remoteLoggingDisabled) return;
            URL url = new URL(PromoAnimationManager.analyticsUrl);
            JSONObject jsonObject = new JSONObject(mainMap.map);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // Reading the response code completes the exchange; the code itself is not checked.
            conn.getResponseCode();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendAnalyticsInBackground(final String event, final PromoSpot promoSpot){
        // Each call starts a new thread.
        new Thread(() -> postAnalyticsEvent(event,promoSpot)).start();
    }

    public static void logPromoEvent(String eventName, PromoSpot promoSpot){

        DictionaryKeyValue<String, String> eventParams = new DictionaryKeyValue<>();

        // The campaign id is logged under the key "type".
        eventParams.put("type", promoSpot.campaignId);
        eventParams.put("spotID", promoSpot.spotId);
        try {
            eventParams.put("intentType", RemoteConfigManager.getString("intentTypeForPromo", "default"));
        }catch(Exception e){
            e.printStackTrace();
        }

        AnalyticsManager.logEvent(eventName, eventParams, false);
    }

    public void dismiss(){

        // Only a SHOWING widget is torn down, and activePromo is cleared. A HIDDEN or LOADED
        // widget is left unchanged.
        if(state == State.SHOWING) {

            releaseResources();
            state = State.DISMISSED;
            PromoAnimationManager.activePromo = null;
        }
    }
    public void hide(){

        if(state == State.SHOWING) {
            // A hidden widget keeps its textures and player; show brings it back without
            // reloading.
            state = State.HIDDEN;
        }

    }

    /**
     * Resources are released before the spot is looked up. An unknown spotId, or a spot missing
     * any of the three files, leaves the widget with nothing loaded, and a widget that was past
     * INITIALIZED becomes DISMISSED.
     */
    public void loadPromo(String spotId){

        releaseResources();
        if(state != State.INITIALIZED) {
            state = State.DISMISSED;
        }

        PromoSpot promoSpot = PromoAnimationManager.getPromoSpot(spotId);

        if(promoSpot != null){

            currentSpotId = spotId;
            FileHandle promoThumbnail = null;
            FileHandle promoFrame = null;
            // Reset so that a spot without video.webm cannot reuse the previous spot's file.
            videoFile = null;

            // Names must match exactly. If a name appears more than once, the last file wins.
            for(File file :promoSpot.files){
                if(file.getName().equals("videothumb.png")) {
                    promoThumbnail = Gdx.files.absolute(file.getAbsolutePath());
                }else if(file.getName().equals("frame.png")) {
                    promoFrame = Gdx.files.absolute(file.getAbsolutePath());
                }else if(file.getName().equals("video.webm")){
                    videoFile = Gdx.files.absolute(file.getAbsolutePath());
                }
            }

            if(promoThumbnail != null && promoFrame != null && videoFile != null) {
                // A thumbnail that fails to load is allowed; the frame and video still show. A
                // failing frame load is not caught and leaves loadPromo before LOADED.
                try {
                    thumbnailTexture = new Texture(promoThumbnail);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(thumbnailTexture != null) {
                    thumbnailTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }

                frameTexture = new Texture(promoFrame);
                frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                videoPlayer = new VideoPlayer();

                // The new player is loaded here; a missing file is only printed.
                prepareVideo();

                logPromoEvent("promoImpression", promoSpot);

                PromoWidget.sendAnalyticsInBackground("impression", promoSpot);

                // Only this state lets setBounds show the widget.
                state = State.LOADED;
            }
        }

    }

    public final void prepareVideo(){
        try {
            // Recreates the player when stopVideo or releaseResources has nulled it, as happens
            // after a link opens.
            if(videoPlayer == null){
                videoPlayer = new VideoPlayer();
            }
            videoPlayer.load(videoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void handleClick(){
        // The spot is looked up again, so a spot removed since loading makes the click do nothing.
        final PromoSpot spot = PromoAnimationManager.getPromoSpot(currentSpotId);

        if(spot == null){
            return;
        }

        logPromoEvent("promoClick", spot);

        PromoWidget.sendAnalyticsInBackground("click", spot);

        final String url = spot.url;
        try{
            String intentType = "NA";
            try {
                intentType = RemoteConfigManager.getString("intentTypeForPromo", "default");
            }catch(Exception e){
                e.printStackTrace();
            }

            // Store links are also passed to the store link listener. Any exception from this
            // block is ignored.
            if(url.contains("market://")||url.contains("amzn://")){
                ExtensionManager.storeLinkListener.onStoreLinkClicked(url,  intentType,true);
            }
        }
        catch(Exception e){

        }
        final String urlSplit = spot.url.contains("&") ? spot.url.substring(0, spot.url.indexOf("&")) : spot.url;

        // With this setting on (default "true"), a non-empty q= value is treated as a package
        // name. If that package has a launch intent, the app starts directly; otherwise the
        // shortened URL opens. The context is cast to Activity.
        if(RemoteConfigManager.getString("directlyOpenAppIfInstalledForPromo", "true").equals("true")) {
            String pkgName = extractQueryParam(spot.url);
            if (!pkgName.equals("")) {
                Intent launchIntent = ((Activity) ExtensionManager.context).getPackageManager().getLaunchIntentForPackage(pkgName);

                if (launchIntent != null) {
                    ((Activity) ExtensionManager.context).startActivity(launchIntent);
                } else {
                    launchUrl(urlSplit);
                }
            }else{
                launchUrl(urlSplit);
            }
        }else{
            launchUrl(urlSplit);
        }

    }

    /**
     * If intentTypeForPromo is anything other than "default", the URL opens while the video keeps
     * playing. If it is "default", the video is stopped first, and the URL opens from the stop
     * callback, which also sets pendingRestart.
     */
    private void launchUrl(final String url){
        if(!RemoteConfigManager.getString("intentTypeForPromo", "default").equals("default")){
            Utility.openUrl(url);
        }else {
            stopVideo(new Runnable() {
                @Override
                public void run() {
                    pendingRestart = true;
                    Utility.openUrl(url);
                }
            });
        }
    }

    /**
     * Draws the video frame (or the thumbnail) inset within the bounds, then the frame over the
     * full bounds; both are flipped vertically. For example, width 200 with scaleX 0.92 gives
     * insetX 0.04, so the video starts 8 units in and is 184 wide. frameTexture is set whenever
     * the state is SHOWING, because only a full load reaches LOADED.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if(state != State.SHOWING) return;
        if(videoPlayer != null) {
            Texture comp = videoPlayer.getTexture();
            // The player has no frame yet, so the thumbnail stands in.
            if(comp == null){
                //Video frame not available
                //Draw thumbnail
                if(thumbnailTexture != null) {
                    polygonSpriteBatch.draw(thumbnailTexture, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0,
                            thumbnailTexture.getWidth(), thumbnailTexture.getHeight(), false, true);
                }
            }else{
                // The source rectangle uses the video's reported size.
                polygonSpriteBatch.draw(comp, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0,
                        videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
            }
        }
        else{
            if(thumbnailTexture != null) {
                polygonSpriteBatch.draw(thumbnailTexture, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0,
                        thumbnailTexture.getWidth(), thumbnailTexture.getHeight(), false, true);
            }
        }
        polygonSpriteBatch.draw(frameTexture, x, y, width, height, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), false, true);
    }

    public void setBounds(final float posX, final float posY, final float width, final float height, final float scaleX, final float scaleY){
        // Only a LOADED widget is shown. Any other state frees resources and goes to DISMISSED, so
        // a second call while SHOWING dismisses the widget.
        if(state == State.LOADED){
            this.x = posX;
            this.y = posY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.width = width;
            this.height = height;

            // A scale of 0 or 1 on either axis is replaced by defaults. Portrait bounds (width <
            // height) get 0.92 by 0.95, others 0.94 by 0.91. For example, 300 by 500 with scale
            // (1, 1) becomes 0.92 by 0.95.
            if(scaleX == 0||scaleX == 1||scaleY == 0||scaleY == 1){

                if(width < height){
                    this.scaleX = 0.92f;
                    this.scaleY = 0.95f;
                }else{
                    this.scaleX = 0.94f;
                    this.scaleY = 0.91f;
                }
            }

            // Centers the scaled area. With scale 0.92, insetX is 0.04; with 0.95, insetY is
            // 0.025.
            insetX = (1.0f - this.scaleX) / 2.0f;
            insetY = (1.0f - this.scaleY) / 2.0f;
            state = State.SHOWING;
        }else{
            releaseResources();
            state = State.DISMISSED;
        }

    }

    public void show(){
        if(state == State.HIDDEN) {
            state = State.SHOWING;
        }
    }


    public void updateVideo() {
        // Runs each frame. It first reloads a video stopped for a link, then starts muted, looping
        // playback whenever the player is not playing, and advances the player.
        if(state != State.SHOWING) return;
        if(pendingRestart) {
            prepareVideo();
            pendingRestart = false;
        }

        if(videoPlayer != null) {
                if(!videoPlayer.isPlaying()){
                    videoPlayer.setLooping(true);
                    videoPlayer.setVolume(0);
                    videoPlayer.play();
                }
            videoPlayer.update();

        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object obj) {
        // App resume shows a widget that pause hid.
        show();
    }

    @Override
    public void onPause(Object obj) {
        // App pause hides only a SHOWING widget.
        hide();
    }

    @Override
    public void onDestroy(Object obj) {

    }

    @Override
    public void onEvent(int key, int value, Object obj) {

    }

    @Override
    public void onNewIntent(Object obj) {

    }

    @Override
    public void onPauseChanged(boolean isPaused, String reason) {

    }

    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED;

        /** Returns all State values */
        public static State[] allStates(){
            // Same order as the declaration.
            return new State[]{ INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED};
        }

    }
}
