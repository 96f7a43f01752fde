/*
 * Posts and cancels the app's two status-bar notifications. pushMessageNotify shows a send result
 * under id 12 that opens ResultActivity. pushActiveProfile shows a persistent notice under id 14
 * that opens MainAutoReplyActivity and vibrates, and closeActiveProfileNotify removes it by the
 * same id. Each method reuses its own fixed id, so a new notification replaces the previous one of
 * its kind instead of stacking.
 */
package com.garbera.communication;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.garbera.MainAutoReplyActivity;
import com.garbera.R;
import com.garbera.ResultActivity;

public class Notification {



    public static void pushMessageNotify(Context context, String typeIncoming, String title, String content) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Used as both the PendingIntent request code and the notification id; with
        // FLAG_UPDATE_CURRENT, an existing matching PendingIntent is updated rather than
        // duplicated.
        int requestID = 12;

        Intent notifyIntent = new Intent(context, ResultActivity.class);
        // Starts the activity in a fresh task, clearing any existing one, which is needed when
        // launching from a notification outside an activity.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int icon;
        // typeIncoming must be non-null; "sms" selects the SMS icon, and any other value, such as
        // "incoming", selects the call icon.
        if (typeIncoming.equals("sms")) {
            icon = R.drawable.ic_reply_sms;
        } else {
            icon = R.drawable.ic_reply_incoming;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);

        builder.setStyle(bigTextStyle);
        builder.setContentText(content)
                .setContentTitle(title)
                .setSmallIcon(icon)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setLargeIcon(largeIcon)
                .setSound(defaultSoundUri);
        builder.setContentIntent(notifyPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestID, builder.build());
    }

    public static void pushActiveProfile(Context context, String title, String content) {
        // Must match the id that closeActiveProfileNotify cancels.
        int requestID = 14;

        Intent notifyIntent = new Intent(context, MainAutoReplyActivity.class);
        notifyIntent.putExtra("notify", true);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int icon = R.drawable.ic_notification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);

        builder.setStyle(bigTextStyle);
        builder.setContentText(content)
                .setContentTitle(title)
                .setSmallIcon(icon)
                .setColor(ContextCompat.getColor(context, android.R.color.transparent))
                .setLargeIcon(largeIcon)
                .setContentIntent(notifyPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = builder.build();
        // FLAG_NO_CLEAR stops clear-all from dismissing the notice, so it stays until
        // closeActiveProfileNotify cancels it.
        notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(requestID, notification);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 400 ms each time the notice is posted.
        v.vibrate(400);

    }

    public static void closeActiveProfileNotify(Context context) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(14);
    }
}
