/*
 * Sends app usage events to two analytics back ends: a Google Analytics tracker configured from
 * the app_tracker XML resource and a Facebook App Events logger, both created once in the
 * constructor and reused by every method. Screen views go to Google Analytics, content and search
 * events go to Facebook, and a purchase goes to both after the same revenue reduction is applied.
 */
package com.gardevia.mobile_app.helpers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gardevia.mobile_app.R;

import java.text.DecimalFormat;

public class AppTracker {
    private static final String LOG_COMPONENT = "com.gardevia.AppTracker";

    private AppEventsLogger mFbTracker;
    private Tracker mGoogleTracker;

    public AppTracker(Context context) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        mGoogleTracker = ga.newTracker(R.xml.app_tracker);
        mFbTracker = AppEventsLogger.newLogger(context);
    }

    /**
     * The screen name is set on the tracker itself, so it also stays attached to any later hit
     * sent through it.
     */
    public void trackScreen(String name) {
        mGoogleTracker.setScreenName(name);
        mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * The search string is never sent, only a fixed placeholder; success is 1 when a match was
     * found and 0 when noMatch is true.
     */
    public void logLastNameSearched(boolean noMatch) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "detail");
        params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, "not-recorded");
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, !noMatch ? 1 : 0);
        mFbTracker.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
    }

    public void logAddedNotification() {
        mFbTracker.logEvent("addedNotification");
    }

    public void logViewedDetail(String name) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "detail");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, name);
        mFbTracker.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    public void logViewedRecent(String name) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "recent");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, name);
        mFbTracker.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    public void logDidFaceSearch() {
        mFbTracker.logEvent("didFaceSearch");
    }

    /**
     * Reports the price minus 30 percent, with the cut rounded to two decimals by the format's
     * half-even rule: 4.99 gives a cut of 1.497, formatted as 1.5, leaving about 3.49. The double
     * itself is sent, and only the log line uses the two-decimal string.
     */
    public void logMadePurchase(String orderId, String skuCategory, String skuId, String skuTitle, double priceUSD) {
        DecimalFormat twoDec = new DecimalFormat("#.##");
        double usdToKeep = priceUSD - Double.valueOf(twoDec.format(priceUSD * 0.3));
        String usdToKeepStr = twoDec.format(usdToKeep);

        // log to console
        Log.i(LOG_COMPONENT, String.format("logging purchase: %s | %s | %s | %s | %s", orderId, skuCategory, skuId, skuTitle, usdToKeepStr));

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "detail");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, skuTitle);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, skuId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        mFbTracker.logEvent("fb_mobile_purchase", usdToKeep, params);

        // log to analytics
        mGoogleTracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(orderId)
                .setAffiliation("In-app Store")
                .setRevenue(usdToKeep)
                .setTax(0)
                .setShipping(0)
                .setCurrencyCode("USD")
                .build());

        // This item hit shares the order ID with the transaction hit, so the two are joined as one
        // order with a single unit.
        mGoogleTracker.send(new HitBuilders.ItemBuilder()
                .setTransactionId(orderId)
                .setName(skuTitle)
                .setSku(skuId)
                .setCategory(skuCategory)
                .setPrice(usdToKeep)
                .setQuantity(1)
                .setCurrencyCode("USD")
                .build());
    }
}
