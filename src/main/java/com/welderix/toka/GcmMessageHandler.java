/*
 * Receives GCM push messages: each one's message field becomes a notification titled Cartera that
 * opens Main when tapped, and a broadcast with action unique_name is then sent so a listening
 * screen can react.
 */
package com.welderix.toka;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageHandler extends GcmListenerService {

    /**
     * Fixed ID, so each new message replaces the previous notification instead of adding another
     * one.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        createNotification(from, message);
        updateMyActivity(this.getApplicationContext());
    }

    // Accion cuando se recibe un GCM
    private void createNotification(String from, String message) {
        Context context = getBaseContext();
        String messageTitle = "Cartera";

        Intent resultIntent = new Intent(this, Main.class); // AQUI LA NOTIFICACIÓN VA A DIRIGIR
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for Main and
        // refreshes it on each message.
        PendingIntent pending =  PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context);
        notBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notBuilder.setContentTitle(messageTitle);
        notBuilder.setContentText(message);
        notBuilder.setAutoCancel(true);
        notBuilder.setDefaults(Notification.DEFAULT_ALL);
        notBuilder.setContentIntent(pending);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(MESSAGE_NOTIFICATION_ID, notBuilder.build());
    }

    static void updateMyActivity(Context context) {
        // The broadcast carries only the action and no extras; any receiver registered for
        // unique_name gets it.
        Intent intent = new Intent("unique_name");
        context.sendBroadcast(intent);
    }
}
