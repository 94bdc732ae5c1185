/* Stand-in for Google Play services ads (not served here): no ad server, so nothing is shown. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
