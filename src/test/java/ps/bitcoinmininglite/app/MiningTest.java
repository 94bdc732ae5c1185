/*
 * Runs mining end to end. A signed-in user's start button sends the start action, the foreground
 * service counts into the "count" preferences and into the counter and progress views, and a
 * second press sends stop, which stores the count. The test then checks that a new service resumes
 * from the stored count and that opening main sends that value to the backend.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiningTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences count = context.getSharedPreferences("count", 0);

    @Test
    public void startCountsInTheForegroundAndPauseStoresTheCount() throws Exception {
        Host.launch();
        // not signed in: nothing is sent and the update dialog still closes
        Robolectric.buildActivity(MainAcrivity.class).setup();
        Host.settle();
        // The dialog shown while main loads must close even when no account is signed in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MainAcrivity main = Host.signIn("500000000000000000001", "Miner");
        Host.settle();
        TextView counter = main.findViewById(R.id.counter);
        assertEquals("0,00000000000", counter.getText().toString());

        Button start = main.findViewById(R.id.buttonStart);
        start.performClick();
        Intent startIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundServiceA.ACTION_START_FOREGROUND_SERVICE, startIntent.getAction());
        // The service is built from the captured intent, so it receives the start action that the
        // button sent.
        ServiceController<ForegroundServiceA> service = Robolectric.buildService(ForegroundServiceA.class, startIntent).create().startCommand(0, 1);
        assertTrue(ForegroundServiceA.isRunning);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        ProgressBar progress = main.findViewById(R.id.progressBar2);
        Host.waitFor(() -> count.getLong("count", 0) > 0 && !counter.getText().toString().equals("0,00000000000")
                && progress.getProgress() > 0);
        long firstCycle = count.getLong("count", 0);
        // This is a range, not an exact value, because the check runs after a real-time wait of
        // varying length.
        assertTrue(firstCycle >= 80 && firstCycle < 150 * 3);

        start.performClick();
        Intent stopIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundServiceA.ACTION_STOP_FOREGROUND_SERVICE, stopIntent.getAction());
        service.withIntent(stopIntent).startCommand(0, 2);
        assertFalse(ForegroundServiceA.isRunning);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        long paused = count.getLong("count", 0);
        // At stop the stored count equals the in-memory inc, so nothing counted is lost.
        assertEquals(Simulation2.inc, paused);
        service.destroy();

        // the next start resumes from the stored count
        Simulation2.inc = 0;
        ForegroundServiceA again = Robolectric.buildService(ForegroundServiceA.class, startIntent).create().startCommand(0, 1).get();
        assertTrue(Simulation2.inc >= paused && Simulation2.inc < paused + 150);
        again.onStartCommand(stopIntent, 0, 2);

        // the backend receives the stored count when main opens
        Robolectric.buildActivity(MainAcrivity.class).setup();
        Host.settle();
        long stored = count.getLong("count", 0);
        // The code 50000000 is the first eight characters of the sign-in id, and the backend
        // returns the count as a string.
        assertEquals(String.valueOf(stored), Host.backend("https://server.example/get_user.php", "GET", "REF_CODE", "50000000")
                .getJSONArray("bitcoinmininglite").getJSONObject(0).getString("VALUE"));
    }
}
