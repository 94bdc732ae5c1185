/* Stand-in for Google Play services ads (not served here): no ad server, so nothing is shown. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
