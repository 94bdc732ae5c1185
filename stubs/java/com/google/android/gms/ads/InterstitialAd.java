/* Stand-in for Google Play services ads (not served here): no ad server, so nothing is shown. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /** There is no ad server, so no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
