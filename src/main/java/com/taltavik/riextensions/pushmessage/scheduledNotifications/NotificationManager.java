/*
 * Turns notification requests into RTC_WAKEUP alarms that broadcast to AlarmReceiver, keyed by
 * notification id. A later schedule or cancel with the same id therefore targets the same
 * PendingIntent. scheduleNotifications parses the remote config array and saves it so
 * onPermissionGranted can replay it. Both it and scheduleNotification end in schedule, which
 * records the due time before touching Android. sendNotificationEvent and fireLegacyEvent log
 * analytics from an alarm intent's extras, read through getIntentParams.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules local notifications as alarms that AlarmReceiver turns into notifications. The alarm
 * intent carries ID, title, content, delay (seconds), scheduleTime (epoch ms) and any other fields
 * of a configured notification (payload_data, image_url, banner, customStyle, ...). Without an
 * Android activity the schedule is only kept in the scheduled map.
 */
public class NotificationManager {
    public static final String CONFIG_KEY = "ri_notification_config";
    /**
     * Preferences file in which sendNotificationEvent marks each uniqueKey it has logged.
     */
    public static final String RECEIVER_PREFERENCES = "com.taltavik.extension";

    /**
     * Notification id to the epoch time it is due.
     */
    public static DictionaryKeyValue<Integer, Long> scheduled = new DictionaryKeyValue<>();

    /**
     * exact asks for the alarm at exactly that time; otherwise Android may batch it.
     */
    public static void scheduleNotification(int id, long delayMs, String title, String message, boolean exact) {
        DictionaryKeyValue<String, String> extras = new DictionaryKeyValue<>();
        extras.put("title", title);
        extras.put("content", message);
        schedule(id, delayMs, extras, exact);
    }

    public static void schedule(int id, long delayMs, DictionaryKeyValue<String, String> extras, boolean exact) {
        long triggerAt = System.currentTimeMillis() + delayMs;
        // The due time is recorded even when no activity exists, so scheduled can list alarms that
        // were never handed to Android.
        scheduled.put(id, triggerAt);
        // For example, a delay of 86400000 ms gives delay "86400" and a scheduleTime of now plus
        // one day in epoch ms. Sub-second parts are truncated, so 1500 ms gives "1".
        extras.put("delay", "" + (delayMs / 1000));
        extras.put("scheduleTime", "" + triggerAt);
        log("notification " + id + " due in " + (delayMs / 1000) + "s: " + extras.get("title"));
        if (ExtensionManager.activity == null) return;
        try {
            Context context = (Context) ExtensionManager.activity;
            Intent intent = new Intent(context, AlarmReceiver.class);
            // ID is an int extra while every other extra is a string, which matches
            // getIntentParams reading it with getIntExtra.
            intent.putExtra("ID", id);
            for (Object key : extras.keys()) {
                intent.putExtra((String) key, extras.get(key));
            }
            // The id is the request code. Scheduling the same id again updates the existing
            // PendingIntent through FLAG_UPDATE_CURRENT, and the alarm replaces the earlier one
            // instead of adding a second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (exact) {
                try {
                    // return skips the inexact set below. If setExact throws SecurityException,
                    // control falls through to set, so the notification is still scheduled,
                    // possibly late.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                    return;
                } catch (SecurityException e) {
                    // exact alarms not permitted on this device
                }
            }
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(int id) {
        scheduled.remove(id);
        if (ExtensionManager.activity == null) return;
        try {
            Context context = (Context) ExtensionManager.activity;
            Intent intent = new Intent(context, AlarmReceiver.class);
            // FLAG_NO_CREATE returns the existing PendingIntent for this id, or null. Cancelling
            // an id that was never scheduled therefore does nothing, and the match ignores extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                pendingIntent.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote "notificationConfig": a JSON array of notifications, each with an int "id", a
     * "delay" in seconds from now and the intent fields above, for example
     * [{"id":1,"delay":86400,"title":"Come back","content":"Your reward is waiting"}].
     * An optional "exact" (boolean) asks for an exact alarm. The config is kept so it can be
     * scheduled again once notifications are permitted.
     */
    public static void scheduleNotifications(String json) {
        // Saved before parsing, so a malformed config is stored anyway, and onPermissionGranted's
        // replay hits the same parse error, which it catches.
        Storage.save(CONFIG_KEY, json);
        JSONArray notifications = new JSONArray(json);
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            DictionaryKeyValue<String, String> extras = new DictionaryKeyValue<>();
            Iterator<String> keys = notification.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // id, delay and exact drive scheduling and are not copied as extras. Every other
                // value becomes a string, so a nested payload_data object becomes its JSON text.
                if (!key.equals("id") && !key.equals("delay") && !key.equals("exact")) {
                    extras.put(key, String.valueOf(notification.get(key)));
                }
            }
            // delay is in seconds here and is converted to ms. A missing id or delay throws and
            // stops the loop, leaving earlier entries scheduled.
            schedule(notification.getInt("id"), notification.getLong("delay") * 1000L, extras, notification.optBoolean("exact", false));
        }
    }

    public static void onPermissionGranted() {
        AnalyticsManager.logEvent("notificationPermissionGranted", new DictionaryKeyValue(), false);
        // The replay schedules each entry afresh from the current time, not from its first
        // scheduling.
        String json = Storage.getValue(CONFIG_KEY, null);
        if (json != null) {
            try {
                scheduleNotifications(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the notification event once per uniqueKey (kept in the receiver's preferences), then
     * tells the listener, also when the event was a repeat or failed.
     */
    public static void sendNotificationEvent(final String eventName, final Context context, final Intent intent, final int eventType, final String uniqueKey, final TaskCompletionListener listener) {
        // The work runs on its own thread, so the listener is called on that thread, not the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = context.getSharedPreferences(RECEIVER_PREFERENCES, Context.MODE_PRIVATE);
                    if (!preferences.getBoolean(uniqueKey, false)) {
                        DictionaryKeyValue params = getIntentParams(intent);
                        params.put("eventType", "" + eventType);
                        AnalyticsManager.logEvent(eventName, params, true);
                        // The key is marked only after logEvent returns. If logEvent throws, the
                        // key stays unmarked and a later call logs the event again.
                        preferences.edit().putBoolean(uniqueKey, true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.onComplete();
            }
        }).start();
    }

    /**
     * For a notification whose payload_data has "fireLegacyEvent": logs the event it names.
     */
    public static void fireLegacyEvent(Context context, Intent intent) {
        try {
            // A missing payload_data or fireLegacyEvent key throws inside the try and only prints
            // the stack trace.
            JSONObject payload = new JSONObject(intent.getStringExtra("payload_data"));
            AnalyticsManager.logEvent(String.valueOf(payload.get("fireLegacyEvent")), getIntentParams(intent), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DictionaryKeyValue getIntentParams(Intent intent) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // A missing ID extra is reported as notificationId "0".
        params.put("notificationId", "" + intent.getIntExtra("ID", 0));
        String[] keys = {"title", "content", "delay", "scheduleTime", "failureReason", "downloadedImages"};
        for (String key : keys) {
            // Only string extras are copied, and absent ones are left out rather than added empty.
            if (intent.getStringExtra(key) != null) params.put(key, intent.getStringExtra(key));
        }
        return params;
    }

    public static void log(String message) {
        Debug.log("<<NotificationManager>> " + message);
    }
}
