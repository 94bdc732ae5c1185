/*
 * Shown after a claim from Box. It offers a path to the Winners screen, and a reset that zeroes
 * the mining count in every place it is kept and then returns to MainAcrivity. The banner is added
 * only when Config loaded.
 */
package ps.bitcoinmininglite.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CongratzActivity extends AppCompatActivity {
    Button recordBtn;
    Button reloadBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratz);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Инициализируем банер; Config is null when test.json could not be loaded
        if (Config.getInstance(getApplicationContext()) != null) {
            LinearLayout linearLayout = findViewById(R.id.linearLayout4);
            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Config.getInstance(getApplicationContext()).getAdMobBanner());
            linearLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        recordBtn = findViewById(R.id.buttonRecords);
        reloadBtn = findViewById(R.id.buttonReload);
        // Winners opens on top of this screen, which stays on the back stack.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CongratzActivity.this, Winners.class);
                startActivity(intent);
            }
        });
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same preference file and key, ForegroundServiceA.COUNT, that the service
                // reads when it starts and writes when it stops.
                SharedPreferences preferences = getSharedPreferences(ForegroundServiceA.COUNT, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Zeroing Simulation2.inc as well as User stops a running service from writing the
                // old count back on its next stop, because the service copies inc into User before
                // it saves.
                Simulation2.inc = 0;
                User.setCurrentNumber(0);
                editor.putLong(ForegroundServiceA.COUNT, User.getCurrentNumber());
                // commit writes synchronously, so the zero is stored before MainAcrivity starts.
                editor.commit();
                Intent intent = new Intent(CongratzActivity.this, MainAcrivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
