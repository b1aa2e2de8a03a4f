/*
 * Turns an alarm broadcast into a status-bar notification that opens UploadPictureActivity.
 * onReceive runs first on each broadcast: it stores the context and reads the numeric "ID" extra
 * into alarmId, and showNotification then reads both fields, so it depends on onReceive having set
 * them. A daily alarm set by AlarmScheduler.scheduleDaily carries ID "1", so all of its
 * notifications share id 1.
 */
package com.quanelio.babyphotocontest.alarmreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.UploadPictureActivity;
import com.quanelio.babyphotocontest.preference.AppPreferences;

public class AlarmReceiver extends BroadcastReceiver {

    Context context;
    AlarmScheduler scheduler;
    AppPreferences prefs;
    int alarmId;

    private void showNotification(String message) {

        // Using the alarm's id as the notification id means a new notification from the same alarm
        // replaces the one still shown instead of stacking.
        int notifyId = alarmId;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message);

        Intent notificationIntent = new Intent(context, UploadPictureActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("from_notification",true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(UploadPictureActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 1 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, whose extras are
        // refreshed each time a notification is built.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundUri != null) {
            builder.setSound(soundUri);
        }

        notificationManager.notify(notifyId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        prefs = new AppPreferences(context);
        scheduler = new AlarmScheduler(context);

        // The extra is stored as a string, and a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        alarmId = Integer.parseInt(intent.getStringExtra("ID"));

        showNotification("Lets win the crown of Cute Baby/Baba!");
    }
}
