/*
 * Starts at SplashScreen and, every 50 ms of real and looper time, follows whatever activity the
 * current screen has started, printing each new screen's class and visible texts. The loop ends
 * after 2 s without a new screen. That time is counted only while the screen is Info or
 * RegistrationActivity, the two screens that wait for the user.
 */
package ps.bitcoinmininglite.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app as a phone's launcher does, printing each screen that
 * shows, until the app waits for the user. Not one of the tests: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws InterruptedException {
        Activity screen = show(Robolectric.buildActivity(SplashScreen.class).setup().get());
        long quiet = 0;
        // quiet resets on each new screen and grows only on those two screens, so any other screen
        // that starts nothing keeps the loop running.
        while (quiet < 2000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The next screen is built with the same intent it was started with, so its extras
                // reach it.
                screen = show(Robolectric.buildActivity(classOf(next), next).setup().get());
                quiet = 0;
            } else if (screen instanceof Info || screen instanceof RegistrationActivity) {
                quiet += 50;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[" + screen.getClass().getSimpleName() + "]" + texts);
        return screen;
    }

    private static void collect(View view, StringBuilder texts) {
        // Only texts that are shown and not empty are printed, each in quotes, in view-tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
