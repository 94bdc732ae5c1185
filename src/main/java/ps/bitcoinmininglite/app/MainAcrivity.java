/*
 * Main screen of the app. When there is no network it only launches CheckInternet. Otherwise it
 * sets up banner and interstitial ads, the navigation buttons and a start/pause button that starts
 * or stops ForegroundServiceA and attaches or detaches Simulation2's UI updates. The mined count
 * is kept in the "count" preferences file under the key "count" and copied into User at creation,
 * start and restore. Every onCreate with a network runs SaveValue, which posts the referral code
 * and count to the server. Every onStop counts towards showing the interstitial.
 */
package ps.bitcoinmininglite.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAcrivity extends AppCompatActivity {

    private Button btnBonuses, referalBtn, button, btnBox;
    private TextView counter;
    private ProgressBar progressBar;
    private TextView progressTV;
    private ProgressDialog pDialog;
    /**
     * Shared by every SaveValue run to post form parameters and get the server's JSON reply.
     */
    JSONParser jsonParser = new JSONParser();
    private static final String url_update_value = "https://app-server.example/update_value.php";
    private static final String REF_CODE = "REF_CODE";
    private static final String VALUE = "VALUE";
    private static final String DATE_REG = "REG_DATE";
    /**
     * Receives the server's success flag from the last SaveValue request; it keeps its old value
     * when the reply has no such field.
     */
    int success;
    InterstitialAd mInterstitialAd;
    Simulation2 simulation;
    private static final String TAG_SUCCESS = "success";
    private TextView plus;
    GoogleSignInAccount account;
    SharedPreferences sharedPreferences;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistableState) {
        super.onSaveInstanceState(outState, outPersistableState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so that User holds the persisted count whenever the screen
        // becomes visible.
        sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        User.setCurrentNumber(sharedPreferences.getLong("count", 0));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        User.setCurrentNumber(sharedPreferences.getLong("count", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Offline, only CheckInternet is started. None of the views, ads or listeners below are
        // set up, so every field they assign stays null.
        if(!isNetworkAvailable()){
            startActivity(new Intent(this, CheckInternet.class));
        }else {
            MobileAds.initialize(this, Config.getInstance(getApplicationContext()).getAdMobAppId());

            LinearLayout linearLayout = findViewById(R.id.linearLayout4);
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());
            plus = findViewById(R.id.plus);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Loaded up front so that it has time to be ready when onStop decides to show it; if
            // it is not loaded by then, that turn is skipped.
            mInterstitialAd = new InterstitialAd(MainAcrivity.this);
            mInterstitialAd.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobFullScreenBlock());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            linearLayout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            referalBtn = findViewById(R.id.referalsBonuses);
            referalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainAcrivity.this, Referals.class));
                }
            });
            btnBonuses = findViewById(R.id.buttonReferals);
            btnBonuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainAcrivity.this, Bonus.class));
                }
            });

            // Must come before savedCount() at the format step, because savedCount reads this
            // field and onStart has not run yet during onCreate.
            sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
            User.setCurrentNumber(sharedPreferences.getLong("count", 0));
            btnBox = findViewById(R.id.referalsBox);
            button = findViewById(R.id.buttonStart);
            counter = findViewById(R.id.counter);
            progressBar = findViewById(R.id.progressBar2);
            progressTV = findViewById(R.id.progressTV);
            simulation = new Simulation2();
            // Zero-pads to 11 digits. For example, a count of 1234 becomes "00000001234" and is
            // shown as "0,00000001234".
            String format = String.format("%011d", savedCount());
            checkInfo();

            new SaveValue().execute();
            btnBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainAcrivity.this, Box.class));
                }
            });
            // If the service is already running, for example after the activity was recreated,
            // this restores the running look: a blinking plus, the current count, reattached UI
            // updates and the pause icon.
            if (ForegroundServiceA.isRunning) {
                plus.setVisibility(View.VISIBLE);
                setUpFadeAnimation(plus);
                counter.setText("0," + format);
                simulation.postUITV(counter, progressTV, progressBar, getApplicationContext());
                button.setBackground(getResources().getDrawable(R.drawable.pause));
            }
            // The button toggles on the service's static isRunning flag, not on any state kept in
            // this activity.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ForegroundServiceA.isRunning) {
                        plus.setText("+");
                        setUpFadeAnimation(plus);
                        simulation.postUITV(counter, progressTV, progressBar, getApplicationContext());
                        startService();
                        button.setBackground(getResources().getDrawable(R.drawable.pause));
                    } else {
                        // A blank space rather than hiding the view keeps the layout unchanged
                        // while the fade animation keeps running on empty text.
                        plus.setText(" ");
                        simulation.stopWorkUI();
                        stopService();
                        button.setBackground(getResources().getDrawable(R.drawable.start));
                    }
                }
            });
        }
    }

    /**
     * Sends the start action to ForegroundServiceA.
     */
    public void startService() {
        Intent startIntent = new Intent(this, ForegroundServiceA.class);
        startIntent.setAction(ForegroundServiceA.ACTION_START_FOREGROUND_SERVICE);
        startService(startIntent);
    }

    /**
     * Stopping is also delivered through startService, as a start command whose action is
     * ACTION_STOP_FOREGROUND_SERVICE, so the service decides from the action what to do.
     */
    public void stopService() {
        Intent startIntent = new Intent(this, ForegroundServiceA.class);
        startIntent.setAction(ForegroundServiceA.ACTION_STOP_FOREGROUND_SERVICE);
        startService(startIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counts stops across the app through the static User.countAD. For example, with a
        // configured threshold of 3, every third stop tries to show the interstitial.
        User.countAD++;
        if (User.countAD >= Config.getInstance(getApplicationContext()).getTimePerFullScreenBlock()) {
            // Reset before the ad is checked, so a stop where the ad was not loaded still uses up
            // that turn.
            User.countAD = 0;
            // Posted so that the ad is shown after onStop has returned rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                        User.countAD = 0;
                        mInterstitialAd.show();
                    }else{
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            });

        }
    }

    /**
     * Shows a progress dialog, uploads the stored count in the background, then dismisses the
     * dialog.
     */
    class SaveValue extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainAcrivity.this);
            pDialog.setMessage(getString(R.string.update_bd));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            account = GoogleSignIn.getLastSignedInAccount(MainAcrivity.this);
            // Without a signed-in Google account nothing is sent and null is returned;
            // onPostExecute still dismisses the dialog.
            if(account != null){
                User.setAccount(account);
            } else {
                return null;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("count", MODE_PRIVATE);
            List<NameValuePair> params = new ArrayList<>();
            // The referral code is the first 8 characters of the account id, so the id must be at
            // least 8 characters long or substring throws.
            params.add(new BasicNameValuePair(REF_CODE, account.getId().substring(0, 8) + ""));
            // Sends the persisted count as a decimal string, not the live Simulation2.inc value.
            params.add(new BasicNameValuePair(VALUE, sharedPreferences.getLong("count", 0) + ""));
            JSONObject json = jsonParser.makeHttpRequest(
                    url_update_value, "POST", params);
            try {
                // A JSONException is only logged, leaving success unchanged.
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String id_user) {
            pDialog.dismiss();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // counter is not set up when there was no network in onCreate
        if (counter == null)
            return;
        String format = String.format("%011d", savedCount());
        counter.setText("0," + format);
    }

    /**
     * Prefers the live Simulation2.inc when it is nonzero and otherwise falls back to the stored
     * count, so a real zero also reads from preferences.
     */
    private long savedCount() {
        if (Simulation2.inc != 0) {
            return Simulation2.inc;
        } else {
            return sharedPreferences.getLong("count", 0);
        }
    }

    /**
     * Blinks the view forever by having each fade start the other when it ends. Each fade lasts
     * 750 ms after a 750 ms delay, so one full cycle takes about 3 s. Calling this again starts a
     * new chain that replaces the view's current animation.
     */
    private void setUpFadeAnimation(final TextView v) {

        final Animation fadeOut = new AlphaAnimation(1.f, 0.f);
        fadeOut.setDuration(750);
        fadeOut.setStartOffset(750);
        final Animation fadeIn = new AlphaAnimation(0.f, 1.f);
        fadeIn.setDuration(750);
        fadeIn.setStartOffset(750);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(fadeIn);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports being connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    private void checkInfo() {
        // Writes false under "check" in the "check" preferences. commit writes synchronously, so
        // the value is stored before onCreate continues.
        SharedPreferences checkUser = getSharedPreferences("check", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = checkUser.edit();
        editor.putBoolean("check", false);
        editor.commit();
    }
}
