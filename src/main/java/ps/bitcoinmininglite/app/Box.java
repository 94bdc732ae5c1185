package ps.bitcoinmininglite.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows progress toward GOAL and lets the user claim the box once it is reached. With no
 * connection, the setup below is skipped entirely.
 */
public class Box extends AppCompatActivity {
    /**
     * Count at which the box becomes active. User.getCurrentNumber() at or above this shows 100%
     * and enables the claim.
     */
    private static final long GOAL = 5_000_000_000L;
    TextView textViewBox;
    InterstitialAd mInterstitialAd;
    ProgressBar progressBarBox;
    Button buttonBox;
    boolean isActive;
    int success = 0;
    Button bonuses;
    Button referals;
    GoogleSignInAccount account;
    private static final String REF_CODE = "REF_CODE";
    private static final String DATE_REG = "REG_DATE";
    private static final String VALUE = "VALUE";
    private static final String url_update_date = "https://update-server.example/update_date.php";
    private static final String TAG_SUCCESS = "success";
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box);
        // CheckInternet is started without finish(), so this activity stays underneath with no
        // views bound and no listeners set.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(this, CheckInternet.class);
            startActivity(intent);
        } else {

            progressBarBox = findViewById(R.id.progressBarBox);
            textViewBox = findViewById(R.id.txtProgressBox);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Инициализируем банер
            LinearLayout linearLayout = findViewById(R.id.linearLayout4);
            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());
            linearLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Инициализируем окна которые показываются между активностями
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobFullScreenBlock());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // инициализация кнопки для сброса прогресс бара
            buttonBox = findViewById(R.id.referalsBoxed);
            bonuses = findViewById(R.id.buttonReferals);
            referals = findViewById(R.id.referalsBonuses);
            bonuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Box.this, Bonus.class);
                    startActivity(intent);
                    finish();
                }
            });
            referals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Box.this, Referals.class);
                    startActivity(intent);
                    finish();
                }
            });
            // back button
            // устанавливаем TooBar
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setActionBar(toolbar);

            // показываем кнопу и заголовок
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setTitle(R.string.bank);
            // слушатель клика на кнопку "домой"
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Box.this, MainAcrivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // проверка состояния кнопки, зеленая или серая
            checkBoxIsActive();
            // если зеленая открывается окно о получении ключа, если серая о том что не достигнут необходимый результат
            buttonBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isActive is set only by checkBoxIsActive() during onCreate, so it reflects the
                    // count at the time the screen was created.
                    if (isActive) {
                        // The upload is not awaited. CongratzActivity starts at once while the
                        // progress dialog belongs to this activity.
                        new SaveRegDate().execute();
                        Intent intent = new Intent(Box.this, CongratzActivity.class);
                        startActivity(intent);
                    } else {
                        CustomDialog dialog = new CustomDialog();
                        dialog.showDialog(Box.this, getResources().getString(R.string.minimum_goal));
                    }
                }
            });

        }
    }

    /**
     * Derives the bar, the label, the button background and isActive from the current count. Exactly
     * one of the two branches always runs.
     */
    private void checkBoxIsActive() {
        if (User.getCurrentNumber() >= GOAL) {
            progressBarBox.setProgress(100);
            textViewBox.setText("100%");
            buttonBox.setBackground(getResources().getDrawable(R.drawable.active_void));
            isActive = true;
        } else if (User.getCurrentNumber() < GOAL) {
            if (User.getCurrentNumber() == 0) {
                progressBarBox.setProgress(0);
                textViewBox.setText("0%");
            } else {
                // Multiplying before dividing keeps the integer result exact, e.g. 2_500_000_000 *
                // 100 / 5_000_000_000 = 50. Counts here are below GOAL, so the product stays
                // far under Long.MAX_VALUE.
                int percent = (int) ((User.getCurrentNumber() * 100) / GOAL);
                // Any positive count below 50_000_000 rounds down to 0, so it is shown as 1% to
                // mark that progress has started.
                if (User.getCurrentNumber() > 0 && percent < 1) {
                    progressBarBox.setProgress(1);
                    textViewBox.setText("1%");
                } else {
                    progressBarBox.setProgress(percent);
                    textViewBox.setText(percent + "%");
                }
            }
            buttonBox.setBackground(getResources().getDrawable(R.drawable.unactive_void));
            isActive = false;
        }
    }

    // если открывается другая активность, показывается фулскрин окно, только если время User.countAD
    // поравнялось с time из Config
    @Override
    protected void onStop() {
        super.onStop();
        // Every stop of this activity counts once. The interstitial is attempted when the counter
        // reaches the configured value; with a value of 0 or 1 it is attempted on every stop.
        User.countAD++;
        int time = Config.getInstance(getApplicationContext()).getTimePerFullScreenBlock();
        if (User.countAD >= time) {
            // The counter is reset before the load check, so an ad that is not ready yet waits a
            // full new cycle.
            User.countAD = 0;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // null when there was no network in onCreate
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

    // проверка наличия интернет соединения
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Background Async Task that sends the registration date to the server
     */
    class SaveRegDate extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Box.this);
            pDialog.setMessage(getString(R.string.update_db));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending referral code and registration date
         */
        protected String doInBackground(String... args) {
            // Without a signed-in account no request is sent, and onPostExecute still dismisses
            // the dialog.
            account = GoogleSignIn.getLastSignedInAccount(Box.this);
            if (account != null){
                User.setAccount(account);
            } else {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            SharedPreferences preferences = getSharedPreferences(DATE_REG, MODE_PRIVATE);
            // Hours since 1970, as RegistrationActivity stores them; reg_date is the hours from
            // registration to this claim. The stored value defaults to 0 when absent.
            long time = calendar.getTimeInMillis() / 3600000;
            long reg_date = time - preferences.getLong(DATE_REG, 0);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Requires an account id of at least 8 characters; substring throws on a shorter id.
            params.add(new BasicNameValuePair(REF_CODE, ""+account.getId().substring(0, 8)));
            params.add(new BasicNameValuePair(DATE_REG, ""+reg_date));
            // sending modified data through http request
            // Notice that update product url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_update_date,
                    "POST", params);
            // чекаем результат
            try {
                // A missing or non-integer "success" key is only logged and leaves success
                // unchanged.
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {
            // закываем диалог после получения сообщения от сервера
            pDialog.dismiss();
        }
    }

}
