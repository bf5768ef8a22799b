/*
 * Posts Android notifications through NotificationManager: one opens a chosen activity when
 * tapped, the other is an expanded-text test notification that plays a given sound. Each method
 * builds its notification with NotificationCompat, makes sure its channel exists on API 26 and
 * later, and only then calls notify. The two methods share no state and use different channels.
 */
package com.cysanor.framework.core.general;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cysanor.framework.R;

import java.util.Objects;

public class NotificationStation
{
    public static final String TAG = "NotificationStation";

    // Static Helper
    public static void createNotification(Context context, int id, String title, String contentText, int smallIcon, Class<?> panel)
    {
        // CLEAR_TOP means that if the target activity is already in the task, the activities above
        // it are finished and it is brought to the front, rather than a second copy being stacked.
        Intent notificationIntent = new Intent(context, panel);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call for the same activity class
        // matches this PendingIntent and updates it instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Every notification from this method shares this one channel, and so shares the user's
        // settings for it.
        String CHANNEL_ID = "notifications";
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification posts only to an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists does not reset it, so repeating this on
            // every post keeps the user's changes to the channel.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        mNotificationManager.notify(id, notification);
    }

    /**
     * Shows a notification titled Test, whose full text appears when it is expanded, on its own
     * channel with the given sound.
     */
    public static void createTestNotification(Context context, String text, Uri sound)
    {
        String CHANNEL_ID = "82939839238292";
        if (TextUtils.isEmpty(CHANNEL_ID)) return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.weathericon)
                .setBadgeIconType(1)
                .setColor(Color.parseColor("#0080ed"))
                .setColorized(true)
                .setContentTitle("Test")
                .setContentText(text);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        bigTextStyle.setBigContentTitle("Test Notification");
        bigTextStyle.setSummaryText("By The Test App");

        mBuilder.setStyle(bigTextStyle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Test Notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();
            // From API 26 the channel's sound is what plays, and the app cannot change it once the
            // channel exists. The builder sound set here and in the else branch is what older
            // versions use.
            notificationChannel.setSound(sound, audioAttributes);
            mBuilder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            mBuilder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
        }

        // The id is a hash of the fixed channel id, so every call gets the same id and each new
        // test notification replaces the previous one.
        int mNotificationId = Objects.hash(CHANNEL_ID);
        notificationManager.notify(mNotificationId, mBuilder.build());

    }

}
