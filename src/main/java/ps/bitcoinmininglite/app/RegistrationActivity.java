/*
 * Runs Google sign-in and registers the user on the server. If an account is already signed in,
 * onStart forwards straight to MainAcrivity. Otherwise, tapping the image starts the sign-in
 * intent, whose result returns under RC_SIGN_IN. On success, CreateNewUser posts the account ID,
 * an 8-character referral code, a zero value and the encoded name, and stores the registration
 * hour. GetUserDetails then raises the local "count" to the server VALUE when that is higher. An
 * info screen comes first while CheckInfo is active and the "check" flag is false; onDestroy
 * clears that flag.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    GoogleSignInClient mGoogleSignInClient;
    ImageView imageView;
    GoogleSignInAccount account;
    GoogleSignInOptions gso;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    /**
     * Supplies isActive, which decides whether the info screen opens first.
     */
    private CheckInfo info;

    //JSON NODE NAMES
    private static final String  ID = "ID",DATE_REG = "REG_DATE",  VALUE = "VALUE", REFERALS = "REFERALS";
    /**
     * Receives the new user record by POST in CreateNewUser.
     */
    private static String url_create_user = "https://server.example/add.php";
    /**
     * Returns the user record looked up by referral code; read by GetUserDetails.
     */
    private static final String url_get = "https://server.example/get_user.php";
    private static final String url_update_value = "https://server.example/update_value.php";
    SharedPreferences sharedPreferences;
    private static final String TAG_SUCCESS = "success";
    int success;
    /**
     * Name of the JSON array in the get_user response; only its first element is read.
     */
    private String TAG_USER = "bitcoinmininglite";

    /**
     * Request code that ties startActivityForResult in signIn to the check in onActivityResult.
     */
    private static final int RC_SIGN_IN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_screen);

        info = CheckInfo.getInstance(getApplicationContext());
        // This local shadows the sharedPreferences field and reads the "check" file that onDestroy
        // resets.
        SharedPreferences sharedPreferences = getSharedPreferences("check", MODE_PRIVATE);
        //show the info screen if it is active and not checked yet
        if (info.isActive() && !sharedPreferences.getBoolean("check", false)){
            Intent intent = new Intent(RegistrationActivity.this, Info.class);
            startActivity(intent);
            // finish() does not end onCreate, so the network check and sign-in setup below still
            // run.
            finish();
        }

        // When offline, CheckInternet opens and no sign-in client or click listener is set up.
        if (!isNetworkAvailable()){
            Intent intent = new Intent(RegistrationActivity.this, CheckInternet.class);
            startActivity(intent);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The returned account is discarded here; onStart performs the signed-in check.
            GoogleSignIn.getLastSignedInAccount(this);

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            imageView = findViewById(R.id.registration);
            // The image serves as the sign-in button.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // With an account already present, the registration screen is skipped. CLEAR_TOP and
        // finish keep it off the back stack.
        if (account != null ) {
            User.setAccount(account);
            Intent intent = new Intent(RegistrationActivity.this, MainAcrivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Only results carrying RC_SIGN_IN reach here; any other request code is ignored.
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which the catch below logs. The
            // returned account is not used, since both tasks look it up again themselves.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signs in succeeded
            new CreateNewUser().execute();
            new GetUserDetails().execute();
            Intent intent = new Intent(RegistrationActivity.this, MainAcrivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (ApiException e) {
            // Signs in failed
            Log.w("TAG", "signInResult:failed code=" + e.getStatusCode() );
        }
    }

    /**
     * Registers the signed-in Google account on the server and records the local registration
     * hour.
     */
    class CreateNewUser extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RegistrationActivity.this);
            pDialog.setMessage(getString(R.string.add_new_user));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Creating user
         */
        protected String doInBackground(String[] args) {
            // Looks up the account again on this background thread; when it exists, MainAcrivity
            // is started and this activity finished before the request is sent.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RegistrationActivity.this);
            if (account != null ) {
                User.setAccount(account);
                Intent intent = new Intent(RegistrationActivity.this, MainAcrivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            Calendar calendar = Calendar.getInstance();
            String id = account.getId();
            // Referral code is the first 8 characters of the account ID, the same value Referals
            // sends and compares against.
            String ref_code = account.getId().substring(0,8);
            String name = account.getDisplayName();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(ID, id));
            params.add(new BasicNameValuePair("REF_CODE",ref_code));
            // New users start with a value of 0.
            params.add(new BasicNameValuePair(VALUE, "0"));
            try {
                // UTF-8 is a charset every Java platform must support, so the catch does not fire
                // in practice.
                params.add(new BasicNameValuePair("NAME", URLEncoder.encode(name, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sharedPreferences = getSharedPreferences(DATE_REG, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores whole hours since the epoch: for example, 7200000 ms gives 2.
            editor.putLong(DATE_REG, calendar.getTimeInMillis() / 3600000);
            editor.commit();

            // sending data through http request
            // Notice that create user url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_create_user,"POST", params);

            Log.d("Create Response", json.toString());

            // check json success tag
            try {
                int success = json.getInt(TAG_SUCCESS);

                // On success this activity is opened again; its onStart then finds the signed-in
                // account and forwards to MainAcrivity.
                if (success == 1) {
                    // successfully created user
                    Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                    startActivity(intent);
                    // closing this screen
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String s) {
            // dismiss the dialog once done
            pDialog.dismiss();
        }

    }

    /**
     * Fetches the server record and raises the locally stored count to the server VALUE when the
     * server's is larger.
     */
    class GetUserDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RegistrationActivity.this);
            pDialog.setMessage(getString(R.string.load));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String[] params) {

            try {

                // Assigns the field; when no account is signed in, the getId call below throws.
                account = GoogleSignIn.getLastSignedInAccount(RegistrationActivity.this);
                if (account != null) {
                    User.setAccount(account);
                }
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // Uses the parameter name shared with Referals so both screens query get_user the
                // same way.
                pairs.add(new BasicNameValuePair(Referals.REF_CODE, account.getId().substring(0,8)));
                JSONObject json = jsonParser.makeHttpRequest(url_get, "GET", pairs);

                Log.d("Single Product Details", json.toString());
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    JSONArray users = json.getJSONArray(TAG_USER);

                    SharedPreferences preferences = getSharedPreferences("count", MODE_PRIVATE);
                    JSONObject user = users.getJSONObject(0);

                    // Only ever raises the local count. For example, local 500 and server 800 give
                    // 800, while local 900 stays 900.
                    if (preferences.getLong("count", 0) < Long.parseLong(user.getString(VALUE))){
                        SharedPreferences.Editor editor = preferences.edit();
                        // Replaces the current number outright, unlike Referals, which adds
                        // bonuses to it.
                        User.setCurrentNumber(Long.parseLong(user.getString(VALUE)));
                        editor.putLong("count", User.getCurrentNumber());
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog.dismiss();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next onCreate open Info again while CheckInfo reports
        // active.
        SharedPreferences sharedPreferences = getSharedPreferences("check", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("check", false);
        editor.commit();
    }
}
