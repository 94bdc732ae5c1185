/*
 * Stand-in for Google sign-in (Play services, not rebuilt here). The sign-in screen is the host's
 * part: it answers the sign-in request with an Intent carrying the account's "id" and "displayName".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final String PREFERENCES = "google_sign_in", ID = "id", NAME = "displayName";
    /** Status code of a sign-in that was cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    private static Context context;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    /** The account of the last successful sign-in, kept in the app's preferences; null before any. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(ID, null);
        return id == null ? null : new GoogleSignInAccount(id, preferences.getString(NAME, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final String id = data == null ? null : data.getStringExtra(ID);
        final GoogleSignInAccount account = id == null ? null : new GoogleSignInAccount(id, data.getStringExtra(NAME));
        if (account != null && context != null) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(ID, id).putString(NAME, account.getDisplayName()).commit();
        }
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account == null)
                    throw exceptionType.cast(new ApiException(SIGN_IN_CANCELLED));
                return account;
            }
        };
    }
}
