/*
 * Posts a local notification that opens HomeActivity when tapped, choosing its icons by Android
 * version. From Android 8 on, it also registers a high-importance channel with lights and
 * vibration before posting. Each call rebuilds the builder and manager fields, so between calls
 * the instance keeps nothing but its context.
 */
package com.quamelia.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quamelia.HomeActivity;
import com.quamelia.R;

public class NotificationHelper {

    public final static String NOTIFICATION_CHANNEL_ID = "10001";

    private Context mContext;
    private static final int NOTIFICATION_ID = 1;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public NotificationHelper(Context context)
    {
        mContext = context;
    }

    public void createNotification(String title, String message)
    {
        /**Creates an explicit intent for an Activity in your app**/
        Intent resultIntent = new Intent(mContext, HomeActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras. FLAG_IMMUTABLE keeps the intent's contents fixed.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0 /* Request code */,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        mBuilder = new NotificationCompat.Builder(mContext);

        /**to diff the icon from default icon add an if check*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(this.mContext.getResources().getColor(R.color.title_bg));
            mBuilder.setSmallIcon(R.drawable.icon_transparent) ;
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_launcher) ;
        }
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(soundUri)
                .setContentIntent(resultPendingIntent);

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 on, notifications are posted to a channel, so the channel is created and
        // attached before notify. The vibration pattern alternates wait and vibrate times in
        // milliseconds, starting with a 100 ms wait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Northwind", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Because the id is fixed at 0, each new notification replaces the previous one posted by
        // this helper.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
