/*
 * Handles Firebase Cloud Messaging: a new token is stored in AppPreferences, and each incoming
 * data message becomes a launcher badge plus one notification. onMessageReceived reads title,
 * body, badge and url from the data map, then saves and applies the badge and makes sure the
 * channel exists. It then posts one of two notifications: a link notification, whose URL may gain
 * login query parameters when it points at the app's own server, or a plain message that opens
 * HomeActivity. Each kind uses a fixed id, so a new one replaces the previous notification of the
 * same kind.
 */
package com.quamelia.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quamelia.BuildConfig;
import com.quamelia.HomeActivity;
import com.quamelia.R;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import java.net.URI;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class UFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "UFirebaseMessagingService";
    private static final int NOTIF_ID_URL = 1001;
    private static final int NOTIF_ID_MESSAGE = 1002;

    @Override
    public void onNewToken(@NonNull String token) {
        Log.i(TAG, "Got new token: " + token);

        // The token is saved as the registration id and the device is marked as registered.
        // maybeAttachAuth later reads this id as deviceID.
        AppPreferences prefs = new AppPreferences(this);
        prefs.setRegId(token);
        prefs.setDeviceRegistered();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        try {
            Log.i(TAG, "Message id: " + message.getMessageId());

            // message data
            Map<String, String> data = message.getData();

            String title = safe(data, "title");
            String body = safe(data, "body");
            String badge = safe(data, "badge");
            String url = safe(data, "url");

            // parse badge safely (default to 0 if null/empty)
            int badgeCount = parseIntSafe(badge, 0);

            // Save badge count if provided by backend
            if (badge != null) {
                AppPreferences prefs = new AppPreferences(this);
                prefs.setBadgeCount(badge);
            }

            // Try to apply the badge count (wrapped in try/catch)
            try {
                // Launcher badge support differs between devices, so any failure here is logged
                // and the notification is still posted.
                ShortcutBadger.applyCount(this, badgeCount);
            } catch (Throwable t) {
                Log.w(TAG, "Badge apply failed", t);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel must exist before notify on Android 8 and later, and both notification
            // builders use this same channel id.
            ensureChannel(notificationManager, BuildConfig.DEFAULT_CHANNEL_ID);

            // An empty url counts as absent, so such a message falls through to the plain
            // notification.
            if (url != null && !url.isEmpty()) {
                // If URL present: create VIEW intent notification
                String notifTitle = titleOrFallback(title, "Open link");
                sendNotificationWithUrl(notificationManager, notifTitle, url, badgeCount);
            } else {
                String notifTitle = titleOrFallback(title, getString(R.string.app_name));
                // Only a missing body falls back to the default text; an empty body is shown as
                // is, unlike an empty title.
                String notifBody = body != null ? body : "You have a new message";
                sendNormalNotification(notificationManager, notifTitle, notifBody, badgeCount);
            }
        } catch (Throwable t) {
            Log.e(TAG, "onMessageReceived error", t);
        }
    }

    // ---------- Helpers ----------
    private static String safe(Map<String, String> m, String key) {
        // A null map and a missing key both give null, so each field needs only one null check.
        return (m != null && m.containsKey(key)) ? m.get(key) : null;
    }

    private static String titleOrFallback(String t, String fallback) {
        return (t == null || t.isEmpty()) ? fallback : t;
    }

    private static int parseIntSafe(@Nullable String s, int def) {
        try {
            if (s == null) return def;
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void ensureChannel(NotificationManager nm, String name) {
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id also serves as the visible channel name. Creating the channel again with the
            // same id keeps the existing channel rather than adding a second one.
            NotificationChannel channel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(false);
            nm.createNotificationChannel(channel);
        }
    }

    // ---------- Notifications ----------
    private void sendNotificationWithUrl(NotificationManager nm, String title, String url, int badgeCount) {
        try {
            String urlWithAuth = maybeAttachAuth(url);

            // This notification opens the link directly in whichever app handles it, not through
            // OpenUrlActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithAuth));
            // Request code 0 with FLAG_CANCEL_CURRENT replaces an earlier pending intent for an
            // equal intent. The link intent and the HomeActivity intent differ in action, data and
            // component, so neither cancels the other.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            long[] vibrate = {300, 200, 300, 200};

            Notification notification = new NotificationCompat.Builder(this, BuildConfig.DEFAULT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_transparent)
                    .setContentTitle(title)
                    .setContentText("Tap to view")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setVibrate(vibrate)
                    .setNumber(badgeCount)
                    .setColor(Color.WHITE)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();

            // Adds the system default vibration flag on top of the explicit pattern.
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            nm.notify(NOTIF_ID_URL, notification);

        } catch (Throwable t) {
            Log.e(TAG, "sendNotificationWithUrl error", t);
        }
    }

    private void sendNormalNotification(NotificationManager nm, String title, String body, int badgeCount) {
        try {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "title" extra sent to HomeActivity carries the message body, not the title.
            intent.putExtra("title", body);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            long[] vibrate = {300, 200, 300, 200};

            Notification notification = new NotificationCompat.Builder(this, BuildConfig.DEFAULT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_transparent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setVibrate(vibrate)
                    .setNumber(badgeCount)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();

            nm.notify(NOTIF_ID_MESSAGE, notification);

        } catch (Throwable t) {
            Log.e(TAG, "sendNormalNotification error", t);
        }
    }

    // ---------- Auth helpers ----------
    private String maybeAttachAuth(String url) {
        try {
            AppPreferences pref = new AppPreferences(this);
            // Credentials are added only when the URL contains the fixed client segment and
            // isAppHost accepts its scheme and host.
            if (url != null && url.contains("iuoe407") && isAppHost(url)) {
                String username = pref.getUsername();
                String deviceID = pref.getRegId();
                String passwordMD5 = StringUtils.getMD5(pref.getPassword());

                final String action = "applogin";
                String params = "&action=" + action
                        + "&username=" + trimOrEmpty(username)
                        + "&password=" + trimOrEmpty(passwordMD5)
                        + "&deviceID=" + deviceID;

                // substring(1) drops the leading "&" when the URL has no query yet. So "/page"
                // becomes "/page?action=applogin&username=…", while "/page?a=1" becomes
                // "/page?a=1&action=applogin&…".
                return url + (url.contains("?") ? params : "?" + params.substring(1));
            }
        } catch (Throwable t) {
            Log.w(TAG, "Auth param build failed; using original URL", t);
        }
        return url;
    }

    private static String trimOrEmpty(@Nullable String s) {
        return (s == null) ? "" : s.trim();
    }

    /**
     * Only http or https links whose host matches the base URL's host, ignoring case, pass. Port,
     * path and query are not compared, and a URL without a host fails.
     */
    private static boolean isAppHost(String url) throws Exception {
        URI target = new URI(url);
        URI base = new URI(new NetUtils().getBaseURL());
        String scheme = target.getScheme();
        String host = target.getHost();
        return scheme != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null
                && host.equalsIgnoreCase(base.getHost());
    }
}
