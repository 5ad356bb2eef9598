/*
 * Stand-in for Google Analytics' GoogleAnalytics: no analytics service exists here; it hands out
 * Trackers whose hits are only logged.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    /** configResId: the tracker's settings resource (e.g. R.xml.app_tracker); only its name is kept, for the log. */
    public Tracker newTracker(int configResId) {
        String name;
        try {
            name = context.getResources().getResourceEntryName(configResId);
        } catch (Exception e) {
            name = String.valueOf(configResId);
        }
        return new Tracker(name);
    }
}
