/*
 * Runs the mining simulation as a foreground service driven by intent actions, and keeps the count
 * in the preference file and key named COUNT. A start action loads the saved count into User and
 * Simulation2.inc, starts the simulation and posts a notification. A stop action, like onDestroy,
 * copies Simulation2.inc back into User, saves it and stops the simulation. isRunning is a static
 * flag that tells other code whether a start has happened without a matching stop.
 */
package ps.bitcoinmininglite.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class ForegroundServiceA extends Service {
    public static final String COUNT = "count";
    /**
     * One simulation object per service instance; onStartCommand calls doWork on it, and both the
     * stop action and onDestroy call stopWork.
     */
    Simulation2 simulation2  = new  Simulation2();


    /**
     * Saves the count again on destruction, so it is kept even when the service ends without a
     * stop action.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        User.setCurrentNumber(Simulation2.inc);
        isRunning = false;
        SharedPreferences preferences = getSharedPreferences(COUNT, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(COUNT, User.getCurrentNumber());
        editor.commit();
        simulation2.stopWork();

    }

    /**
     * Binding is not supported; the service is controlled only through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    /**
     * Static, so it is shared by all code in the process.
     */
    public static boolean isRunning;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_FOREGROUND_SERVICE, "My foreground service onCreate().");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every command; creating a channel again with the same id does not add a second
        // one.
        createNotificationChannel();

        if(intent != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    // Reads the saved count, 0 on first run, and seeds Simulation2.inc from it
                    // before the simulation starts, so counting resumes from the last save.
                    User.setCurrentNumber(getSharedPreferences(COUNT, MODE_PRIVATE).getLong(COUNT,0));
                    Simulation2.inc = User.getCurrentNumber();
                    simulation2.doWork(this.getApplicationContext());
                    isRunning = true;
                    startForegroundService();
                    break;
                case ACTION_PAUSE:
                    Toast.makeText(getApplicationContext(), "You click Pause button.", Toast.LENGTH_LONG).show();
                   break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    // Simulation2.inc holds the live count, so it is copied into User and then
                    // saved.
                    User.setCurrentNumber(Simulation2.inc);
                    isRunning = false;
                    SharedPreferences preferences = getSharedPreferences(COUNT, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(COUNT, User.getCurrentNumber());
                    editor.commit();
                    simulation2.stopWork();
                    stopForegroundService();
                    break;
            }
        }

        // Returns Service's default result, so the restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    /* Used to build and start foreground service. */
    private void startForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Start foreground service.");
        // Create notification default intent.
        Intent intent = new Intent(this, SplashScreen.class);
        // Tapping the notification, or its full-screen intent, opens SplashScreen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        NotificationCompat.BigTextStyle textStyle = new  NotificationCompat.BigTextStyle();
        textStyle.setBigContentTitle("MiningLite");
        textStyle.bigText(getString(R.string.mining_active_click));
        builder.setStyle(textStyle);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.bitcoin);
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pause_small);
        builder.setLargeIcon(largeIconBitmap);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setFullScreenIntent(pendingIntent, true);

        Notification notification = builder.build();


        // Id 1 identifies this notification, which stopForeground(true) later removes.
        startForeground(1, notification);
    }


    private void stopForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);
        // Stop the foreground service.
        stopSelf();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
