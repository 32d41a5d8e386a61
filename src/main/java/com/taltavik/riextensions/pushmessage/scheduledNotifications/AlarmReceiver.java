/*
 * Posts a scheduled local notification when an alarm broadcast arrives, and reports back whether
 * it was shown. onReceive keeps the broadcast alive with goAsync and moves to a worker thread.
 * There it checks the intent extras, the foreground flag and notification permission, caches the
 * notification in shared preferences and starts SendNotification. SendNotification downloads or
 * decodes the optional images in doInBackground, then builds one of several notification layouts
 * in onPostExecute and posts it. Each outcome is reported through notifyImpressionFailed or
 * notifyImpressionSucceeded, and those are the calls that end the broadcast by calling finish on
 * the shared pendingResult.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Arrays;

import org.json.JSONObject;

//this is the broadcast receiver that posts the notification.
//The extras data is received via the intent.

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive from goAsync() and read by both impression reporters, which call finish()
     * on it. Until finish() runs, the system treats the broadcast as still being handled.
     */
    public PendingResult pendingResult = null;

    /**
     * Returns almost at once. All checks and posting run on a new thread, so goAsync() must be
     * called here, before onReceive returns, or the receiver could be ended while that thread is
     * still working.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Debug.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " + intent);
        // If the "ID" extra is absent, this log shows 999, while the event keys below fall back to
        // 0.
        Debug.log("<<ALARM>>ID = " + intent.getIntExtra("ID", 999));

        // keep broadcast receiver alive until the work is done using this threading model;
        pendingResult = goAsync();

        // A plain thread is used because the preference write and event sending below are blocking
        // work that should not run in onReceive itself.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // This catch-all turns any unexpected exception in the checks into a failed
                // impression, so pendingResult can still be finished.
                try {
                    // A "delay" extra is required before anything is shown. Without it the
                    // impression fails with the reason "delay param missing".
                    if (intent.getStringExtra("delay") != null) {

                        // The alarm-received event is best effort: if it throws, the error is
                        // ignored and the notification flow continues.
                        try {
                            // The event key is the notification ID plus a fixed suffix. For ID 42
                            // it is "42_ri_notification_received_onReceiveAlarm".
                            NotificationManager.sendNotificationEvent("notificationAlarmReceived", context, intent, 8, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                        } catch (Exception ignored) {

                        }

                        // Notifications are posted only while the app is in the background. While
                        // ExtensionManager.appInForeground is true, the impression fails with the
                        // reason "App in foreground".
                        if (!ExtensionManager.appInForeground) {

                            // Checks whether the user has disabled notifications for the app. If
                            // so, nothing is cached or posted and the reason reported is
                            // "Permission Denied".
                            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {

                                //Cache the received notification
                                SharedPreferences s = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                                // The cache goes into the private "com.taltavik.extension"
                                // preference file under one key per notification ID.
                                SharedPreferences.Editor editor = s.edit();

                                // The value joins four extras with "|". For example, delay "60",
                                // title "Hi", content "Body" and payload "{}" give
                                // "60|Hi|Body|{}". A missing extra is concatenated as the text
                                // "null", and a "|" inside a field is not escaped.
                                editor.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999),
                                        intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|"
                                                + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                                // commit() writes synchronously. That is acceptable here because
                                // this runs on the worker thread, not in onReceive.
                                editor.commit();

                                //fire the legacy event if requested for a scheduled notification

                                try {

                                    // If payload_data is missing or not valid JSON, the exception
                                    // is swallowed and only the legacy event is skipped; the
                                    // notification is still sent.
                                    JSONObject payloadDataJson = new JSONObject(intent.getStringExtra("payload_data"));
                                    // The legacy event fires only when the payload has a
                                    // "fireLegacyEvent" key and the intent carries a
                                    // "scheduleTime" extra. The key's value is never read.
                                    if (payloadDataJson.has("fireLegacyEvent") && intent.getStringExtra("scheduleTime") != null) {
                                        // A copy is passed so that whatever fireLegacyEvent does
                                        // to its intent cannot change the extras used for the
                                        // notification below.
                                        NotificationManager.fireLegacyEvent(context, new Intent(intent)); //sending a copy of the intent
                                    }

                                } catch (Exception ignored) {

                                }


                                // The task is an inner class, so its result handler can reach
                                // pendingResult and the impression reporters. The broadcast is
                                // only finished once onPostExecute reports an outcome.
                                new SendNotification(context, intent).execute();

                            } else {

                                //notify impression failed
                                notifyImpressionFailed(intent, "Permission Denied", context);

                            }
                        } else {

                            //notify impression failed
                            notifyImpressionFailed(intent, "App in foreground", context);
                        }

                    } else {
                        //notify impression failed
                        notifyImpressionFailed(intent, "delay param missing", context);
                    }


                } catch (Exception e) {

                    // getMessage() may be null here.
                    notifyImpressionFailed(intent, e.getMessage(), context);
                }
            }
        }).start();
    }


    /**
     * Loads every image the notification may need off the main thread, keyed by payload name
     * ("background", "icon", "game_icon", "image_url", "tv_banner", "banner", "banner_expanded").
     * onPostExecute then chooses a layout from the intent extras and from which keys hold a
     * non-null bitmap.
     */
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>> {

        public Context context;
        public Intent intent;
        /**
         * Set only when the "image_url" bitmap loads. It is used only in the big-picture branch
         * that shows that image, so its default of 0 is never applied in that branch.
         */
        public int color;

        public SendNotification(Context c, Intent i) {
            context = c;
            // Working on a copy means the "downloadedImages" extra added after posting goes onto
            // this intent and not onto the one the receiver was given.
            intent = new Intent(i); //Copy of the original intent passed in Alarm Receiver.
        }

        /**
         * Runs on the AsyncTask worker thread. Each image group has its own try/catch, so one
         * failed download or bad payload only leaves that key out and the other images still load.
         * A bitmap can still be stored as null, for example when a decode fails, so callers test
         * the values as well as the size of the map.
         */
        @Override
        public DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... voids) {
            try {
                DictionaryKeyValueTyped<String, Bitmap> notification_bitmaps = new DictionaryKeyValueTyped<>();

                //Loading custom Notification Banner
                try {
                    // "customStyle" is a JSON string. Its background, icon and game_icon entries
                    // each give either a "url" to download or a "base64" image; "url" wins when
                    // both are present.
                    if (intent.hasExtra("customStyle") == true & intent.getStringExtra("customStyle") != null) {

                        JSONObject customPayload = new JSONObject(intent.getStringExtra("customStyle"));

                        if(customPayload.has("background")){
                            JSONObject background = customPayload.getJSONObject("background");

                            if(background.has("url")){
                                notification_bitmaps.put("background",Utility.downloadBitmap(background.getString("url")));
                            }
                            else if(background.has("base64")){

                                // Base64.DEFAULT accepts standard base64 with line breaks.
                                // BitmapFactory returns null if the bytes are not a decodable
                                // image, and that null is still stored under the key.
                                byte[] decodedString = Base64.decode(background.getString("base64"), Base64.DEFAULT);
                                notification_bitmaps.put("background",BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }

                        }

                        if(customPayload.has("icon")){
                            JSONObject icon = customPayload.getJSONObject("icon");

                            if(icon.has("url")){
                                notification_bitmaps.put("icon",Utility.downloadBitmap(icon.getString("url")));
                            }
                            else if(icon.has("base64")){

                                byte[] decodedString = Base64.decode(icon.getString("base64"), Base64.DEFAULT);
                                notification_bitmaps.put("icon",BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }

                        }

                        if(customPayload.has("game_icon")){
                            JSONObject game_icon = customPayload.getJSONObject("game_icon");

                            if(game_icon.has("url")){
                                context.getResources().getDisplayMetrics();

                                // Use the high resolution icon URL on wide screens when available
                                String iconUrl = null;
                                // A wide screen (screenWidthDp of at least 1400) that also has a
                                // "high_res_url" entry uses that URL. Every other case falls back
                                // to "url". For example, a phone at 411dp always uses "url".
                                if (context.getResources().getConfiguration().screenWidthDp >= 1400 && game_icon.has("high_res_url")) {
                                    iconUrl = game_icon.getString("high_res_url");
                                }
                                if (iconUrl == null) {
                                    // Fallback to the default URL
                                    iconUrl = game_icon.getString("url");
                                }
                                // The downloaded bitmap is stored at full size here and is only
                                // scaled to fit the layout in onPostExecute.
                                notification_bitmaps.put("game_icon", Utility.downloadBitmap(iconUrl));

                            }
                            else if(game_icon.has("base64")){

                                byte[] decodedString = Base64.decode(game_icon.getString("base64"), Base64.DEFAULT);
                                notification_bitmaps.put("game_icon",BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }

                        }


                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }


                //Loading large image
                try {
                    Bitmap imageBitmap = null;
                    String url = null;

                    // Check for the presence and content of "image_url"
                    boolean hasImageUrl = intent.hasExtra("image_url");
                    // The large image is taken only from a plain "image_url" string extra, not
                    // from JSON. No extra, or a null value, leaves the key unset and color
                    // unchanged.
                    if (hasImageUrl) {
                        url = intent.getStringExtra("image_url");
                    }

                    // If a URL is found, load the bitmap
                    if (url != null) {
                        imageBitmap = Utility.downloadBitmap(url);
                    }

                    // Store the loaded bitmap and its dominant color
                    if (imageBitmap != null) {
                        // The color is taken before storing, so the big-picture branch can
                        // colorize the notification with it.
                        color = getDominantColor(imageBitmap);
                        notification_bitmaps.put("image_url", imageBitmap);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                //Loading Fire TV Specific Data
                try {
                    // The TV banner uses the same url-or-base64 JSON shape as the custom-style
                    // images. It is only used when the TV check in onPostExecute matches.
                    if (intent.hasExtra("tv_banner") & intent.getStringExtra("tv_banner") != null) {
                        JSONObject tv_banner = new JSONObject(intent.getStringExtra("tv_banner"));

                        if (tv_banner.has("url")) {
                            notification_bitmaps.put("tv_banner", Utility.downloadBitmap(tv_banner.getString("url")));
                        } else if (tv_banner.has("base64")) {

                            byte[] decodedString = Base64.decode(tv_banner.getString("base64"), Base64.DEFAULT);
                            notification_bitmaps.put("tv_banner", BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Retrieve the banner image from the intent
                try {
                    // "banner" is the collapsed banner and "banner_expanded" is the expanded one.
                    // onPostExecute picks a layout combination from which of the two loaded.
                    if (intent.hasExtra("banner") & intent.getStringExtra("banner") != null) {
                        JSONObject banner = new JSONObject(intent.getStringExtra("banner"));

                        if (banner.has("url")) {
                            notification_bitmaps.put("banner", Utility.downloadBitmap(banner.getString("url")));
                        } else if (banner.has("base64")) {
                            byte[] decodedString = Base64.decode(banner.getString("base64"), Base64.DEFAULT);
                            notification_bitmaps.put("banner", BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Retrieve the expanded banner image from the intent
                try {
                    if (intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null) {
                        JSONObject bannerExpanded = new JSONObject(intent.getStringExtra("banner_expanded"));

                        if (bannerExpanded.has("url")) {
                            notification_bitmaps.put("banner_expanded", Utility.downloadBitmap(bannerExpanded.getString("url")));
                        } else if (bannerExpanded.has("base64")) {
                            byte[] decodedString = Base64.decode(bannerExpanded.getString("base64"), Base64.DEFAULT);
                            notification_bitmaps.put("banner_expanded", BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The map can be empty when the intent asks for no images or every load failed.
                // onPostExecute treats an empty or null map as "no images".
                return notification_bitmaps;
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only for a failure outside the per-image blocks.
                return null;
            }
        }

        /**
         * Finds one representative color by scaling the image down to a single pixel with
         * filtering and reading that pixel, which blends nearby source pixels. The temporary 1x1
         * bitmap is recycled once its color has been read.
         */
        public final int getDominantColor(Bitmap srcBitmap) {
            Bitmap bitmap = Bitmap.createScaledBitmap(srcBitmap, 1, 1, true);

            final int color = bitmap.getPixel(0, 0);

            bitmap.recycle();

            return color;
        }

        /**
         * Runs after doInBackground returns, with its map. The branches are tried in order: TV
         * device; custom style; no images; large image with text; no banners; banner layouts. The
         * first match builds the content, then shared settings, the tap intent and the post
         * follow.
         */
        @Override
        public void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            try {
                Bitmap largeImage = null;
                // Used only as the PendingIntent request code, so each post gets its own pending
                // intent and FLAG_UPDATE_CURRENT cannot overwrite another notification's extras.
                // The cast keeps the low 32 bits of the time, and the mask then keeps 28 bits,
                // giving a value from 0 to 268435455.
                int notificationId = (int) System.currentTimeMillis() & 0xfffffff;
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                // From API 26, a notification must name a channel that exists. The builder below
                // uses the same "default" id, so the channel is created before posting. Creating
                // it again with the same id does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "default";
                    NotificationChannel channel = new NotificationChannel(channelId, "General Updates", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription("Default");
                    channel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");


                //Build normal push first - generic android
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "default");

                // Matches either the exact device model string or the system feature. This branch
                // uses only the TV banner or plain text with the bundled large icon; custom style
                // and banners are ignored.
                if (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {

                    //Fire TV specific push options
                    //Check if banner is available

                    if (bitmaps.get("tv_banner") != null) {
                        Bitmap tv_banner = bitmaps.get("tv_banner");

                        // With a TV banner, the banner becomes the big picture. bigLargeIcon(null)
                        // hides the large icon in the expanded view.
                        mBuilder.setContentText(intent.getStringExtra("content"));

                        mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(tv_banner)
                                .bigLargeIcon(null));

                    } else {
                        mBuilder.setContentText(intent.getStringExtra("content"));

                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));

                    }

                    mBuilder.setSmallIcon(R.drawable.notification_icon);
                    mBuilder.setContentTitle(title);


                } else {

                    // The custom layout is used only when customStyle is present and at least a
                    // background or a game icon loaded. A customStyle with only an icon falls
                    // through to the standard branches.
                    if (intent.hasExtra("customStyle") == true && intent.getStringExtra("customStyle") != null && (bitmaps.get("background") != null || bitmaps.get("game_icon") != null)) {

                        // Create the notification view
                        RemoteViews collapsedView;
                        RemoteViews expandedView;


                        // Separate collapsed and expanded layouts are used when an icon or game
                        // icon is available. Otherwise a single layout serves as both the normal
                        // and the big content view.
                        if (bitmaps.get("icon") != null || bitmaps.get("game_icon") != null) {
                            collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_collapsed);
                            expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_expanded);
                        } else {
                            //Use a single view for header and collapsed view
                            collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_single);
                            // A null expandedView marks the single-layout case. Every step below
                            // that touches the expanded view checks for it.
                            expandedView = null;
                        }

                        // Set the title and message on the notification
                        collapsedView.setTextViewText(R.id.notification_title, title);
                        collapsedView.setTextViewText(R.id.notification_message, content);

                        if (expandedView != null) {
                            expandedView.setTextViewText(R.id.notification_title, title);
                            expandedView.setTextViewText(R.id.notification_message, content);
                        }


                        // Set the background image on the notification
                        if (bitmaps.get("background") != null) {
                            Bitmap notificationBackgroundImage = bitmaps.get("background");
                            // The same bitmap goes into both views, so background, icon and game
                            // icon always match between collapsed and expanded.
                            collapsedView.setImageViewBitmap(R.id.notification_background_image, notificationBackgroundImage);

                            if (expandedView != null) {
                                expandedView.setImageViewBitmap(R.id.notification_background_image, notificationBackgroundImage);
                            }
                        }


                        // Set the icon on the notification
                        if (bitmaps.get("icon") != null) {
                            Bitmap notificationIconImage = bitmaps.get("icon");
                            collapsedView.setImageViewBitmap(R.id.notification_icon_image, notificationIconImage);

                            if (expandedView != null) {
                                expandedView.setImageViewBitmap(R.id.notification_icon_image, notificationIconImage);
                            }
                        }

                        // Set the game icon on the notification
                        if (bitmaps.get("game_icon") != null) {
                            Bitmap gameIconImage = bitmaps.get("game_icon");

                            // The game icon is scaled to fit 30% of the screen width and 95dp of
                            // height while keeping its aspect ratio.
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                            int maxWidth = (int) (displayMetrics.widthPixels * 0.30f);
                            int maxHeight = (int) (95f * displayMetrics.density);


                            // Calculate scaling factor
                            float scale = Math.min((float) maxWidth / gameIconImage.getWidth(), (float) maxHeight / gameIconImage.getHeight());
                            // Example: on a 1080px-wide screen with density 2.75, the limits are
                            // 324 and 261. A 512x512 icon gives scale = min(0.633, 0.510) = 0.510,
                            // so it becomes 261x261. A smaller icon is scaled up in the same way.
                            int newWidth = (int) (gameIconImage.getWidth() * scale);
                            int newHeight = (int) (gameIconImage.getHeight() * scale);

                            // Scale the bitmap
                            gameIconImage = Bitmap.createScaledBitmap(gameIconImage, newWidth, newHeight, true);


                            collapsedView.setImageViewBitmap(R.id.notification_game_icon, gameIconImage);

                            if (expandedView != null) {
                                expandedView.setImageViewBitmap(R.id.notification_game_icon, gameIconImage);
                            }
                        }
                        // Set the other properties on the notification if specified in the customStyle payload
                        try {
                            // Colors are optional extras parsed with Color.parseColor, which
                            // accepts forms such as "#RRGGBB" and "#AARRGGBB". Any parse error is
                            // only printed and the views keep their layout colors.
                            JSONObject customPayload = new JSONObject(intent.getStringExtra("customStyle"));

                            JSONObject background = customPayload.getJSONObject("background");

                            if (background.has("color")) {
                                // The color is applied through RemoteViews.setInt by naming the
                                // view method "setBackgroundColor", since remote views cannot be
                                // changed directly.
                                collapsedView.setInt(R.id.notification_root, "setBackgroundColor", Color.parseColor(background.getString("color")));

                                if (expandedView != null) {
                                    expandedView.setInt(R.id.notification_root, "setBackgroundColor", Color.parseColor(background.getString("color")));
                                }
                            }


                            if (customPayload.has("titleColor")) {
                                collapsedView.setTextColor(R.id.notification_title, Color.parseColor(customPayload.getString("titleColor")));

                                if (expandedView != null) {
                                    expandedView.setTextColor(R.id.notification_title, Color.parseColor(customPayload.getString("titleColor")));
                                }
                            }


                            if (customPayload.has("messageColor")) {
                                collapsedView.setTextColor(R.id.notification_message, Color.parseColor(customPayload.getString("messageColor")));

                                if (expandedView != null) {
                                    expandedView.setTextColor(R.id.notification_message, Color.parseColor(customPayload.getString("messageColor")));
                                }
                            }


                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        // Set the notification view on the builder
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                        mBuilder.setCustomContentView(collapsedView);

                        if (expandedView != null) {

                            mBuilder.setCustomBigContentView(expandedView);

                        } else {

                            // In the single-layout case the expanded notification shows the same
                            // view as the collapsed one.
                            mBuilder.setCustomBigContentView(collapsedView);

                        }
                        mBuilder.setContentTitle(title);
                        mBuilder.setContentText(content);

                        mBuilder.build();

                    } else {

                        //Large bitmap if applicable
                        if (bitmaps == null || bitmaps.size() <= 0) {

                            // No usable images: the notification shows plain expandable text with
                            // the bundled large icon.
                            mBuilder.setContentText(intent.getStringExtra("content"));

                            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));

                        } else if (bitmaps.get("image_url") != null && content != null && !content.equals("")) {

                            // The large image needs non-empty content text. Without it, this
                            // branch is skipped and a loaded image_url is not shown unless a
                            // banner branch follows.
                            largeImage = bitmaps.get("image_url");

                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(largeImage)
                                    .bigLargeIcon(null));

                            // setColorized only takes effect for some notification types on the
                            // platform. color comes from getDominantColor on this same image.
                            mBuilder.setColorized(true);
                            mBuilder.setColor(color);

                            mBuilder.setContentText(intent.getStringExtra("content"));

                            mBuilder.setLargeIcon(largeImage);
                        } else if (bitmaps.get("banner") == null && bitmaps.get("banner_expanded") == null) {

                            // Some images loaded but no banner did, for example only a
                            // custom-style icon. This falls back to the same plain text layout.
                            mBuilder.setContentText(intent.getStringExtra("content"));

                            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));

                        } else {

                            // Retrieve loaded banners
                            Bitmap defaultBanner = bitmaps.get("banner");
                            Bitmap expandedBanner = bitmaps.get("banner_expanded");


                            // Inflate layouts for banner variations
                            RemoteViews collapsedWithBothBanners = new RemoteViews(context.getPackageName(), R.layout.notification_banner_both);
                            // All three layouts are built up front even if a combination below
                            // does not use some of them. A null banner bitmap is simply set on its
                            // image view.
                            RemoteViews collapsedWithDefaultBanner = new RemoteViews(context.getPackageName(), R.layout.notification_banner_default);
                            RemoteViews expandedWithBanner = new RemoteViews(context.getPackageName(), R.layout.notification_banner_expanded);

                            // Set images to the respective banners
                            collapsedWithBothBanners.setImageViewBitmap(R.id.notification_banner_image, defaultBanner);
                            collapsedWithDefaultBanner.setImageViewBitmap(R.id.notification_banner_image, defaultBanner);
                            expandedWithBanner.setImageViewBitmap(R.id.notification_banner_image, expandedBanner);

                            // Configure notification styles based on available banners
                            if (defaultBanner != null && expandedBanner != null) {
                                // Both default and expanded banners are available
                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                                // Both banners: the heads-up popup uses the combined layout, the
                                // shade shows the default banner, and expanding shows the expanded
                                // banner.
                                mBuilder.setCustomHeadsUpContentView(collapsedWithBothBanners);
                                mBuilder.setCustomContentView(collapsedWithDefaultBanner);
                                mBuilder.setCustomBigContentView(expandedWithBanner);
                            } else if (defaultBanner != null) {
                                // Only the default banner is available
                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                                mBuilder.setCustomHeadsUpContentView(collapsedWithBothBanners);
                                // Only the default banner: the same layout is used for the normal
                                // and the big content, so expanding does not change the view.
                                mBuilder.setContent(collapsedWithDefaultBanner);
                                mBuilder.setCustomBigContentView(collapsedWithDefaultBanner);
                            } else if (expandedBanner != null) {
                                // Only the expanded banner is available
                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(expandedBanner)
                                        .bigLargeIcon(null));
                                // Only the expanded banner: no custom views are used, and the
                                // banner is shown as a standard big picture.
                                mBuilder.setContentText(intent.getStringExtra("content"));
                            }
                        }


                        // Every non-TV, non-custom branch shares this title and small icon.
                        mBuilder.setContentTitle(title);
                        mBuilder.setSmallIcon(R.drawable.notification_icon);

                    }

                }


                // These apply for both FIRETV and android push notifications
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                // Auto-cancel removes the notification when the user taps it.
                mBuilder.setAutoCancel(true);

                // The tap opens the app's launcher activity. The extras copied below let that
                // activity tell which notification was tapped.
                Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                if (notificationIntent != null) {
                    // CLEAR_TOP with SINGLE_TOP reuses an open instance of the launcher activity
                    // and delivers the intent to it, instead of stacking a new instance.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    //pass the notification data to the launched activity
                    notificationIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    notificationIntent.putExtra("title", intent.getStringExtra("title"));
                    notificationIntent.putExtra("content", intent.getStringExtra("content"));
                    notificationIntent.putExtra("delay", intent.getStringExtra("delay"));
                    // Check if "payload_data" exists
                    if (intent.hasExtra("payload_data")) {
                        // payload_data is forwarded only when it is a non-empty string.
                        String payload_value = intent.getStringExtra("payload_data");


                        if (payload_value != null && !payload_value.isEmpty()) {
                            notificationIntent.putExtra("payload_data", payload_value);
                        }
                    }
                }

                // FLAG_IMMUTABLE is required for pending intents on newer API levels. The request
                // code from notificationId keeps each notification's extras separate.
                PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pIntent);


                if (notificationManager != null) {
                    // The notification is posted under the intent's ID, not notificationId. A
                    // later alarm with the same ID replaces this notification in the shade.
                    notificationManager.notify(intent.getIntExtra("ID", 0), mBuilder.build());

                    if (bitmaps != null) {
                        // Records which image keys loaded, as a comma list without spaces. For
                        // example, keys "icon" and "banner" become "[icon, banner]" and then
                        // "icon,banner".
                        intent.putExtra("downloadedImages", Arrays.toString(bitmaps.keys()).replace("[", "").replace("]", "").replace(" ", ""));
                    }

                    // Success is reported only after notify, and that report also ends the
                    // broadcast.
                    notifyImpressionSucceeded(intent, context);
                }
            } catch (Exception e) {
                // Prefixing "" turns a null exception message into the text "null", so the reason
                // is always a string.
                notifyImpressionFailed(intent, "" + e.getMessage(), context);
                e.printStackTrace();
            }

        }

    }


    //Report impression failed
    public final void notifyImpressionFailed(Intent i, String reason, Context context) {

        // Sends a failure event carrying the reason, then ends the broadcast. Errors in this
        // method are swallowed.
        try {
            // The reason is added to the intent so it travels with the event data.
            i.putExtra("failureReason", reason);

            // The key joins the ID with the reason minus spaces. For ID 42 and "App in foreground"
            // it is "42_ri_notification_received_Appinforeground". The broadcast is finished only
            // in the completion callback, after the event has been sent.
            NotificationManager.sendNotificationEvent("notificationImpressionFailed", context, i, 8, i.getIntExtra("ID", 0) + "_ri_notification_received_" + reason.replace(" ", ""), new TaskCompletionListener() {
                @Override
                public void onComplete() {
                    //notify impression completed for broadcast receiver so that it is not kept alive forever
                    if (pendingResult != null) {
                        Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + reason);
                        // finish() ends the goAsync window started in onReceive.
                        pendingResult.finish();
                    }
                }
            });


        } catch (Exception ignored) {

        }

    }

    //Report impression successful
    public final void notifyImpressionSucceeded(Intent i, Context context) {

        // Unlike the failure path, this sends the event with no completion listener and finishes
        // the broadcast right after the send call returns.
        try {


            // The key is the ID plus "_async_task_completed". For example, ID 42 gives
            // "42_async_task_completed".
            NotificationManager.sendNotificationEvent("notificationImpression", context, i, 8, i.getIntExtra("ID", 0) + "_async_task_completed", null);

            //notify impression completed for broadcast receiver so that it is not kept alive forever
            if (pendingResult != null) {
                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();

            }

        } catch (Exception ignored) {

        }

    }


}
