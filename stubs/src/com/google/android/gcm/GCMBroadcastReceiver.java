/*
 * Stand-in for Google Cloud Messaging's GCMBroadcastReceiver: forwards each intent it gets
 * (registration or message) to the app's own <package>.GCMIntentService. No push service runs
 * here: messages arrive only when someone sends this receiver its intent.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Holds no wake lock, unlike GCM's receiver.
        context.startService(service);
    }
}
