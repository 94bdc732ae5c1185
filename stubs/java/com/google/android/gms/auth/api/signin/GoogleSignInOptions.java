/*
 * Stand-in for Google sign-in (Play services, not rebuilt here). The sign-in screen is the host's
 * part: it answers the sign-in request with an Intent carrying the account's "id" and "displayName".
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
