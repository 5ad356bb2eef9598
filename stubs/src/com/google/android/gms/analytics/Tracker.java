/*
 * Stand-in for Google Analytics' Tracker: each hit is only logged (android.util.Log), with the
 * current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "stand-in tracker " + name + ", screen " + screenName + ": " + hit);
    }
}
