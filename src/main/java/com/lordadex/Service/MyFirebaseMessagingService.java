package com.lordadex.Service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lordadex.Classes.Config;
import com.lordadex.DashboardActivity;
import com.lordadex.R;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseInstanceService";
    String message ;
    SharedPreferences sharedPreferences ;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Reread on each message. The title falls back to "Monsieur" when CLIENT_NAME is absent
        // from the "DataSaved" file.
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        // Null when the data payload has no "message" key; the data path below displays it.
        message = remoteMessage.getData().get("message");

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            generateNotification(this.getApplicationContext(), remoteMessage.getNotification().getBody());
        }
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload; a message carrying both payloads is shown once,
        // from its notification payload.
        if (remoteMessage.getNotification() == null && remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            generateNotification(this.getApplicationContext(), message);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    //Display the notification with the given text
    private void generateNotification(Context context, String body) {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

        // A fresh random ID per call makes notifications stack instead of replacing each other.
        // Two calls can still draw the same ID, and then the later one replaces the earlier.
        int notificationId = new Random().nextInt(8999) + 1000; // a random int between 1000 and 9998

        Intent intent = new Intent(this, DashboardActivity.class);
        // When tapped, any activities above an existing DashboardActivity are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // mutable PendingIntent from Android 12 on, immutable before
        PendingIntent pendingIntent;
        // Request code 0 and an equal intent are used every time, so all notifications share one
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        else pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);

        // "SIJOUR SHOP" is the channel ID. From Android 8 on, a channel with this ID must already
        // exist or nothing is shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "SIJOUR SHOP")
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.sir) + " " + sharedPreferences.getString("CLIENT_NAME", "Monsieur"))
                .setContentText(body)
                .setStyle(style)
                .setSmallIcon(R.drawable.ic_logo)
                .setColor(getResources().getColor(R.color.color))
                .setNumber(1)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // display notification by the notification manager
        notificationManagerCompat.notify(notificationId /* ID of notification */, notificationBuilder.build());

    }

    // Called when the token is regenerated or refreshed
    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing here stores or sends it.
        Log.d(TAG, "Refreshed token: " + token);
    }
}
