/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar: no push service runs here. The registration
 * id and the registered-on-server flag are kept in SharedPreferences; register makes a
 * registration id itself and hands it back through the app's own <package>.GCMIntentService, as
 * unregister hands back the unregistration.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String TAG = "GCMRegistrar";
    private static final String PREFS = "gcm_stub";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ON_SERVER = "on_server";

    private GCMRegistrar() {}

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    public static void register(Context context, String... senderIds) {
        // The id is made here and the sender ids are only counted, unlike GCM, which registers
        // them with its service.
        String regId = "stub-" + UUID.randomUUID().toString();
        Log.i(TAG, "stand-in: registering with " + senderIds.length + " sender id(s)");
        context.startService(appService(context, ACTION_REGISTRATION)
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        context.startService(appService(context, ACTION_REGISTRATION)
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    /** An intent for the app's own GCMIntentService, named <package>.GCMIntentService. */
    static Intent appService(Context context, String action) {
        return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
