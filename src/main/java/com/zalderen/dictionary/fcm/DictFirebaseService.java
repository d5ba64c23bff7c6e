/*
 * Turns push messages that carry a data payload into system notifications that open HomeActivity
 * with the message text as the DATA extra. The action value picks the builder: "Search" gives a
 * plain text notification, and anything else gives a big-picture notification with a downloaded
 * image or the launcher icon. Both builders post on the high-importance "DictPush" channel. They
 * read and advance the shared static DictApplication.notificationId, so the service's own
 * notifications fill ids 1 to 5 in turn, and each new one replaces the one five posts older. A
 * refreshed token only triggers a subscription to the "DICT" topic.
 */
package com.zalderen.dictionary.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalderen.dictionary.HomeActivity;
import com.zalderen.dictionary.R;
import com.zalderen.dictionary.utils.CommonUtils;
import com.zalderen.dictionary.utils.DictApplication;
import com.zalderen.dictionary.utils.Logger;

import java.util.Map;

public class DictFirebaseService extends FirebaseMessagingService {


    /**
     * Builds and posts the image notification; the request code, the channel id and the id advance
     * below must stay in step with showSearchNotification, since both share the counter.
     */
    private void showNotification(String title, String msg,String imageUrl) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("DATA", msg);

        // The request code is the id this notification gets below, so each of the five keeps its
        // own PendingIntent and DATA extra; FLAG_UPDATE_CURRENT refreshes it when the id comes
        // round again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, DictApplication.notificationId % 5 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating the same channel id again keeps the user's
        // existing settings, so doing it on every message does not reset them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "DictPush";
            String channelName = "Dictionary Update";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Bitmap currentBitmap=null;

        // handleData passes an empty string rather than null when there is no image key, so this
        // check passes and downloadBitmap decides what to return.
        if (imageUrl != null) {
            currentBitmap = CommonUtils.downloadBitmap(imageUrl);
        }

       Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        // A null download falls back to the launcher icon, so bigPicture always gets a bitmap.
        if(currentBitmap==null)
            currentBitmap=image;

        // The channel id must match CHANNEL_ID above; below Android O, NotificationCompat ignores
        // it. The large icon is always the launcher icon, and only the expanded big picture shows
        // the downloaded image.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "DictPush")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(image)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(currentBitmap)
                        .setSummaryText(msg))
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setContentText(msg);

        // With no NotificationManager nothing is posted and the counter is not advanced.
        if (notificationManager != null) {
            // notification ids cycle from 1 to 5
            int currentNotificationID = DictApplication.notificationId;
            // Example: a counter of 5 becomes 1, 3 becomes 4 and 0 becomes 1.
            if (currentNotificationID == 5) {
                currentNotificationID = 1;
            } else {
                currentNotificationID++;
            }

            DictApplication.notificationId = currentNotificationID;
            // Posting with an id already in use replaces that notification, so the sixth post in a
            // row replaces the first.
            notificationManager.notify(DictApplication.notificationId, mNotifyBuilder.build());
        }
    }

    /**
     * Reads the four known keys, and each one missing or mapped to null stays an empty string, so
     * the show methods never get a null title or text. The action match ignores case, so "search"
     * and "SEARCH" both pick the search notification.
     */
    private void handleData(Map<String, String> lstData) {

        String title = "";
        String text = "";
        String image = "";
        String action = "";

        if (lstData.containsKey("title") && lstData.get("title") != null) {
            title = lstData.get("title");
        }

        if (lstData.containsKey("text") && lstData.get("text") != null) {
            text = lstData.get("text");
        }

        if (lstData.containsKey("image") && lstData.get("image") != null) {
            image = lstData.get("image");
        }

        if (lstData.containsKey("action") && lstData.get("action") != null) {
            action = lstData.get("action");
        }

        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("Search")) {
            showSearchNotification(title, text);
        } else {
            showNotification(title, text, image);
        }

    }

    /**
     * Same flow as showNotification without the image download or big-picture style, so the text
     * appears only as content text.
     */
    private void showSearchNotification(String title, String msg) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("DATA", msg);

        // Example: a counter of 5 gives request code 1, which is also the id notify uses below
        // after the counter wraps.
        PendingIntent contentIntent = PendingIntent.getActivity(this, DictApplication.notificationId % 5 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "DictPush";
            String channelName = "Dictionary Update";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "DictPush")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(image)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setContentText(msg);

        if (notificationManager != null) {
            // notification ids cycle from 1 to 5
            int currentNotificationID = DictApplication.notificationId;
            if (currentNotificationID == 5) {
                currentNotificationID = 1;
            } else {
                currentNotificationID++;
            }

            DictApplication.notificationId = currentNotificationID;
            notificationManager.notify(DictApplication.notificationId, mNotifyBuilder.build());
        }
    }

    /**
     * Only the data map is handled, so a message with an empty data map is logged by sender and
     * produces no notification here.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.logError("From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Logger.logError("getData: " + remoteMessage.getData());
            handleData(remoteMessage.getData());
        }
    }

    /**
     * The token itself is neither stored nor sent anywhere. Subscribing to "DICT" lets topic
     * messages reach this device, and a failure is only logged.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Logger.logError("FirebaseMessaging-->Refreshed token");
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("DICT");
        } catch (Exception ex) {
            Logger.log("FirebaseMessaging-->onNewToken-->Exception-->" + ex.getMessage());
        }
    }
}
