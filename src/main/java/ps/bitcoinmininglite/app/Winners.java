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
    private ArrayList<HashMap<String, String>> productsList = new ArrayList<>();
    private ArrayList<WinersH> productsList2 = new ArrayList<>();
    private static String url_all_products = "https://app-server.example/get_all.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "bitcoinmininglite";
    private static final String TAG_PID = "REG_DATE";
    private static final String DATE_REG = "REG_DATE";
    private static final String TAG_NAME = "NAME";
    private static final String TAG_REF = "REF_CODE";
    private static final String RETRIED = "RETRIED";
    JSONArray products = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new LoadAllProducts().execute();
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
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.records);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


    class LoadAllProducts extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Winners.this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... param) {

            ArrayList params = new ArrayList<>();
            JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);
            Log.d("All Products: ", json.toString());

            try {
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    products = json.getJSONArray(TAG_PRODUCTS);

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject c = products.getJSONObject(i);
                        String id = c.getString(TAG_PID);
                        String nam = URLDecoder.decode(c.getString(TAG_NAME), "utf-8");
                        String refcode = c.getString(TAG_REF);
                        getProductsList(id, refcode, nam);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_PID, id);
                        map.put(TAG_NAME, nam);
                        map.put(TAG_REF, refcode);
                        productsList.add(map);
                    }
                } else if (!getIntent().getBooleanExtra(RETRIED, false)) {
                    // tries once more; after a second failure the list shows without the server's part
                    Intent i = new Intent(getApplicationContext(), Winners.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra(RETRIED, true);
                    startActivity(i);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }


        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {


                    GoogleSignInAccount acctGoogle = GoogleSignIn.getLastSignedInAccount(Winners.this);
                    if (acctGoogle != null) {
                            User.setAccount(acctGoogle);
                    }
                    Calendar c = Calendar.getInstance();
                    SharedPreferences sp = getSharedPreferences(DATE_REG, 0);
                    // hours since the registration, as Box counts them
                    long res = c.getTimeInMillis() / 3600000 - sp.getLong(TAG_PID,0);
                    List<Win> wins = new ArrayList<>();
                    // add the current user to the list if the server did not return them
                    WinersH th = new WinersH(res+"", User.getRefCode(), User.getAccount().getDisplayName());
                    if (!productsList2.contains(th)) {
                        productsList2.add(th);
                    }
                    for (int k = 0; k < productsList2.size(); k++) {
                        if (k == 0) {
                            wins.add(new Win(productsList2.get(k).getName(), R.drawable.gold, displayDate(productsList2.get(k).getREG_DATE())));
                        } else if (k == 1) {
                            wins.add(new Win(productsList2.get(k).getName(), R.drawable.silver, displayDate(productsList2.get(k).getREG_DATE())));
                        } else if (k == 2) {
                            wins.add(new Win(productsList2.get(k).getName(), R.drawable.bronze, displayDate(productsList2.get(k).getREG_DATE())));
                        } else {
                            wins.add(new Win(productsList2.get(k).getName(), ("" + (k + 1)), displayDate(productsList2.get(k).getREG_DATE())));
                        }
                    }
                    WinnerAdapter abd = new WinnerAdapter(wins, getApplicationContext(), Winners.this);
                    rv.setAdapter(abd);
                }
            });

        }

    }

    private void getProductsList(String REG_DATE, String REF_CODE, String NAME){
        WinersH winersH = new WinersH(REG_DATE, REF_CODE, NAME);
        productsList2.add(winersH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pDialog.dismiss();
    }
    // converts a number of hours into "<days> d <hours> h"
    private String displayDate(String date){
        long t = Long.parseLong(date);
        long ds = t / 24;
        long hs = t % 24;
        return (ds + " " +  getString(R.string.d) + " " + hs + " " + getString(R.string.h));
    }
}
