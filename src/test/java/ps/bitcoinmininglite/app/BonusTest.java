/*
 * Drives one signed-in user through the Bonus screen end to end. It checks that each reward lands
 * in the "count" preferences exactly once and that a claimed reward stays gone, even in a newly
 * built activity or a new process. The link bonus is timed with real sleeps, because the credit
 * depends on how long the activity stays stopped.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BonusTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences count = context.getSharedPreferences("count", 0);

    @Test
    public void dailyReferralAndLinkBonusesAreCreditedOnce() throws Exception {
        Host.launch();
        MainAcrivity main = Host.signIn("600000000000000000001", "Bonus");
        // Bonus is started from main's referral button so that away controls its lifecycle; the
        // link checks below need pause, stop and restart on that same activity.
        main.findViewById(R.id.buttonReferals).performClick();
        ActivityController<Bonus> away = Host.start(main, Bonus.class);
        Bonus bonus = away.get();

        // link bonuses of the device language; the test quest is never shown
        RecyclerView rv = bonus.findViewById(R.id.rv);
        assertEquals(List.of("Visit our page", "Read the news"), titles());
        RecyclerView.ViewHolder card = rv.findViewHolderForAdapterPosition(0);
        // The card shows the amount with eleven decimals: 250000 reads as +0,00000250000BTC, the
        // same amount the link bonus credits further down.
        assertEquals("+0,00000250000BTC", ((TextView) card.itemView.findViewById(R.id.card_number)).getText().toString());

        // daily reward, hidden for the rest of the weekday
        bonus.findViewById(R.id.linearLayout9).performClick();
        assertEquals(50000, count.getLong("count", 0));
        assertDialog("+0,00000050000BTC");
        // A newly built Bonus, not the one that was clicked, shows that the hidden state survives
        // into a new activity.
        assertEquals(View.GONE, Robolectric.buildActivity(Bonus.class).setup().get().findViewById(R.id.linearLayout9).getVisibility());

        // referral reward: nothing below ten referrals, then once
        View referrals = bonus.findViewById(R.id.linearLayout10);
        referrals.performClick();
        assertEquals(50000, count.getLong("count", 0));
        context.getSharedPreferences("REFERALS", 0).edit().putLong("REFERALS", 10).commit();
        referrals.performClick();
        // 70050000 minus the daily 50000 leaves a referral reward of 70000000.
        assertEquals(70050000, count.getLong("count", 0));
        assertEquals(View.GONE, Robolectric.buildActivity(Bonus.class).setup().get().findViewById(R.id.linearLayout10).getVisibility());

        // a link bonus: coming back too early shows the warning and credits nothing
        card.itemView.performClick();
        assertEquals("https://example.com/page", shadowOf(bonus).getNextStartedActivity().getDataString());
        away.pause().stop();
        // An absence of 1.5 s is too short, so resuming brings up the warning; the later 3 s sleep
        // shows that no credit arrives afterwards either.
        Thread.sleep(1500);
        away.restart().resume();
        assertDialog(bonus.getString(R.string.dont));
        Thread.sleep(3000);
        assertEquals(70050000, count.getLong("count", 0));

        // staying away baseUnnactivity + 1 s credits it and drops it for good
        card.itemView.performClick();
        away.pause().stop();
        // While the activity is still stopped, the count rises by 250000, from 70050000 to
        // 70300000, and the card leaves the ArrayA list.
        Host.waitFor(() -> count.getLong("count", 0) == 70300000 && titles().equals(List.of("Read the news")));
        away.restart().resume();
        assertEquals(1, rv.getAdapter().getItemCount());

        // Once the static holders are reset, the list is rebuilt from storage and the claimed card
        // is still missing.
        Host.newProcess();
        assertEquals(List.of("Read the news"), titles());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (BonusElement element : ArrayA.getInstance(context).getBonusElements())
            titles.add(element.title);
        return titles;
    }

    private static void assertDialog(String text) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twDialog)).getText().toString());
    }
}
