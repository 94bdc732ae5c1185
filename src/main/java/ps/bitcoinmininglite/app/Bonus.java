/*
 * A screen that offers three ways to raise the stored balance: a one-time referral reward once the
 * stored REFERALS count reaches 10, a daily reward, and a list of link tasks shown by BonusAdaptor
 * from ArrayA's shared list. Each reward adds its amount to User's current number and to
 * Simulation2.inc. It then writes the new total under "count" in the "count" preferences and shows
 * it in a CustomDialog, or a toast for link tasks. Without a network, onCreate only opens
 * CheckInternet and sets up nothing else. onStop counts stops toward a full-screen ad and starts a
 * seconds counter. onResume reads that counter and then calls BonusAdaptor.stopWork.
 */
package ps.bitcoinmininglite.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Calendar;

public class Bonus extends AppCompatActivity {


    RecyclerView rv;
    LinearLayoutManager layoutManager;

    Button btnBox;
    Button btnRef;
    int success;


    long currentAdd;
    LinearLayout dailyBonusLayout;
    SharedPreferences referalsPreferences;
    SharedPreferences checkedPreferences;
    /**
     * REFERALS serves both as the preferences file name and as the key inside it, and the same
     * holds for DAY and CHECKED.
     */
    private static final String REFERALS = "REFERALS";
    public static final String DAY = "day";
    private static final String DATE_REG = "REG_DATE";
    private static final String CHECKED = "CHECKED";
    private static final String VALUE = "VALUE";
    private static final String ID = "ID";

    private static final String TAG_SUCCESS = "success";
    private static final String url_get = "https://backend.example/get_user.php";
    private static final String url_update_value = "https://backend.example/update_value.php";
    private static String url_create_user = "https://backend.example/add.php";
    private String TAG_USER = "bitcoinmininglite";

    // Progress Dialog
    private ProgressDialog pDialog;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();


    LinearLayout linearLayoutAddRefs;
    InterstitialAd mInterstitialAd;
    TextView twRefs;

    SharedPreferences sharedPreferences;
    GoogleSignInAccount account;
    /**
     * stop is true between onStop and the next onResume. The startWaiting thread keeps counting
     * only while it stays true.
     */
    public boolean stop = true;

