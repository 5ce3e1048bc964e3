/*
 * Receives push messages, logs them, and turns those whose data contains a "pkg" key into a
 * notification that opens DressActivity with the message fields as extras. Each new token
 * subscribes the device to one fixed topic.
 */
package com.dradevik.customskincreator;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFMService", "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d("MyFMService", "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData());

        handleMessageData(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The subscription is repeated each time a new token is issued.
        FirebaseMessaging.getInstance().subscribeToTopic("customskincreator");
    }

    public void handleMessageData(RemoteMessage remoteMessage) {
        // Messages without "pkg" in their data are logged by onMessageReceived and otherwise
        // ignored. Missing fields other than "pkg" come through as null values.
        if (remoteMessage.getData().containsKey("pkg")) {
            String pkg = remoteMessage.getData().get("pkg");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String textMessage = remoteMessage.getData().get("textmessage");
            String isOnlyMessage = remoteMessage.getData().get("isonlymessage");
            String img = remoteMessage.getData().get("img");
            showNotification(pkg, img, title, message, textMessage, isOnlyMessage);
        }
    }

    private void showNotification(String pkg, String img, String title, String message, String textMessage, String isOnlyMessage) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // CLEAR_TOP with SINGLE_TOP reuses an existing DressActivity at the top of the stack
        // instead of stacking a new one. "isDownload" is always "yes" on this path.
        Intent intent = new Intent(this, DressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isDownload", "yes");
        intent.putExtra("pkg", pkg);
        intent.putExtra("img", img);
        intent.putExtra("title", title);
        intent.putExtra("textmessage", textMessage);
        intent.putExtra("isonlymessage", isOnlyMessage);

        // Math.random()*9000 lies in [0, 9000), so after the int cast and +1000 the id is 1000 to
        // 9999. It serves as both the PendingIntent request code and the notification id, so a
        // repeated id replaces the earlier notification and its extras.
        int pushNotificationID = (int) (Math.random() * 9000) + 1000;
        // Each notification's own request code keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pushNotificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("MyFMService", "randomPIN: " + pushNotificationID);
        // Concatenating with "" turns a null title into the text "null". The message is used both
        // as the short text and as the expanded big-text body.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle("" + title)
                .setSound(defaultSoundUri)
                .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(pushNotificationID, notificationBuilder.build());
    }

}
