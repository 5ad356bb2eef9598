/*
 * Stand-in for the Facebook SDK's FacebookSdk: no Facebook service is reached here; initializing
 * only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {
        // Only logs here; the Facebook SDK sets itself up from the app's manifest.
        Log.i("FacebookSdk", "stand-in: initialized for " + context.getPackageName());
    }
}
