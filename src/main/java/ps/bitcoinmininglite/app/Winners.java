/*
 * Leaderboard screen. `onCreate` starts `LoadAllUsers`, which fetches users from the server on a
 * background thread and turns each one into a `WinersH` in `winnersList`. If the server reports
 * failure, the task relaunches the activity once with the `RETRIED` extra. `onPostExecute` adds
 * the signed-in user when their referral code is missing from the list, gives the first three rows
 * gold, silver and bronze icons and the rest their rank number, and sets a `WinnerAdapter` on
 * `rv`. `winnersList` is filled in the background and read on the main thread only after
 * `doInBackground` returns. A banner ad is added when `Config` can be loaded.
 */
package ps.bitcoinmininglite.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Winners extends AppCompatActivity {

    private RecyclerView rv;
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    private ArrayList<HashMap<String, String>> usersList = new ArrayList<>();
    private ArrayList<WinersH> winnersList = new ArrayList<>();
    private static String url_all_users = "https://app-server.example/get_all.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_USERS = "bitcoinmininglite";
    private static final String TAG_REG_DATE = "REG_DATE";
    /**
     * Used as the preferences file name, while `TAG_REG_DATE`, with the same text, is the key
     * inside that file.
     */
    private static final String DATE_REG = "REG_DATE";
    private static final String TAG_NAME = "NAME";
    private static final String TAG_REF = "REF_CODE";
    private static final String RETRIED = "RETRIED";
    JSONArray users = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Starting the task before `rv` is found works because `onPostExecute` runs on the main
        // thread and so only after `onCreate` returns.
        new LoadAllUsers().execute();
        // Config is null when test.json could not be loaded
        if (Config.getInstance(getApplicationContext()) != null) {
            LinearLayout linearLayout = findViewById(R.id.linearLayout4);
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());
            linearLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        // `getActionBar` returns the toolbar set just above, so these calls configure that
        // toolbar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.records);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up opens `MainAcrivity` and finishes this screen rather than going back through
                // the stack.
                Intent intent = new Intent(Winners.this, MainAcrivity.class);
                startActivity(intent);
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
    }


    class LoadAllUsers extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays until `onPostExecute` or `onPause`
            // dismisses it.
            pDialog = new ProgressDialog(Winners.this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... param) {

            ArrayList params = new ArrayList<>();
            // The parameter list is empty, so the GET request carries no query values.
            JSONObject json = jParser.makeHttpRequest(url_all_users, "GET", params);
            Log.d("All Products: ", json.toString());

            try {
                // A missing or non-numeric `success` throws `JSONException`, which is caught below
                // and leaves the list empty.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    users = json.getJSONArray(TAG_USERS);

                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);
                        String regDate = c.getString(TAG_REG_DATE);
                        // Names arrive URL-encoded and are decoded as UTF-8, e.g. "A%20B" or "A+B"
                        // becomes "A B".
                        String name = URLDecoder.decode(c.getString(TAG_NAME), "utf-8");
                        String refcode = c.getString(TAG_REF);
                        // Server order is kept, and that order alone sets each row's rank.
                        addWinner(regDate, refcode, name);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_REG_DATE, regDate);
                        map.put(TAG_NAME, name);
                        map.put(TAG_REF, refcode);
                        usersList.add(map);
                    }
                } else if (!getIntent().getBooleanExtra(RETRIED, false)) {
                    // tries once more; after a second failure the list shows without the server's part
                    Intent i = new Intent(getApplicationContext(), Winners.class);
                    // With `CLEAR_TOP`, an existing `Winners` in the task is finished and
                    // recreated with this intent, and the new instance reads `RETRIED` from it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra(RETRIED, true);
                    startActivity(i);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // `onPostExecute` ignores this result.
            return null;
        }


        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            // `onPostExecute` already runs on the main thread, so this block runs at once.
            runOnUiThread(new Runnable() {
                public void run() {


                    // The code below needs `User`'s account, either set here or earlier;
                    // `getRefCode` and `getDisplayName` fail without it.
                    GoogleSignInAccount acctGoogle = GoogleSignIn.getLastSignedInAccount(Winners.this);
                    if (acctGoogle != null) {
                            User.setAccount(acctGoogle);
                    }
                    Calendar c = Calendar.getInstance();
                    SharedPreferences sp = getSharedPreferences(DATE_REG, MODE_PRIVATE);
                    // hours since the registration, as Box counts them
                    long hours = c.getTimeInMillis() / 3600000 - sp.getLong(TAG_REG_DATE,0);
                    List<Win> wins = new ArrayList<>();
                    // add the current user to the list if the server did not return them
                    WinersH currentUser = new WinersH(hours+"", User.getRefCode(), User.getAccount().getDisplayName());
                    // Matches on referral code only, so a server row for the same user keeps its
                    // place and data.
                    if (!winnersList.contains(currentUser)) {
                        winnersList.add(currentUser);
                    }
                    // Positions 0 to 2 get medal icons; any later position shows its rank as text,
                    // e.g. k = 3 shows "4".
                    for (int k = 0; k < winnersList.size(); k++) {
                        if (k == 0) {
                            wins.add(new Win(winnersList.get(k).getName(), R.drawable.gold, displayDate(winnersList.get(k).getREG_DATE())));
                        } else if (k == 1) {
                            wins.add(new Win(winnersList.get(k).getName(), R.drawable.silver, displayDate(winnersList.get(k).getREG_DATE())));
                        } else if (k == 2) {
                            wins.add(new Win(winnersList.get(k).getName(), R.drawable.bronze, displayDate(winnersList.get(k).getREG_DATE())));
                        } else {
                            wins.add(new Win(winnersList.get(k).getName(), ("" + (k + 1)), displayDate(winnersList.get(k).getREG_DATE())));
                        }
                    }
                    WinnerAdapter adapter = new WinnerAdapter(wins, getApplicationContext(), Winners.this);
                    rv.setAdapter(adapter);
                }
            });

        }

    }

    /**
     * Called from `doInBackground`, so the list grows off the main thread before `onPostExecute`
     * reads it.
     */
    private void addWinner(String REG_DATE, String REF_CODE, String NAME){
        WinersH winersH = new WinersH(REG_DATE, REF_CODE, NAME);
        winnersList.add(winersH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `pDialog` is set in `onPreExecute`, which runs inside `execute()` in `onCreate`, so it
        // exists here; dismissing it when leaving keeps the dialog from outliving the window.
        pDialog.dismiss();
    }
    // converts a number of hours into "<days> d <hours> h"
    private String displayDate(String date){
        // For "50": 50 / 24 = 2 days and 50 % 24 = 2 hours, giving "2 d 2 h" with the `R.string.d`
        // and `R.string.h` texts; non-numeric text throws `NumberFormatException`.
        long t = Long.parseLong(date);
        long ds = t / 24;
        long hs = t % 24;
        return (ds + " " +  getString(R.string.d) + " " + hs + " " + getString(R.string.h));
    }
}
