/*
 * Receives Firebase Cloud Messaging messages and shows each as a notification that opens
 * SplashScreen. A message with a data payload takes its title and body from the "title" and "body"
 * keys. Otherwise they come from the notification payload. Both showNotification overloads build
 * the same notification: on Android O and later they first create a default-importance channel,
 * then post the notification under a random id so that messages stack rather than replace each
 * other.
 */
package ps.bitcoinmininglite.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFireBaseInstanceService extends FirebaseMessagingService {
    /**
     * The new token is neither stored nor sent anywhere; this only passes it to the superclass.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //this method is called when a new token was generated
    }

    /**
     * An empty data map sends the message down the notification-payload path, which expects
     * getNotification() to be present.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        //this method will be called every message received
        if (message.getData().isEmpty())
            showNotification(message.getNotification().getTitle(),
                    message.getNotification().getBody());
        else
            showNotification(message.getData());
    }

    /**
     * A missing "title" or "body" key gives null, and that null is passed to the builder as is.
     */
    private void showNotification(Map<String, String> data) {
        String title = data.get("title");
        String body = data.get("body");

        String NOTIFICATION_CHANNEL_ID = "ps.bitcoinmininglite.app.test";
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one again with the same id on each message
        // does not make duplicates.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new
                    NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance);
            notificationChannel.setDescription("EDMT channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // No delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, SplashScreen.class);
        // Request code 0 and flags 0 are the same for every message, so all notifications share
        // one matching PendingIntent to SplashScreen.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.bitcoin)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.small_icon))
                .setContentIntent(contentIntent)
                .setContentInfo("info");
        Random random = new Random();
        // A random id lets each message appear as its own notification instead of updating the
        // previous one.
        int i = random.nextInt();
        notificationManager.notify(i, builder.build());
    }

    /**
     * Same notification as the data-map overload, with the title and body taken from the
     * notification payload.
     */
    private void showNotification(String title, String body) {
        String NOTIFICATION_CHANNEL_ID = "ps.bitcoinmininglite.app.test";
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new
                    NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance);
            notificationChannel.setDescription("EDMT channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, SplashScreen.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.bitcoin)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.small_icon))
                .setContentIntent(contentIntent)
                .setContentInfo("info");
        Random random = new Random();
        int i = random.nextInt();
        notificationManager.notify(i, builder.build());
    }
}
