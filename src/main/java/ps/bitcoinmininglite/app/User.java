/*
 * Static holder for the current user's state that is shared across screens: the saved total, the
 * Google account, the registration date and two public counters. Nothing is kept per instance, so
 * other classes set these values and they last as long as the process.
 */
package ps.bitcoinmininglite.app;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Date;

public class User {
    private static long currentNumber;
    private static GoogleSignInAccount account;
    public static int refs;
    public static int countAD;

    /**
     * Uses the first eight characters of the account ID, so the account must already be set and
     * its ID must have at least eight characters, or this throws.
     */
    public static String getRefCode() {
        return getAccount().getId().substring(0,8);
    }

    private static Date registrationDate;

    public static Date getRegistrationDate() {
        return registrationDate;
    }

    public static void setRegistrationDate(Date registrationDate) {
        User.registrationDate = registrationDate;
    }



    public static long getCurrentNumber() {
        return currentNumber;
    }

    public static void setCurrentNumber(long currentNumber) {
        User.currentNumber = currentNumber;
    }

    public static GoogleSignInAccount getAccount() {
        return account;
    }

    public static void setAccount(GoogleSignInAccount account) {
        User.account = account;
    }
}
