/*
 * Posts a plain notification titled with the app name and carrying the given text, which opens
 * MainActivity when tapped. showNotification first makes sure the notification channel exists on
 * Android O and later, and the builder uses the same channel id string, so the two must stay in
 * step. Each call takes a new id from a static counter, so notifications pile up rather than
 * replacing one another.
 */
package com.zalravel.zalravel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.zalravel.zalravel.ui.MainActivity;
import com.barracuda.app.R;

public class NotificationHelper {

    /**
     * Seeded from the clock when the class loads and cut to an int, so the start value may be
     * negative; it grows by one after each use and wraps on overflow.
     */
    private static int notificationId = (int) System.currentTimeMillis();

    /**
     * Recreating a channel that already exists does not add a second one, so this safely runs
     * before every notification.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("1239", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void showNotification(Context context, String notificationText) {
        createNotificationChannel(context);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets the PendingIntent be sent once; CLEAR_TOP brings
        // an existing MainActivity forward and closes activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Priority and sound apply below Android O; from O on, the channel's importance and
        // settings govern them.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1239")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(context, R.color.red500))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId++, builder.build());

    }

}
