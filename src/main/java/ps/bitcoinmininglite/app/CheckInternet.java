/*
 * Shows the no-connection screen locked to portrait; onCreate only sets the layout and the
 * orientation, so the activity has no logic of its own beyond that.
 */
package ps.bitcoinmininglite.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that there is no internet connection.
 */
public class CheckInternet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_internet);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
