/*
 * Checks the referral box against the stored count. The progress text and the bar must agree, a
 * claim below the goal is refused with a dialog, and a claim at the goal opens the congratulations
 * screen and lists the user's code among the backend's winners. The second test covers that screen
 * with and without the downloaded settings file.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences count = context.getSharedPreferences("count", 0);

    @Before
    public void signIn() throws Exception {
        Host.launch();
        Host.signIn("800000000000000000001", "Box Owner");
        Host.settle();
    }

    /**
     * The count is stored before a new MainAcrivity is built, so the box opens with that value.
     */
    private Box openBox(long counted) {
        count.edit().putLong("count", counted).commit();
        MainAcrivity main = Robolectric.buildActivity(MainAcrivity.class).setup().get();
        main.findViewById(R.id.referalsBox).performClick();
        return Host.next(main, Box.class);
    }

    private static String percent(Box box) {
        String shown = ((TextView) box.findViewById(R.id.txtProgressBox)).getText().toString();
        // The label and the bar must show the same whole percentage.
        assertEquals(shown, ((ProgressBar) box.findViewById(R.id.progressBarBox)).getProgress() + "%");
        return shown;
    }

    @Test
    public void belowTheGoalTheClaimIsRefusedAtItTheBoxIsClaimed() throws Exception {
        Box box = openBox(0);
        assertEquals("0%", percent(box));
        box.findViewById(R.id.referalsBoxed).performClick();
        assertEquals(box.getString(R.string.minimum_goal),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twDialog)).getText().toString());
        // Even a count of 1000 shows 1%, and just under half of 5,000,000,000 shows 49%, so the
        // value is not rounded up to 50%.
        assertEquals("1%", percent(openBox(1000)));
        assertEquals("49%", percent(openBox(2_499_999_999L)));

        box = openBox(5_000_000_000L);
        assertEquals("100%", percent(box));
        box.findViewById(R.id.referalsBoxed).performClick();
        Host.next(box, CongratzActivity.class);
        Host.settle();
        JSONArray winners = Host.backend("https://app-server.example/get_all.php", "GET").getJSONArray("bitcoinmininglite");
        boolean listed = false;
        for (int i = 0; i < winners.length(); i++)
            listed |= winners.getJSONObject(i).getString("REF_CODE").equals("80000000");
        assertEquals(true, listed);
    }

    @Test
    public void congratulationsLeadToRecordsAndReloadStartsAgainFromZero() throws Exception {
        // without the settings file both screens open, with no banner
        new File(context.getFilesDir(), "test.json").delete();
        // The static holders are reset so that settings already loaded in memory cannot hide the
        // deleted file.
        Host.newProcess();
        CongratzActivity unset = Robolectric.buildActivity(CongratzActivity.class).setup().get();
        unset.findViewById(R.id.buttonRecords).performClick();
        Host.next(unset, Winners.class);
        Host.settle();
        // The settings are downloaded again, so the second screen is built with them present.
        Host.download();
        count.edit().putLong("count", 5_000_000_000L).commit();
        // inc is set together with the stored count, so the reload below has both values to clear.
        Simulation2.inc = 5_000_000_000L;
        CongratzActivity congratz = Robolectric.buildActivity(CongratzActivity.class).setup().get();
        congratz.findViewById(R.id.buttonRecords).performClick();
        Host.next(congratz, Winners.class);

        // Reload must zero both the in-memory inc and the stored count, and the new main screen
        // shows zero with eleven decimals.
        congratz.findViewById(R.id.buttonReload).performClick();
        MainAcrivity again = Host.next(congratz, MainAcrivity.class);
        assertEquals(0, Simulation2.inc);
        assertEquals(0, count.getLong("count", 0));
        assertEquals("0,00000000000", ((TextView) again.findViewById(R.id.counter)).getText().toString());
    }
}
