/*
 * Covers the referral code from both sides. The screen shows, copies and shares the user's own
 * code, refuses that code as a friend's, and credits a friend's code once, with a reward, a
 * backend referral and a locked field. It then checks that referrals counted by the backend are
 * paid to the referrer when the screen opens, and that a signed-out user who enters an unknown
 * code gets nothing.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReferalsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences count = context.getSharedPreferences("count", 0);

    /**
     * Reads, as a string, the REFERALS field of the first user the backend returns for the code.
     */
    private static String referrals(String refCode) throws Exception {
        JSONObject user = Host.backend("https://server.example/get_user.php", "GET", "REF_CODE", refCode);
        return user.getJSONArray("bitcoinmininglite").getJSONObject(0).getString("REFERALS");
    }

    @Test
    public void codeIsSharedAndAFriendsCodeIsCreditedOnce() throws Exception {
        Host.launch();
        // The friend signs in first, so the backend has a user with code 70000000 and zero
        // referrals.
        Host.signIn("700000000000000000001", "Friend");
        assertEquals("0", referrals("70000000"));
        MainAcrivity main = Host.signIn("710000000000000000001", "Referrer");
        main.findViewById(R.id.referalsBonuses).performClick();
        Referals referals = Host.next(main, Referals.class);
        Host.settle();
        assertEquals("71000000", ((TextView) referals.findViewById(R.id.textViewRef)).getText().toString());

        referals.findViewById(R.id.buttonCopyRef).performClick();
        assertEquals("71000000", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        referals.findViewById(R.id.buttonFollowRef).performClick();
        Intent share = shadowOf(referals).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=ps.bitcoinmininglite.app")
                && text.endsWith(" 71000000"));

        EditText code = referals.findViewById(R.id.editTextRef);
        code.setText("71000000");
        // Entering one's own code shows the you_cant alert.
        referals.findViewById(R.id.buttonOkRef1).performClick();
        assertEquals(referals.getString(R.string.you_cant), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        code.setText("70000000");
        referals.findViewById(R.id.buttonOkRef1).performClick();
        // Confirming the dialog sends the code; once the tasks settle, the friend has one referral
        // and this user has 50000000.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("1", referrals("70000000"));
        assertEquals(50000000, count.getLong("count", 0));
        // A fresh Referals shows the used code with the button disabled, so a code can be entered
        // only once.
        Referals reopened = Robolectric.buildActivity(Referals.class).setup().get();
        assertFalse(reopened.findViewById(R.id.buttonOkRef1).isEnabled());
        assertEquals("70000000", ((EditText) reopened.findViewById(R.id.editTextRef)).getText().toString());

        // two friends entered this user's code: 50000000 each
        Host.backend("https://server.example/update.php", "POST", "REF_CODE", "71000000");
        Host.backend("https://server.example/update.php", "POST", "REF_CODE", "71000000");
        Robolectric.buildActivity(Referals.class).setup();
        Host.settle();
        assertEquals(150000000, count.getLong("count", 0));
        assertEquals(2, context.getSharedPreferences("REFERALS", 0).getLong("REFERALS", 0));

        // signed out since, with the code not used yet: an unknown code earns nothing
        context.getSharedPreferences("google_sign_in", 0).edit().clear().commit();
        context.getSharedPreferences("CHECK_E", 0).edit().clear().commit();
        Referals signedOut = Robolectric.buildActivity(Referals.class).setup().get();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) signedOut.findViewById(R.id.editTextRef)).setText("79999999");
        signedOut.findViewById(R.id.buttonOkRef1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The count stays at 150000000 and no dialog remains open after the unknown code.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(150000000, count.getLong("count", 0));
    }
}