    /**
     * Seconds counted by the startWaiting thread since the last onStop, from 0 to 10. onResume
     * resets it to 0.
     */
    int secondsAway = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bonus);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With no connection, only CheckInternet is started. This activity stays behind it with no
        // listeners, ads or list set up.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(this, CheckInternet.class);
            startActivity(intent);
        } else {
            referalsPreferences = getSharedPreferences(REFERALS, MODE_PRIVATE);
            twRefs = findViewById(R.id.textView6);

            // Shows the stored referral count followed by the from_ten text, for example "3 " plus
            // that string when three referrals are stored.
            twRefs.setText(referalsPreferences.getLong(REFERALS, 0) + " " + getString(R.string.from_ten));
            linearLayoutAddRefs = findViewById(R.id.linearLayout10);
            checkRefs();

            linearLayoutAddRefs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The reward is given only at 10 or more stored referrals. Below that, a tap
                    // does nothing and the row stays visible.
                    if (referalsPreferences.getLong(REFERALS, 0) >= 10) {
                        linearLayoutAddRefs.setVisibility(View.GONE);


                        SharedPreferences sharedPreferencesValue = getSharedPreferences("count", MODE_PRIVATE);
                        SharedPreferences.Editor editorNumber = sharedPreferencesValue.edit();


                        checkedPreferences = getSharedPreferences(CHECKED,
                                MODE_PRIVATE);
                        SharedPreferences.Editor checkedEditor = checkedPreferences.edit();
                        // Setting CHECKED to true makes checkRefs hide this row on every later
                        // visit, so the referral reward can be claimed once.
                        checkedEditor.putBoolean(CHECKED, true);
                        checkedEditor.commit();


                        // 70000000 formatted with %011d below gives "00070000000", so the dialog
                        // reads "+0,00070000000BTC".
                        long currentAdd = 70000000;
                        long currentValue = User.getCurrentNumber();
                        currentValue += currentAdd;
                        Simulation2.inc += currentAdd;
                        User.setCurrentNumber(currentValue);
                        // The new total is saved right away with commit, so it survives the
                        // process being killed.
                        editorNumber.putLong("count", User.getCurrentNumber());
                        editorNumber.commit();


                        CustomDialog customDialog = new CustomDialog();
                        // Pads to 11 digits so the number reads as the fraction after "0,". A
                        // value with more than 11 digits prints in full and is not cut.
                        String value = String.format("%011d", currentAdd);
                        customDialog.showDialog(Bonus.this, "+0," + value + "BTC");
                    }
                }
            });

            LinearLayout banner = findViewById(R.id.linearLayout4);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());

            dailyBonusLayout = findViewById(R.id.linearLayout9);
            // Runs before the listener is attached, so the daily row is already hidden when
            // today's weekday was claimed before.
            checkDay();
            dailyBonusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Calendar c = Calendar.getInstance();
                    // Only the weekday (1 to 7) is stored. A claim blocks the row only while the
                    // current weekday equals the stored one; on any other weekday checkDay leaves
                    // the row visible again.
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    // The row is hidden at once, so a second tap on this visit cannot claim the
                    // reward again.
                    dailyBonusLayout.setVisibility(View.GONE);

                    SharedPreferences sharedPreferencesValue = getSharedPreferences("count", MODE_PRIVATE);
                    SharedPreferences.Editor editorNumber = sharedPreferencesValue.edit();


                    SharedPreferences sharedPreferences = getSharedPreferences(DAY, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(DAY, day);
                    editor.commit();

                    // 50000 becomes "00000050000", so the dialog reads "+0,00000050000BTC".
                    long currentAdd = 50000;
                    long currentValue = User.getCurrentNumber();
                    currentValue += currentAdd;
                    Simulation2.inc += currentAdd;
                    User.setCurrentNumber(currentValue);
                    editorNumber.putLong("count", User.getCurrentNumber());
                    editorNumber.commit();

                    CustomDialog customDialog = new CustomDialog();
                    String value = String.format("%011d", currentAdd);
                    customDialog.showDialog(Bonus.this, "+0," + value + "BTC");
                }
            });

            mInterstitialAd = new InterstitialAd(this);

            // The interstitial starts loading here, so it may be ready by the time onStop's
            // countdown calls for it.
            mInterstitialAd.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobFullScreenBlock());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // The banner is added to its layout before loading, so the ad has a place in the view
            // tree when it arrives.
            banner.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());

            layoutManager = new LinearLayoutManager(getApplicationContext());

            btnBox = findViewById(R.id.referalsBox);
            btnRef = findViewById(R.id.buttonReferals);

            Toolbar toolbar = findViewById(R.id.toolbar);

            // Uses the framework Toolbar, so the framework setActionBar and getActionBar are used
            // rather than the AppCompat support action bar.
            setActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setTitle(R.string.bonuses);


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation opens MainAcrivity and finishes this screen instead of
                    // returning through the back stack. The Box and Referals buttons below do the
                    // same.
                    Intent intent = new Intent(Bonus.this, MainAcrivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            btnBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Bonus.this, Box.class);
                    startActivity(intent);
                    finish();
                }
            });

            btnRef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Bonus.this, Referals.class);
                    startActivity(intent);
                    finish();
                }
            });

            rv = findViewById(R.id.rv);
            rv.setHasFixedSize(false);
            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            rv.setLayoutManager(manager);

            // The adapter gets the same list object ArrayA holds, so cards it removes after a task
            // reward also disappear from ArrayA's list for later screens.
            BonusAdaptor bonusAdaptor = new BonusAdaptor(ArrayA.getInstance
                    (getApplicationContext()).getBonusElements(), getApplicationContext(), this);
            rv.setAdapter(bonusAdaptor);

            // Hides the list when every entry was filtered out by ArrayA.
            if (ArrayA.getInstance(getApplicationContext()).getBonusElements().isEmpty()) {
                rv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the referral row once CHECKED was stored as true by the referral reward. The default
     * false keeps the row visible on a first run.
     */
    private void checkRefs() {
        checkedPreferences = getSharedPreferences(CHECKED,
                MODE_PRIVATE);
        if (checkedPreferences.getBoolean(CHECKED, false)) {
            linearLayoutAddRefs.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // secondsAway holds the seconds counted by startWaiting since the last onStop. A return
        // after at least one second but before getBaseUnnactivity seconds shows the warning.
        // secondsAway == 0 means nothing was counted. Both branches reset secondsAway and clear
        // stop, which ends the counting thread.
        if (secondsAway < Config.getInstance(getApplicationContext()).getBaseUnnactivity() && stop && secondsAway != 0) {
            CustomDialog customDialog = new CustomDialog();
            customDialog.showDialog(this,getString(R.string.dont));
            secondsAway = 0;
            stop = false;
        } else {
            secondsAway = 0;
            stop = false;
        }
        // rv is not set up when there was no network in onCreate
        if (rv != null && ArrayA.getInstance(getApplicationContext()).getBonusElements().isEmpty()) {
            rv.setVisibility(View.GONE);
        }
        // Clears BonusAdaptor's static flag, which ends any running task timer. Returning here
        // before the reward second of that timer cancels the reward.
        BonusAdaptor.stopWork();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop counts toward the full-screen ad. When the count reaches
        // getTimePerFullScreenBlock, it resets to 0 and the ad is shown if loaded. If the ad is
        // not loaded, that turn is skipped.
        User.countAD++;
        // Set before startWaiting, so the new thread's loop condition is true from its first
        // check.
        stop = true;
        startWaiting();
        if(User.countAD >= Config.getInstance(getApplicationContext()).getTimePerFullScreenBlock()) {
            User.countAD = 0;
            // The Handler is bound to the main thread's looper, so the show runs after onStop
            // returns rather than inside it.
            Handler uiHandler = new Handler();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        User.countAD = 0;
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            });
        }
    }

    /**
     * Counts seconds into secondsAway, up to 10, while stop stays true. onResume clears stop to end
     * the loop early.
     */
    public void startWaiting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counting stops at 10, so secondsAway never goes above 10 even if the activity
                // stays stopped longer. A thread started while secondsAway is already 10 exits at
                // once.
                while (secondsAway < 10 && stop) {
                    try {
                        Thread.sleep(1000);
                        // The count grows only after a full second of sleep, so an interrupted
                        // sleep adds nothing for that pass.
                        secondsAway++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Compares today's weekday with the one stored at the last daily claim. The default 0 never
     * equals a DAY_OF_WEEK value (1 to 7), so the row shows on a first run.
     */
    private void checkDay() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);

        SharedPreferences sharedPreferences = getSharedPreferences(DAY, MODE_PRIVATE);
        if (day == sharedPreferences.getInt(DAY, 0)) {
            dailyBonusLayout.setVisibility(View.GONE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(DAY, day);
            editor.commit();
        }
    }


    /**
     * getActiveNetworkInfo returns null when there is no active network. Both a non-null result
     * and a connected state are needed for true.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
