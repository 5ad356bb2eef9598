/*
 * Keeps a single banner ad view in static fields and moves it between the ad layouts of successive
 * activities. The first showAd builds the instance and ad, attaches it and loads it, while later
 * calls only re-attach it. removeFromView detaches the ad, and resumeAd and pauseAd pass lifecycle
 * calls through. destroyAdIfNeeded tears everything down unless called from MainActivity or
 * DetailActivity, and the next showAd then builds a new ad. Every method that takes a Context
 * casts it to Activity.
 */
package com.gardevia.mobile_app.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.gardevia.mobile_app.DetailActivity;
import com.gardevia.mobile_app.MainActivity;
import com.gardevia.mobile_app.R;

public class BrowseAdSingleton {
    /**
     * The fixed view ID lets findViewById tell whether the ad view is already in the current
     * activity's layout.
     */
    private static final int VIEWID_BROWSE_AD_VIEW = 858585;

    private static BrowseAdSingleton mInstance = null;
    /**
     * These static fields outlive any one activity; both stay null when the creating activity had
     * no adLayout and again after destroyAdIfNeeded.
     */
    private static PublisherAdView adView;
    private static PublisherAdRequest adRequest;

    private BrowseAdSingleton(Context context) {
        LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(R.id.adLayout);
        // Without an adLayout no ad view is built, yet showAd still stores the instance, so later
        // calls only try to re-attach a null view until destroyAdIfNeeded clears mInstance.
        if (layout != null) {
            adView = new PublisherAdView(context);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSizes(AdSize.BANNER);
            adView.setId(VIEWID_BROWSE_AD_VIEW);

            // Create an ad request.
            adRequest = new PublisherAdRequest.Builder().build();
        }
    }

    private void addToView(Context context) {
        if (adView != null) {
            LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(R.id.adLayout);
            // The ID check keeps the same view from being added to this layout a second time. It
            // is centred horizontally and sized to its content.
            if ((layout != null) && (((Activity)context).findViewById(VIEWID_BROWSE_AD_VIEW) == null)) {
                LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                adViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adView.setLayoutParams(adViewLayoutParams);
                layout.addView(adView);
            }
        }
        return;
    }

    public static void showAd(Context context) {
        if (mInstance == null) {
            mInstance = new BrowseAdSingleton(context);
            mInstance.addToView(context);
            // no ad view is created when the activity has no ad layout
            if (adView != null) {
                // The ad request is loaded only here, when the ad is created, and later
                // re-attachments reuse the loaded ad.
                adView.loadAd(adRequest);
            }
        } else {
            mInstance.addToView(context);
        }
        return;
    }

    public static void removeFromView(Context context) {
        if (adView != null) {
            LinearLayout layout = (LinearLayout)((Activity)context).findViewById(R.id.adLayout);
            // The view is removed only when it is found in this activity's layout.
            if ((layout != null) && (((Activity)context).findViewById(VIEWID_BROWSE_AD_VIEW) != null)) {
                layout.removeView(adView);
            }
        }
        return;
    }

    public static void resumeAd() {
        if (adView != null) {
            adView.resume();
        }
    }

    public static void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void destroyAdIfNeeded(Context context) {
        // Calls from MainActivity and DetailActivity keep the ad alive, so it is shared between
        // those screens.
        if ((mInstance != null) &&
            (!(context instanceof MainActivity)) &&
            (!(context instanceof DetailActivity))) {
            removeFromView(context);
            if (adView != null) {
                // A failing destroy is logged and the teardown goes on.
                try {
                    Log.i("Ads", "Destroying ad");
                    adView.destroy();
                } catch (Exception ex) {
                    Log.e("Ads", "ad onDestroy failed: " + ex.toString());
                }
            }
            // Clearing all three fields makes the next showAd build a fresh instance and ad.
            adRequest = null;
            adView = null;
            mInstance = null;
        }
    }
}
