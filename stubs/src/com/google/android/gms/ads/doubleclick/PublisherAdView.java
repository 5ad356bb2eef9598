/*
 * Stand-in for Google Mobile Ads' PublisherAdView: a plain empty FrameLayout; no ad ever loads
 * (loadAd only logs, as nobody listens to this view).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * Sizes are ignored here, unlike Google Mobile Ads.
     */
    public void setAdSizes(AdSize... sizes) {}

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "stand-in: no ad for " + adUnitId);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
