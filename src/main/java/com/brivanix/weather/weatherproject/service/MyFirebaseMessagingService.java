/*
 * Receives Firebase Cloud Messaging pushes and uses each one to start BackService when it is not
 * running; a notification payload also posts a system notification that opens MainAppActivity.
 * onCreate subscribes to the "weather" topic, so topic messages reach onMessageReceived. Data and
 * notification payloads are checked independently, so a message carrying both runs both branches.
 * After the payload checks, the current instance token is logged to analytics for every message.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ads.core.AnalyticsEventLogger;
import ads.core.EventLogger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs each time the service is created; the topic string must match the one messages are
        // published to for them to arrive here.
        FirebaseMessaging.getInstance().subscribeToTopic("weather");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getData().get("body"));
            AnalyticsEventLogger.getInstance(this).logEvent("FCM通知", "接收到data");
            // BootReceiver.isServiceRunning is given the class name, so BackService is started
            // only when that check reports it is not running.
            if (!BootReceiver.isServiceRunning(this, BackService.class.getName())) {
                EventLogger.getInstance(this).logEvent("FCM唤醒", "FCMdata唤醒");
                AnalyticsEventLogger.getInstance(this).logEvent("FCM唤醒", "FCMdata唤醒");
                Intent i = new Intent(this, BackService.class);
                startService(i);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            AnalyticsEventLogger.getInstance(this).logEvent("FCM通知", "接收到消息");
            if (!BootReceiver.isServiceRunning(this, BackService.class.getName())) {
                EventLogger.getInstance(this).logEvent("FCM唤醒", "FCM唤醒");
                AnalyticsEventLogger.getInstance(this).logEvent("FCM唤醒", "FCM唤醒");
                Intent i = new Intent(this, BackService.class);
                startService(i);
            }
            showNotification(remoteMessage.getNotification().getBody());
        }
        // Runs for every received message, whatever its payload, and sends the current instance
        // token as the event value.
        String token = FirebaseInstanceId.getInstance().getToken();
        AnalyticsEventLogger.getInstance(this).logEvent("user_id", token);
    }

    private void showNotification(String msg) {
        Intent intent = new Intent(this, MainAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means each notification reuses the same PendingIntent
        // slot, and the intent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.weather_icon_01d)
                .setContentTitle("Weather")
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


}
