/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad view, all empty by default.
 * The stand-in views only ever call onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClicked() {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}

    public void onAdImpression() {}
}
