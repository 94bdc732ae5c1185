/*
 * Shows the signed-in user's referral code, lets them share or copy it, and accepts someone else's
 * code once. On creation a GetUserDetails task reads the user's server record and credits 50000000
 * units for each referral the server counts above the locally stored count. Entering a code runs
 * SaveRefCode, which posts it and credits one 50000000 bonus when the server answers success 1.
 * Both bonuses go to Simulation2.inc, User's current number and the "count" preferences. A CHECK_E
 * flag, set when the user confirms a code, keeps the input locked on later visits through
 * checkEnabled.
 */
package ps.bitcoinmininglite.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the referral screen; both background tasks below are inner classes that read and
 * write its fields.
 */
public class Referals extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor prefEdt;
    private ProgressDialog pDialog;
    Button btnOk, btnRef, btnFollow;
    /**
     * REFERALS names the preference file, the key inside it and the JSON field of the server
     * record. LAST_CODE and CHECK_E likewise each name both a preference file and its single key.
     */
    private static final String REFERALS = "REFERALS", ID = "ID", DATE_REG = "REG_DATE",
            LAST_CODE="code", TAG_SUCCESS = "success", CHECK_E = "CHECK_E",
            CHECKED = "CHECKED", VALUE = "VALUE";
    /**
     * Receives the entered referral code by POST in SaveRefCode.
     */
    private static final String url_update_user = "https://server.example/update.php";
    private static final String url_update_value = "https://server.example/update_value.php";
    /**
     * Returns the user record looked up by the 8-character referral code; read by GetUserDetails.
     */
    private static final String url_get = "https://server.example/get_user.php";
    /**
     * One parser instance serves both background tasks.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Name of the JSON array in the get_user response; only its first element is read.
     */
    private String TAG_USER = "bitcoinmininglite";
    /**
     * Written by SaveRefCode in the background and read in its onPostExecute. A JSONException
     * leaves the previous value, initially 0, which gives no bonus.
     */
    int success;
    /**
     * Same role as success, but for GetUserDetails.
     */
    int success2;
    SharedPreferences referalsPreferences;
    /**
     * Total bonus computed in GetUserDetails.doInBackground; shown and reset to 0 in its
     * onPostExecute.
     */
    long bonusAdded;
    SharedPreferences checkPreferences;
    EditText editText;
    TextView textViewBalance;
    TextView textView;
    GoogleSignInAccount account;
    Button referalsBonuses, referalsBox;
    private static final String TAG_REF = "REF_CODE";
    LinearLayout linearLayoutAddRefs;

    TextView twRefs;
    long currentAdd;

    InterstitialAd mInterstitialAd;
    /**
     * Public so RegistrationActivity can use the same request parameter name.
     */
    public static String REF_CODE = "REF_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referals);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Started before the network check, so the request is made even when the CheckInternet
        // screen is opened instead.
        new GetUserDetails().execute();

        // When offline, CheckInternet opens but this activity is not finished, and none of the
        // views below get text or listeners.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(Referals.this, CheckInternet.class);
            startActivity(intent);
        } else {
            // Holds the code the user last entered; checkEnabled and the OK dialog read it back.
            preferences = getSharedPreferences(LAST_CODE, Context.MODE_PRIVATE);
            prefEdt = preferences.edit();

            btnOk = findViewById(R.id.buttonOkRef1);
            btnRef = findViewById(R.id.buttonCopyRef);
            btnFollow = findViewById(R.id.buttonFollowRef);
            editText = findViewById(R.id.editTextRef);
            textView = findViewById(R.id.textViewRef);
            textViewBalance = findViewById(R.id.textView10);

            referalsPreferences = getSharedPreferences(REFERALS, Context.MODE_PRIVATE);
            // Shows the locally stored referral count, 0 if none. It is read once here, so a
            // higher count that GetUserDetails stores later is not reflected until the screen is
            // created again.
            textViewBalance.setText(getString(R.string.u_have) + " " + referalsPreferences.getLong(REFERALS, 0) + " " + getString(R.string.Referals));

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // This local shadows the account field, which only GetUserDetails assigns.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                User.setAccount(account);
            }

            textView.setText(User.getRefCode());

            //add adMob banner
            LinearLayout linearLayout4 = findViewById(R.id.linearLayout4);

            AdView adView = new AdView(this);

            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());

            linearLayout4.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            //LOAD FULLSCREEN BLOCK
            adView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobFullScreenBlock());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Both buttons finish this screen after opening Bonus or Box, so going back does not
            // return here.
            referalsBonuses = findViewById(R.id.buttonReferals);
            referalsBox = findViewById(R.id.referalsBox);

            referalsBonuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Referals.this, Bonus.class);
                    startActivity(intent);
                    finish();
                }
            });

            referalsBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Referals.this, Box.class);
                    startActivity(intent);
                    finish();
                }
            });

            //btnFollow
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // Share text made of string resources, the store link and the user's own
                    // referral code.
                    String generatedKey = getString(R.string.mining) + " https://play.google.com/store/apps/details?id=ps.bitcoinmininglite.app " + getString(R.string.get_bonus) + " " + getString(R.string.use_ref_code) + " " + getString(R.string.refs) + " "+ User.getRefCode();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here"); //passing extra subject
                    sendIntent.putExtra(Intent.EXTRA_TEXT, generatedKey);// passing text
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                }
            });

            //btnRef
            btnRef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip label is empty; only the code text matters to the paste target.
                    ClipData clip = ClipData.newPlainText("", User.getRefCode());
                    Toast.makeText(Referals.this, "Copy", Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clip);
                }
            });

            //check if User use rafCode
            checkEnabled();

            //btnOk
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering one's own code only shows an error dialog. Any other text,
                    // including empty, leads to the confirmation dialog.
                    if (String.valueOf(editText.getText()).equals(User.getRefCode())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Referals.this);
                        builder.setTitle(R.string.incorrect);
                        builder.setMessage(R.string.you_cant);
                        builder.setNegativeButton(R.string.Okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Referals.this);
                        builder.setTitle(R.string.okay);
                        builder.setMessage(R.string.one_time);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The lock flag is stored here right after the task starts, not in
                                // the task's result, so it holds whatever the server answers.
                                new SaveRefCode(editText.getText().toString()).execute();
                                checkPreferences = getSharedPreferences(CHECK_E, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = checkPreferences.edit();
                                editor.putBoolean(CHECK_E, true);
                                editor.commit();
                                // The field is refilled from the stored value so it shows exactly
                                // what checkEnabled will restore on later visits.
                                prefEdt.putString(LAST_CODE, String.valueOf(editText.getText()));
                                prefEdt.commit();
                                editText.setText(preferences.getString(LAST_CODE, "12547896"));
                                // Disabling both views prevents a second submission during this
                                // visit; CHECK_E covers later visits.
                                btnOk.setEnabled(false);
                                editText.setEnabled(false);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }
                }
            });

            Toolbar toolbar = findViewById(R.id.toolbar);
            // After setActionBar the framework action bar is this toolbar, so the getActionBar
            // calls below act on it.
            setActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setTitle(R.string.Referals);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation opens MainAcrivity and finishes this screen instead of popping
                    // the back stack.
                    Intent intent = new Intent(Referals.this, MainAcrivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //show ad
        User.countAD++;
        if (User.countAD >= Config.getInstance(getApplicationContext()).getTimePerFullScreenBlock()) {
            User.countAD = 0;
            // Posting defers the show call until onStop has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The counter is already reset above, so an ad that is not loaded yet waits a
                    // full new cycle.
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
     * Sends the entered code to the server and credits the one-time bonus when the server reports
     * success 1.
     */
    class SaveRefCode extends AsyncTask<String, String, String> {
        String code;

        /**
         * The code is captured at creation, so later edits to the field do not affect the request.
         */
        public SaveRefCode(String code){
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Referals.this);
            pDialog.setMessage(getString(R.string.update_bd));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Runs off the UI thread; it only builds the request and records the result in success.
         */
        protected String doInBackground(String[] args) {

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Referals.this);

            // an empty code or the user's own code is sent as "0"
            if (code.equals("") || code == null || (account != null && code.equals(account.getId().substring(0,8)))) {
                code = "0";
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(REF_CODE, code));

            // getting JSON Object
            // Note that update url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_update_user,
                    "POST", params);

            // check json success tag
            try {
                // Stored in the activity field so onPostExecute, on the UI thread, can read it.
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String s) {
            // dismiss the dialog once done; the bonus only for a code that the server took
            if (success == 1){
                Toast.makeText(Referals.this, R.string.recieve, Toast.LENGTH_SHORT).show();
                SharedPreferences countPreferences = getSharedPreferences("count", MODE_PRIVATE);
                SharedPreferences.Editor countEditor = countPreferences.edit();
                // Fixed bonus per accepted code, the same unit GetUserDetails applies per
                // referral.
                long bonus = 50000000;
                Simulation2.inc = Simulation2.inc + bonus;

                //Add the referral bonus to the current number
                User.setCurrentNumber(User.getCurrentNumber() + bonus);
                // Persists the new total under "count", the value RegistrationActivity compares
                // with the server VALUE.
                countEditor.putLong("count", User.getCurrentNumber());
                countEditor.commit();

                CustomDialog cd = new CustomDialog();
                // Zero-pads to 11 digits: 50000000 becomes "00050000000", so the dialog reads
                // "+0,00050000000BTC".
                String checkCount = String.format("%011d", bonus);
                cd.showDialog(Referals.this, "+"+0+","+checkCount+"BTC");
            }
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the user's server record and credits any referrals not yet counted locally.
     */
    class GetUserDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Referals.this);
            pDialog.setMessage(getString(R.string.loading_products));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String[] params) {

            try {

                // Stored in the activity field; without a signed-in account the task ends at once
                // and success2 keeps its earlier value.
                account = GoogleSignIn.getLastSignedInAccount(Referals.this);
                if (account != null) {
                    User.setAccount(account);
                } else {
                    return null;
                }
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // Substring throws if the account ID has fewer than 8 characters.
                pairs.add(new BasicNameValuePair(REF_CODE, account.getId().substring(0,8)));
                JSONObject json = jsonParser.makeHttpRequest(url_get, "GET", pairs);

                Log.d("Single Product Details", json.toString());
                success2 = json.getInt(TAG_SUCCESS);

                if (success2 == 1) {
                    JSONArray users = json.getJSONArray(TAG_USER);

                    SharedPreferences countPreferences = getSharedPreferences("count", MODE_PRIVATE);
                    JSONObject user = users.getJSONObject(0);

                    SharedPreferences referalsPreferences = getSharedPreferences(REFERALS, Context.MODE_PRIVATE);
                    //set count value
                    if (referalsPreferences.getLong(REFERALS, 0) < Long.parseLong(user.getString(REFERALS))){

                        SharedPreferences.Editor editor = countPreferences.edit();
                        bonusAdded = ((Long.parseLong(user.getString(REFERALS)) - referalsPreferences.getLong(REFERALS, 0))*50000000);

                        Simulation2.inc = Simulation2.inc + bonusAdded;
                        currentAdd = User.getCurrentNumber() + bonusAdded;
                        User.setCurrentNumber(currentAdd);
                        editor.putLong("count", User.getCurrentNumber());
                        editor.commit();

                        SharedPreferences.Editor referalsEdit = referalsPreferences.edit();
                        // Saving the server count makes the next fetch credit only referrals added
                        // after this one.
                        referalsEdit.putLong(REFERALS, Long.parseLong(user.getString(REFERALS))).commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // The dialog appears only when this run added a bonus; resetting bonusAdded keeps it
            // from showing again.
            if (success2 == 1 && bonusAdded > 1) {
                CustomDialog cd = new CustomDialog();
                String checkCount = String.format("%011d", bonusAdded);
                cd.showDialog(Referals.this, "+"+0+","+checkCount+"BTC");
                bonusAdded = 0;
            }
            pDialog.dismiss();
        }

    }

    /**
     * False when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Restores the locked state on later visits. It needs preferences, editText and btnOk assigned
     * first, which is why onCreate calls it after finding those views.
     */
    private void checkEnabled(){
        checkPreferences =  getSharedPreferences(CHECK_E, MODE_PRIVATE);
        if(checkPreferences.getBoolean(CHECK_E, false)){
            editText.setText(preferences.getString(LAST_CODE, "12547896"));
            editText.setEnabled(false);
            btnOk.setEnabled(false);
        }
    }


}
