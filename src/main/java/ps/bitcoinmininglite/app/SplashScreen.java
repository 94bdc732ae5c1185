/*
 * Splash activity that branches on connectivity: with no network it opens `CheckInternet` and does
 * nothing else. When online it starts one thread that downloads JSON files through `parcer`. A
 * second thread animates the progress bar from 1 to 100 in 30 ms steps, about three seconds in
 * all. `onResume` then schedules `startRegistration` for three seconds later. The downloads and
 * the move to registration are not linked, so the fixed delay is the only wait.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("deprecation")
public class SplashScreen extends AppCompatActivity {

    Parcer parcer = new Parcer();

    private int progressStatus = 0;

    private final android.os.Handler handler = new android.os.Handler();
    private static int REQUEST_CODE = 1;
    private static int progress = 0;
    TextView splashTW;
    ProgressBar splashProgress;
    /**
     * Written by the animation thread and read by the runnables it posts, so a view may show a
     * later value than the one current when it was posted.
     */
    int count;
    CheckInfo info;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_screen);
        // On this branch `splashProgress` stays null, and `onResume` uses that to skip the timer.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(SplashScreen.this, CheckInternet.class);
            startActivity(intent);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The results of these two downloads are not checked; only the info file has a
                    // fallback.
                    parcer.downloadFile("https://app-server.example/test.json",getApplicationContext(),"test.json");
                    parcer.downloadFile("https://app-server.example/quests.json",getApplicationContext(),"quests.json");
                    // fall back to the default info file when none exists for the system language
                    boolean isDownloaded = parcer.downloadFile("https://app-server.example/info/" + Resources.getSystem().getConfiguration().locale.getLanguage() + ".json",getApplicationContext(),"info.json");
                    if (!isDownloaded)
                        parcer.downloadFile("https://app-server.example/info/default.json",getApplicationContext(),"info.json");
                }
            }).start();
            splashTW = findViewById(R.id.txtSplashScreen);
            splashProgress = findViewById(R.id.progressSplashScreen);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // `count` goes 0 to 99 before the increment, so the last value shown is 100;
                    // 100 sleeps of 30 ms roughly match the 3000 ms delay in `onResume`.
                    while (count < 100) {
                        count++;
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // `post` on the view runs the update on the UI thread, which the
                        // background thread may not touch directly.
                        splashProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                splashProgress.setProgress(count);
                                splashTW.setText(count+"%");
                            }
                        });


                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nothing was set up or downloaded when there was no network in onCreate
        if (splashProgress == null)
            return;
        // Scheduled on every resume, and it runs on the main thread three seconds later.
        handler.postDelayed(new Runnable() {
            public void run() {
                startRegistration();

            }
        }, 3000);
    }

    private void startRegistration() {
        Intent intent = new Intent(SplashScreen.this, RegistrationActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from registration does not
        // return here.
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // `getActiveNetworkInfo` returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
