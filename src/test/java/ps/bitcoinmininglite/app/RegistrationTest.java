package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        Host.newProcess();
        Host.download();
    }

    @Test
    public void infoNoticeShowsUntilConfirmed() {
        RegistrationActivity first = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Info info = Host.next(first, Info.class);
        assertEquals("Welcome! Mine, collect bonuses and invite friends to fill the box.",
                ((TextView) info.findViewById(R.id.info)).getText().toString());
        Button next = info.findViewById(R.id.infoNext);
        assertEquals("Continue", next.getText().toString());

        next.performClick();
        assertTrue(context.getSharedPreferences(Info.INFO_CHECK, 0).getBoolean(Info.INFO_CHECK, false));
        RegistrationActivity second = Host.next(info, RegistrationActivity.class);
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void signInRestoresTheBackendsLargerCountAndOpensMain() {
        context.getSharedPreferences(Info.INFO_CHECK, 0).edit().putBoolean(Info.INFO_CHECK, true).commit();
        // the user mined on another phone before
        Host.backend("https://server.example/add.php", "POST", "ID", "400000000000000000001",
                "REF_CODE", "40000000", "VALUE", "777777", "NAME", "Returning");

        Host.signIn("400000000000000000001", "Returning");
        assertEquals(777777, context.getSharedPreferences("count", 0).getLong("count", 0));

        // signed in now: the next start goes straight on
        RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Host.next(again, MainAcrivity.class);
    }
}
