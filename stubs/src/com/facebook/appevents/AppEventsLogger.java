/*
 * Stand-in for the Facebook SDK's AppEventsLogger: no Facebook service is reached here; each app
 * event and each activation is only logged (android.util.Log).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "stand-in: activated " + context.getClass().getName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "stand-in: deactivated " + context.getClass().getName());
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + " event " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + " " + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + " value " + valueToSum + " " + describe(parameters));
    }

    private static String describe(Bundle parameters) {
        if (parameters == null)
            return "{}";
        StringBuilder sb = new StringBuilder("{");
        for (String key : parameters.keySet()) {
            if (sb.length() > 1)
                sb.append(", ");
            sb.append(key).append('=').append(parameters.get(key));
        }
        return sb.append('}').toString();
    }
}
