/*
 * Stand-in for Google Mobile Ads' MobileAds: no ad service exists here, so initialize only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "stand-in: ads initialized for " + applicationCode + " (no ad ever loads)");
    }
}
