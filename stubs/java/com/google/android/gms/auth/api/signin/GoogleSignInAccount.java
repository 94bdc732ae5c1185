/*
 * Stand-in for Google sign-in (Play services, not rebuilt here). The sign-in screen is the host's
 * part: it answers the sign-in request with an Intent carrying the account's "id" and "displayName".
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
