package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launchDownloadsTheFilesCountsToHundredAndOpensRegistration() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView percent = splash.findViewById(R.id.txtSplashScreen);
        File files = splash.getFilesDir();
        Host.waitFor(() -> percent.getText().toString().equals("100%") && new File(files, "info.json").exists());
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressSplashScreen)).getProgress());
        assertTrue(new File(files, "test.json").exists());
        assertTrue(new File(files, "quests.json").exists());
        // the device language (en) has no info file of its own: the default one is used
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/backend/files/info/default.json"))),
                new String(Files.readAllBytes(new File(files, "info.json").toPath())));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.next(splash, RegistrationActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkEveryScreenWithTheCheckOpensCheckInternet() throws Exception {
        Host.launch();
        Host.signIn("200000000000000000001", "Offline");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(SplashScreen.class, RegistrationActivity.class, MainAcrivity.class,
                Bonus.class, Referals.class, Box.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity shown = controller.get();
            // the ad counter reaches its threshold as the screen stops, with no ad made offline
            User.countAD = ps.bitcoinmininglite.app.Config.getInstance(shown).getTimePerFullScreenBlock();
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            List<String> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; )
                started.add(next.getComponent().getClassName());
            assertTrue(screen + " started " + started, started.contains(CheckInternet.class.getName())
                    && !started.contains(RegistrationActivity.class.getName()));
        }
    }
}
