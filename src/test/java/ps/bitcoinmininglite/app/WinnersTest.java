package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WinnersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Win> rows() {
        Winners winners = Robolectric.buildActivity(Winners.class).setup().get();
        Host.settle();
        RecyclerView rv = winners.findViewById(R.id.rv);
        List<Win> wins = ((WinnerAdapter) rv.getAdapter()).wins;
        TextView shown = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.winFIO);
        assertEquals(wins.get(0).getFIO(), shown.getText().toString());
        return wins;
    }

    private static List<String> names(List<Win> rows) {
        List<String> names = new ArrayList<>();
        for (Win win : rows)
            names.add(win.getFIO());
        return names;
    }

    @Test
    public void winnersAreRankedWithMedalsAndTheUserIsListedOnce() throws Exception {
        Host.launch();
        String[][] others = {{"91000000", "Ann", "100"}, {"92000000", "Bob Brown", "30"}, {"93000000", "Cid", "50"}, {"94000000", "Dan", "70"}};
        for (String[] other : others) {
            Host.backend("https://server.example/add.php", "POST", "ID", other[0] + "0000000000000", "REF_CODE", other[0], "VALUE", "0", "NAME", other[1]);
            Host.backend("https://update-server.example/update_date.php", "POST", "REF_CODE", other[0], "REG_DATE", other[2]);
        }
        Host.signIn("900000000000000000001", "Me Myself");
        // registered 30 hours ago
        context.getSharedPreferences("REG_DATE", 0).edit().putLong("REG_DATE", System.currentTimeMillis() / 3600000 - 30).commit();

        // not a winner yet: added after the others
        List<Win> rows = rows();
        List<String> names = names(rows);
        int bob = names.indexOf("Bob Brown");
        assertEquals(List.of("Bob Brown", "Cid", "Dan", "Ann"), names.subList(bob, bob + 4));
        assertEquals("1 d 6 h", rows.get(bob).getWinDate());
        assertEquals("Me Myself", names.get(names.size() - 1));
        assertEquals("1 d 6 h", rows.get(rows.size() - 1).getWinDate());
        assertEquals(R.drawable.gold, rows.get(0).getPicture());
        assertEquals(R.drawable.silver, rows.get(1).getPicture());
        assertEquals(R.drawable.bronze, rows.get(2).getPicture());
        for (int k = 3; k < rows.size(); k++)
            assertEquals(String.valueOf(k + 1), rows.get(k).getNumber());

        // claimed now: listed once, in its place
        User.setCurrentNumber(5_000_000_000L);
        Box box = Robolectric.buildActivity(Box.class).setup().get();
        box.findViewById(R.id.referalsBoxed).performClick();
        Host.settle();
        names = names(rows());
        assertEquals(names.indexOf("Me Myself"), names.lastIndexOf("Me Myself"));
        assertTrue(names.indexOf("Me Myself") < names.indexOf("Cid"));
    }
}
