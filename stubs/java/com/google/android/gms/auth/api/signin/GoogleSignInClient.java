/*
 * Stand-in for Google sign-in (Play services, not rebuilt here). The sign-in screen is the host's
 * part: it answers the sign-in request with an Intent carrying the account's "id" and "displayName".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
