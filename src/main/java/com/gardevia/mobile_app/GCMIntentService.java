/*
 * Reacts to Google Cloud Messaging callbacks. Registration and unregistration are passed to
 * NotifyHelper so the Gardevia server learns of the device. A "sync_notes" message resets the
 * stored last note sync time and queues NoteSyncService as wakeful work. Deleted-message notices
 * and errors are only logged.
 */
package com.gardevia.mobile_app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.gardevia.mobile_app.services.NoteSyncService;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String LOG_COMPONENT = GCMIntentService.class.getName();
    private static final String GCM_MSG = "msg";

    /* GCM sender ID */
    @SuppressWarnings("hiding")
    public GCMIntentService() {
        // The string handed to the superclass is the GCM sender ID whose messages this service
        // accepts.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i(LOG_COMPONENT, "Device registered: regId = " + regId);
        NotifyHelper notifyHelper = new NotifyHelper(getApplicationContext());
        notifyHelper.registerOnGardevia(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(LOG_COMPONENT, "Device unregistered");
        // The server-side unregister call runs only when GCMRegistrar records the device as
        // registered on the server.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            NotifyHelper notifyHelper = new NotifyHelper(getApplicationContext());
            notifyHelper.unregisterOnGardevia(regId);
        } else {
            // Not registered on the server, so there is nothing to undo there.
            Log.i(LOG_COMPONENT, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(LOG_COMPONENT, "Received message");
        Log.d(LOG_COMPONENT, "onMessage() Extras: " + intent.getExtras().toString());
        String message = intent.getStringExtra(GCM_MSG);

        // A missing "msg" extra gives null, so the null check comes first; null and every other
        // value skip the sync.
        if ((message != null) && (message.equals("sync_notes"))) {
            MainApplication app = (MainApplication) getApplicationContext();
            // The last note sync time is set to Date(0), the epoch, before the work is queued, so
            // the setting holds that value when NoteSyncService runs.
            app.getSettings().setLastNoteSync(new Date(0));
            Intent serviceIntent = new Intent(getApplicationContext(), NoteSyncService.class);
            // sendWakefulWork keeps the device awake until the queued service work is done.
            WakefulIntentService.sendWakefulWork(getApplicationContext(), serviceIntent);
        } // else - other messages are ignored
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(LOG_COMPONENT, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(LOG_COMPONENT, "Received error: " + errorId);
    }
}
